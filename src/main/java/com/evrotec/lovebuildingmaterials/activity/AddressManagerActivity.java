/*
 * Lists the user's receiving addresses fetched from the server and, depending on the Intent extra
 * address_type, lets the user either manage them or pick one. With address_type 3, tapping a row
 * returns the chosen address to the caller with result code 10001, and a check mark flags the row
 * whose id equals the selectid extra; otherwise row taps do nothing. The edit icon and the add
 * button open AddOrEditAddressActivity, and when that screen posts on ADDRESS_EDITE_OK the list is
 * reloaded. Replies arrive on the Handler under code 10004.
 */
package com.evrotec.lovebuildingmaterials.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrotec.lovebuildingmaterials.R;
import com.evrotec.lovebuildingmaterials.base.BaseActivity;
import com.evrotec.lovebuildingmaterials.data.AddressListData;
import com.evrotec.lovebuildingmaterials.data.AddressListDetailData;
import com.evrotec.lovebuildingmaterials.data.UserAddressData;
import com.evrotec.lovebuildingmaterials.http.Config;
import com.evrotec.lovebuildingmaterials.http.HttpResults;
import com.evrotec.lovebuildingmaterials.utils.BaseUtil;
import com.evrotec.lovebuildingmaterials.utils.StringUtils;
import com.evrotec.lovebuildingmaterials.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.Subscriber;

/**
 * 地址列表界面
 */
public class AddressManagerActivity extends BaseActivity {
    @ViewInject(R.id.tv_title)
    private TextView tv_title;

    @ViewInject(R.id.recycleview)
    private RecyclerView recycleview;
    /**
     * This is the same list instance the adapter was built with; the reply handler clears and
     * refills it in place, so notifyDataSetChanged shows the new rows.
     */
    private List<UserAddressData> addressList;
    private BaseQuickAdapter mAdapter;
    private int type;
    /**
     * Id of the address the caller has already chosen, compared with each row's address_id in
     * selection mode; when the extra is absent it is null and matches only rows whose address_id
     * is also null.
     */
    private String selectId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_manager);
        ViewUtils.inject(this);

        init();
    }

    private void init(){
        Intent intent = getIntent();
        type = intent.getIntExtra("address_type", 0);
        tv_title.setText(type == 3 ? "选择收货地址" : "管理收货地址");
        selectId = getIntent().getStringExtra("selectid");

        addressList = new ArrayList<>();
        mAdapter =  new BaseQuickAdapter<UserAddressData, BaseViewHolder>(R.layout.item_address_manager_list, addressList) {
            @Override
            protected void convert(BaseViewHolder helper, UserAddressData bean) {
                //地址简称
                if (TextUtils.isEmpty(bean.address_type_name)){
                    // Without a type name only the short name is shown; otherwise the type name
                    // follows it in red brackets.
                    helper.setText(R.id.tv_short_name, StringUtils.checkStr(bean.address_name));
                }else {
                    helper.setText(R.id.tv_short_name, Html.fromHtml(String.format("%s<font color='#e53f42'>【%s】</font>", StringUtils.checkStr(bean.address_name), StringUtils.checkStr(bean.address_type_name))));
                }
                //收货人姓名和手机号
                helper.setText(R.id.tv_name, StringUtils.checkStr(bean.consignee) + " "+ StringUtils.checkStr(bean.mobile))
                //选中标识
                        .setGone(R.id.iv_select, type == 3 && TextUtils.equals(bean.address_id, selectId))
                        .addOnClickListener(R.id.iv_edite);//点击编辑
                //地址
                StringBuffer append = new StringBuffer().append(StringUtils.checkStr(bean.province_name))
                        .append(StringUtils.checkStr(bean.city_name))
                        .append(StringUtils.checkStr(bean.district_name))
                        .append(StringUtils.checkStr(bean.address))
                        .append(" ")
                        .append(StringUtils.checkStr(bean.address_number));
                // Default addresses get a red [默认] prefix; the address parts are joined without
                // separators, and a space comes before the house number.
                if (bean.is_default == 1){
                    helper.setText(R.id.tv_address, Html.fromHtml("<font color='#e53f42'>[默认]</font>" + append.toString()));
                }else {
                    helper.setText(R.id.tv_address, append.toString());
                }
            }
        };
        recycleview.setAdapter(mAdapter);
        recycleview.setLayoutManager(new LinearLayoutManager(this));
        //点击事件
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Only selection mode reacts to row taps; the address is cast to Serializable so
                // it can travel in the result Intent.
                if (type == 3){
                    //选中
                    setResult(10001, new Intent().putExtra("selectAddressData", (Serializable) addressList.get(position)));
                    finish();

                }
            }
        });
        //子控件点击事件
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()){
                    case R.id.iv_edite://编辑
                        Intent intent = new Intent(AddressManagerActivity.this, AddOrEditAddressActivity.class);
                        // address_type 1 puts the editor in edit mode, prefilled with this row's
                        // data.
                        intent.putExtra("address_type", 1);
                        intent.putExtra("addressData", (Serializable) addressList.get(position));
                        startActivity(intent);
                        break;
                }
            }
        });
        getAddressData(true);

    }

    @OnClick({R.id.iv_left,
            R.id.tv_add_address})
    public void onClick(View view){
        switch (view.getId()){
            case R.id.iv_left:
                finish();
                break;
            case R.id.tv_add_address://新增地址
                // No extras are passed, so the editor opens in add mode.
                startActivity(new Intent(AddressManagerActivity.this, AddOrEditAddressActivity.class));
                break;
        }
    }
    //获取地址数据
    private void getAddressData(boolean isShowLoading){
        // A GET request with the session key in the query string; its reply is handled under code
        // 10004.
        String url = Config.getUrlGet("user", "userAdderssList", "sess_key=" + BaseUtil.getSesskey());
        AddressListData addressListData = new AddressListData();
        HttpResults httpResults = new HttpResults(this, handler, isShowLoading, "正在获取地址列表...");
        httpResults.getData(url, HttpResults.HTTPGET, addressListData, null, 10004);
    }
    //收货地址增删改，刷新
    @Subscriber(tag = "ADDRESS_EDITE_OK")
    public void editeAddress(Object addressAddData){
        // Reloads without the loading indicator whatever object was posted, so both saves and
        // deletes refresh the list.
        getAddressData(false);
    }
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 10004:
                    AddressListData addressListData = (AddressListData) msg.obj;
                    // A failed reply keeps the current rows and only shows the server message.
                    if (!addressListData.isSuccess()){
                        ToastUtils.getInstance().showToast(addressListData.getMsg());
                        return;
                    }
                    AddressListDetailData detailData = addressListData.getData();
                    addressList.clear();
                    // A missing detail or list leaves the list empty after the clear above.
                    if (detailData != null && detailData.getUser_address_list() != null){
                        addressList.addAll(detailData.getUser_address_list());
                    }
                    mAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null){
            // Removes messages still queued on the Handler, so none is handled after the activity
            // is destroyed.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
}
