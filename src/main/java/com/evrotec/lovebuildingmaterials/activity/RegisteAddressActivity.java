/*
 * Final step of sign-up: it picks a region code, then submits the registration. onCreate checks
 * the phone number and SMS code passed in the Intent. init then starts two async loads: a coarse
 * location request, whose result comes back through amapSuccess on tag "AMAP_0K", and the region
 * tree, which comes back to the handler under 10005. Either a location result or a pick in
 * AreaPickerView fills tv_address and adCode. Non-empty address text enables the OK button.
 * gotoRegiste posts to one of three endpoints, all answered under 10097. On success the handler
 * stores the login, broadcasts events and moves on to MainActivity.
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
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.amap.api.location.AMapLocation;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.evrotec.lovebuildingmaterials.R;
import com.evrotec.lovebuildingmaterials.base.BaseActivity;
import com.evrotec.lovebuildingmaterials.data.FindPswData;
import com.evrotec.lovebuildingmaterials.data.LoginData;
import com.evrotec.lovebuildingmaterials.data.RegionAllData;
import com.evrotec.lovebuildingmaterials.data.RegionData;
import com.evrotec.lovebuildingmaterials.defindview.addressdialog.AreaPickerView;
import com.evrotec.lovebuildingmaterials.http.Config;
import com.evrotec.lovebuildingmaterials.http.HttpResults;
import com.evrotec.lovebuildingmaterials.managers.AmapManager;
import com.evrotec.lovebuildingmaterials.utils.BaseUtil;
import com.evrotec.lovebuildingmaterials.utils.LogUtils;
import com.evrotec.lovebuildingmaterials.utils.SharedPreferencesUtil;
import com.evrotec.lovebuildingmaterials.utils.StringUtils;
import com.evrotec.lovebuildingmaterials.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class RegisteAddressActivity extends BaseActivity {

    @ViewInject(R.id.btn_ok)
    private Button btn_ok;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.tv_address)
    private TextView tv_address;

    /**
     * Tree of regions (provinces, then their cities in getChild(), then their districts). It is
     * created empty in init and only ever grown by the 10005 response. The picker and its callback
     * both index into this same list.
     */
    private List<RegionData> addressList;
    /**
     * Positions last returned by the picker, either {province, city} or {province, city,
     * district}. Null until the first pick; handed back to the picker each time it opens.
     */
    private int[] selectedIndexes;
    private AreaPickerView areaPickerView;
    /**
     * Set only when the user taps the address before the list has loaded. The 10005 response then
     * opens the picker straight away, while the silent load from init never pops it up.
     */
    private boolean isAgain = false;

    /**
     * True for the path that registers with the mobile number alone. Otherwise an SMS code must
     * also be present.
     */
    private boolean isSy = false;
    private String mobile;
    private String smsCode;
    private String invite_code;
    /**
     * Region code sent as "adcode". The location fix or a picker choice sets it, and it must be
     * non-empty before gotoRegiste will submit.
     */
    private String adCode;
    private String union_id, union_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registe_address);
        ViewUtils.inject(this);
        isSy = getIntent().getBooleanExtra("isSy", false);
        mobile = getIntent().getStringExtra("mobile");
        smsCode = getIntent().getStringExtra("code");
        invite_code = getIntent().getStringExtra("invite_code");
        union_id = getIntent().getStringExtra("union_id");
        union_type = getIntent().getStringExtra("union_type");
        // The isSy path needs only the mobile number; the other path also needs the code. The
        // return after finish() keeps init from starting requests for an activity that is closing.
        if (isSy) {
            if (TextUtils.isEmpty(mobile)) {
                ToastUtils.getInstance().showCenterToast("手机号错误");
                finish();
                return;
            }
        } else {
            if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(smsCode)) {
                ToastUtils.getInstance().showCenterToast("手机号或验证码错误");
                finish();
                return;
            }
        }
        init();
    }

    private void init() {
        addressList = new ArrayList<>();
        tv_title.setText("选择所在地区");
        // The location request and the region load run in parallel, and they can finish in either
        // order. A location fix only fills the field while adCode is still empty.
        checkPermission();

        tv_address.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each way of setting the address goes through setText, so this watcher alone
                // keeps the OK button in step with the field.
                btn_ok.setEnabled(!TextUtils.isEmpty(s));
            }
        });
        getAddress();
    }

    @OnClick({R.id.iv_left, R.id.tv_address, R.id.btn_ok})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                onBackPressed();
                break;
            case R.id.btn_ok:
                gotoRegiste();
                break;
            case R.id.tv_address:
                // Region list not loaded yet: load it and open the picker once it arrives
                if (addressList == null || addressList.isEmpty()) {
                    isAgain = true;
                    getAddress();
                } else {
                    showAddressDialog();
                }
                break;
        }

    }

    private void checkPermission() {
        // Coarse location is enough here. When it is already granted the fix is requested at once;
        // otherwise it is requested once the user grants it, and a toast is shown if not every
        // requested permission was granted.
        if (XXPermissions.isGranted(RegisteAddressActivity.this, "android.permission.ACCESS_COARSE_LOCATION")) {
            AmapManager.getInstance().getLocation("AMAP_0K");
        } else {
            XXPermissions.with(RegisteAddressActivity.this).permission("android.permission.ACCESS_COARSE_LOCATION").request(new OnPermissionCallback() {
                @Override
                public void onGranted(List<String> permissions, boolean all) {
                    if (all) {
                        AmapManager.getInstance().getLocation("AMAP_0K");
                    } else {
                        ToastUtils.getInstance().showToast("未获取到定位权限!");
                    }
                }

            });
        }
    }

    private void showAddressDialog() {
        // The picker is built once and kept with its callback. Later taps only reopen it with the
        // previous selection.
        if (areaPickerView == null) {
            areaPickerView = new AreaPickerView(RegisteAddressActivity.this, R.style.transDialog, addressList);
            areaPickerView.setAreaPickerViewCallback(new AreaPickerView.AreaPickerViewCallback() {
                @Override
                public void callback(int... position) {
                    selectedIndexes = position;
                    // Three positions mean a district was chosen. For example {2,0,5} shows the
                    // names of addressList[2], its child 0 and that child's child 5, and takes
                    // adCode from the district. Two positions stop at the city, and the city's
                    // adcode is used.
                    if (position.length == 3) {
                        tv_address.setText(addressList.get(position[0]).getRegion_name() + " " + addressList.get(position[0]).getChild().get(position[1]).getRegion_name() + " " + addressList.get(position[0]).getChild().get(position[1]).getChild().get(position[2]).getRegion_name());
                        adCode = addressList.get(position[0]).getChild().get(position[1]).getChild().get(position[2]).getAdcode();
                    } else {
                        tv_address.setText(addressList.get(position[0]).getRegion_name() + " " + addressList.get(position[0]).getChild().get(position[1]).getRegion_name());
                        adCode = addressList.get(position[0]).getChild().get(position[1]).getAdcode();
                    }
                }
            });
        }
        areaPickerView.setSelect(selectedIndexes);
        areaPickerView.show();
    }

    private void getAddress() {
        // Loads the whole region tree in one request (is_all=1) while a loading message is shown.
        // The reply reaches the handler as what 10005.
        String url = Config.getUrlPost("user", "getRegionList");
        HashMap<String, String> map = new HashMap<>();
        map.put("is_all", "1");
        new HttpResults(this, handler, true, "获取省市区...").getData(url, HttpResults.HTTPPOST, new RegionAllData(), map, 10005);
    }

    private void gotoRegiste() {
        // Registration needs a region code, whether it came from a location fix or a pick.
        if (TextUtils.isEmpty(adCode)) {
            ToastUtils.getInstance().showCenterToast("请选择所在区域");
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("adcode", adCode);
        HttpResults httpResults = new HttpResults(this, handler, true, "注册中...");
        // isSy posts only mobile_phone to userFlashRegister. When both union_id and union_type are
        // present, unionBind gets mobile and code. Otherwise userSimpleRegister gets mobile_phone
        // and smscode. Every branch also sends adcode and uses result code 10097, so one handler
        // case covers all three.
        if (isSy) {
            map.put("mobile_phone", mobile);
            httpResults.getData(Config.getUrlPost("user", "userFlashRegister"), HttpResults.HTTPPOST, new LoginData(), map, 10097);
        } else {
            // invite_code may be null here; a HashMap accepts null values.
            map.put("invite_code", invite_code);
            LogUtils.d("union_id=" + union_id + "----union_type=" + union_type);
            if (!TextUtils.isEmpty(union_id) && !TextUtils.isEmpty(union_type)) {
                map.put("union_id", union_id);
                map.put("union_type", union_type);
                map.put("mobile", mobile);
                map.put("code", smsCode);
                httpResults.getData(Config.getUrlPost("user", "unionBind"), HttpResults.HTTPPOST, new LoginData(), map, 10097);
            } else {
                map.put("mobile_phone", mobile);
                map.put("smscode", smsCode);
                httpResults.getData(Config.getUrlPost("user", "userSimpleRegister"), HttpResults.HTTPPOST, new LoginData(), map, 10097);
            }
        }
    }

    @Subscriber(tag = "AMAP_0K")
    public void amapSuccess(AMapLocation location) {
        // A null fix is ignored, which leaves the field for the picker.
        if (location == null) {
            return;
        }
        // Prefill from location only when the user has not picked a region yet
        if (TextUtils.isEmpty(adCode)) {
            // Builds "province city district" and adds a separator only after a non-empty part.
            // For example, an empty province with city "A" and district "B" gives "A B" with no
            // leading space.
            StringBuffer addressBf = new StringBuffer();
            addressBf.append(StringUtils.checkStr(location.getProvince())).
                    append(TextUtils.isEmpty(StringUtils.checkStr(location.getProvince())) ? "" : " ").
                    append(StringUtils.checkStr(location.getCity())).
                    append(TextUtils.isEmpty(StringUtils.checkStr(location.getCity())) ? "" : " ").
                    append(StringUtils.checkStr(location.getDistrict()));
            tv_address.setText(addressBf.toString());
            adCode = location.getAdCode();
        }
    }

    /**
     * Created with no Looper argument while the activity is being built, so its messages are
     * handled on the main thread. It dispatches on the result codes given to HttpResults.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10005:
                    RegionAllData data = ((RegionAllData) msg.obj);
                    if (data.isSuccess()) {
                        // Regions are appended to the existing list rather than replacing it,
                        // because the picker already holds this list instance.
                        addressList.addAll(data.getData().getRegion_list());
                        if (isAgain) {
                            showAddressDialog();
                        }
                    } else {
                        ToastUtils.getInstance().showToast(data.getMsg());
                    }
                    break;
                case 10097:
                    LoginData loginData = (LoginData) msg.obj;
                    if (loginData.isSuccess()) {
                        // The session key and user info are saved before the events are posted and
                        // MainActivity starts, so whatever runs next finds the user logged in. A
                        // failure only shows the server message and leaves the user on this
                        // screen.
                        SharedPreferencesUtil.saveData(RegisteAddressActivity.this, "SP_REGISTE", true);
                        SharedPreferencesUtil.saveData(RegisteAddressActivity.this, "SP_USERNAME", mobile);
                        BaseUtil.saveUserInfo(loginData.getData().getLogin_info());
                        BaseUtil.saveSesskey(loginData.getData().getLogin_info().session_key);
                        EventBus.getDefault().post("", "LOGIN_SUCCESS");
                        EventBus.getDefault().post("", "FRESH_SHOPCART");
                        EventBus.getDefault().post(0, "MAIN_ACTIVE");
                        RegisteAddressActivity.this.startActivity(new Intent(RegisteAddressActivity.this, MainActivity.class));
                        RegisteAddressActivity.this.finish();
                    } else {
                        ToastUtils.getInstance().showToast(loginData.getMsg());
                    }
                    break;
                case 10028:
                    FindPswData psw_data = (FindPswData) msg.obj;
                    ToastUtils.getInstance().showToast(psw_data.getMsg());
                    break;
            }
        }
    };

    /**
     * Leaving mid-registration asks for confirmation first. Only the positive button finishes; the
     * other just closes the dialog. The title bar back icon comes here too.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("返回后，注册将终断！\n确定要放弃注册吗？");
        builder.setPositiveButton("放弃注册", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.setNegativeButton("再坚持一下", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
