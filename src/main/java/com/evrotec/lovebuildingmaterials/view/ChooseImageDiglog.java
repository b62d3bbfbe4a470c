/*
 * Bottom sheet with two action rows and a cancel row. The two action rows forward their click to
 * the caller's View.OnClickListener, and every tap, cancel included, then dismisses the dialog.
 * The short constructor supplies default labels for taking a photo and picking from the album. The
 * long one lets callers relabel both rows.
 */
package com.evrotec.lovebuildingmaterials.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.evrotec.lovebuildingmaterials.R;

public class ChooseImageDiglog extends Dialog implements View.OnClickListener {
    private Context context;
    private View.OnClickListener listener;
    private String cameraStr;
    private String upStr;

    public ChooseImageDiglog(@NonNull Context context, View.OnClickListener listener) {
        this(context,"拍照","从相册选择",listener);
    }

    public ChooseImageDiglog(@NonNull Context context,String cameraStr,String upStr, View.OnClickListener listener) {
        super(context, R.style.transDialog);
        this.context = context;
        this.cameraStr = cameraStr;
        this.upStr = upStr;
        this.listener = listener;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_image_dialog);
        initDialog();
    }

    private void initDialog() {
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        window.setWindowAnimations(R.style.AnimBottom);
        window.setGravity(Gravity.BOTTOM);
        window.setDimAmount(0.4f);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((TextView)findViewById(R.id.tv_camera)).setText(cameraStr);
        ((TextView)findViewById(R.id.tv_picture)).setText(upStr);
        findViewById(R.id.tv_camera).setOnClickListener(this);
        findViewById(R.id.tv_picture).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if(listener != null){
            // The tapped view itself is passed on, so the caller tells the camera row from the
            // album row by its id. Cancel falls through the switch and is never forwarded.
            switch (view.getId()){
                case R.id.tv_camera:
                case R.id.tv_picture:
                    listener.onClick(view);
            }
        }
        dismiss();
    }
}
