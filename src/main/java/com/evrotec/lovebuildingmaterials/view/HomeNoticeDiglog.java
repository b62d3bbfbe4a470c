/*
 * Shows a centred notice dialog holding one image loaded from fileName, with a close control and
 * an image that runs an optional click listener before closing. It is built through Builder: the
 * constructor only stores its arguments, and the content view, window setup and click wiring
 * happen in initDialog, which only create() calls. The image height is set after the root view is
 * laid out, to one and a half times the root width less 50dp.
 */
package com.evrotec.lovebuildingmaterials.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evrotec.lovebuildingmaterials.R;
import com.evrotec.lovebuildingmaterials.data.HomeNewData;
import com.evrotec.lovebuildingmaterials.utils.BaseUtil;
import com.evrotec.lovebuildingmaterials.utils.ImageLoaderUtil;

public class HomeNoticeDiglog extends Dialog implements View.OnClickListener {
    private HomeNewData.HomeCommBean data;
    private Context context;
    public View.OnClickListener listener;
    private String fileName;

    public HomeNoticeDiglog(Activity context, HomeNewData.HomeCommBean data,String fileName) {
        super(context, R.style.ShopTabDialog);
        this.context = context;
        this.data = data;
        this.fileName = fileName;
    }

    /**
     * Has to run before the dialog is shown; the Builder's create() is what calls it.
     */
    private void initDialog() {

        setContentView(R.layout.dialog_notice);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ImageView iv_notice_image = findViewById(R.id.iv_notice_image);
        RelativeLayout rl_root = findViewById(R.id.rl_root);
        // Posted so the root's width is measured before it is read. For example, a 900 px root
        // with 50dp equal to 150 px gives (900 - 150) * 3 / 2 = 1125 px.
        rl_root.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iv_notice_image.getLayoutParams();
                layoutParams.height = (rl_root.getWidth() - BaseUtil.dip2Px(context, 50.0F)) * 3 / 2;
                iv_notice_image.setLayoutParams(layoutParams);
            }
        });
        ImageLoaderUtil.showImg(fileName, iv_notice_image);

        findViewById(R.id.iv_clode).setOnClickListener(this);
        iv_notice_image.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_clode:
                dismiss();
                break;
            case R.id.iv_notice_image:
                // The listener is optional; the dialog closes either way.
                if(listener != null){
                    listener.onClick(v);
                }
                dismiss();
                break;
        }
    }

    public static class Builder {

        private HomeNoticeDiglog shopTagDiglog;

        public Builder(Activity context, HomeNewData.HomeCommBean data,String fileName) {
            shopTagDiglog = new HomeNoticeDiglog(context,data,fileName);
        }

        /**
         * Stores the listener and returns the dialog without running initDialog, so create() is
         * still needed to build the content.
         */
        public HomeNoticeDiglog setOnClickListener(View.OnClickListener onClickListener) {
            shopTagDiglog.listener = onClickListener;
            return shopTagDiglog;
        }

        public HomeNoticeDiglog create() {
            shopTagDiglog.initDialog();
            return shopTagDiglog;
        }

    }
}
