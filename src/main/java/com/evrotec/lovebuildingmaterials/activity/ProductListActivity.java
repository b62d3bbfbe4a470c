/*
 * Shows a filtered, pageable goods list for one category, with headers for category, brand and
 * sort order and a switch between one-column and two-column layouts. Startup runs in a fixed
 * order: onCreate injects the views, init asks for the category tree, the handler passes the reply
 * to initCategory, and only then is page 1 of the goods requested, because the category id it
 * sends comes from that tree. Every network reply comes back through the one Handler, keyed by a
 * message code. The paging and filter fields (currPage, currSortId, currBrandId, firstCategoryId,
 * secondCategoryId) are shared by the request builder, the reply handler and the popup callbacks.
 * Each successful goods reply also refills the sort and brand option lists used by the popups.
 */
package com.evrotec.lovebuildingmaterials.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.android.flexbox.FlexboxLayout;
import com.evrotec.lovebuildingmaterials.R;
import com.evrotec.lovebuildingmaterials.base.BaseActivity;
import com.evrotec.lovebuildingmaterials.base.BaseApplication;
import com.evrotec.lovebuildingmaterials.data.ArrInfo;
import com.evrotec.lovebuildingmaterials.data.BaseGoodsListInfo;
import com.evrotec.lovebuildingmaterials.data.CategoryBeanData;
import com.evrotec.lovebuildingmaterials.data.CategoryEntity;
import com.evrotec.lovebuildingmaterials.data.DirectSendData;
import com.evrotec.lovebuildingmaterials.data.ProductCatData;
import com.evrotec.lovebuildingmaterials.defindview.AjcHeader;
import com.evrotec.lovebuildingmaterials.defindview.popupwindow.CategoryPopupView;
import com.evrotec.lovebuildingmaterials.defindview.popupwindow.SalePopupGridView;
import com.evrotec.lovebuildingmaterials.http.Config;
import com.evrotec.lovebuildingmaterials.http.HttpResults;
import com.evrotec.lovebuildingmaterials.http.Params;
import com.evrotec.lovebuildingmaterials.utils.BaseUtil;
import com.evrotec.lovebuildingmaterials.utils.ImageLoaderUtil;
import com.evrotec.lovebuildingmaterials.utils.LogUtils;
import com.evrotec.lovebuildingmaterials.utils.StringUtils;
import com.evrotec.lovebuildingmaterials.utils.ToastUtils;
import com.evrotec.lovebuildingmaterials.utils.UIUtils;
import com.evrotec.lovebuildingmaterials.view.CommDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * Changing any filter goes through mRefreshLayout.autoRefresh(), whose listener resets currPage to
 * 1 and reloads. Scrolling to the end raises currPage and appends the next page.
 */
public class ProductListActivity extends BaseActivity {

    @ViewInject(R.id.tv_chat_count)
    private TextView tv_chat_count;

    @ViewInject(R.id.tv_shop_count)
    private TextView tv_shop_count;

    @ViewInject(R.id.tv_notice_count)
    private TextView tv_notice_count;

    @ViewInject(R.id.fbl_bar)
    private FlexboxLayout fbl_bar;//上部布局

    @ViewInject(R.id.tv_category)//分类
    private CheckedTextView tv_category;
    /**
     * Created once, on the first showCategoryPopup call, and reused after that, so later category
     * changes are pushed into it with setCurrId.
     */
    private CategoryPopupView categoryPopupView; //分类弹窗

    @ViewInject(R.id.tv_brand)
    //品牌
    private CheckedTextView tv_brand;

    @ViewInject(R.id.tv_sort)
    private CheckedTextView tv_sort;//综合排序

    @ViewInject(R.id.iv_change_ui)//切换小图标(列表 or 单列)
    private ImageView iv_change_ui;

    /**
     * A new instance is built each time the brand or sort popup opens. This reference is kept only
     * so that a second tap can close the open one.
     */
    private SalePopupGridView salePopupGridView; //选择排序popupwindow

    @ViewInject(R.id.sp_refresh)
    private SmartRefreshLayout mRefreshLayout;//刷新布局

    @ViewInject(R.id.recycleview)
    private RecyclerView recycleview;

    private LinearLayoutManager linearLayoutManager;//线性布局
    private GridLayoutManager gridLayoutManager;//网格布局

    /**
     * Replaced each time changeListUI runs, because the item layout is fixed when the adapter is
     * built.
     */
    private BaseQuickAdapter mAdapter;
    private CommDialog commDialog; //电话拨打弹窗
    /**
     * Flat list in which each top-level category entry is followed by its children. Each child
     * carries its parent's id in headerId.
     */
    private ArrayList<CategoryEntity> categoryList; //分类列表
    private ArrayList<BaseGoodsListInfo> goodsList; // 商品列表


    /**
     * Filled from the sort_list of each successful goods reply, in changeArrData. Empty until the
     * first goods reply arrives.
     */
    private List<ArrInfo> sortList = new ArrayList<>(); //综合排序数据
    private List<ArrInfo> brandList = new ArrayList<>(); //品牌列表

    /**
     * Backing list for the brand or sort popup. It is cleared and refilled from brandList or
     * sortList each time one opens, so a position picked in the popup indexes this list.
     */
    private List<ArrInfo> showList = new ArrayList<>();//show 列表(公用)


    /**
     * Starts at 1. Raised before a load-more request and lowered again if that request fails, so
     * it always names the last page asked for.
     */
    private int currPage = 1;//当前页
    private String currSortId = "";//当前排序规则
    private String currBrandId = ""; //当前品牌id

    /**
     * Holds the view id of the header whose popup was opened last (tv_category, tv_brand or
     * tv_sort). changeSelectText uses it to decide which header to update. It is 0 until one is
     * tapped.
     */
    private int currSelectType = 0; //当前选中的筛选控件id

    private String firstCategoryId = ""; //一级类别
    /**
     * Null until initCategory sets it. When non-empty, it is sent as cat_id in preference to
     * firstCategoryId.
     */
    private String secondCategoryId; //二级类别

    /**
     * Raw category id from the launching Intent. It may be a top-level id or a child id;
     * initCategory works out which.
     */
    private String categoryId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_list);
        ViewUtils.inject(this);
        init();
    }

    //初始化
    private void init() {
        // Either extra may be absent, which leaves the field null. The TextUtils checks used later
        // treat null the same as empty.
        categoryId = getIntent().getStringExtra("secondCategoryId");
        currBrandId = getIntent().getStringExtra("brandId");

        // The message badge starts from MainActivity's static count and is later kept current by
        // freshMessage.
        if (MainActivity.msgCount > 0) {
            tv_notice_count.setVisibility(View.VISIBLE);
            tv_notice_count.setText(MainActivity.msgCount + "");
        } else {
            tv_notice_count.setVisibility(View.GONE);
        }
        setShopCount();


        // The lists are created here because the adapter built next in changeListUI takes
        // goodsList by reference.
        showList = new ArrayList<>();
        goodsList = new ArrayList<>(); //商品列表
        categoryList = new ArrayList<>();

        //下拉
        mRefreshLayout.setRefreshHeader(new AjcHeader(this));
        // A pull-down, and every autoRefresh() after a filter change, reloads from page 1 without
        // the blocking loading dialog.
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                currPage = 1;
                getListData(false);
            }
        });

        linearLayoutManager = new LinearLayoutManager(this);
        gridLayoutManager = new GridLayoutManager(this, 2); //网格布局 2列
        recycleview.setLayoutManager(linearLayoutManager);

        // Passing true keeps the isList default (false), so the first adapter shows one column.
        changeListUI(true); //更新列表样式

        // Goods are not requested here. They are requested from initCategory once the category
        // reply has arrived.
        getCategoryData();
    }


    //创建一级分类列表(数据<=>数据结构)
    private void initCategory(List<CategoryBeanData.CategoryBean> categoryBeans) {
        //循环判断每条分类
        if (!TextUtils.isEmpty(categoryId) && categoryBeans != null) {
            // A top-level match sets the first-level id, clears the second and stops the scan. A
            // child match records both the parent's id and the child's id.
            for (CategoryBeanData.CategoryBean item : categoryBeans) {
                if (TextUtils.equals(categoryId, item.category_id)) {
                    firstCategoryId = item.category_id;
                    secondCategoryId = "";
                    break;
                }

                // Only this inner loop ends on a child match.
                for (CategoryBeanData.CategorySubBean subItem : item.clild_list) {
                    if (TextUtils.equals(categoryId, subItem.category_id)) {
                        firstCategoryId = item.category_id;
                        secondCategoryId = subItem.category_id;
                        break;
                    }
                }
            }
        }


        // When the Intent's id matched nothing, it is sent as the second-level id as it stands.
        // For example, id "57" not found in the tree leaves firstCategoryId "" and makes
        // secondCategoryId "57".
        if (TextUtils.isEmpty(firstCategoryId) && TextUtils.isEmpty(secondCategoryId)) {
            secondCategoryId = categoryId;
        }

        // Flattens the tree for the popup: a header entity per top-level category, then one entity
        // per child, with the child tagged by its parent's id.
        categoryList.clear();
        for (CategoryBeanData.CategoryBean item : categoryBeans != null ? categoryBeans : new ArrayList<CategoryBeanData.CategoryBean>()) {
            CategoryEntity categoryEntity = new CategoryEntity(true, item.category_name, item.category_id);
            categoryList.add(categoryEntity);

            for (CategoryBeanData.CategorySubBean subItem : item.clild_list) {
                CategoryEntity entity = new CategoryEntity(subItem);
                entity.headerId = item.category_id;
                categoryList.add(entity);
            }
        }

        // Header label shows the chosen child's name, or else its parent's name, with "分类" passed
        // as the fallback text.
        tv_category.setText(StringUtils.checkStr(getCategoryTitleName(), "分类"));

        // Builds the category popup with the ids just found, without showing it. The goods request
        // then shows the loading dialog.
        showCategoryPopup(true);
        getListData(true);
    }


    //更新列表UI
    private void changeListUI(boolean isInit) {
        // Toggling reads the tag written at the end of the previous call. Tag "0" means the
        // one-column layout is showing, so isList flips to true. Trace: the first tap finds "0"
        // and switches to grid; the next finds "1" and switches back.
        if (!isInit) {
            isList = TextUtils.equals("0", iv_change_ui.getTag().toString());
            iv_change_ui.setImageResource(isList ? R.mipmap.icon_list : R.mipmap.icon_grid);
        }

        // Records the first visible row before the layout manager and adapter are replaced, so the
        // view can scroll back to it afterwards.
        int position = 0;
        if (recycleview.getLayoutManager() instanceof LinearLayoutManager) {
            position = ((LinearLayoutManager) recycleview.getLayoutManager()).findFirstVisibleItemPosition();
        } else {
            position = ((GridLayoutManager) recycleview.getLayoutManager()).findFirstVisibleItemPosition();
        }

        // isList picks both the item layout here and the layout manager below, so the two always
        // match.
        mAdapter = new BaseQuickAdapter<BaseGoodsListInfo, BaseViewHolder>(isList ? R.layout.item_product_category_grid : R.layout.item_product_category_list, goodsList) {
            @Override
            protected void convert(BaseViewHolder helper, BaseGoodsListInfo item) {
                //供求 / 标题
                helper.setText(R.id.tv_supply_demand, StringUtils.checkStr(item.goods_name)).setGone(R.id.tv_brand, !TextUtils.isEmpty(item.brand_name))//品牌
                        .setText(R.id.tv_brand, StringUtils.checkStr(item.brand_name))
                        .setImageResource(R.id.iv_ziying, item.is_self_support == 1 ? R.mipmap.icon_lable_myself : R.mipmap.icon_lable_third).addOnClickListener(R.id.iv_shopcart);

                TextView tvTitle = helper.getView(R.id.tv_supply_demand); //标题(供求)
                // Goods that allow credit get an icon on the left of the title. Otherwise the
                // drawables are cleared, because recycled views may still carry the icon from an
                // earlier row.
                if (item.is_allow_credit == 1) {
                    UIUtils.addLeftIcon(ProductListActivity.this, R.mipmap.icon_xin, 10, 10, 0, tvTitle);
                } else {
                    tvTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
                //图片显示
                if (isList) {
                    // The grid cell rounds only the top corners of the image, while the list row
                    // rounds all of them, both with radius 15.
                    ImageLoaderUtil.showTopRoundImg(ProductListActivity.this, item.goods_thumb, (ImageView) helper.getView(R.id.iv_big_img), 15);
                } else {
                    ImageLoaderUtil.showRoundImg(ProductListActivity.this, item.goods_thumb, (ImageView) helper.getView(R.id.iv_big_img), 15);
                }

                //展示促销图标
                if (TextUtils.isEmpty(item.sale_icon)) {
                    // In BaseQuickAdapter, setGone(id, false) sets GONE and true sets VISIBLE. The
                    // sale badge therefore takes up space only when the item has a sale_icon.
                    helper.setGone(R.id.iv_tag_img, false);
                } else {
                    helper.setGone(R.id.iv_tag_img, true);
                    ImageLoaderUtil.showImg(ProductListActivity.this, item.sale_icon, (ImageView) helper.getView(R.id.iv_tag_img), R.mipmap.icon_sale_list);
                }

                //判断是否登录
                if (!BaseUtil.isLogin()) {
                    // Logged-out users see the R.string.price_unlogin text in place of a price.
                    // The cash row and market price are hidden and cleared.
                    helper.setText(R.id.tv_price, getString(R.string.price_unlogin)).setGone(R.id.llt_cash, false).setVisible(R.id.tv_market_price, false).setText(R.id.tv_market_price, "");
                } else {
                    //有金融价格时显示金融价格和现金价格
                    if (item.finance_price == 0.0) {
                        // A finance_price of exactly 0.0 means no finance price, so only the goods
                        // price shows and the cash row is hidden. Any other value shows the
                        // finance price as the main price and the goods price in the cash row.
                        helper.setText(R.id.tv_price, Html.fromHtml(item.getGoodsPriceStr())).setGone(R.id.llt_cash, false);
                    } else {
                        helper.setText(R.id.tv_price, Html.fromHtml(item.getFinancePrice())).setText(R.id.tv_cash_price, item.getGoodsPriceStr()).setGone(R.id.llt_cash, true);
                    }

                    //市场价 隐藏
                    if (TextUtils.isEmpty(item.market_price)) {
                        // The market price is cleared as well as hidden, so a recycled row cannot
                        // keep showing the previous item's value.
                        helper.setVisible(R.id.tv_market_price, false).setText(R.id.tv_market_price, "");
                    } else {
                        helper.setVisible(R.id.tv_market_price, true).setText(R.id.tv_market_price, Html.fromHtml(item.getMarketPriceStr()));
                        // The market price text is passed to UIUtils.addCenterLine after it is
                        // set.
                        UIUtils.addCenterLine((TextView) helper.getView(R.id.tv_market_price));
                    }
                }
            }
        };

        // isList true means the two-column grid from init, and false the one-column list.
        recycleview.setLayoutManager(isList ? gridLayoutManager : linearLayoutManager);
        recycleview.setAdapter(mAdapter);
        recycleview.scrollToPosition(position);

        //点击事件
        mAdapter.setOnItemClickListener((adapter, v, pos) -> {
            // pos indexes goodsList directly, because the adapter was given that same list and
            // setNewData passes it back in.
            Intent intent = new Intent(ProductListActivity.this, ProductDetailActivity.class);
            intent.putExtra("productName", goodsList.get(pos).goods_name);
            intent.putExtra("productId", goodsList.get(pos).goods_id);
            startActivity(intent);
        });

        //点击购物车
        mAdapter.setOnItemChildClickListener((adapter, view, pos) -> {
            // Only iv_shopcart is registered for child clicks in convert, so every child click
            // means "add to cart". It opens ProductDialogActivity for that item.
            Intent intent = new Intent(ProductListActivity.this, ProductDialogActivity.class);
            intent.putExtra("product_id", goodsList.get(pos).goods_id);
            startActivity(intent);
        });

        //加载更多
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page is raised before the request goes out. On failure the handler lowers it
                // again.
                currPage++;
                getListData(false);
            }
        }, recycleview);


        // Records the mode just built, for the next toggle. Tag "1" means grid and "0" means list.
        iv_change_ui.setTag(isList ? "1" : "0");
    }


    /**
     * Despite the name, true means the two-column grid layout.
     */
    boolean isList = false;//是否是网格模式


    /**
     * Receives every HttpResults reply on the main thread. The message code tells which request it
     * answers.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // If the category request fails, only a toast is shown. initCategory does not run,
                // so no goods request is made.
                case 10000: //获取分类
                    CategoryBeanData categoryBeanData = (CategoryBeanData) msg.obj;
                    if (categoryBeanData.isSuccess()) {
                        initCategory(categoryBeanData.data.category_list);
                    } else {
                        ToastUtils.getInstance().showToast(categoryBeanData.getMsg());
                    }
                    break;
                case 10001: //商品列表
                case 10002:
                    ProductCatData productCatData = (ProductCatData) msg.obj;
                    // A later page asked for before the list was reloaded belongs to the old list.
                    if (msg.what == 10002 && currPage == 1) break;
                    // Page-1 replies (10001) reach this point only because the stale-page check
                    // just before applies to 10002 alone.
                    if (productCatData.isSuccess()) {
                        // Page 1 replaces the whole list and ends the pull-down refresh. Fewer
                        // than 20 rows, the page_size sent, means there is no next page. For
                        // example, 12 rows leads to loadMoreEnd.
                        if (currPage == 1) {
                            goodsList.clear();
                            mRefreshLayout.finishRefresh();
                            goodsList.clear();
                            goodsList.addAll(productCatData.data.goods_list);
                            mAdapter.setNewData(goodsList);
                            if (productCatData.data.goods_list.size() < 20) {
                                mAdapter.loadMoreEnd();
                            }
                        } else {
                            goodsList.addAll(productCatData.data.goods_list);
                            mAdapter.notifyDataSetChanged();
                            // A full page of 20 re-enables load-more, so the next scroll to the
                            // end asks for currPage + 1. A short page ends paging.
                            if (productCatData.data.goods_list.size() < 20) {
                                mAdapter.loadMoreEnd();
                            } else {
                                mAdapter.loadMoreComplete();
                            }
                        }

                        // The sort and brand options are refreshed from every successful page, not
                        // only the first.
                        changeArrData(productCatData.data);

                    } else {
                        ToastUtils.getInstance().showToast(productCatData.getMsg());
                        mRefreshLayout.finishRefresh();
                        // A failed load-more puts the page number back, so the retry asks for the
                        // same page. For example, a failure on page 3 sets currPage to 2, and the
                        // next load-more raises it to 3 again.
                        if (currPage > 1) {
                            currPage--;
                            mAdapter.loadMoreFail();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * xUtils binds these ids to this method through ViewUtils.inject in onCreate.
     */
    @OnClick({R.id.iv_kefu, R.id.tv_home_search, R.id.iv_left, R.id.tv_brand, R.id.tv_sort, R.id.tv_category, R.id.iv_change_ui, R.id.iv_home_message, R.id.iv_shopcart})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_kefu:
                showCallPhoneDialog();
                break;
            case R.id.iv_left:
                finish();
                break;
            case R.id.tv_home_search:
                startActivity(new Intent(this, SearchActivity.class));
                break;
            case R.id.iv_home_message:
                if (BaseUtil.isLogin()) {
                    startActivity(new Intent(this, MessageCatListActivity.class));
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            case R.id.iv_shopcart:
                // Posts the value 3 under tag "MAIN_ACTIVE" before reopening MainActivity, and
                // then closes this screen.
                EventBus.getDefault().post(3, "MAIN_ACTIVE");
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;
            case R.id.tv_brand:
            case R.id.tv_sort:
                // Brand and sort share one popup builder, which is told apart by the tapped view's
                // id.
                showPupupList(view.getId());
                break;
            case R.id.tv_category:
                // This is set before the popup opens, so that changeSelectText marks the category
                // header.
                currSelectType = R.id.tv_category;
                showCategoryPopup(false);
                break;
            case R.id.iv_change_ui:
                changeListUI(false);
                break;
        }
    }


    //拨打电话
    private void showCallPhoneDialog() {
        // Only the confirm button (tv_ok) dials and closes the dialog. Other clicks are left to
        // CommDialog.
        commDialog = new CommDialog("拨号", "确认拨打客服电话吗？", "等一等", "立即拨打", view -> {
            if (view.getId() == R.id.tv_ok) {
                BaseUtil.callKefu(ProductListActivity.this);
                commDialog.dismiss();
            }
        });
        commDialog.show(getSupportFragmentManager(), "");
    }


    //综合排序
    private void showPupupList(int id) {
        //二次点击关闭popup
        if (salePopupGridView != null && salePopupGridView.isShowing()) {
            // Dismissing fires the dismiss listener set below, which unchecks the header.
            if (salePopupGridView.isShowing()) {
                salePopupGridView.dismiss();
            }
            return;
        }

        // The popup receives a copy of the current options and the current id to mark as checked.
        // The id is currBrandId for brand and currSortId for sort.
        showList.clear();
        String checkId = "";
        switch (id) {
            case R.id.tv_brand:
                checkId = currBrandId;
                showList.addAll(brandList);
                break;
            case R.id.tv_sort:
                checkId = currSortId;
                showList.addAll(sortList);
                break;
        }

        // Recorded here so that the later dismiss and select callbacks update the header that
        // opened this popup.
        currSelectType = id;

        // Sort opens as a list and brand as a grid.
        salePopupGridView = new SalePopupGridView(ProductListActivity.this, id == R.id.tv_sort ? SalePopupGridView.TYPE_LIST : SalePopupGridView.TYPE_GRID, checkId, showList, new SalePopupGridView.OnClickListener() {
            @Override
            public void selectItem(int position) {
                switch (id) {
                    case R.id.tv_brand:
                        // The position indexes showList, which holds the same entries as the
                        // source list at the time the popup was opened.
                        currBrandId = showList.get(position).id;
                        break;
                    case R.id.tv_sort:
                        currSortId = showList.get(position).id;
                        break;
                }
                //重新请求数据列表
                changeSelectText(false);
                // autoRefresh triggers the pull-down listener, which resets currPage to 1 and
                // reloads with the new brand or sort.
                mRefreshLayout.autoRefresh();

            }
        });

        // However the popup closes, the header is unchecked and its label is reset from
        // getTitleName.
        salePopupGridView.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                changeSelectText(false);
            }
        });

        changeSelectText(true);
        salePopupGridView.show(fbl_bar, 75);
    }


    //二级分类框架
    private void showCategoryPopup(boolean isInit) {
        // The ids and list are passed only on first creation. After that, the popup is updated
        // through setCurrId in the select callback.
        if (categoryPopupView == null) {
            categoryPopupView = new CategoryPopupView(ProductListActivity.this, firstCategoryId, secondCategoryId, categoryList, new CategoryPopupView.OnClickListener() {
                @Override
                public void selectItem(int position) {
                    // Only child entries are treated as selectable here, since both the parent id
                    // (headerId) and the child's own id are read from the picked entry.
                    firstCategoryId = categoryList.get(position).headerId;
                    secondCategoryId = categoryList.get(position).t.category_id;
                    categoryPopupView.setCurrId(firstCategoryId, secondCategoryId);
                    // A category change clears the brand filter, because brand ids come from the
                    // previous category's results. getTitleName then returns the default label
                    // "品牌".
                    currBrandId = "";
                    tv_brand.setText(getTitleName(R.id.tv_brand));
                    mRefreshLayout.autoRefresh();

                }
            });
        }

        // At init the popup is built but stays hidden. Only a header tap shows it below the filter
        // bar.
        if (!isInit) {//首次菜单加载进来不显示
            changeSelectText(true);
            categoryPopupView.showBottom(fbl_bar);
        }

        // The listener is attached again on every call, replacing the previous one.
        categoryPopupView.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                changeSelectText(false);
            }
        });
    }


    //更改选中状态
    private void changeSelectText(boolean isSelect) {
        // Only the header recorded in currSelectType is updated. With 0, nothing changes.
        switch (currSelectType) {
            case R.id.tv_category:
                tv_category.setChecked(isSelect);
                if (!isSelect) {
                    tv_category.setText(StringUtils.checkStr(getCategoryTitleName(), "分类"));
                }
                break;
            case R.id.tv_brand:
                tv_brand.setChecked(isSelect);
                tv_brand.setText(getTitleName(currSelectType));
                break;
            case R.id.tv_sort:
                tv_sort.setChecked(isSelect);
                tv_sort.setText(getTitleName(currSelectType));
                break;
        }
    }


    //获取分类标题名称
    private String getCategoryTitleName() {
        // Looks up display names for the current selection in the flattened categoryList.
        String categoryLeftName = ""; //父级名称
        String categoryRightName = ""; //子级名称

        for (CategoryEntity entity : categoryList) {
            // The parent name is taken from the first header entity whose headerId equals
            // firstCategoryId, and kept once found.
            if (TextUtils.isEmpty(categoryLeftName) && entity.isHeader && TextUtils.equals(firstCategoryId, entity.headerId)) {
                categoryLeftName = entity.header;
            }

            // A child match ends the scan. When no child matches, for example after a top-level
            // match set secondCategoryId to "", only the parent name is found.
            if (!entity.isHeader && TextUtils.equals(secondCategoryId, entity.t.category_id)) {
                categoryRightName = entity.t.category_name;
                break;
            }
        }

        // The child name is passed first and the parent name as the fallback. For a parent "Tiles"
        // with child "Floor", "Floor" is returned.
        return StringUtils.checkStr(categoryRightName, categoryLeftName);
    }


    //获取标题名称
    private String getTitleName(int id) {
        // Turns the current brand or sort id into its label from the lists that changeArrData last
        // loaded.
        switch (id) {
            case R.id.tv_brand:
                for (ArrInfo item : brandList) {
                    if (TextUtils.equals(currBrandId, item.id)) {
                        return item.name;
                    }
                }
                // This default is used when no brand matches, including when currBrandId is empty
                // or the brand list has not yet arrived.
                return "品牌";
            case R.id.tv_sort:
                for (ArrInfo item : sortList) {
                    if (TextUtils.equals(currSortId, item.id)) {
                        return item.title_name;
                    }
                }
                return "综合";
        }
        return "";
    }

    //更新排序集合信息
    private void changeArrData(ProductCatData.ProductListBean data) {
        // When the reply has no data object, the existing options stay as they were.
        if (data == null) {
            return;
        }

        // Both lists are cleared and refilled, so each reply's options replace the old ones.
        sortList.clear();
        for (DirectSendData.SortInfo item : data.sort_list) {
            sortList.add(new ArrInfo(item.sort_id, item.sort_name, item.title_name));
        }

        brandList.clear();
        for (DirectSendData.BrandInfo item : data.brand_list) {
            brandList.add(new ArrInfo(item.brand_id, item.brand_name, item.title_name));
            //设置品牌中文名称
            if (!TextUtils.isEmpty(currBrandId) && TextUtils.equals(currBrandId, item.brand_id)) {
                // Runs when the page came with a preset brand, such as the Intent's brandId, and
                // sets the brand header's text to that brand's name. The name is passed to
                // StringUtils.checkStr with "品牌" as the fallback.
                tv_brand.setText(StringUtils.checkStr(item.brand_name, "品牌"));
            }
        }

    }

    //请求类别
    private void getCategoryData() {
        String getUrl = Config.getUrlPost("category", "categoryList");
        Params params = new Params();
        // Asks for level 1 with parent "0". initCategory then reads each returned category's
        // clild_list for the second level.
        params.put("parent_id", "0"); //默认父类id 传0
        params.put("level", "1");
        HttpResults httpResults = new HttpResults(this, handler, false, "加载分类数据...");
        // The last argument is the message code the handler switches on: 10000 for categories,
        // 10001 for goods (10002 for a later page).
        httpResults.getData(getUrl, HttpResults.HTTPPOST, new CategoryBeanData(), params, 10000);
    }


    //获取商品列表
    private void getListData(boolean isLoading) {
        Params params = new Params();
        // The second-level id is used when it is non-empty. Otherwise the first-level id is sent.
        params.put("cat_id", TextUtils.isEmpty(secondCategoryId) ? StringUtils.checkStr(firstCategoryId) : secondCategoryId);
        params.put("order", currSortId);
        params.put("page", currPage + "");
        // This page size of 20 is the threshold the handler compares against to detect the last
        // page.
        params.put("page_size", "20");

        if (!TextUtils.isEmpty(currBrandId)) {
            params.put("brand_id", currBrandId);
        }
        String getUrl = Config.getUrlPost("Goods", "goodslist");

        HttpResults httpResults = new HttpResults(this, handler, isLoading, "正在加载数据...");
        // Page 1 is sent as 10001 and later pages as 10002, so the handler can drop a later page
        // that answers after the list has reset to page 1.
        httpResults.getData(getUrl, HttpResults.HTTPPOST, new ProductCatData(), params, currPage == 1 ? 10001 : 10002);

    }


    @Subscriber(tag = "REFRESH_MESSAGE_COUNT")
    public void freshMessage(int count) {
        //修改消息数量
        LogUtils.d("categoryfragment", "count=" + count);
        // The badge is shown only for a positive count, but its text is set in either case.
        tv_notice_count.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        tv_notice_count.setText(count + "");
    }

    //设置购物车商品数量
    private void setShopCount() {
        // The cart badge needs both a logged-in user and a positive count in
        // BaseApplication.shopcarCount.
        if (BaseUtil.isLogin()) {
            if (BaseApplication.shopcarCount > 0) {
                tv_shop_count.setVisibility(View.VISIBLE);
                tv_shop_count.setText(BaseApplication.shopcarCount + "");
            } else {
                tv_shop_count.setVisibility(View.GONE);
            }
        } else {
            tv_shop_count.setVisibility(View.GONE);
        }
    }

    @Subscriber(tag = "REFRESH_SHOPCAR_COUNT")
    public void shopCatCount(int count) {
        // The event's count is ignored. The badge is redrawn from BaseApplication.shopcarCount.
        setShopCount();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops queued messages, so replies already posted are not handled after the activity
            // is gone.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }


}
