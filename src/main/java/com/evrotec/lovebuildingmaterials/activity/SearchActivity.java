/*
 * Shows a search screen with two tag grids and a text box that searches on Enter. One grid holds
 * past keywords kept in shared preferences, the other holds hot keywords fetched from the server.
 * Tapping a tag or pressing Enter goes through goSearch, which opens SearchListActivity with the
 * keyword and then records it through saveKeyWord. saveKeyWord rewrites the stored string and
 * calls refreshHistory to rebuild the history grid. History lives as one "-"-joined string in
 * historyKeyWords and under the "keyWords" preference, with historyList as its parsed, reversed
 * copy, while hot tags arrive later on the handler as a SEARCH_TAG message.
 */
package com.evrotec.lovebuildingmaterials.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.evrotec.lovebuildingmaterials.R;
import com.evrotec.lovebuildingmaterials.base.BaseActivity;
import com.evrotec.lovebuildingmaterials.data.SearchTagData;
import com.evrotec.lovebuildingmaterials.http.Config;
import com.evrotec.lovebuildingmaterials.http.HttpResults;
import com.evrotec.lovebuildingmaterials.http.Params;
import com.evrotec.lovebuildingmaterials.utils.BaseUtil;
import com.evrotec.lovebuildingmaterials.utils.KeyBoardUtils;
import com.evrotec.lovebuildingmaterials.utils.SharedPreferencesUtil;
import com.evrotec.lovebuildingmaterials.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.simple.eventbus.Subscriber;

/**
 * 搜索页面
 */
public class SearchActivity extends BaseActivity {
    @ViewInject(R.id.recycleview_history)
    private RecyclerView recycleview_history;

    @ViewInject(R.id.recycleview_hot)
    private RecyclerView recycleview_hot;

    @ViewInject(R.id.et_search)
    private EditText et_search;

    @ViewInject(R.id.iv_clear_history)
    private ImageView iv_clear_history;

    /**
     * Both adapters are built over historyList and hotList themselves, so those lists are refilled
     * in place and never reassigned; a new list object would leave an adapter showing the old one.
     */
    private BaseQuickAdapter historyAdapter, hotAdapter;
    private List<String> historyList, hotList;//历史记录，热门
    /**
     * Every saved keyword joined by "-", oldest first; it mirrors the "keyWords" preference and is
     * the string saveKeyWord appends to.
     */
    private String historyKeyWords;//历史记录，存本地

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Injection has to run before init, which uses the injected views straight away.
        ViewUtils.inject(this);
        init();
    }

    private void init() {
        historyList = new ArrayList<>();
        hotList = new ArrayList<>();
        // Row direction with flex-start lays tags out left to right and wraps them onto new lines;
        // each RecyclerView gets its own manager because one layout manager cannot be attached to
        // two RecyclerViews.
        FlexboxLayoutManager manager = new FlexboxLayoutManager(this);
        manager.setFlexDirection(FlexDirection.ROW);
        manager.setJustifyContent(JustifyContent.FLEX_START);
        historyAdapter = new BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_directsend_grid_text, historyList) {
            @Override
            protected void convert(BaseViewHolder helper, String item) {
                helper.setText(R.id.tv_grid_item_text, item);
            }
        };
        recycleview_history.setLayoutManager(manager);
        recycleview_history.setAdapter(historyAdapter);
        historyAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter1, View view, int position) {
                goSearch(historyList.get(position));
            }
        });

        FlexboxLayoutManager manager1 = new FlexboxLayoutManager(this);
        manager1.setFlexDirection(FlexDirection.ROW);
        manager1.setJustifyContent(JustifyContent.FLEX_START);
        hotAdapter = new BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_directsend_grid_text, hotList) {
            @Override
            protected void convert(BaseViewHolder helper, String item) {
                helper.setText(R.id.tv_grid_item_text, item);
            }
        };
        recycleview_hot.setLayoutManager(manager1);
        recycleview_hot.setAdapter(hotAdapter);
        hotAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter1, View view, int position) {
                goSearch(hotList.get(position));
            }
        });

        et_search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down half of Enter searches, so one press does not start two
                // searches.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    KeyBoardUtils.hideKeyBoard(et_search,SearchActivity.this);
                    goSearch(et_search.getText().toString());
                }
                // Returning false leaves the key event unconsumed, so the EditText still gets its
                // default handling.
                return false;
            }
        });

        refreshHistory();

        getGoodsSearchTags(true);
    }

    /**
     * 刷新历史记录
     */
    private void refreshHistory() {
        // The stored string is read again on each refresh, so historyKeyWords stays equal to what
        // is saved.
        historyKeyWords = (String) SharedPreferencesUtil.getData(SearchActivity.this, "keyWords", "");
        historyList.clear();
        if (!TextUtils.isEmpty(historyKeyWords)) {
            // Split on "-": a stored "tile-brick-pipe" gives [tile, brick, pipe], and a keyword
            // that itself holds "-" comes back as several tags.
            historyList.addAll(Arrays.asList(historyKeyWords.split("-")));
        }
        // New keywords are appended at the end, so reversing puts the latest first: [tile, brick,
        // pipe] becomes [pipe, brick, tile].
        Collections.reverse(historyList);//倒序
        ViewGroup.LayoutParams params = recycleview_history.getLayoutParams();
        // With more than ten tags the grid is held at 200dp and scrolls inside that height; with
        // ten or fewer it wraps its content.
        if (historyList.size() > 10) {
            params.height = BaseUtil.dip2Px(SearchActivity.this, 200);
        } else {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        recycleview_history.setLayoutParams(params);
        historyAdapter.notifyDataSetChanged();
        iv_clear_history.setVisibility(historyList.size() > 0 ? View.VISIBLE : View.GONE);
    }

    @OnClick({R.id.iv_clear_history, R.id.tv_cancel,})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_clear_history:
                // Saving an empty string and reloading empties the grid, and refreshHistory then
                // hides the clear icon.
                historyKeyWords = "";
                SharedPreferencesUtil.saveData(SearchActivity.this, "keyWords", historyKeyWords);
                refreshHistory();
                break;
            case R.id.tv_cancel:
                finish();
                break;
        }
    }

    /**
     * 去搜索
     *
     * @param keyWord
     */
    private void goSearch(String keyWord) {
        // Empty input only shows a toast; nothing opens and nothing is saved.
        if (TextUtils.isEmpty(keyWord)) {
            ToastUtils.getInstance().showToast("请输入关键字!");
            return;
        }
        Intent intent = new Intent(SearchActivity.this, SearchListActivity.class);
        intent.putExtra("keyWord", keyWord);
        startActivity(intent);
        // The keyword is saved after the list page is started, so the history grid refreshes
        // behind that page.
        saveKeyWord(keyWord);
    }

    /**
     * 记录关键字
     *
     * @param keyWord
     */
    private void saveKeyWord(String keyWord) {
        if (TextUtils.isEmpty(keyWord)) return;
        // The check runs against historyList, the parsed stored list, so a keyword already there
        // is neither added twice nor moved to the front.
        for (String arr : historyList) {
            if (TextUtils.equals(arr, keyWord)) {
                return;
            }
        }
        // The first entry gets no separator: "" becomes "tile", then "tile-brick".
        if (TextUtils.isEmpty(historyKeyWords)) {
            historyKeyWords += keyWord;
        } else {
            historyKeyWords += "-" + keyWord;
        }
        SharedPreferencesUtil.saveData(SearchActivity.this, "keyWords", historyKeyWords);
        refreshHistory();
    }

    /**
     * 搜索标签
     */
    private void getGoodsSearchTags(boolean isShowProgress) {
        String url = Config.getUrlPost("goods", "goodsSearchTag");
        Params params = new Params();
        SearchTagData data = new SearchTagData();
        // A fresh SearchTagData and empty Params go out with handler and SEARCH_TAG, the what
        // value that handleMessage matches.
        new HttpResults(SearchActivity.this, handler, isShowProgress, "").getData(url, HttpResults.HTTPPOST, data, params, SEARCH_TAG);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SEARCH_TAG:
                    SearchTagData data = (SearchTagData) msg.obj;
                    // On success the hot list is replaced whole, not merged; on failure the old
                    // tags stay and the server message is shown.
                    if (data.isSuccess()) {
                        hotList.clear();
                        hotList.addAll(data.getData().getSearch_tag());
                        hotAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.getInstance().showToast(data.getMsg());
                    }
                    break;
            }
        }
    };


    /**
     * SearchListActivity posts this tag when its cart icon is tapped, so the search screen closes
     * along with it; the string argument is not used.
     */
    @Subscriber(tag = "CLOSE_RELATIVE_ACTIVITY")
    public void close(String aliFaceStatus) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping pending messages keeps a late tag response from updating views of a finished
        // activity.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Request code passed to HttpResults and matched in handleMessage.
     */
    private final int SEARCH_TAG = 10030;

}
