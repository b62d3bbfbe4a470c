/*
 * Shows a bottom-anchored dialog with a title and one of two bodies: a plain text message, or a
 * list of point descriptions (title plus options text per row). The constructor used decides the
 * body, because each one leaves the other field null. onCreate inflates the layout and then calls
 * initDialog, which sets up the window and picks the body. The close icon and the confirm button
 * do the same thing: they dismiss the dialog and return nothing to the caller.
 */
package com.evrotec.lovebuildingmaterials.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrotec.lovebuildingmaterials.R;
import com.evrotec.lovebuildingmaterials.data.ConfirmOrderNewData;
import com.evrotec.lovebuildingmaterials.utils.StringUtils;

import java.util.List;

public class ConfirmOrderPointDiglog extends Dialog implements View.OnClickListener {
    private String title;
    private String message;
    private List<ConfirmOrderNewData.PointDescInfo> messgeList;
    private Context context;
    private BaseQuickAdapter adapter;

    /**
     * List form: message stays null, so passing a null list makes initDialog show the message
     * branch with a null message.
     */
    public ConfirmOrderPointDiglog(Context context, String title, List<ConfirmOrderNewData.PointDescInfo> messgeList) {
        super(context, R.style.transDialog);
        this.context = context;
        this.title = title;
        this.messgeList = messgeList;
    }

    /**
     * Text form: messgeList stays null, which always sends initDialog down the tv_message branch.
     */
    public ConfirmOrderPointDiglog(Context context, String title, String message) {
        super(context, R.style.transDialog);
        this.context = context;
        this.title = title;
        this.message = message;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confim_order_point_dialog);
        initDialog();
    }

    /**
     * Must run after setContentView in onCreate, because every findViewById here looks up views in
     * the inflated layout.
     */
    private void initDialog() {
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        window.setWindowAnimations(R.style.AnimBottom);
        window.setGravity(Gravity.BOTTOM);
        window.setDimAmount(0.3f);//设置背景遮罩的程度，0代替全透明，1代表全黑
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText(StringUtils.checkStr(title));
        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.tv_point_confirm).setOnClickListener(this);
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        TextView tv_message = findViewById(R.id.tv_message);
        // The body is chosen only by null-ness: an empty but non-null list still shows the
        // RecyclerView, just with no rows.
        if (messgeList == null) {
            tv_message.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE, so the list still takes up its space in the layout
            // behind the message.
            recyclerView.setVisibility(View.INVISIBLE);
            tv_message.setText(StringUtils.checkStr(message));
        } else {
            tv_message.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            adapter = new BaseQuickAdapter<ConfirmOrderNewData.PointDescInfo, BaseViewHolder>(R.layout.item_point_desc, messgeList) {
                @Override
                protected void convert(BaseViewHolder helper, ConfirmOrderNewData.PointDescInfo item) {
                    // Each row shows the entry's title, run through StringUtils.checkStr, and the
                    // text returned by getOptions.
                    helper.setText(R.id.tv_title, StringUtils.checkStr(item.title)).setText(R.id.tv_desc, item.getOptions());
                }
            };
            adapter.bindToRecyclerView(recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        }

    }

    /**
     * Both registered views, iv_close and tv_point_confirm, end up here, so neither one reports a
     * choice back.
     */
    @Override
    public void onClick(View v) {
        dismiss();
    }
}
