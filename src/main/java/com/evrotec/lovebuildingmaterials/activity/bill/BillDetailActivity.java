/*
 * Shows one bill entry passed in the intent and, when the entry has a dispatch code, lists the
 * products under it. onCreate injects the views, reads the serialized "orderbean" extra and calls
 * init. init fills the header views, builds the adapter over productList and may call
 * getDetailData. getDetailData sends a POST tagged 10095, and handler receives the result tagged
 * 10095 and appends it to that same list. onDestroy clears handler so no queued result reaches the
 * finished screen.
 */
package com.evrotec.lovebuildingmaterials.activity.bill;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.svideo.record.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrotec.lovebuildingmaterials.base.BaseActivity;
import com.evrotec.lovebuildingmaterials.data.BillDetailListData;
import com.evrotec.lovebuildingmaterials.data.UserMonthBillData;
import com.evrotec.lovebuildingmaterials.http.Config;
import com.evrotec.lovebuildingmaterials.http.HttpResults;
import com.evrotec.lovebuildingmaterials.http.Params;
import com.evrotec.lovebuildingmaterials.utils.ImageLoaderUtil;
import com.evrotec.lovebuildingmaterials.utils.StringUtils;
import com.evrotec.lovebuildingmaterials.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

public class BillDetailActivity extends BaseActivity {
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(com.evrotec.lovebuildingmaterials.R.id.iv_img)
    private ImageView iv_img;
    @ViewInject(R.id.tv_desc)
    private TextView tv_desc;
    @ViewInject(com.evrotec.lovebuildingmaterials.R.id.tv_money)
    private TextView tv_money;
    @ViewInject(com.evrotec.lovebuildingmaterials.R.id.tv_date)
    private TextView tv_date;
    @ViewInject(com.evrotec.lovebuildingmaterials.R.id.tv_num)
    private TextView tv_num;
    @ViewInject(com.evrotec.lovebuildingmaterials.R.id.tv_num_lable)
    private TextView tv_num_lable;
    @ViewInject(com.evrotec.lovebuildingmaterials.R.id.tv_ordernum)
    private TextView tv_ordernum;
    @ViewInject(com.evrotec.lovebuildingmaterials.R.id.tv_ordernum_lable)
    private TextView tv_ordernum_lable;
    @ViewInject(com.evrotec.lovebuildingmaterials.R.id.tv_status)
    private TextView tv_status;
    @ViewInject(com.evrotec.lovebuildingmaterials.R.id.tv_type)
    private TextView tv_type;
    @ViewInject(com.evrotec.lovebuildingmaterials.R.id.recycleview)
    private RecyclerView recycleview;

    private UserMonthBillData.OrderItemBean orderBean;
    private BaseQuickAdapter mAdapter;
    private List<BillDetailListData.BillProductBean> productList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.evrotec.lovebuildingmaterials.R.layout.activity_bill_detail);
        ViewUtils.inject(this);
        // The cast yields null when the extra is absent; init checks for that before it reads any
        // field.
        orderBean = (UserMonthBillData.OrderItemBean) getIntent().getSerializableExtra("orderbean");
        init();
    }

    @OnClick({R.id.iv_left, 2131363406})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left:          //返回
                finish();
                break;
        }
    }

    private void init() {
        // Created before the null check and handed to the adapter below, so the adapter and the
        // response handler share this one list instance.
        productList = new ArrayList<>();
        tv_title.setText("详情");
        // With no entry, init stops after the toast. No adapter is attached and no request is
        // sent, so the views keep their layout defaults.
        if (orderBean == null) {
            ToastUtils.getInstance().showCenterToast("数据错误，请返回重试");
            return;
        }

        tv_type.setText(StringUtils.checkStr(orderBean.action_desc));
        // Only a positive amount gets a leading "+". For example, 12.5 shows as "+" followed by
        // formatMoney(12.5), while 0 or a negative amount shows just the formatted value.
        tv_money.setText((orderBean.amount > 0 ? "+" : "") + StringUtils.formatMoney(orderBean.amount));
        tv_date.setText(StringUtils.checkStr(orderBean.date));
        tv_desc.setText(StringUtils.checkStr(orderBean.title));
        // INVISIBLE rather than GONE keeps the row's space, so the surrounding layout does not
        // shift when the code is absent.
        if (TextUtils.isEmpty(orderBean.dispatch_code)) {
            tv_num.setVisibility(View.INVISIBLE);
            tv_num_lable.setVisibility(View.INVISIBLE);
        } else {
            tv_num.setVisibility(View.VISIBLE);
            tv_num_lable.setVisibility(View.VISIBLE);
            tv_num.setText(StringUtils.checkStr(orderBean.dispatch_code));
        }
        if (TextUtils.isEmpty(orderBean.app_code)) {
            tv_ordernum.setVisibility(View.INVISIBLE);
            tv_ordernum_lable.setVisibility(View.INVISIBLE);
        } else {
            tv_ordernum.setVisibility(View.VISIBLE);
            tv_ordernum_lable.setVisibility(View.VISIBLE);
            tv_ordernum.setText(StringUtils.checkStr(orderBean.app_code));
        }

        ImageLoaderUtil.showImg(orderBean.action_type_icon, iv_img);

        // Each row shows the product name and attribute name on two lines, the price from
        // getProduct_price, and a quantity line built by parsing the string dispatch_num as an
        // integer.
        mAdapter = new BaseQuickAdapter<BillDetailListData.BillProductBean, BaseViewHolder>(com.evrotec.lovebuildingmaterials.R.layout.item_bill_product, productList) {
            @Override
            protected void convert(BaseViewHolder helper, BillDetailListData.BillProductBean item) {
                helper.setText(R.id.tv_title, StringUtils.checkStr(item.product_name) + "\n" + StringUtils.checkStr(item.product_attr_name))
                        .setText(com.evrotec.lovebuildingmaterials.R.id.tv_price, item.getProduct_price())
                        .setText(com.evrotec.lovebuildingmaterials.R.id.tv_count, "购买数量：" + Integer.parseInt(item.dispatch_num));
            }
        };

        recycleview.setAdapter(mAdapter);
        recycleview.setLayoutManager(new LinearLayoutManager(this));

        // The dispatch code is the only request parameter, so without it no detail call is made
        // and the product list stays empty.
        if (!TextUtils.isEmpty(orderBean.dispatch_code)) {
            getDetailData();
        }
    }

    private void getDetailData() {
        Params params = new Params();
        params.put("dispatch_code", orderBean.dispatch_code);
        String url = Config.getUrlPost("UserReceivable", "getDispatchDetail");
        // Shows a loading dialog while the request runs. The result comes back to handler as a
        // message whose what is 10095, which handleMessage matches on.
        new HttpResults(this, handler, true, "正在加载数据...").getData(url, HttpResults.HTTPPOST, new BillDetailListData(), params, 10095);
    }

    /**
     * Built during activity construction on the main thread, so the no-argument Handler binds to
     * the main looper and handleMessage can touch views directly.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 10095) {
                BillDetailListData data = (BillDetailListData) msg.obj;
                if (data.isSuccess()) {
                    // Appends rather than replacing, which works because init sends at most one
                    // detail request per activity instance.
                    productList.addAll(data.data.dispatch_detail_list);
                    mAdapter.notifyDataSetChanged();
                } else {
                    ToastUtils.getInstance().showToast(data.getMsg());
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending result and nulls the field, so a response that arrives after destroy
        // has no handler left to update views.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
}
