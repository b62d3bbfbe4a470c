/*
 * Bottom-sheet dialog for choosing a delivery method, an optional store, a delivery date and a
 * time slot; on confirm it reports four indices to OnSendConfimListener. The selection lives in
 * four int fields that all four adapters read in convert to decide which rows look checked. Click
 * handlers change those fields and notify every adapter whose rows depend on them. dateList and
 * timeList are derived from sendList and are refilled in place whenever the method or date
 * changes. Construction can restore an earlier selection from a comma-separated position string,
 * and everything is built in initDialog once onCreate has inflated the layout.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrotec.lovebuildingmaterials.R;
import com.evrotec.lovebuildingmaterials.data.ConfirmOrderNewData;
import com.evrotec.lovebuildingmaterials.data.Distribution;
import com.evrotec.lovebuildingmaterials.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * description:配送方式
 */

public class ConfirmOrderSendDiglog extends Dialog implements View.OnClickListener {

    private Context context;
    private OnSendConfimListener listener;
    /**
     * -1 means no store is chosen; only when it is 0 or more do the method rows take their fee
     * from that store's money_list.
     */
    private int currStore = -1;
    /**
     * Index into sendList of the chosen delivery method; it also selects which shipping_day_list
     * feeds dateList.
     */
    private int currPos = 0;
    /**
     * Index into dateList; it selects which hour_list feeds timeList.
     */
    private int datePos = 0;
    private int timePos = 0;

    private BaseQuickAdapter adapterDate;
    private BaseQuickAdapter adapterStore;
    private RecyclerView recycleview_date;
    private RecyclerView recycleview_store;
    private BaseQuickAdapter adapterTime;
    private RecyclerView recycleview_time;
    private TextView tv_lable_store;

    /**
     * position holds "method,store,date,time", e.g. "1,0,2,3" gives currPos 1, currStore 0,
     * datePos 2, timePos 3. A string with a different number of parts keeps the defaults 0, -1, 0,
     * 0. A non-numeric part makes Integer.parseInt throw NumberFormatException.
     */
    public ConfirmOrderSendDiglog(Context context, List<Distribution> sendList, List<ConfirmOrderNewData.RecommendStore> storeList, String position, OnSendConfimListener listener) {
        super(context, R.style.transDialog);
        this.context = context;
        this.listener = listener;
        this.sendList = sendList;
        this.storeList = storeList;
        // Replaced with an empty list so that storeList.size() and the store adapter in initDialog
        // never see null.
        if (storeList == null) this.storeList = new ArrayList<>();
        if (!TextUtils.isEmpty(position)) {
            //拆分
            String[] arr_p = position.split(",");
            if (arr_p.length == 4) {
                currPos = Integer.parseInt(arr_p[0]);
                currStore = Integer.parseInt(arr_p[1]);
                datePos = Integer.parseInt(arr_p[2]);
                timePos = Integer.parseInt(arr_p[3]);
            }

        }
    }

    private List<Distribution> sendList;
    /**
     * The adapters hold these exact list instances, so the lists are changed with clear and addAll
     * instead of being reassigned, and a notify then shows the new content.
     */
    private List<Distribution.ShippingDayBean> dateList;
    private List<String> timeList;
    private List<ConfirmOrderNewData.RecommendStore> storeList;
    private LinearLayout llt_datetime;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confim_order_shoosesend_dialog);
        initDialog();
    }

    private void initDialog() {
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.AnimBottom);
        window.setDimAmount(0.3f);//设置背景遮罩的程度，0代替全透明，1代表全黑
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dateList = new ArrayList<>();
        timeList = new ArrayList<>();
        llt_datetime = findViewById(R.id.llt_datetime);
        recyclerView = findViewById(R.id.recyclerview);
        recycleview_store = findViewById(R.id.recycleview_store);
        tv_lable_store = findViewById(R.id.tv_lable_store);

        recycleview_date = findViewById(R.id.recycleview_date);
        recycleview_time = findViewById(R.id.recycleview_time);
        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.tv_confirm).setOnClickListener(this);
        // Seeds the lists from the restored selection; currPos and datePos must be valid indices,
        // or get throws before the dialog is drawn.
        if (sendList != null && sendList.size() > 0) {
            dateList.addAll(sendList.get(currPos).shipping_day_list);
            timeList.addAll(sendList.get(currPos).shipping_day_list.get(datePos).hour_list);
        }

        // Method grid adapter: the row at currPos gets the checked state and the red-background
        // shape.
        mAdapter = new BaseQuickAdapter<Distribution, BaseViewHolder>(R.layout.item_send_card, sendList) {
            @Override
            protected void convert(BaseViewHolder helper, Distribution item) {
                // With this library's setGone, the money_desc line is visible only when the method
                // has a non-empty money_desc.
                helper.setText(R.id.tv_method, StringUtils.checkStr(item.getName()))
                        .setChecked(R.id.tv_method, helper.getLayoutPosition() == currPos)
                        .setChecked(R.id.tv_money_desc, helper.getLayoutPosition() == currPos)
                        .setGone(R.id.tv_money_desc, !TextUtils.isEmpty(item.getMoney_desc()))
                        .setChecked(R.id.tv_method_price, helper.getLayoutPosition() == currPos)
                        .setBackgroundRes(R.id.rlt_send_method, helper.getLayoutPosition() == currPos ? R.drawable.shape_rect_rededge_redbg : R.drawable.shape_rect_rededge_graybg);
                if (!TextUtils.isEmpty(item.getMoney_desc())) {
                    helper.setText(R.id.tv_money_desc, String.format("(" + "%s)", StringUtils.checkStr(item.getMoney_desc())));
                }
                // With a store chosen, the fee is the first entry in that store's money_list whose
                // distribution_id equals this method's id; if none matches, the price text is not
                // set on this pass.
                if (currStore >= 0) {
                    for (ConfirmOrderNewData.StorMoneyBean storMoneyBean : storeList.get(currStore).money_list) {
                        if (TextUtils.equals(item.id, storMoneyBean.distribution_id)) {
                            helper.setText(R.id.tv_method_price, "运费:¥ " + storMoneyBean.money);
                            break;
                        }
                    }

                } else {
                    helper.setText(R.id.tv_method_price, "运费:¥ " + item.getMoney());
                }
            }
        };
        mAdapter.bindToRecyclerView(recyclerView);
        //网格布局，3列，从左到右
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        // This listener only fires after initDialog has returned, so adapterStore, adapterDate and
        // adapterTime, which are assigned further down, are set by then.
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // A click on the method already chosen returns early, so the date and time picks
                // are kept.
                if (currPos == position) return;
                currPos = position;
                dateList.clear();
                timeList.clear();
                datePos = 0;
                timePos = 0;
                dateList.addAll(sendList.get(position).shipping_day_list);
                // A newly chosen method always starts at its first date, so each Distribution
                // needs at least one shipping_day_list entry.
                timeList.addAll(sendList.get(position).shipping_day_list.get(0).hour_list);
                adapter.notifyDataSetChanged();
                // Store rows show the fee for the current method, so they are redrawn too.
                adapterStore.notifyDataSetChanged();
                adapterDate.notifyDataSetChanged();
                adapterTime.notifyDataSetChanged();
                recycleview_date.scrollToPosition(0);
                recycleview_time.scrollToPosition(0);
            }
        });
        // The store label and list are shown only when there is at least one store.
        if (storeList.size() > 0) {
            tv_lable_store.setVisibility(View.VISIBLE);
            recycleview_store.setVisibility(View.VISIBLE);
        } else {
            tv_lable_store.setVisibility(View.GONE);
            recycleview_store.setVisibility(View.GONE);
        }
        adapterStore = new BaseQuickAdapter<ConfirmOrderNewData.RecommendStore, BaseViewHolder>(R.layout.item_send_store, storeList) {
            @Override
            protected void convert(BaseViewHolder helper, ConfirmOrderNewData.RecommendStore item) {
                helper.setText(R.id.tv_store_title, StringUtils.checkStr(item.store_name))
                        .setText(R.id.tv_store_address, StringUtils.checkStr(item.store_address))
                        .setChecked(R.id.tv_store_title, helper.getLayoutPosition() == currStore)
                        .setChecked(R.id.tv_money, helper.getLayoutPosition() == currStore)
                        .setGone(R.id.tv_store_address, helper.getLayoutPosition() == currStore)
                        .setGone(R.id.line_store, helper.getLayoutPosition() == currStore);
                // Fee lookup uses sendList.get(currPos), so rendering any store row needs a
                // non-empty sendList.
                for (ConfirmOrderNewData.StorMoneyBean storMoneyBean : item.money_list) {
                    if (TextUtils.equals(storMoneyBean.distribution_id, sendList.get(currPos).id)) {
                        helper.setText(R.id.tv_money, "运费:" + StringUtils.checkStr(storMoneyBean.money));
                        break;
                    }
                }

            }
        };
        recycleview_store.setAdapter(adapterStore);
        recycleview_store.setLayoutManager(new LinearLayoutManager(context));
        adapterStore.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // A click on the chosen store does nothing, and there is no click that sets
                // currStore back to -1.
                if (currStore == position) {
                    return;
                }
                currStore = position;
                adapterStore.notifyDataSetChanged();
                // The method grid is redrawn because its fee text now comes from the newly chosen
                // store.
                mAdapter.notifyDataSetChanged();

            }
        });

        adapterDate = new BaseQuickAdapter<Distribution.ShippingDayBean, BaseViewHolder>(R.layout.item_sendmethod_left, dateList) {
            @Override
            protected void convert(BaseViewHolder helper, Distribution.ShippingDayBean item) {
                helper.setText(R.id.tv_name, StringUtils.checkStr(item.show_date))
                        .setChecked(R.id.tv_name, datePos == helper.getLayoutPosition())
                        .setBackgroundColor(R.id.rlt_item, context.getResources().getColor(datePos == helper.getLayoutPosition() ? R.color.white : R.color.color_f9))
                        .setVisible(R.id.view_left, datePos == helper.getLayoutPosition());
            }
        };
        adapterDate.bindToRecyclerView(recycleview_date);
        recycleview_date.setLayoutManager(new LinearLayoutManager(context));
        adapterDate.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (datePos == position) {
                    return;
                }
                datePos = position;
                // Changing the date resets the time to the first slot and reloads timeList from
                // that date's hour_list.
                timePos = 0;
                timeList.clear();
                timeList.addAll(dateList.get(datePos).hour_list);
                adapterDate.notifyDataSetChanged();
                adapterTime.notifyDataSetChanged();
                recycleview_time.scrollToPosition(0);

            }
        });

        adapterTime = new BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_sendmethod_right, timeList) {
            @Override
            protected void convert(BaseViewHolder helper, String item) {
                helper.setText(R.id.tv_name, StringUtils.checkStr(item))
                        .setChecked(R.id.tv_name, helper.getLayoutPosition() == timePos)
                        .setGone(R.id.iv_select, helper.getLayoutPosition() == timePos);
            }
        };
        adapterTime.bindToRecyclerView(recycleview_time);
        recycleview_time.setLayoutManager(new LinearLayoutManager(context));
        adapterTime.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // There is no same-position check here, because a time pick changes no other list.
                timePos = position;
                adapterTime.notifyDataSetChanged();

            }
        });
    }

    private BaseQuickAdapter mAdapter;


    /**
     * Close dismisses without calling back; confirm passes currPos, currStore (-1 if no store was
     * chosen), datePos and timePos, then dismisses.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.tv_confirm:
                if (listener != null) {
                    listener.sendConfim(currPos, currStore, datePos, timePos);
                }
                dismiss();
                break;

        }
    }

    /**
     * The four arguments come in the same order the constructor parses its position string, so
     * joining them with commas restores the same selection.
     */
    public interface OnSendConfimListener {
        /**
         * 确认订单界面的选择配送方式确认
         *
         * @param pos       配送方式positon
         * @param storePos  配送点
         * @param datePos   配送日期
         * @param timePos   配送时间
         */
        void sendConfim(int pos, int storePos, int datePos, int timePos);
    }
}
