/*
 * Centred confirmation dialog that shows a message under a title with a tips icon, plus cancel and
 * confirm buttons. Both buttons are wired to the single View.OnClickListener from the caller.
 * Nothing here calls dismiss on a button tap, so closing is left to that listener, which can tell
 * the buttons apart by view id. Back press and outside taps do dismiss.
 */
package com.evrotec.lovebuildingmaterials.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.evrotec.lovebuildingmaterials.R;
import com.evrotec.lovebuildingmaterials.utils.UIUtils;

public class ConfimCreditAccountDiglog extends Dialog {
    private Context context;
    private View.OnClickListener listener;
    private String msg ;
    public ConfimCreditAccountDiglog(@NonNull Context context, String msg, View.OnClickListener listener) {
        super(context, R.style.transActivity);
        this.context = context;
        this.msg = msg;
        this.listener = listener;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confim_credit_accound_dialog);
        initDialog();
    }

    private void initDialog() {
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        getWindow().setGravity(Gravity.CENTER);
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        //获取屏幕宽、高用
        wl.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8);
        window.setAttributes(wl);
        UIUtils.addLeftIcon(context, R.mipmap.icon_tips,15,15, 2, (TextView) findViewById(R.id.tv_title));
        findViewById(R.id.tv_cancle).setOnClickListener(listener);
        findViewById(R.id.tv_confirm).setOnClickListener(listener);
        ((TextView)findViewById(R.id.tv_msessage)).setText( TextUtils.isEmpty(msg)?"":msg);
    }

}
