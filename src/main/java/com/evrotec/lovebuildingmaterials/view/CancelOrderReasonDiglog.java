/*
 * Bottom sheet that lists cancellation reasons with one checked row and passes the chosen reason
 * string to OnCancleConfimListener on confirm. The selection is held in currPos. convert checks
 * the row whose position equals it, row taps move it and flip the two visible checkboxes directly,
 * and restPos resets it from outside with a full rebind. Confirm reads messgeList at currPos. The
 * close icon, back press and outside tap all dismiss without a callback.
 */
package com.evrotec.lovebuildingmaterials.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrotec.lovebuildingmaterials.R;
import com.evrotec.lovebuildingmaterials.utils.BaseUtil;
import com.evrotec.lovebuildingmaterials.utils.LogUtils;
import com.evrotec.lovebuildingmaterials.utils.StringUtils;

import java.util.List;

public class CancelOrderReasonDiglog extends Dialog implements View.OnClickListener {
    private Context context;
    private String title;
    private List<String> messgeList;
    private OnCancleConfimListener listener;
    /**
     * Index of the checked reason. It starts at 0, so the first reason is preselected and
     * confirming without any tap reports messgeList.get(0).
     */
    private int currPos = 0;
    private BaseQuickAdapter adapter;

    public CancelOrderReasonDiglog(@NonNull Context context, String title, List<String> messgeList, OnCancleConfimListener listener) {
        super(context, R.style.transDialog);
        this.context = context;
        this.title = title;
        this.listener = listener;
        this.messgeList = messgeList;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confim_order_point_dialog);
        initDialog();
    }

    private void initDialog() {
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        window.setWindowAnimations(R.style.AnimBottom);
        window.setGravity(Gravity.BOTTOM);
        window.setDimAmount(0.3f);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText(StringUtils.checkStr(title));
        findViewById(R.id.iv_clean).setOnClickListener(this);
        findViewById(R.id.tv_point_confirm).setOnClickListener(this);
        RecyclerView rc_detail = findViewById(R.id.rc_coupon);
        // A list of 8 or more reasons gets a fixed height of 315dp so the sheet scrolls instead of
        // growing. With 7 or fewer the layout keeps its own height.
        if(messgeList != null && messgeList.size() > 0 && messgeList.size() > 7){
            ViewGroup.LayoutParams layoutParams = rc_detail.getLayoutParams();
            layoutParams.height = BaseUtil.dip2Px(context,315);
            rc_detail.setLayoutParams(layoutParams);
        }
        (adapter = new BaseQuickAdapter<String,BaseViewHolder>(R.layout.item_cancel_reason,messgeList) {

            @Override
            protected void convert(BaseViewHolder helper, String item) {
                // Binding reads currPos, so recycled rows get the right checked state when they
                // scroll back into view after a tap.
                helper.setText(R.id.tv_text, StringUtils.checkStr(item))
                        .setChecked(R.id.cb_select,helper.getLayoutPosition() == currPos);
            }
        }).bindToRecyclerView(rc_detail);
        rc_detail.setLayoutManager(new LinearLayoutManager(context));
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // the previously checked row may be scrolled off screen and have no view
                CheckBox oldBox = (CheckBox) adapter.getViewByPosition(currPos,R.id.cb_select);
                if (oldBox != null) {
                    oldBox.setChecked(false);
                }
                CheckBox newBox = (CheckBox) adapter.getViewByPosition(position,R.id.cb_select);
                if (newBox != null) {
                    newBox.setChecked(true);
                }
                // Stored even when neither checkbox view exists, so later binding and confirm both
                // use the new position.
                currPos = position;
            }
        });
    }

    /**
     * Can be called before or after the dialog is created. A negative index is clamped to 0, so
     * restPos(-1) checks the first reason. The adapter is refreshed only once onCreate has built
     * it. Values past the end of the list are not clamped.
     */
    public void restPos(int currPos){

        this.currPos = Math.max(0,currPos);

        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_clean:
                dismiss();
                break;
            case R.id.tv_point_confirm:
                if (listener != null) {
                    LogUtils.d("log",messgeList.get(currPos));
                    listener.onCancle(messgeList.get(currPos));
                }
                dismiss();
                break;
        }
    }

    public interface OnCancleConfimListener {
        void onCancle(String reason);
    }
}
