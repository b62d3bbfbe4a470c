/*
 * Searches AMap POIs by the keyword typed into the search box and lets the user pick one; the pick
 * is posted on EventBus with tag MAP_SELECT_OK and the screen closes. Each edit with non-blank
 * text starts a fresh search at page 1, and the adapter's load-more callback fetches the next page
 * of 30 for the same keyword. tempKeyWord and pageNum describe the search currently wanted;
 * onPoiSearched drops replies that do not match them, then either replaces the list for page 1 or
 * appends later pages. The category filter comes from the base config stored in shared
 * preferences.
 */
package com.evrotec.lovebuildingmaterials.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.evrotec.lovebuildingmaterials.R;
import com.evrotec.lovebuildingmaterials.base.BaseActivity;
import com.evrotec.lovebuildingmaterials.data.ConfigData;
import com.evrotec.lovebuildingmaterials.utils.KeyBoardUtils;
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
 * 高德地图搜索地址
 */
public class AddressSearchActivity extends BaseActivity implements PoiSearch.OnPoiSearchListener {

    @ViewInject(R.id.et_search)
    private EditText et_search;

    @ViewInject(R.id.iv_clear)
    private ImageView iv_clear;

    private ConfigData.ConfigInfo configInfo;
    private String searchPoiConfig;

    /**
     * Trimmed keyword of the latest search; replies and load-more requests are checked against it.
     */
    private String tempKeyWord;
    private List<PoiItem> addressList;
    private RecycleAdapter adapter;
    /**
     * Page of the request in flight or last loaded, starting at 1; raised by load-more, reset to 1
     * on each edit, and stepped back when a later page fails.
     */
    private int pageNum = 1;
    private int selectPos = -1;

    @ViewInject(R.id.recycleview)
    private RecyclerView recycleview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_amap_search);
        ViewUtils.inject(this);
        String config = SharedPreferencesUtil.getData(this, "SP_BASE_CONFIG", "").toString();
        configInfo = new Gson().fromJson(config, ConfigData.ConfigInfo.class);
        if (configInfo != null) {
            searchPoiConfig = StringUtils.checkStr(configInfo.amap_search_poi_type, "公司企业|购物服务|生活服务|体育休闲服务|住宿服务|商务住宅|政府机构及社会团体|地名地址信息");
        }
        init();
    }

    private void init() {
        addressList = new ArrayList<>();
        adapter = new RecycleAdapter(R.layout.item_map_address, addressList);
        adapter.bindToRecyclerView(recycleview);

        recycleview.setLayoutManager(new LinearLayoutManager(this));
        // Load-more stays on until a first page shows there is no more data.
        adapter.setEnableLoadMore(true);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Continues only the search behind the current list; after the box is cleared the
                // text is "" while tempKeyWord keeps the old keyword, so no page is requested.
                if (TextUtils.equals(tempKeyWord, et_search.getText().toString().trim())) {
                    pageNum++;
                    searchAddress(et_search.getText().toString().trim());
                }
            }
        }, recycleview);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // A tap returns the row at once; this screen has no separate save step.
                EventBus.getDefault().post(addressList.get(position), "MAP_SELECT_OK");
                finish();
            }
        });
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon follows the raw length, so spaces alone still show it, while only
                // non-blank text starts a search.
                iv_clear.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                if (s.toString().trim().length() > 0) {
                    // A new keyword restarts at page 1 so its reply replaces the list instead of
                    // appending.
                    pageNum = 1;
                    tempKeyWord = s.toString().trim();
                    searchAddress(tempKeyWord);
                }
            }
        });
        et_search.requestFocus();
        KeyBoardUtils.showKeyBoard(et_search, this);
        recycleview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (Math.abs(dy) > 10) {
                    //上滑或者下滑超过10，就隐藏键盘
                    KeyBoardUtils.hideKeyBoard(et_search, AddressSearchActivity.this);
                }
            }
        });
    }

    @OnClick({R.id.iv_left, R.id.tv_cancel, R.id.iv_clear})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.iv_clear:
                // Clearing fires afterTextChanged, which hides the clear icon; the text is blank,
                // so no search runs and the current list stays.
                et_search.setText("");
                break;
        }
    }


    private void searchAddress(String keyWord) {
        PoiSearch.Query query = new PoiSearch.Query(keyWord, searchPoiConfig);// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型
        query.setPageSize(30);// 设置每页最多返回多少条poiItem
        // pageNum is read at call time, so callers update it before calling.
        query.setPageNum(pageNum);
        PoiSearch poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    @Override
    public void onPoiSearched(PoiResult result, int code) {
        // A reply to an earlier keyword or page that arrives late belongs to a search the user
        // has moved on from.
        if (result != null && (!TextUtils.equals(result.getQuery().getQueryString(), tempKeyWord)
                || result.getQuery().getPageNum() != pageNum)) {
            return;
        }
        // Any code other than 1000 shows a toast and leaves the list unchanged; a failed later
        // page is rolled back so a tap on the footer asks for it again.
        if (code != 1000) {
            ToastUtils.getInstance().showCenterToast("没有搜索到相关地址，请换一个关键字试试");
            if (pageNum > 1) {
                pageNum--;
                adapter.loadMoreFail();
            }
            return;
        }
        List<PoiItem> pois = result.getPois();
        LogUtils.d("location", "onPoiSearched size=" + pois.size());
        // On page 1 a raw count below 30 means there is no second page, so load-more is switched
        // off; 12 results disable it, 30 keep it on.
        if (pageNum == 1) {
            recycleview.scrollToPosition(0);
            addressList.clear();
            if (pois.size() < 30) {
                adapter.setEnableLoadMore(false);
                adapter.loadMoreEnd();
            } else {
                adapter.setEnableLoadMore(true);
            }
        } else {
            // Later pages: a short page ends loading, and a full page lets the footer ask for the
            // next one.
            if (pois.size() < 30) {
                adapter.loadMoreEnd();
            } else {
                adapter.loadMoreComplete();
            }
        }
        // The count checks above use the unfiltered size, so a page of 30 with 3 empty adCode
        // entries shows 27 rows yet still allows another page.
        Iterator<PoiItem> iterator = pois.iterator();
        while (iterator.hasNext()) {
            if (TextUtils.isEmpty(iterator.next().getAdCode())) {
                iterator.remove();
            }
        }
        addressList.addAll(pois);
        adapter.notifyDataSetChanged();
        // The empty view appears only when filtering leaves no rows across all loaded pages.
        if (addressList.isEmpty()) {
            adapter.setEmptyView(getEmptyView("没有相关地址哦"));
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem item, int rCode) {

    }

    /**
     * Same row binding as the map screen's adapter: title, then province, city, district name and
     * snippet joined into the address line.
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
