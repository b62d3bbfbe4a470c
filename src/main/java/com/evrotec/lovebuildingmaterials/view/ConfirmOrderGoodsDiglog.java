/*
 * Bottom sheet that lists an order's goods with OrderGoodsAdapter and does nothing else. It has no
 * callback, and the close icon, back press or an outside tap dismiss it.
 */
package com.evrotec.lovebuildingmaterials.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.evrotec.lovebuildingmaterials.R;
import com.evrotec.lovebuildingmaterials.adapter.OrderGoodsAdapter;
import com.evrotec.lovebuildingmaterials.data.FactoryGoodsBean;
import com.evrotec.lovebuildingmaterials.utils.BaseUtil;

import java.util.List;

public class ConfirmOrderGoodsDiglog extends Dialog implements View.OnClickListener {
    private Context context;
    private List<FactoryGoodsBean> goodsList;
    private BaseQuickAdapter adapter;

    public ConfirmOrderGoodsDiglog(@NonNull Context context, List<FactoryGoodsBean> goodsList) {
        super(context, R.style.transDialog);
        this.context = context;
        // Kept by reference and read once when onCreate builds the adapter. Nothing here calls
        // notify, so later changes to the list are not refreshed by this class.
        this.goodsList = goodsList;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confim_order_goods_dialog);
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
        findViewById(R.id.iv_clean).setOnClickListener(this);
        RecyclerView rc_detail = findViewById(R.id.rc_detail);
        // Eight or more goods fix the list at 420dp so it scrolls inside the sheet. With 7 or
        // fewer, or a null list, the layout keeps its own height.
        if(goodsList != null && goodsList.size() > 0 && goodsList.size() > 7){
            ViewGroup.LayoutParams layoutParams = rc_detail.getLayoutParams();
            layoutParams.height = BaseUtil.dip2Px(context,420);
            rc_detail.setLayoutParams(layoutParams);
        }
        adapter = new OrderGoodsAdapter(context,goodsList);
        adapter.bindToRecyclerView(rc_detail);
        rc_detail.setLayoutManager(new LinearLayoutManager(context));
    }

    /**
     * Only the close icon registers this listener, so any click that reaches here just dismisses.
     */
    @Override
    public void onClick(View view) {
        dismiss();
    }
}
