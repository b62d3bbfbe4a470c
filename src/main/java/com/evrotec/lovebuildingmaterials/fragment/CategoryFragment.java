/*
 * A two-pane category screen: the left list shows top-level categories loaded from the server, and
 * the right 3-column grid flattens each category into a header row, an optional brand block (start
 * marker, brand cells, end marker) and then its subcategory cells. titlePos records the right-side
 * index of each header, so a tap on the left scrolls the grid to that header, and scrolling the
 * grid moves the left selection; both go through the shared leftPos. Data comes back through
 * handler with what 10000, which refills categoryList before processData rebuilds categoryUiList.
 * Event-bus methods update the city label, reload data after login and update the message badge.
 */
package com.evrotec.lovebuildingmaterials.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrotec.lovebuildingmaterials.R;
import com.evrotec.lovebuildingmaterials.activity.LoginActivity;
import com.evrotec.lovebuildingmaterials.activity.MainActivity;
import com.evrotec.lovebuildingmaterials.activity.MessageCatListActivity;
import com.evrotec.lovebuildingmaterials.activity.ProductListActivity;
import com.evrotec.lovebuildingmaterials.activity.SearchActivity;
import com.evrotec.lovebuildingmaterials.adapter.CategoryAdapter;
import com.evrotec.lovebuildingmaterials.base.BaseFragment;
import com.evrotec.lovebuildingmaterials.data.CategoryBeanData;
import com.evrotec.lovebuildingmaterials.data.CategoryViewBean;
import com.evrotec.lovebuildingmaterials.http.Config;
import com.evrotec.lovebuildingmaterials.http.HttpResults;
import com.evrotec.lovebuildingmaterials.http.Params;
import com.evrotec.lovebuildingmaterials.utils.BaseUtil;
import com.evrotec.lovebuildingmaterials.utils.LogUtils;
import com.evrotec.lovebuildingmaterials.utils.StringUtils;
import com.evrotec.lovebuildingmaterials.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.Subscriber;

public class CategoryFragment extends BaseFragment {
    @ViewInject(R.id.ll_empty)
    private LinearLayout ll_empty;
    @ViewInject(R.id.recycleview_left)
    private RecyclerView recycleview_left;
    @ViewInject(R.id.recycleview_category)
    private RecyclerView recycleview_right;
    @ViewInject(R.id.tv_home_city)
    private CheckedTextView tv_home_city;
    @ViewInject(R.id.tv_notice_count)
    private TextView tv_notice_count;
    @ViewInject(R.id.llt_content)
    private LinearLayout llt_content;
    private Activity context;
    //左边一级分类列表
    private List<CategoryBeanData.CategoryBean> categoryList;
    //左边一级分类adapter
    private BaseQuickAdapter leftAdapter;
    //右边的列表显示数据
    private List<CategoryViewBean> categoryUiList;
    //右边分类列表adapter
    private CategoryAdapter categoryAdapter;
    //左边分类的位置
    private int leftPos = 0;
    //右边所有的一级分类位置在right里的位置
    private List<Integer> titlePos;


    public static CategoryFragment newInstance() {
        return new CategoryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category, container, false);
        ViewUtils.inject(this, view);
        context = getActivity();
        init();
        return view;
    }

    private void init() {
        categoryList = new ArrayList<>();
        categoryUiList = new ArrayList<>();
        titlePos = new ArrayList<>();
        // The city label is shown only for a logged-in user and takes the user's city name.
        if (BaseUtil.isLogin()) {
            tv_home_city.setVisibility(View.VISIBLE);
            tv_home_city.setText(BaseUtil.getUserInfo().getCity_name());
        } else {
            tv_home_city.setVisibility(View.GONE);
        }
        // Seeds the badge with the count MainActivity already holds, since later changes arrive
        // only through the REFRESH_MESSAGE_COUNT event.
        freshMessage(MainActivity.msgCount);

        //左边列表
        leftAdapter = new BaseQuickAdapter<CategoryBeanData.CategoryBean, BaseViewHolder>(R.layout.item_category_fragment_left, categoryList) {
            @Override
            protected void convert(@NonNull BaseViewHolder helper, CategoryBeanData.CategoryBean item) {
                // The row at leftPos shows view_left and a white background, and every other row
                // gets color_f9; because the whole adapter is redrawn on each change, the previous
                // highlight clears itself.
                helper.setText(R.id.tv_category_name, StringUtils.checkStr(item.category_name))
                        .setGone(R.id.view_left, helper.getLayoutPosition() == leftPos)
                        .setBackgroundColor(R.id.tv_category_name, context.getResources()
                                .getColor(leftPos == helper.getLayoutPosition() ? R.color.white : R.color.color_f9));
            }
        };
        recycleview_left.setLayoutManager(new LinearLayoutManager(context));
        recycleview_left.setAdapter(leftAdapter);
        leftAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                leftPos = position;
                // The scroll below reads titlePos, so it relies on processData having built it; it
                // puts the chosen category's header at the top of the grid.
                leftAdapter.notifyDataSetChanged();
                //滑动到对应的位置处
                ((GridLayoutManager) recycleview_right.getLayoutManager()).scrollToPositionWithOffset(titlePos.get(leftPos), 0);
            }
        });
        //右边列表
        categoryAdapter = new CategoryAdapter(context, categoryUiList);
        final GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
        recycleview_right.setLayoutManager(layoutManager);
        recycleview_right.setAdapter(categoryAdapter);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Header rows (0) and brand block markers (11, 12) span all 3 columns; brand cells
                // (1) and subcategory cells (2) take one column each, so they fill the grid three
                // per line.
                int type = categoryUiList.get(position).itemType;
                if (type == 0 || type == 11 || type == 12)
                    return 3;
                return 1;
            }
        });
        categoryAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Only brand and subcategory cells open ProductListActivity; a brand passes its
                // top-level category id (stored in parent_id by processData) together with the
                // brand id, while a subcategory passes its own id.
                int type = categoryUiList.get(position).itemType;
                switch (type) {
                    case 1://品牌
                        startActivity(new Intent(context, ProductListActivity.class)
                                .putExtra("secondCategoryId", categoryUiList.get(position).parent_id)
                                .putExtra("brandId", StringUtils.checkStr(categoryUiList.get(position).brand_id))
                        );
                        break;
                    case 2://二级分类
                        startActivity(new Intent(context, ProductListActivity.class)
                                .putExtra("secondCategoryId", StringUtils.checkStr(categoryUiList.get(position).category_id))
                        );
                        break;
                    default:
                        break;
                }
            }
        });
        recycleview_right.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Movements of under 5 pixels are ignored, so small jitters do not change the left
                // selection.
                if (Math.abs(dy) < 5)//阈值处理
                    return;
                GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                //滑动到底部时，左边选中最后一项
                if (layoutManager.findLastVisibleItemPosition() == categoryUiList.size() - 1) {
                    // The last header may never reach the top of the grid, so reaching the end
                    // selects the last category directly.
                    leftPos = categoryList.size() - 1;
                    leftAdapter.notifyDataSetChanged();
                    return;
                }
                //右边从上到下首先出现的一级分类，即为左边应选中的一级分类
                for (int i = layoutManager.findFirstVisibleItemPosition(); i < categoryUiList.size(); i++) {
                    if (categoryUiList.get(i).itemType == 0) {
                        // Maps the header's grid index back to its category, e.g. with titlePos
                        // [0, 6, 11] a header found at 6 gives leftPos 1. The search starts at the
                        // first visible row, so if that row is inside category 0's brands or
                        // subcategories, the next header found is category 1's.
                        leftPos = titlePos.indexOf(i);
                        LogUtils.d("debug", "i=" + i + "    pos=" + leftPos);
                        leftAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        });
        // First load shows the loading dialog.
        getCategoryData(true);
    }

    @OnClick({R.id.tv_home_search, R.id.iv_home_message, R.id.tv_tryagain})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_home_search://搜索
                startActivity(new Intent(context, SearchActivity.class));
                break;
            case R.id.iv_home_message://消息
                if (BaseUtil.isLogin())
                    startActivity(new Intent(context, MessageCatListActivity.class));
                else
                    startActivity(new Intent(context, LoginActivity.class));
                break;
            case R.id.tv_tryagain://重试
                // The retry button on the empty view repeats the same request.
                getCategoryData(true);
                break;
            default:
                break;
        }
    }

    //处理数据
    private void processData() {
        // With an empty category list nothing is rebuilt, so the grid keeps whatever rows it had
        // before.
        if (categoryList != null && !categoryList.isEmpty()) {
            CategoryViewBean titleBean;
            CategoryBeanData.CategoryBean data;
            categoryUiList.clear();
            titlePos.clear();
            for (int i = 0; i < categoryList.size(); i++) {
                data = categoryList.get(i);
                // firstPos is the category's index in the left list; each row of this category
                // stores it as currFirstPos.
                int firstPos = categoryList.indexOf(data);
                //一级分类
                titleBean = new CategoryViewBean(0);
                titleBean.currFirstPos = firstPos;
                titleBean.parent_id = data.parent_id;
                titleBean.category_id = data.category_id;
                titleBean.category_name = data.category_name;
                categoryUiList.add(titleBean);
                // Records where this header sits, e.g. category 0 with 2 brands and 1 subcategory
                // fills rows 0 to 5 (header, marker 11, two brands, marker 12, subcategory), so
                // the next header lands at 6 and titlePos becomes [0, 6].
                titlePos.add(categoryUiList.indexOf(titleBean));

                // recommend_brand_list and clild_list are read without null checks, so the server
                // data must supply both lists; an empty brand list skips the whole brand block
                // including its markers.
                if (!data.recommend_brand_list.isEmpty()) {
                    //品牌列表放到二级分类上边
                    CategoryViewBean brandTypeBean = new CategoryViewBean(11);
                    categoryUiList.add(brandTypeBean);
                    for (CategoryBeanData.CategoryBrandBean brand : data.recommend_brand_list) {
                        CategoryViewBean brandBean = new CategoryViewBean(1);
                        brandBean.currFirstPos = firstPos;
                        brandBean.parent_id = data.category_id;
                        brandBean.brand_id = brand.brand_id;
                        brandBean.brand_name = brand.brand_name;
                        categoryUiList.add(brandBean);
                    }
                    CategoryViewBean brandTypeBean2 = new CategoryViewBean(12);
                    categoryUiList.add(brandTypeBean2);
                }
                for (CategoryBeanData.CategorySubBean subData : data.clild_list) {
                    //二级分类
                    CategoryViewBean subBean = new CategoryViewBean(2);
                    subBean.currFirstPos = firstPos;
                    subBean.parent_id = data.category_id;
                    subBean.category_id = subData.category_id;
                    subBean.cat_img = subData.cat_img;
                    subBean.category_name = subData.category_name;
                    categoryUiList.add(subBean);
                }
            }
            // The adapter is notified once, after the whole flattened list is rebuilt.
            categoryAdapter.notifyDataSetChanged();
        }
    }

    //获取分类
    private void getCategoryData(boolean isShowDialog) {
        // Sends parent_id 0 and level 1; the response is parsed into a CategoryBeanData and handed
        // to handler with what 10000.
        String url = Config.getUrlPost("category", "categoryList");
        Params params = new Params();
        params.put("parent_id", "0");
        params.put("level", "1");
        HttpResults httpResults = new HttpResults(context, handler, isShowDialog, "加载分类数据...");
        httpResults.getData(url, HttpResults.HTTPPOST, new CategoryBeanData(), params, 10000);
    }

    /**
     * Receives the parsed network responses; a Handler built with no arguments delivers on the
     * looper of the thread that creates the fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10000://获取分类列表
                    CategoryBeanData data = (CategoryBeanData) msg.obj;
                    // On success the content pane replaces the empty view, and categoryList is
                    // refilled before processData so that titlePos lines up with the left list;
                    // when data or category_list is null, categoryList stays empty and processData
                    // leaves the grid unchanged.
                    if (data.isSuccess()) {
                        ll_empty.setVisibility(View.GONE);
                        llt_content.setVisibility(View.VISIBLE);
                        categoryList.clear();
                        if (data.data != null && data.data.category_list != null) {
                            categoryList.addAll(data.data.category_list);
                        }
                        leftAdapter.notifyDataSetChanged();
                        processData();
                    } else {
                        // On failure the empty view with the retry button is shown and the server
                        // message is toasted.
                        ll_empty.setVisibility(View.VISIBLE);
                        llt_content.setVisibility(View.GONE);
                        ToastUtils.getInstance().showToast(data.getMsg());
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Subscriber(tag = "LOGIN_SUCCESS")
    public void freshData(String flag) {
        if (BaseUtil.isLogin()) {
            tv_home_city.setVisibility(View.VISIBLE);
            tv_home_city.setText(BaseUtil.getUserInfo().getCity_name());
        } else {
            tv_home_city.setVisibility(View.GONE);
        }
        // After login the left selection goes back to the first category and the list reloads
        // without the loading dialog.
        leftPos = 0;
        getCategoryData(false);
    }

    @Subscriber(tag = "LOGIN_OUT")
    public void loginoutfreshData(String flag) {
        // Logout only hides the city label; the categories stay as they are.
        tv_home_city.setVisibility(View.GONE);
    }

    @Subscriber(tag = "REFRESH_MESSAGE_COUNT")
    public void freshMessage(int count) {
        LogUtils.d("categoryfragment", "count=" + count);
        // The badge is hidden for a count of zero or less, but its text is set in every case.
        tv_notice_count.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        tv_notice_count.setText(count + "");
    }
}
