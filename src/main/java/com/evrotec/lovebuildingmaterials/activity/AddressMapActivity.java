/*
 * Lets the user pick an address by panning an AMap map. Each time the camera stops moving, a
 * nearby POI search around the map centre refills the list, and tapping a row recentres the map on
 * that place. The POI category filter comes from the base config JSON kept in shared preferences.
 * Map setup waits for the coarse-location permission, so aMap is assigned only after that grant.
 * Saving posts the chosen PoiItem on EventBus with tag MAP_SELECT_OK and closes the screen;
 * isSelectItem links a row tap to the next camera-finish callback so that move does not start a
 * search.
 */
package com.evrotec.lovebuildingmaterials.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.evrotec.lovebuildingmaterials.R;
import com.evrotec.lovebuildingmaterials.base.BaseActivity;
import com.evrotec.lovebuildingmaterials.data.ConfigData;
import com.evrotec.lovebuildingmaterials.utils.LogUtils;
import com.evrotec.lovebuildingmaterials.utils.SharedPreferencesUtil;
import com.evrotec.lovebuildingmaterials.utils.StringUtils;
import com.evrotec.lovebuildingmaterials.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.simple.eventbus.EventBus;

/**
 * 高德地图选取
 */
public class AddressMapActivity extends BaseActivity implements PoiSearch.OnPoiSearchListener {

    @ViewInject(R.id.map_view)
    private MapView map_view;

    /**
     * Assigned only in initMap, which runs once coarse location is granted.
     */
    private AMap aMap;

    private ConfigData.ConfigInfo configInfo;
    /**
     * POI type filter passed to every nearby search; it is set in onCreate only when the stored
     * config parses to a non-null object.
     */
    private String searchPoiConfig;
    /**
     * Backing list shared with the adapter; onPoiSearched clears and refills it in place, so the
     * adapter always sees the same list object.
     */
    private List<PoiItem> addressList;
    private RecycleAdapter adapter;
    /**
     * Index of the tapped row, or -1 when none; it is reset to -1 on each new result set because
     * the old index no longer refers to the same place.
     */
    private int selectPos = -1;
    /**
     * Raised by a row tap and consumed by the next onCameraChangeFinish, which then skips its
     * search once.
     */
    private boolean isSelectItem = false;

    @ViewInject(R.id.recycleview)
    private RecyclerView recycleview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_amap_location);
        ViewUtils.inject(this);
        map_view.onCreate(savedInstanceState);// 此方法必须调用
        String config = SharedPreferencesUtil.getData(this, "SP_BASE_CONFIG", "").toString();
        // Gson returns null for an empty string, so configInfo is null when no config was stored,
        // hence the check below.
        configInfo = new Gson().fromJson(config, ConfigData.ConfigInfo.class);
        if (configInfo != null) {
            searchPoiConfig = StringUtils.checkStr(configInfo.amap_near_poi_type, "公司企业|购物服务|生活服务|体育休闲服务|住宿服务|商务住宅|政府机构及社会团体");
        }
        init();
    }

    private void init() {
        // initMap may run now or later from the permission callback; the list setup below does not
        // depend on the map.
        checkPermission();
        addressList = new ArrayList<>();
        adapter = new RecycleAdapter(R.layout.item_map_address, addressList);
        adapter.bindToRecyclerView(recycleview);

        recycleview.setLayoutManager(new LinearLayoutManager(this));
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Tapping the already selected row does nothing, which also avoids a second camera
                // animation.
                if (selectPos == position) return;
                selectPos = position;
                // Full refresh so both the previously selected row and the new one redraw their
                // check icon.
                adapter.notifyDataSetChanged();
                PoiItem poiItem = addressList.get(selectPos);
                // Set before animating so the camera-finish callback for this move skips the
                // nearby search; otherwise the list would be replaced by results around the chosen
                // place and the selection lost.
                isSelectItem = true;
                // Zoom 18 matches the zoom set in initMap.
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(poiItem.getLatLonPoint().getLatitude(), poiItem.getLatLonPoint().getLongitude()), 18);
                aMap.animateCamera(cameraUpdate);
            }
        });
    }

    private void initMap() {
        UiSettings uiSettings = map_view.getMap().getUiSettings();
        uiSettings.setZoomControlsEnabled(true);
        uiSettings.setMyLocationButtonEnabled(true);
        uiSettings.setCompassEnabled(false);
        aMap = map_view.getMap();
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        // Interval in milliseconds between location updates.
        myLocationStyle.interval(2000);
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE);//定位一次，且将视角移动到地图中心点。
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.map_point_red));//设置小蓝点的图标
        myLocationStyle.anchor(0.5f, 0);//设置锚点
        myLocationStyle.strokeColor(Color.TRANSPARENT);
        myLocationStyle.radiusFillColor(Color.TRANSPARENT);
        myLocationStyle.strokeWidth(0);
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationEnabled(true);//显示小蓝点 用于定位
        // Applies zoom 18 at setup, independently of the location fix.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(18));
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                LogUtils.d("location", isSelectItem + "");
                if (isSelectItem) {
                    isSelectItem = false;
                    return;
                }
                searchAddress(cameraPosition.target);
                LogUtils.d("location", "onCameraChangeFinish");
                LogUtils.d("location", "cameraPosition.zoom=" + cameraPosition.zoom);
                LogUtils.d("location", cameraPosition.target.latitude + "--" + cameraPosition.target.longitude);
            }
        });
    }

    private void searchAddress(LatLng target) {
        // The keyword is empty, so results depend only on the type filter and the bound set below.
        PoiSearch.Query query = new PoiSearch.Query("", searchPoiConfig);// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型
        query.setPageSize(30);// 设置每页最多返回多少条poiItem
        PoiSearch poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);
        // Circle of 1000 metres around the camera target; the true flag asks AMap to sort results
        // by distance.
        poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(target.latitude, target.longitude), 1000, true));
        poiSearch.searchPOIAsyn();
    }

    @OnClick({R.id.iv_left, R.id.tv_save, R.id.tv_search})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.tv_save:
                // selectPos is -1 until a row is tapped and again after every new result set, so
                // saving needs a selection from the current list.
                if (selectPos >= 0) {
                    EventBus.getDefault().post(addressList.get(selectPos), "MAP_SELECT_OK");
                    finish();
                } else {
                    ToastUtils.getInstance().showCenterToast("请选择地址");
                }
                break;
            case R.id.tv_search:
                // The search screen posts the same MAP_SELECT_OK event itself, so this screen
                // closes instead of waiting for a result.
                startActivity(new Intent(this, AddressSearchActivity.class));
                finish();
                break;
        }
    }

    /**
     * If coarse location is already granted initMap runs at once; otherwise it runs from the
     * callback only when all requested permissions come back granted, and a denial leaves the map
     * unconfigured.
     */
    private void checkPermission() {
        boolean permissionGranted = XXPermissions.isGranted(this, Permission.ACCESS_COARSE_LOCATION);
        if (!permissionGranted) {
            XXPermissions.with(this)
                    .permission(Permission.ACCESS_COARSE_LOCATION)
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            if (all) {
                                initMap();
                            }
                        }
                    });
        } else {
            initMap();
        }
    }

    @Override
    public void onPoiSearched(PoiResult result, int code) {
        // 1000 is AMap's success code; any other code leaves the list and the selection as they
        // were.
        if (code != 1000) return;
        List<PoiItem> pois = result.getPois();
        addressList.clear();
        selectPos = -1;
        // A new result set starts at the top of the list.
        recycleview.scrollToPosition(0);
        // Drops results with an empty adCode before showing them; removal goes through the
        // iterator because removing inside a for-each loop would throw
        // ConcurrentModificationException.
        Iterator<PoiItem> iterator = pois.iterator();
        while (iterator.hasNext()) {
            if (TextUtils.isEmpty(iterator.next().getAdCode())) {
                iterator.remove();
            }
        }
        addressList.addAll(pois);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPoiItemSearched(PoiItem item, int rCode) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The AMap MapView needs each Activity lifecycle call (onCreate, onResume, onPause,
        // onSaveInstanceState, onDestroy) forwarded to manage its rendering and resources.
        map_view.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        map_view.onResume();  //重新绘制加载地图
    }

    @Override
    protected void onPause() {
        super.onPause();
        map_view.onPause();  //暂停地图的绘制
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        map_view.onSaveInstanceState(outState);
    }

    /**
     * Binds one PoiItem per row: the title, then province, city, district name and snippet joined
     * into one address line.
     */
    class RecycleAdapter extends BaseQuickAdapter<PoiItem, BaseViewHolder> {

        public RecycleAdapter(int layoutResId, @Nullable List<PoiItem> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, PoiItem item) {
            StringBuffer buffer = new StringBuffer();
            buffer.append(StringUtils.checkStr(item.getProvinceName())).append(StringUtils.checkStr(item.getCityName())).append(StringUtils.checkStr(item.getAdName())).append(StringUtils.checkStr(item.getSnippet()));
            helper.setText(R.id.tv_name, StringUtils.checkStr(item.getTitle()))
                    .setText(R.id.tv_address, buffer.toString())
                    .setGone(R.id.iv_check, helper.getLayoutPosition() == selectPos);
        }
    }
}
