/*
 * Shows one store's zone: the store id from the launching intent fetches store details and a
 * category list, and the goods list is then paged by the chosen category and brand. The store
 * response (what 10073) fills the header and the left category list, selects the first category
 * and starts a pull-to-refresh. Each refresh asks for page 1 (10074), which replaces the goods and
 * rebuilds the brand strip; scrolling to the end asks for later pages (10075), which are appended.
 * The selection indexes leftPos and topPos, plus currPage, are shared by the click handlers, the
 * brand popup and the request builder. All network results come back through the handler.
 */
package com.evrotec.lovebuildingmaterials.activity.factorysend;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrotec.lovebuildingmaterials.R;
import com.evrotec.lovebuildingmaterials.activity.ProductDetailActivity;
import com.evrotec.lovebuildingmaterials.base.BaseActivity;
import com.evrotec.lovebuildingmaterials.data.FactoryGoodsData;
import com.evrotec.lovebuildingmaterials.data.FactoryZoneData;
import com.evrotec.lovebuildingmaterials.defindview.AjcHeader;
import com.evrotec.lovebuildingmaterials.defindview.popupwindow.PopupGridView;
import com.evrotec.lovebuildingmaterials.http.Config;
import com.evrotec.lovebuildingmaterials.http.HttpResults;
import com.evrotec.lovebuildingmaterials.http.Params;
import com.evrotec.lovebuildingmaterials.utils.BaseUtil;
import com.evrotec.lovebuildingmaterials.utils.ImageLoaderUtil;
import com.evrotec.lovebuildingmaterials.utils.StringUtils;
import com.evrotec.lovebuildingmaterials.utils.ToastUtils;
import com.evrotec.lovebuildingmaterials.utils.UIUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the selection and paging state that the three lists, the brand popup and the handler read
 * and write; every view field is filled by ViewUtils.inject in onCreate.
 */
public class FactoryZoneActivity extends BaseActivity {

    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.recycleview_left)
    private RecyclerView recycleview_left;
    @ViewInject(R.id.recycleview_top)
    private RecyclerView recycleview_top;
    @ViewInject(R.id.tv_more)
    private TextView tv_more;
    @ViewInject(R.id.temp_line)
    private View temp_line;
    @ViewInject(R.id.rlt_head)
    private RelativeLayout rlt_head;
    @ViewInject(R.id.ll_empty)
    private LinearLayout ll_empty;
    @ViewInject(R.id.tv_desc)
    private TextView tv_desc;
    @ViewInject(R.id.ll_content)
    private RelativeLayout ll_content;
    @ViewInject(R.id.iv_factory)
    private ImageView iv_factory;
    @ViewInject(R.id.tv_factory_title)
    private TextView tv_factory_title;
    @ViewInject(R.id.tv_factory_subtitle)
    private TextView tv_factory_subtitle;
    @ViewInject(R.id.smart_refresh_layout)
    private SmartRefreshLayout mRefreshLayout;
    @ViewInject(R.id.recycleview)
    private RecyclerView recycleview;


    /**
     * Each adapter is built once in init over one of the lists below and never replaced.
     */
    private BaseQuickAdapter leftAdapter;
    private BaseQuickAdapter topAdapter;
    private BaseQuickAdapter mAdapter;
    private PopupGridView popupGridView;

    /**
     * The lists are cleared and refilled in place, never reassigned, so the adapters built over
     * them see new contents after a notify.
     */
    public List<FactoryZoneData.CategoryBean> catList;
    /**
     * brandList and topStrLsit are index-aligned: entry i of topStrLsit is the brand_name of
     * brandList[i], so topPos can index either one.
     */
    public List<FactoryGoodsData.BrandBean> brandList;
    public List<String> topStrLsit;
    /**
     * Backs the goods adapter; a click on a goods row reads this list at the clicked position.
     */
    private List<FactoryGoodsData.GoodsInfo> goodsList;

    private FactoryZoneData.FactoryInfo factoryInfo;


    private String storeId;
    /**
     * 1-based page number. getFirstPage resets it to 1 and load-more raises it before each
     * request; it also picks the reply code (1 gives 10074, any other page gives 10075).
     */
    private int currPage = 1;
    /**
     * -1 means no brand is selected: no chip is checked and the request sends an empty brand_id.
     */
    private int topPos = -1;
    /**
     * Index into catList; 0 selects the first category once categories arrive.
     */
    private int leftPos = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_factory_zone);
        ViewUtils.inject(this);
        init();
    }

    /**
     * The lists are created before the adapters because each adapter is built over them; the
     * method ends by starting the store-info request that drives everything else.
     */
    private void init() {
        storeId = getIntent().getStringExtra("store_id");
        catList = new ArrayList<>();
        brandList = new ArrayList<>();
        topStrLsit = new ArrayList<>();
        goodsList = new ArrayList<>();

        //厂家分类左侧列表
        leftAdapter = new BaseQuickAdapter<FactoryZoneData.CategoryBean, BaseViewHolder>
                (R.layout.item_directsend_left, catList) {
            @Override
            protected void convert(BaseViewHolder helper, FactoryZoneData.CategoryBean item) {
                // Only the row whose layout position equals leftPos gets a white background and a
                // visible view_left; every other row gets color_f9 with view_left gone.
                helper.setText(R.id.tv_name, StringUtils.checkStr(item.cat_name))
                        .setBackgroundColor(R.id.rlt_item, getBaseContext().getResources().
                                getColor(leftPos == helper.getLayoutPosition() ? R.color.white : R.color.color_f9))
                        .setGone(R.id.view_left, leftPos == helper.getLayoutPosition());
            }
        };
        recycleview_left.setAdapter(leftAdapter);
        recycleview_left.setLayoutManager(new LinearLayoutManager(this));
        leftAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Tapping the category that is already selected neither redraws nor reloads.
                if (leftPos == position) return;
                //选择左侧分类后top标识重置
                topPos = -1;
                leftPos = position;
                leftAdapter.notifyDataSetChanged();
                recycleview_top.scrollToPosition(0);
                if (popupGridView != null) popupGridView.setCurrPos(topPos);   //同步弹窗的选中位置
                // autoRefresh runs the refresh listener, so the category change reaches
                // getFirstPage and reloads from page 1.
                mRefreshLayout.autoRefresh();
            }
        });


        //厂家品牌列表
        topAdapter = new BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_factory_text, topStrLsit) {
            @Override
            protected void convert(BaseViewHolder helper, String item) {
                // setChecked marks only the chip at topPos; with topPos at -1 no chip is checked.
                helper.setText(R.id.tv_item_text, StringUtils.checkStr(item))
                        .setChecked(R.id.tv_item_text, topPos == helper.getLayoutPosition());
            }
        };
        recycleview_top.setAdapter(topAdapter);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recycleview_top.setLayoutManager(manager);
        topAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // While the popup is open, a tap on the strip only closes it and leaves the
                // selection unchanged.
                if (popupGridView != null && popupGridView.isShowing()) {
                    popupGridView.dismiss();
                    return;
                }
                // Re-tapping the checked brand just scrolls to it, with no reload.
                if (position == topPos) {
                    recycleview_top.scrollToPosition(position);
                    return;
                }
                //顶部品牌重新选择后刷新商品列表
                topPos = position;
                recycleview_top.scrollToPosition(topPos);
                topAdapter.notifyDataSetChanged();
                if (popupGridView != null) popupGridView.setCurrPos(topPos);   //同步弹窗的选中位置
                mRefreshLayout.autoRefresh();
            }
        });


        //下拉刷新  上拉加载
        mRefreshLayout.setRefreshHeader(new AjcHeader(this));
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                //刷新数据
                getFirstPage(false);
            }
        });

        //底部商品适配器
        mAdapter = new BaseQuickAdapter<FactoryGoodsData.GoodsInfo, BaseViewHolder>(R.layout.item_factory_goods, goodsList) {
            @Override
            protected void convert(BaseViewHolder helper, FactoryGoodsData.GoodsInfo item) {
                ImageLoaderUtil.showImg(item.goods_thumb, (ImageView) helper.getView(R.id.iv_goods));
                helper.setText(R.id.tv_goods_title, StringUtils.checkStr(item.goods_name))
                        .setText(R.id.tv_goods_lable, StringUtils.checkStr(item.brand_name))
                        .setGone(R.id.tv_goods_lable, !TextUtils.isEmpty(item.brand_name));
                // Logged-out users see a login prompt in place of the price, and the market price
                // view is hidden.
                if(!BaseUtil.isLogin()){
                    helper.setText(R.id.tv_price,"价格登录可见")
                            .setGone(R.id.tv_att_marketprice,false);
                }else {
                    helper.setText(R.id.tv_price, item.showPriceStr())
                            .setText(R.id.tv_att_marketprice, Html.fromHtml(item.getMarketPriceStr()))
                            .setGone(R.id.tv_att_marketprice, !TextUtils.isEmpty(item.market_price));
                    // The center-line decoration is applied only to rows that have a market_price.
                    if (!TextUtils.isEmpty(item.market_price)) {
                        TextView textView = helper.getView(R.id.tv_att_marketprice);
                        UIUtils.addCenterLine(textView);
                    }
                }

            }
        };
        recycleview.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is bound before the load-more listener is set, and that listener is tied to
        // the same RecyclerView.
        mAdapter.bindToRecyclerView(recycleview);
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page number goes up before the request, so the reply arrives as 10075 and is
                // appended.
                currPage++;
                getGoodsListData(false);
            }
        }, recycleview);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(getBaseContext(), ProductDetailActivity.class);
                intent.putExtra("productName", goodsList.get(position).goods_name);
                intent.putExtra("productId", goodsList.get(position).goods_id);
                startActivity(intent);
            }
        });
        // Starts the chain: store info, then the categories, then page 1 of goods.
        getFactoryInfo();
    }

    private void showFactoryInfo() {
        // A reply without store_info leaves the header as it was.
        if (factoryInfo == null) return;
        tv_title.setText(StringUtils.checkStr(factoryInfo.store_name));
        ImageLoaderUtil.showImg(factoryInfo.store_img, iv_factory);
        tv_factory_title.setText(StringUtils.checkStr(factoryInfo.act_tips));
        tv_factory_title.setVisibility(TextUtils.isEmpty(factoryInfo.act_tips) ? View.GONE : View.VISIBLE);
        // An empty address hides the subtitle; otherwise the subtitle gets the address after an
        // address prefix.
        if(TextUtils.isEmpty(factoryInfo.store_address)){
            tv_factory_subtitle.setVisibility(View.GONE);
        }else{
            tv_factory_subtitle.setText("地址:" + factoryInfo.store_address);
        }

        // The header is measured again because its texts and their visibility may have changed.
        rlt_head.requestLayout();

    }

    @OnClick({R.id.iv_left, R.id.tv_more, R.id.tv_tryagain})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.tv_more:
                showPopupList();
                break;
            // Retry repeats the whole chain from the store request, which also reloads the
            // categories and the first page.
            case R.id.tv_tryagain:
                getFactoryInfo();
                break;
        }
    }

    private void showPopupList() {
        // The popup is built once with the current topPos and the brand names list; after that its
        // selection is kept in step through setCurrPos at every place topPos changes.
        if (popupGridView == null) {
            popupGridView = new PopupGridView(this, topPos, topStrLsit, new PopupGridView.OnClickListener() {
                @Override
                public void selectItem(int position) {
                    // Works like a tap on the strip: a new index checks the chip and reloads from
                    // page 1, while the same index only scrolls. In both cases the popup closes.
                    if (topPos != position) {
                        topPos = position;
                        popupGridView.setCurrPos(topPos);
                        topAdapter.notifyDataSetChanged();
                        mRefreshLayout.autoRefresh();
                    }
                    recycleview_top.scrollToPosition(topPos);
                    popupGridView.dismiss();
                }
            });
        }

        // The more button toggles the popup, and its label switches to the collapse text while the
        // popup is open.
        if (popupGridView.isShowing()) {
            popupGridView.dismiss();
        } else {
            int dropHeight = 95;
            popupGridView.showBottom(temp_line, dropHeight, 0);
            tv_more.setText("收起");
        }
        // Set on every call, this listener puts the more label back whenever the popup closes,
        // whether by selection, by a strip tap or by the toggle.
        popupGridView.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                tv_more.setText("更多");
            }
        });

    }

    private void getFirstPage(boolean showDialog) {
        // The page is reset to 1 before the request so the reply comes back as 10074 and replaces
        // the list instead of appending to it.
        recycleview.scrollToPosition(0);
        currPage = 1;
        getGoodsListData(showDialog);
    }

    /**
     * 厂家店铺信息
     */
    private void getFactoryInfo() {
        String url = Config.getUrlPost("Store", "storeInfo");
        Params params = new Params();
        // The store id is sent through checkStr; the reply is parsed into a FactoryZoneData and
        // posted to the handler as 10073 with a loading dialog.
        params.put("store_id", StringUtils.checkStr(storeId));
        new HttpResults(this, handler, true, "正在获取仓库数据...")
                .getData(url, HttpResults.HTTPPOST, new FactoryZoneData(), params, 10073);
    }

    private void getGoodsListData(boolean showDialog) {
        String url = Config.getUrlPost("Store", "storeGoodsList");
        Params params = new Params();
        params.put("store_id", StringUtils.checkStr(storeId));
        // An empty category list sends an empty cat_id; otherwise the category at leftPos is used.
        // brand_id reads brandList at topPos, which depends on it matching the strip.
        params.put("cat_id", catList.isEmpty() ? "" : catList.get(leftPos).cat_id);
        params.put("brand_id", topPos < 0 ? "" : brandList.get(topPos).brand_id);
        params.put("page", currPage+"");
        // The page size of 20 matches the less-than-20 checks in the handler. For example, 45
        // goods arrive as 20, 20 and 5, and the third reply of 5 ends load-more.
        params.put("page_size", "20");

        new HttpResults(this, handler, showDialog, "正在获取商品...")
                .getData(url, HttpResults.HTTPPOST, new FactoryGoodsData(), params, currPage == 1 ? 10074 : 10075);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops messages already in the queue and clears the field.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Routes each HTTP reply by its what code: 10073 for store info, 10074 for the first goods
     * page and 10075 for later pages.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10073:
                    FactoryZoneData data = (FactoryZoneData) msg.obj;
                    // A success with null data and a failure both show the empty state and hide
                    // the header and content; only a failure shows the server message as a toast.
                    if (data.isSuccess()) {
                        if(data.data != null){
                            ll_empty.setVisibility(View.GONE);
                            rlt_head.setVisibility(View.VISIBLE);
                            ll_content.setVisibility(View.VISIBLE);
                            factoryInfo = data.data.store_info;
                            showFactoryInfo();
                            // The categories are replaced and the first one is selected, and
                            // autoRefresh then loads page 1 for it.
                            catList.clear();
                            catList.addAll(data.data.cat_list);
                            leftPos = 0;
                            leftAdapter.notifyDataSetChanged();
                            //默认查询第一个
                            mRefreshLayout.autoRefresh();
                        }else{
                            ll_empty.setVisibility(View.VISIBLE);
                            rlt_head.setVisibility(View.GONE);
                            ll_content.setVisibility(View.GONE);
                            tv_desc.setText("该品牌，暂无数据");
                        }

                    } else {
                        ll_empty.setVisibility(View.VISIBLE);
                        ll_content.setVisibility(View.GONE);
                        rlt_head.setVisibility(View.GONE);

                        ToastUtils.getInstance().showToast(data.getMsg());
                    }
                    break;
                case 10074:
                case 10075:
                    FactoryGoodsData goodsData = (FactoryGoodsData) msg.obj;
                    // A later page asked for before the list was reloaded belongs to the old list.
                    if (msg.what == 10075 && currPage == 1) break;
                    if (goodsData.isSuccess()) {
                        if (msg.what == 10074) {
                            goodsList.clear();
                            // Stops the pull-to-refresh header that autoRefresh started.
                            mRefreshLayout.finishRefresh();

                            goodsList.addAll(goodsData.data.goods_list);
                            mAdapter.setNewData(goodsList);
                            // A first page with fewer than 20 items means there is no next page,
                            // so load-more ends at once.
                            if (goodsData.data.goods_list.size()<20) {
                                mAdapter.loadMoreEnd();
                            }

                            //品牌数据
                            brandList.clear();
                            topStrLsit.clear();
                            brandList.addAll(goodsData.data.brand_list);
                            for(FactoryGoodsData.BrandBean bean : brandList){
                                topStrLsit.add(bean.brand_name);
                            }

                            topAdapter.notifyDataSetChanged();
                        } else {
                            // On a later page, fewer than 20 items ends load-more; a full page of
                            // 20 marks this load complete so the next scroll can ask for more.
                            if (goodsData.data.goods_list.size()<20) {
                               mAdapter.loadMoreEnd();
                            } else {
                                mAdapter.loadMoreComplete();
                            }
                            goodsList.addAll(goodsData.data.goods_list);
                            mAdapter.notifyDataSetChanged();
                        }
                    } else {
                        ToastUtils.getInstance().showToast(goodsData.getMsg());
                        // On failure, a page-1 request stops the refresh header, and a later page
                        // stops further load-more.
                        if (msg.what == 10074) {
                            mRefreshLayout.finishRefresh();
                        } else {
                            mAdapter.loadMoreEnd(true);
                        }
                    }
                    break;

            }
        }
    };

}
