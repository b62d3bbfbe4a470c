/*
 * Modal loading dialog that plays a frame animation under an optional message. The constructor
 * holds the message until onCreate inflates dialog_loading and applies it. The animation starts
 * each time the dialog is shown and stops on dismissal. Because the dialog is not cancelable, the
 * back key does not close it.
 */
package com.evrotec.lovebuildingmaterials.defindview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotec.lovebuildingmaterials.R;

public class LoadingDialog extends Dialog implements DialogInterface.OnDismissListener {

    private AnimationDrawable animation;
    private ImageView imageView;
    private TextView tv_message;
    private Context mContext;
    private String mMessage;
    public static final int DISMISS = 0x110;
    /**
     * Any message posted to this handler dismisses the dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dismiss();
        }
    };

    public LoadingDialog(Context context) {
        this(context, "");
    }

    public LoadingDialog(Context context, String message) {
        super(context, R.style.loadingDialog);
        mContext = context;
        mMessage = message;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = View.inflate(getContext(), R.layout.dialog_loading, null);
        setContentView(view);
        tv_message = view.findViewById(R.id.tv_message);
        imageView = view.findViewById(R.id.iv_loading);
        animation = (AnimationDrawable) imageView.getDrawable();
        // The message is applied here because the text view exists only after inflation.
        setLoadingText(mMessage);
        setOnDismissListener(this);
        setCancelable(false);
    }

    /**
     * Must run after onCreate, since tv_message is null before that; empty or null text leaves the
     * layout's own text in place.
     */
    public void setLoadingText(String message) {
        if (!TextUtils.isEmpty(message)) {
            tv_message.setText(message);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        animation.start();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (animation != null)
            animation.stop();
        if (handler != null && handler.hasMessages(DISMISS)) {
            // Clears every pending callback and message, not only DISMISS, so a queued close
            // cannot reach a later showing of the dialog.
            handler.removeCallbacksAndMessages(null);
        }
    }

}
