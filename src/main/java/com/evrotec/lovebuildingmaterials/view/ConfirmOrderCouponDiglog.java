/*
 * Bottom sheet for picking an order coupon, with tabs for usable and unusable coupons over one
 * RecyclerView. The adapter is bound to couponList, which each tab refills in place from ableList
 * or enableList before notifyDataSetChanged. checkPos marks the applied usable coupon. Tapping a
 * usable row or its checkbox reports that index through OnCouponListener.couponConfim and
 * dismisses, and the don't-use row reports -1. setCheckPos relies on views built in onCreate, so
 * it can only run after the dialog is created.
 */
package com.evrotec.lovebuildingmaterials.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrotec.lovebuildingmaterials.R;
import com.evrotec.lovebuildingmaterials.data.CouponInfo;
import com.evrotec.lovebuildingmaterials.utils.BaseUtil;
import com.evrotec.lovebuildingmaterials.utils.StringUtils;
import com.evrotec.lovebuildingmaterials.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class ConfirmOrderCouponDiglog extends Dialog implements View.OnClickListener {
    private Context context;
    private OnCouponListener listener;
    private List<CouponInfo> ableList;
    private List<CouponInfo> enableList;
    private BaseQuickAdapter adapter;
    private CheckedTextView tv_use_able;
    private CheckedTextView tv_use_enable;
    private CheckedTextView tv_unuse;
    private RecyclerView recyclerView;
    /**
     * Index into ableList of the selected coupon, or negative for none. It also decides whether
     * the don't-use row and its divider line appear.
     */
    private int checkPos;
    /**
     * Backing list handed to the adapter. It is never replaced, only cleared and refilled, so the
     * adapter always sees the current tab's coupons.
     */
    private List<CouponInfo> couponList = new ArrayList<>();
    /**
     * True while the usable tab is shown. convert and the click handlers read it on every bind and
     * tap.
     */
    private boolean isAble = true;
    private View foot_line;

    public ConfirmOrderCouponDiglog(@NonNull Context context, int checkPos, List<CouponInfo> ableList, List<CouponInfo> enableList, OnCouponListener listener) {
        super(context, R.style.transDialog);
        this.context = context;
        this.checkPos = checkPos;
        this.listener = listener;
        this.ableList = ableList;
        this.enableList = enableList;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confim_order_coupon_dialog);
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

        tv_use_able = findViewById(R.id.tv_use_able);
        tv_use_enable = findViewById(R.id.tv_use_enable);

        recyclerView = findViewById(R.id.rc_coupon);


        tv_unuse = findViewById(R.id.tv_unuse);
        foot_line = findViewById(R.id.foot_line);
        tv_unuse.setOnClickListener(this);


        tv_use_able.setOnClickListener(this);
        tv_use_enable.setOnClickListener(this);
        findViewById(R.id.iv_clean).setOnClickListener(this);

        // Null inputs become empty lists, so the tab counts and the later addAll calls on tab
        // switches work. The usable list also seeds couponList because that tab is shown first.
        if (ableList == null) {
            this.ableList = new ArrayList<>();
        } else {
            couponList.addAll(ableList);
        }

        if (enableList == null) {
            enableList = new ArrayList<>();
        }

        tv_use_able.setText(String.format("可用优惠券(%d)", this.ableList.size()));
        tv_use_enable.setText(String.format("不可用优惠券(%d)", enableList.size()));


        if (couponList == null) {
            ToastUtils.getInstance().showToast("数据错误");
            return;
        }


        // Five or more usable coupons fix the list at 500dp so the sheet scrolls. The height is
        // decided only here and is not recomputed on tab switches.
        if (couponList != null && couponList.size() >= 5) {
            ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
            layoutParams.height = BaseUtil.dip2Px(context, 500);
            recyclerView.setLayoutParams(layoutParams);
        }
     // For example, with checkPos 2 both the don't-use row and its divider show, and with -1 both
     // are hidden.
     tv_unuse.setVisibility(checkPos>=0?View.VISIBLE:View.GONE);
     foot_line.setVisibility(checkPos <0?View.GONE:View.VISIBLE);
        (adapter = new BaseQuickAdapter<CouponInfo, BaseViewHolder>(R.layout.item_coupon, couponList) {

            @Override
            protected void convert(BaseViewHolder helper, CouponInfo item) {
                // Styling follows isAble: usable rows get the normal background and dark name,
                // unusable rows the grey ones. setGone shows a view when its flag is true. So the
                // expiry note appears only when it has a description, the count only above one
                // coupon, and the checkbox only in the usable tab, checked when the row position
                // equals checkPos.
                helper.setBackgroundRes(R.id.llt_coupon, R.drawable.shape_line_white_bg_5)
                        .setBackgroundRes(R.id.llt_bg, isAble ? R.mipmap.bg_coupon : R.mipmap.bg_coupon_gray)
                        .setText(R.id.tv_unit_price, StringUtils.checkStr(item.getDiscount_amount()))
                        .setText(R.id.tv_name, StringUtils.checkStr(item.getCoupon_name()))
                        .setText(R.id.tv_coupon_type, StringUtils.checkStr(item.getCoupon_type_desc()))
                        .setTextColor(R.id.tv_name, ContextCompat.getColor(context, isAble ? R.color.color_3 : R.color.color_b6))
                        .setText(R.id.tv_desc, String.format("单笔满%s元可使用", item.getMin_goods_amount()))
                        .setTextColor(R.id.tv_name, ContextCompat.getColor(context, !isAble ? R.color.color_b6 : R.color.color_3))
                        .setText(R.id.tv_data, StringUtils.checkStr(item.getValidity_date()))
                        .setGone(R.id.tv_willend,!TextUtils.isEmpty(item.getValidity_date_desc()))
                        .setText(R.id.tv_willend, StringUtils.checkStr(item.getValidity_date_desc()))
                        .setGone(R.id.iv_used,false)
                        .setGone(R.id.tv_coupon_num,item.getCoupon_num() > 1)
                        .setText(R.id.tv_coupon_num,item.getCoupon_num() + "张")
                        .setChecked(R.id.tv_coupon_num,!isAble)
                        .setGone(R.id.cb_select, isAble)
                        .addOnClickListener(R.id.cb_select)
                        .setChecked(R.id.cb_select, isAble && helper.getLayoutPosition() == checkPos);
            }
        }).bindToRecyclerView(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // A row tap reports the position, remembers it and dismisses. In the unusable tab, or
        // without a listener, nothing happens.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (isAble && listener != null) {
                    listener.couponConfim(position);
                    checkPos = position;
                    dismiss();
                }
            }
        });

        // Checkbox taps, registered with addOnClickListener in convert, arrive here instead of at
        // the row listener and do the same steps.
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (isAble && listener != null) {
                    listener.couponConfim(position);
                    checkPos = position;
                    dismiss();
                }
            }
        });
    }

    /**
     * Requires onCreate to have run, since tv_unuse, foot_line and adapter are assigned only in
     * initDialog. Unlike the initial setup, this also hides the don't-use row while the unusable
     * tab is shown or the current list is empty.
     */
    public void setCheckPos(int checkPos) {
        this.checkPos =checkPos;
        tv_unuse.setVisibility(isAble && checkPos>=0 &&couponList.size() > 0?View.VISIBLE:View.GONE);
        foot_line.setVisibility(isAble && checkPos >=0 &&couponList.size() > 0?View.VISIBLE:View.GONE);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Switching tabs replaces the contents of couponList rather than the list object, then
            // rebinds. checkPos is kept, so returning to the usable tab shows the same coupon
            // checked.
            case R.id.tv_use_able:
                isAble = true;
                tv_use_able.setChecked(isAble);
                tv_use_enable.setChecked(!isAble);
                couponList.clear();
                couponList.addAll(ableList);
                tv_unuse.setVisibility(checkPos >= 0 && couponList.size()>0?View.VISIBLE:View.GONE);
                foot_line.setVisibility(checkPos < 0  ||couponList.size() <= 0 ?View.GONE:View.VISIBLE);
                adapter.notifyDataSetChanged();
                break;
            case R.id.tv_use_enable:
                isAble = false;
                tv_use_able.setChecked(isAble);
                tv_use_enable.setChecked(!isAble);
                couponList.clear();
                // The unusable tab never offers the don't-use row, whatever checkPos is.
                tv_unuse.setVisibility(View.GONE);
                foot_line.setVisibility(View.GONE);
                couponList.addAll(enableList);
                adapter.notifyDataSetChanged();
                break;
            case R.id.iv_clean:
                dismiss();
                break;
            // -1 tells the caller to drop the applied coupon. Without a listener the tap does
            // nothing and the dialog stays open.
            case R.id.tv_unuse:
                if(listener != null){
                    listener.couponConfim(-1);
                    tv_unuse.setVisibility(View.GONE);
                    foot_line.setVisibility(View.GONE);
                    dismiss();
                }
                break;
        }
    }

    public interface OnCouponListener {
        void couponConfim(int checkPos);
    }
}
