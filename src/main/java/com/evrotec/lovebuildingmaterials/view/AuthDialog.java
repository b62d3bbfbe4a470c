/*
 * Shows a centred prompt with two buttons that cannot be cancelled. One button dismisses and then
 * calls AuthListener.gotoAuth on the caller, and the other only dismisses. Back presses and
 * outside taps are disabled in initDialog, so these two buttons are the only ways to close it.
 */
package com.evrotec.lovebuildingmaterials.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;

import com.evrotec.lovebuildingmaterials.R;

/**
 * Description 弹窗
 */
public class AuthDialog extends Dialog implements View.OnClickListener {
    /**
     * Callback supplied by the caller. When it is null, the go-auth button does nothing and the
     * dialog stays open.
     */
    private AuthListener mListener;
    private Context context;

    public AuthDialog(@NonNull Context context, AuthListener listener) {
        super(context, R.style.transDialog);
        this.context = context;
        this.mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auth_dialog);
        initDialog();
    }

    private void initDialog() {
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setDimAmount(0.3f);
        findViewById(R.id.tv_go_auth).setOnClickListener(this);
        findViewById(R.id.tv_next_time).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_go_auth:
                // The dialog is dismissed first and the callback runs after that. With no listener
                // the tap is ignored and the dialog stays up.
                if(mListener != null){
                    dismiss();
                    mListener.gotoAuth();
                }
                break;
            case R.id.tv_next_time:
                dismiss();
                break;
        }

    }

    public interface AuthListener{
        void gotoAuth();
    }
}
