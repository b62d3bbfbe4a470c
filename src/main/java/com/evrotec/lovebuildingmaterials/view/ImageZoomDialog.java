/*
 * Shows one image enlarged in a dialog and closes it when the image is tapped. The image comes
 * either from a Bitmap or from a string passed to ImageLoaderUtil. Only the five-argument
 * constructor stores the image and sets up the window (animation, background, centred gravity and
 * cancel on outside touch); the other constructors leave bms null.
 */
package com.evrotec.lovebuildingmaterials.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.evrotec.lovebuildingmaterials.R;
import com.evrotec.lovebuildingmaterials.utils.ImageLoaderUtil;

public class ImageZoomDialog extends Dialog {

    private Window window = null;
    private Object bms;
    private ImageView iv;
    /**
     * 初始化dialog，不改变样式
     */
    public ImageZoomDialog(Context context) {
        super(context);
    }

    /**
     * 初始化dialog，并改变样式
     */
    public ImageZoomDialog(Context context, int theme, int width, int height,Object bms) {
        // The window is set up here, at construction, rather than in onCreate.
        super(context, theme);
        windowDeploy(width, height);
        this.bms = bms;
    }

    public ImageZoomDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_image_zoom, null);

        iv = view.findViewById(R.id.imageview_head_big);
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // A Bitmap is shown directly, and any other value is cast to String for the image loader,
        // so bms must be one of these two types.
        if(bms instanceof Bitmap){
            iv.setImageBitmap((Bitmap) bms);
        }else{
            ImageLoaderUtil.showImg((String) bms,iv);
        }
        iv.setOnClickListener(v -> {
            dismiss();
        });
        setContentView(view);
        super.onCreate(savedInstanceState);
    }

    /**
     * 设置窗口显示
     */
    public void windowDeploy(int x, int y) {
        window = getWindow(); // 得到对话框
        window.setWindowAnimations(R.style.ShopTabDialog); // 设置窗口弹出动画
        window.setBackgroundDrawableResource(R.color.vifrification); // 设置对话框背景
        // Gravity is changed on the window's current attributes and written back, so its other
        // attributes keep their values.
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.CENTER; // 设置重力
        window.setAttributes(wl);
        setCanceledOnTouchOutside(true);

    }

    public void show() {
        super.show();
    }

    public void dismiss() {
        super.dismiss();
    }
}
