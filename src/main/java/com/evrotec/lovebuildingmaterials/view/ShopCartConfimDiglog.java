/*
 * Shows a centred, dimmed dialog that lists shop-cart factory entries as a single-choice list and
 * reports the user's choice through ConfimClickListener. onCreate sizes the window and the list,
 * preselects the first entry and binds the adapter. Item clicks move the single checked flag and
 * update currPos, which onClick also reads. Both the cancel and confirm views route to onClick,
 * which passes whether confirm was pressed together with currPos; closing the dialog is left to
 * the listener. The isChecked flags are written straight onto the objects in the caller's list.
 */
package com.evrotec.lovebuildingmaterials.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrotec.lovebuildingmaterials.R;
import com.evrotec.lovebuildingmaterials.data.ShopCartConfimBean;
import com.evrotec.lovebuildingmaterials.utils.BaseUtil;
import com.evrotec.lovebuildingmaterials.utils.StringUtils;

import java.util.List;

public class ShopCartConfimDiglog extends Dialog implements View.OnClickListener {
    private Context context;
    private List<ShopCartConfimBean> factoryList;
    private ConfimClickListener listener;
    private BaseQuickAdapter adapter;
    /**
     * Index into factoryList of the checked entry. It starts at 0 and changes only in the
     * item-click handler, so with a non-empty list onClick reports an index that exists in the
     * list.
     */
    private int currPos;

    public ShopCartConfimDiglog(Context context, List<ShopCartConfimBean> factoryList, ConfimClickListener listener) {
        super(context, R.style.transDialog);
        this.context = context;
        this.listener = listener;
        this.factoryList = factoryList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shopcart_confim_dialog);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        initDialog();
    }

    private void initDialog() {
        getWindow().setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = getWindow().getAttributes();

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // For a 1080-pixel-wide screen this gives 972 pixels; only the width attribute is changed
        // here.
        int width = (int) (dm.widthPixels * 0.9); // 宽度为屏幕宽度的0.9
        Window dialogWindow = getWindow();
        dialogWindow.setDimAmount(0.5f);//设置昏暗度为0.5
        lp.width = width;
        dialogWindow.setAttributes(lp);

        findViewById(com.aliyun.svideo.base.R.id.tv_cancel).setOnClickListener(this);
        findViewById(com.aliyun.svideo.base.R.id.tv_confirm).setOnClickListener(this);
        RecyclerView recyclerView = findViewById(R.id.recycleview_factory);

        //根据厂家数量设置RecyclerView的高度，默认选中第一项
        if (factoryList != null && factoryList.size() > 0) {
            currPos=0;
            factoryList.get(0).isChecked=true;
            ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
            if (factoryList.size() > 5) {//超过5个厂家默认给定显示5个的高度
                params.height = BaseUtil.dip2Px(context, 62 * 5);

            } else {
                params.height = BaseUtil.dip2Px(context, 62 * factoryList.size());
            }
            recyclerView.setLayoutParams(params);
        }

        adapter = new BaseQuickAdapter<ShopCartConfimBean, BaseViewHolder>(R.layout.item_shopcar_confim, factoryList) {

            @Override
            protected void convert(BaseViewHolder helper, ShopCartConfimBean item) {
                helper.setText(R.id.tv_factory_name,StringUtils.checkStr(item.store_name))
                        .setText(R.id.tv_factory_text,String.format("(%s)共%d种商品", item.getGoodsNameTwo(), item.goodsCount))
                        .setChecked(R.id.cb_select,item.isChecked);
            }
        };
        adapter.bindToRecyclerView(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        DividerItemDecorationNoLast dividerItemDecoration = new DividerItemDecorationNoLast(context, 1);
        dividerItemDecoration.setDrawable(context.getResources().getDrawable(R.drawable.divider_height_1dp));
        recyclerView.addItemDecoration(dividerItemDecoration);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Clearing every flag before setting the clicked one leaves exactly one entry
                // checked. notifyDataSetChanged then rebinds all rows so each checkbox matches the
                // new flags.
                for (ShopCartConfimBean confim:factoryList){
                    confim.isChecked=false;
                }
                factoryList.get(position).isChecked=true;
                currPos=position;
                adapter.notifyDataSetChanged();
            }
        });
    }

    public interface ConfimClickListener {
        void confim(boolean isConfim, int position);
    }

    @Override
    public void onClick(View v) {
        // Both buttons land here: only the confirm view yields true, cancel yields false, and
        // currPos is sent in both cases.
        listener.confim(v.getId() == com.aliyun.svideo.base.R.id.tv_confirm,currPos);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
