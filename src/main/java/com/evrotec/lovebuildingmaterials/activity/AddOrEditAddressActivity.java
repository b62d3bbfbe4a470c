/*
 * Shows a form for creating a new receiving address or, when the launching Intent carries
 * address_type 1, editing the serialized address passed as addressData. onCreate fills the form
 * first and then requests the list of address types. The Handler turns each reply code into UI
 * work: 10086 builds one radio button per type, 10006 handles the save reply and 10008 the delete
 * reply. A location picked on the map screen arrives through the EventBus tag MAP_SELECT_OK and is
 * kept in addressMapData until saving. Successful saves and deletes post an address on the tag
 * ADDRESS_EDITE_OK and close the screen.
 */
package com.evrotec.lovebuildingmaterials.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.amap.api.services.core.PoiItem;
import com.evrotec.lovebuildingmaterials.R;
import com.evrotec.lovebuildingmaterials.base.BaseActivity;
import com.evrotec.lovebuildingmaterials.data.AddressAddData;
import com.evrotec.lovebuildingmaterials.data.AddressAddDetailData;
import com.evrotec.lovebuildingmaterials.data.AddressTypeData;
import com.evrotec.lovebuildingmaterials.data.BaseData;
import com.evrotec.lovebuildingmaterials.data.UserAddressData;
import com.evrotec.lovebuildingmaterials.http.Config;
import com.evrotec.lovebuildingmaterials.http.HttpResults;
import com.evrotec.lovebuildingmaterials.http.Params;
import com.evrotec.lovebuildingmaterials.utils.BaseUtil;
import com.evrotec.lovebuildingmaterials.utils.StringUtils;
import com.evrotec.lovebuildingmaterials.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 编辑／新增地址界面
 */

public class AddOrEditAddressActivity extends BaseActivity {

    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.et_short_name)
    private EditText et_short_name;

    @ViewInject(R.id.et_name)
    private EditText et_name;
    @ViewInject(R.id.iv_mobile_clean)
    private ImageView iv_mobile_clean;

    @ViewInject(R.id.et_mobile)
    private EditText et_mobile;
    @ViewInject(R.id.tv_choose_address)
    private TextView tv_choose_address;
    @ViewInject(R.id.et_road_num)
    private EditText et_road_num;

    @ViewInject(R.id.rg_type)
    private RadioGroup rg_type;
    @ViewInject(R.id.sw_isdefault)
    private SwitchCompat sw_isdefault;
    @ViewInject(R.id.iv_right_icon)
    private ImageView iv_right_icon;

    /**
     * Address being edited; stays null in add mode or when the edit Intent carries no addressData,
     * and then address_id is left out of the save request.
     */
    private UserAddressData userAddressData;
    /**
     * 1 selects edit mode (title, delete icon, prefilled fields, edit endpoint); any other value,
     * including the default 0 when the extra is absent, means add mode.
     */
    private int type;
    //地图选择的地址
    private PoiItem addressMapData;
    //选中的地址类型ID
    private int typeCheck = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_or_edit_address);
        ViewUtils.inject(this);

        init();
        // init must run before this request so that, in edit mode, typeCheck already holds the
        // stored type when showAddressType builds the radio buttons and compares against it.
        getAddressType();//获取地址类型
    }

    private void init(){
        Intent intent = getIntent();
        type = intent.getIntExtra("address_type", 0);
        tv_title.setText(type == 1 ? "编辑收货地址":"新增收货地址");
        if (type == 1){
            iv_right_icon.setVisibility(View.VISIBLE);
            iv_right_icon.setImageResource(R.mipmap.icon_delete);
        }else {
            iv_right_icon.setVisibility(View.GONE);
        }
        //类型选择
        rg_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                RadioButton radioButton = radioGroup.findViewById(i);
                // i is the id of the checked button in rg_type, and its tag holds the type_id set
                // in showAddressType, so typeCheck always follows the checked button.
                typeCheck = (int) radioButton.getTag();
            }
        });
        //手机清空功能
        et_mobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is visible only while the field has text; the watcher is attached
                // before init prefills the number, so in edit mode the icon already shows.
                iv_mobile_clean.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });
        //根据界面属性和数据，给出界面所含具体信息。
        if (type == 1){
            userAddressData = (UserAddressData) getIntent().getSerializableExtra("addressData");
            // Without address data the edit form stays empty; saving then uses the edit endpoint
            // without address_id and requires a map pick, because the stored-location branch in
            // saveAddress needs userAddressData.
            if (userAddressData == null){
                return;
            }
            //地址类型
            if (userAddressData.address_type > 0){
                typeCheck = userAddressData.address_type;
            }
            //地址简称
            et_short_name.setText(StringUtils.checkStr(userAddressData.address_name));
            et_short_name.setSelection(et_short_name.getText().length());
            //收货人姓名
            et_name.setText(StringUtils.checkStr(userAddressData.consignee));
            et_name.setSelection(et_name.getText().length());
            //手机号
            et_mobile.setText(StringUtils.checkStr(userAddressData.mobile));
            et_mobile.setSelection(et_mobile.getText().length());
            //地区
            StringBuffer sb = new StringBuffer();
            // Region parts and the street address are joined without separators, the same layout
            // selectMapAddress builds after a map pick.
            sb.append(StringUtils.checkStr(userAddressData.province_name))
                    .append(StringUtils.checkStr(userAddressData.city_name))
                    .append(StringUtils.checkStr(userAddressData.district_name))
                    .append(StringUtils.checkStr(userAddressData.address));
            tv_choose_address.setText(sb.toString());
            //路门牌号
            et_road_num.setText(StringUtils.checkStr(userAddressData.address_number));
            et_road_num.setSelection(et_road_num.getText().length());
            //是否默认地址
            sw_isdefault.setChecked(userAddressData.is_default == 1);
        }
    }

    //显示网络加载的各种地址类型
    private void showAddressType(List<AddressTypeData.TypeBean> typeList){
        // A missing or empty type list closes the screen, since saveAddress refuses to save
        // without a type.
        if (typeList == null || typeList.isEmpty()){
            ToastUtils.getInstance().showCenterToast("地址数据错误，请返回重试");
            finish();
            return;
        }
        RadioButton radioButton;
        for (AddressTypeData.TypeBean bean : typeList) {
            radioButton = new RadioButton(this);
            radioButton.setButtonDrawable(R.drawable.selector_shopcar_checkbox);
            radioButton.setPadding(BaseUtil.dip2Px(10.0F),0,BaseUtil.dip2Px(20.0F),0);
            // The tag carries type_id for the checked-change listener; 10 dp of left padding and
            // 20 dp of right padding space the buttons apart.
            radioButton.setTag(bean.type_id);
            radioButton.setTextSize(13.0F);
            radioButton.setText(StringUtils.checkStr(bean.type_name));
            rg_type.addView(radioButton, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Pre-checks the button matching the edited address's type; checking it fires the
            // group listener, which writes the same id back into typeCheck.
            if (typeCheck == bean.type_id){
                radioButton.setChecked(true);
            }
        }
    }

    @OnClick({R.id.iv_left,
            R.id.tv_save,
            R.id.iv_mobile_clean,
            R.id.tv_choose_address,
            R.id.iv_right_icon})
    public void onClick(View view){
        switch (view.getId()){
            case R.id.iv_left:
                finish();
                break;
            case R.id.tv_choose_address://地址选择
                // The map screen reports its choice through the MAP_SELECT_OK subscriber below,
                // not through an activity result.
                startActivity(new Intent(this,AddressMapActivity.class));//地址地图页面
                break;
            case R.id.tv_save://提交保存地址
                saveAddress();
                break;
            case R.id.iv_mobile_clean:
                et_mobile.setText("");
                break;
            case R.id.iv_right_icon://删除地址
                // Reachable only in edit mode, because init hides this icon otherwise.
                deleteConfirm();
                break;
        }
    }
    /**
     * 保存收货地址
     */
    private void saveAddress() {
        // The checks run in this order and stop at the first failure: type, short name, consignee,
        // then mobile length; the road/number field may be left empty.
        if (typeCheck <=0){
            ToastUtils.getInstance().showToast("请选择地址类型");
            return;
        }
        String shortName = et_short_name.getText().toString().trim();
        if (TextUtils.isEmpty(shortName)){
            ToastUtils.getInstance().showToast("请输入地址简称");
            return;
        }
        String name = et_name.getText().toString().trim();
        if (TextUtils.isEmpty(name)){
            ToastUtils.getInstance().showToast("请输入收货人姓名");
            return;
        }
        String mobile = et_mobile.getText().toString().trim();
        // Only the trimmed length is checked: a 10-character entry is rejected, and any 11
        // characters pass.
        if (mobile.length() !=11) {
            ToastUtils.getInstance().showToast("请输入11位手机号码");
            return;
        }
        String roadNum = et_road_num.getText().toString().trim();

        Params params = new Params();
        String url;
        if (type == 1){
            url = Config.getUrlPost("user", "editUserAdderssV2");
            if (userAddressData != null){
                params.put("address_id", userAddressData.address_id);
            }
        }else {
            url = Config.getUrlPost("user", "addUserAdderssV2");
        }
        // In edit mode without a new map pick, the stored adcode, coordinates and address are sent
        // again; otherwise a map pick is required. For example, add mode with no pick stops at the
        // toast below, while edit mode after a pick sends the picked point.
        if (type == 1 && addressMapData ==null && userAddressData != null){
            params.put("adcode",  StringUtils.checkStr(userAddressData.adcode));
            params.put("longitude", StringUtils.checkStr(userAddressData.longitude));
            params.put("latitude",  StringUtils.checkStr(userAddressData.latitude));
            params.put("address",  StringUtils.checkStr(userAddressData.address));
        }else if (addressMapData == null){
            ToastUtils.getInstance().showCenterToast("请选择收货地址");
            return;
        }else {
            params.put("adcode",  StringUtils.checkStr(addressMapData.getAdCode()));
            // The coordinates are sent as the decimal text of the point's double values.
            params.put("longitude", "" + addressMapData.getLatLonPoint().getLongitude());
            params.put("latitude",  "" + addressMapData.getLatLonPoint().getLatitude());
            // Uses the same snippet/title pair that selectMapAddress shows in tv_choose_address.
            params.put("address",  StringUtils.checkStr(addressMapData.getSnippet(), StringUtils.checkStr(addressMapData.getTitle())));
        }
        params.put("address_type", typeCheck + "");//地址类型ID
        params.put("address_name", shortName);//地址简称
        params.put("consignee", name);//收货人姓名
        params.put("mobile", mobile);//收货人手机号
        params.put("address_number", roadNum);//路门牌号
        // The switch maps to "1" or "0", the same encoding init reads back from is_default.
        params.put("is_default", sw_isdefault.isChecked() ? "1" : "0");//是否设置为默认地址 1：是，0：否
        HttpResults httpResults = new HttpResults(this, handler, true, "正在保存收货地址...");
        // The reply comes back to the Handler under code 10006.
        httpResults.getData(url, HttpResults.HTTPPOST, new AddressAddData(), params, 10006);
    }
    //地址地图选择回调
    @Subscriber(tag = "MAP_SELECT_OK")
    public void selectMapAddress(PoiItem addressMapData){
        if (addressMapData == null){
            return;
        }
        // Kept so that saveAddress sends this point instead of the stored location, even in edit
        // mode.
        this.addressMapData = addressMapData;
        StringBuffer sb = new StringBuffer();
        sb.append(StringUtils.checkStr(addressMapData.getProvinceName()))
                .append(StringUtils.checkStr(addressMapData.getCityName()))
                .append(StringUtils.checkStr(addressMapData.getAdName()))
                .append(StringUtils.checkStr(addressMapData.getSnippet(), StringUtils.checkStr(addressMapData.getTitle())));
        tv_choose_address.setText(sb.toString());

        // When the snippet is non-empty, the title goes into the road/number field; otherwise the
        // field is cleared.
        et_road_num.setText(TextUtils.isEmpty(addressMapData.getSnippet()) ? "" : StringUtils.checkStr(addressMapData.getTitle()));
        et_road_num.setSelection(et_road_num.getText().length());
    }
    /*************************************************
     * 【删除地址确认】<BR>
     * 确认后删除该地址
     *************************************************/
    public void deleteConfirm(){
        AlertDialog.Builder normalDia = new AlertDialog.Builder(AddOrEditAddressActivity.this);
        normalDia.setMessage("您确定要删除该地址吗?");
        normalDia.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog closes right after the request is sent, without waiting for the
                // reply.
                deleteAddress();
                dialog.dismiss();
            }
        });
        normalDia.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // 显示
        normalDia.show();
    }
    //删除地址
    public void deleteAddress(){
        // Needs a loaded address with a non-empty id; in add mode this is never reached because
        // the delete icon is hidden.
        if (userAddressData != null && !TextUtils.isEmpty(userAddressData.address_id)){
            String url = Config.getUrlPost("user", "deleteUserAddress");
            BaseData baseData = new BaseData();
            Params params = new Params();
            params.put("address_id", userAddressData.address_id);//地址ID
            HttpResults httpResults = new HttpResults(this, handler, true, "正在删除...");
            // The reply comes back under code 10008.
            httpResults.getData(url, HttpResults.HTTPPOST, baseData, params, 10008);
        }else {
            ToastUtils.getInstance().showCenterToast("该地址数据错误，无法删除");
        }

    }


    //获取各种类型的地址
    public void getAddressType(){
        String url = Config.getUrlPost("Address", "getAddressTypeList");
        // This request shows no loading indicator; its reply arrives under code 10086.
        HttpResults httpResults = new HttpResults(this, handler, false, "正在删除...");
        AddressTypeData baseData = new AddressTypeData();
        httpResults.getData(url, HttpResults.HTTPPOST, baseData, new Params(), 10086);
    }

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 10086://地址类型列表
                    AddressTypeData typeData = (AddressTypeData) msg.obj;
                    // A failed type request shows the server message and closes the screen,
                    // because no address can be saved without a type.
                    if (!typeData.isSuccess()){
                        ToastUtils.getInstance().showCenterToast(typeData.getMsg() + " 请返回重试");
                        finish();
                        return;
                    }
                    showAddressType(typeData.data.type_list);
                    break;
                case 10008://删除地址返回数据
                    BaseData deleteData = (BaseData) msg.obj;
                    ToastUtils.getInstance().showToast(deleteData.getMsg());
                    if (deleteData.isSuccess()){
                        // Marks the object as deleted before posting it, so subscribers of
                        // ADDRESS_EDITE_OK receive the removed address itself.
                        userAddressData.isDelete = true;
                        //界面更新
                        EventBus.getDefault().post(userAddressData, "ADDRESS_EDITE_OK");
                        finish();
                    }
                    break;
                case 10006://保存收货地址返回数据
                    AddressAddData addressAddData = (AddressAddData) msg.obj;
                    if (addressAddData.isSuccess()){
                        ToastUtils.getInstance().showToast("保存成功");
                        AddressAddDetailData data = addressAddData.getData();
                        // The saved address is posted only when both the detail data and its
                        // address_info are present; the screen closes on any successful save.
                        UserAddressData addData = data != null ? data.getAddress_info() : null;
                        if (data != null && addData != null) {
                            EventBus.getDefault().post(addData, "ADDRESS_EDITE_OK");
                        }
                        finish();
                    }else {
                        // On failure the form stays open with its input, so the user can try
                        // again.
                        ToastUtils.getInstance().showToast("保存失败," + addressAddData.getMsg());
                    }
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
