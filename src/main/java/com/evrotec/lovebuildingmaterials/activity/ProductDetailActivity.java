/*
 * Shows one product's detail screen. It reads the product id and name from the launching intent
 * and sends POST requests for the product detail and its linked factory goods. Each response comes
 * back to one Handler keyed by the request code, and that Handler fills the banner, prices,
 * countdown, collect icon, web description and the two horizontal lists. A successful detail
 * response then chains the request for recommended categories, since that request needs the
 * product's cat_id. Taps can collect or uncollect the product, share it as a WeChat mini-program
 * card, or open related screens, and bus subscribers refresh the cart badge and reload after
 * login.
 */
package com.evrotec.lovebuildingmaterials.activity;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.iwgang.countdownview.CountdownView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrotec.lovebuildingmaterials.R;
import com.evrotec.lovebuildingmaterials.activity.factorysend.FactoryZoneActivity;
import com.evrotec.lovebuildingmaterials.base.BaseActivity;
import com.evrotec.lovebuildingmaterials.base.BaseApplication;
import com.evrotec.lovebuildingmaterials.data.BaseData;
import com.evrotec.lovebuildingmaterials.data.GoodsBaseInfo;
import com.evrotec.lovebuildingmaterials.data.GoodsPictureList;
import com.evrotec.lovebuildingmaterials.data.ListGoodsBaseInfo;
import com.evrotec.lovebuildingmaterials.data.ProductDetailData;
import com.evrotec.lovebuildingmaterials.data.ProductDetailInfo;
import com.evrotec.lovebuildingmaterials.data.ProductLinkCatData;
import com.evrotec.lovebuildingmaterials.data.ProductLinkGoodsData;
import com.evrotec.lovebuildingmaterials.defindview.BannerCommAdapter;
import com.evrotec.lovebuildingmaterials.defindview.ProgressWebView;
import com.evrotec.lovebuildingmaterials.http.Config;
import com.evrotec.lovebuildingmaterials.http.HttpResults;
import com.evrotec.lovebuildingmaterials.http.Params;
import com.evrotec.lovebuildingmaterials.pulltoloadmoreview.MyScrollView;
import com.evrotec.lovebuildingmaterials.pulltoloadmoreview.PullUpToLoadMore;
import com.evrotec.lovebuildingmaterials.utils.BaseUtil;
import com.evrotec.lovebuildingmaterials.utils.ImageLoaderUtil;
import com.evrotec.lovebuildingmaterials.utils.LogUtils;
import com.evrotec.lovebuildingmaterials.utils.StringUtils;
import com.evrotec.lovebuildingmaterials.utils.ToastUtils;
import com.evrotec.lovebuildingmaterials.utils.UIUtils;
import com.evrotec.lovebuildingmaterials.utils.UmengEventUtils;
import com.evrotec.lovebuildingmaterials.view.CommDialog;
import com.evrotec.lovebuildingmaterials.view.ImageZoomDialog;
import com.evrotec.lovebuildingmaterials.view.widget.BottomBarItem;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.smtt.sdk.WebView;
import com.youth.banner.Banner;
import com.youth.banner.indicator.RoundLinesIndicator;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * The annotated view fields are filled by ViewUtils.inject in onCreate. They stay null until then,
 * so nothing may touch them before that call.
 */
public class ProductDetailActivity extends BaseActivity {

    @ViewInject(R.id.banner)
    private Banner banner;
    @ViewInject(R.id.llt_activity)
    private LinearLayout llt_activity;
    @ViewInject(R.id.tv_activity_price)
    private TextView tv_activity_price;
    @ViewInject(R.id.tv_activity_des)
    private TextView tv_activity_des;
    @ViewInject(R.id.iv_tag_img)
    private ImageView iv_tag_img;
    @ViewInject(R.id.line_product)
    private CheckedTextView line_product;
    @ViewInject(R.id.tv_title_product)
    private CheckedTextView tv_title_product;
    @ViewInject(R.id.line_detail)
    private CheckedTextView line_detail;
    @ViewInject(R.id.tv_title_detail)
    private CheckedTextView tv_title_detail;
    /**
     * Bound to the rlt_video_vip layout id. It wraps the factory goods list and is shown only when
     * that list comes back non-empty.
     */
    @ViewInject(R.id.rlt_video_vip)
    private RelativeLayout rlt_factory;
    @ViewInject(R.id.rlt_recommend)
    private RelativeLayout rlt_recommend;
    @ViewInject(R.id.cv_count_down)
    private CountdownView cv_count_down;
    @ViewInject(R.id.ptlm)
    private PullUpToLoadMore ptlm;
    @ViewInject(R.id.scrollview_product)
    private MyScrollView scrollview_product;
    @ViewInject(R.id.webView)
    private ProgressWebView pw_webview;
    @ViewInject(R.id.tv_sale_price)
    private TextView tv_sale_price;
    @ViewInject(R.id.tv_market_price)
    private TextView tv_market_price;
    @ViewInject(R.id.bottom_factory)
    private BottomBarItem bottom_factory;
    @ViewInject(R.id.bottom_kf)
    private BottomBarItem bottom_kf;
    @ViewInject(R.id.bottom_cart)
    private BottomBarItem bottom_cart;
    @ViewInject(R.id.recycleview_factory)
    private RecyclerView recycleview_factory;
    @ViewInject(R.id.recycleview_recommend)
    private RecyclerView recycleview_recommend;
    @ViewInject(R.id.iv_share)
    private ImageView iv_share;
    @ViewInject(R.id.tv_product_name)
    private TextView tv_product_name;
    @ViewInject(R.id.iv_collect)
    private ImageView iv_collect;
    @ViewInject(R.id.llt_cash)
    private LinearLayoutCompat llt_cash;
    @ViewInject(R.id.tv_cash_price)
    private TextView tv_cash_price;

    /**
     * True only while the product has is_promote > 0 and promote_surplus_second > 0. It is
     * recomputed on every showProductInfo call.
     */
    private boolean isSale = false;
    /**
     * Null until the first successful detail response. The click branches that read it check for
     * null first.
     */
    private ProductDetailInfo productInfo;
    /**
     * Sent as goods_id in the detail, linked goods and collect requests, and embedded in the
     * shared mini-program path.
     */
    private String productId;
    /**
     * One list instance is shared by the banner adapter, the zoom dialog and the share thumbnail.
     * It is cleared and refilled in place so the adapter keeps seeing the same object.
     */
    private ArrayList<GoodsPictureList> goodsImgList;
    private BaseQuickAdapter factoryAdapter;
    /**
     * Backing list of factoryAdapter. It is mutated in place and never reassigned after init, so
     * notifyDataSetChanged stays valid.
     */
    private ArrayList<ListGoodsBaseInfo> factoryGoodsList;
    private BaseQuickAdapter remmendAdapter;
    /**
     * Backing list of remmendAdapter, kept the same way as factoryGoodsList.
     */
    private ArrayList<ProductLinkCatData.CatBean> catList;
    private CommDialog commDialog;
    /**
     * Set from the server string "1" on each detail render, and flipped only after a successful
     * collect or uncollect response.
     */
    public boolean is_user_collected;
    /**
     * Starts as the intent extra and falls back to goods_name when that extra is empty. It becomes
     * the title and description of the share card.
     */
    private String productName;
    /**
     * Thumbnail bytes for the share card. They are rebuilt on every share tap before shareWXMini
     * reads them.
     */
    private byte[] imgByte = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);
        // Injection looks views up in the layout set just above, so it has to come after
        // setContentView.
        ViewUtils.inject(this);
        //产品详情页面
        UmengEventUtils.uMengProductDetail(this);
        init();
    }

    //初始化
    private void init() {
        // Either extra may be null. A missing productName is filled later by showProductInfo.
        productId = getIntent().getStringExtra("productId");
        productName = getIntent().getStringExtra("productName");
        factoryGoodsList = new ArrayList<>();
        catList = new ArrayList<>();
        initBanner();
        // When logged out, a row shows the login prompt text and hides the market price. When
        // logged in, it renders both price strings as HTML and strikes through the market price
        // only when market_price is non-empty.
        factoryAdapter = new BaseQuickAdapter<ListGoodsBaseInfo, BaseViewHolder>(R.layout.item_factory_goods_view, factoryGoodsList) {
            @Override
            protected void convert(BaseViewHolder helper, ListGoodsBaseInfo item) {
                helper.setText(R.id.tv_goods_title, StringUtils.checkStr(item.goods_name))
                        .setGone(R.id.iv_tag_img, !TextUtils.isEmpty(item.best_icon));
                ImageLoaderUtil.showImg(item.goods_thumb, (ImageView) helper.getView(R.id.iv_goods_img));
                if (!TextUtils.isEmpty(item.best_icon)) {
                    ImageLoaderUtil.showImg(item.best_icon, (ImageView) helper.getView(R.id.iv_tag_img));
                }
                if (!BaseUtil.isLogin()) {
                    helper.setText(R.id.tv_price, "价格登录可见")
                            .setGone(R.id.tv_marketprice, false);
                } else {
                    helper.setText(R.id.tv_price, Html.fromHtml(item.getGoodsPriceStr()))
                            .setText(R.id.tv_marketprice, Html.fromHtml(item.getMarketPriceStr()))
                            .setGone(R.id.tv_marketprice, !TextUtils.isEmpty(item.market_price));
                    if (!TextUtils.isEmpty(item.market_price)) {
                        UIUtils.addCenterLine((TextView) helper.getView(R.id.tv_marketprice));
                    }
                }
            }
        };
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recycleview_factory.setLayoutManager(linearLayoutManager);
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        recycleview_factory.setAdapter(factoryAdapter);
        factoryAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            //        进入产品详情页
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                //商品详情-工厂精选
                //                            进入工厂精选产品详情页的次数
                UmengEventUtils.productDetailLinkGoods(ProductDetailActivity.this);
                // Opens a new instance of this same screen for the tapped linked product. The
                // position indexes factoryGoodsList because that list is the adapter's data.
                startActivity(new Intent(getBaseContext(), ProductDetailActivity.class).
                        putExtra("productId", factoryGoodsList.get(position).goods_id));
            }
        });

        remmendAdapter = new BaseQuickAdapter<ProductLinkCatData.CatBean, BaseViewHolder>(R.layout.item_recommend_cat_view, catList) {
            @Override
            protected void convert(BaseViewHolder helper, ProductLinkCatData.CatBean item) {
                ImageLoaderUtil.showImg(item.cat_img, (ImageView) helper.getView(R.id.iv_cat_img));
                helper.setText(R.id.tv_cat_name, StringUtils.checkStr(item.cat_name));
            }
        };
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(this);
        linearLayoutManager1.setOrientation(LinearLayoutManager.HORIZONTAL);
        recycleview_recommend.setLayoutManager(linearLayoutManager1);
        recycleview_recommend.setAdapter(remmendAdapter);
        remmendAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                //商品详情-可能热销
                UmengEventUtils.productDetailLinkCat(ProductDetailActivity.this);
                // The tapped category's cat_id is passed as secondCategoryId, with checkStr
                // applied.
                startActivity(new Intent(getBaseContext(), ProductListActivity.class).
                        putExtra("secondCategoryId", StringUtils.checkStr(catList.get(position).cat_id)));
            }
        });
        // The pull layout has two pages, the product scroll on top and the web detail below. Each
        // callback checks one title and underline pair and unchecks the other, so exactly one tab
        // looks active.
        ptlm.setOnSelectListener(new PullUpToLoadMore.OnSelectListener() {
            @Override
            public void onSelectTop() {
                tv_title_product.setChecked(true);
                line_product.setChecked(true);
                tv_title_detail.setChecked(false);
                line_detail.setChecked(false);
            }

            @Override
            public void onSelectBottom() {
                tv_title_product.setChecked(false);
                line_product.setChecked(false);
                tv_title_detail.setChecked(true);
                line_detail.setChecked(true);
            }
        });
        // The detail request shows a loading dialog and the linked goods request does not. The
        // recommended categories are not requested here, because they need the detail's cat_id and
        // are chained from the 10002 branch.
        getProductDetail(true);
        getFactoryGoods();
    }

    private void initBanner() {
        goodsImgList = new ArrayList<>();
        // The adapter holds goodsImgList itself, so later in-place refills show up. A banner tap
        // opens a zoom dialog on the image URL at the tapped position.
        banner.setAdapter(new BannerCommAdapter(goodsImgList)).
                addBannerLifecycleObserver(this).
                setScrollTime(500).
                setOnBannerListener((data, position) -> new ImageZoomDialog(this, R.style.ShopTabDialog, 0, 0,
                        goodsImgList.get(position).getImg_url()).show()).
                setIndicator(new RoundLinesIndicator(this));
    }


    /**
     * Each case matches the request code passed to HttpResults.getData, and msg.obj is the
     * response object type given in that same call. The Handler is built with no looper argument,
     * so it uses the looper of the thread that creates the activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10002://获取商品详情
                    ProductDetailData productDetailData = (ProductDetailData) msg.obj;
                    // On success the data is stored and rendered, and only then is the category
                    // request fired, since getrecommendCat reads productInfo.
                    if (productDetailData.isSuccess()) {
                        productInfo = productDetailData.data;
                        showProductInfo();
                        getrecommendCat();
                    } else {
                        ToastUtils.getInstance().showToast(productDetailData.getMsg());
                    }
                    break;
                case 10010://收藏
                    BaseData baseData10 = (BaseData) msg.obj;
                    // Only a successful response changes the collected state, and the server
                    // message is toasted either way. The 10011 branch below mirrors this for
                    // uncollect.
                    if (baseData10.isSuccess()) {
                        is_user_collected = true;
                        showCollectIcon();
                    }
                    ToastUtils.getInstance().showToast(baseData10.getMsg());
                    break;
                case 10011://取消收藏
                    BaseData baseData11 = (BaseData) msg.obj;
                    if (baseData11.isSuccess()) {
                        is_user_collected = false;
                        showCollectIcon();
                    }
                    ToastUtils.getInstance().showToast(baseData11.getMsg());
                    break;
                case 10075://精选产品
                    ProductLinkGoodsData productLinkGoodsData = (ProductLinkGoodsData) msg.obj;
                    if (productLinkGoodsData.isSuccess()) {
                        // Clear-then-add keeps the adapter's list reference. For example, a
                        // response with 0 link_goods hides the whole factory section.
                        factoryGoodsList.clear();
                        factoryGoodsList.addAll(productLinkGoodsData.data.link_goods);
                        factoryAdapter.notifyDataSetChanged();
                        rlt_factory.setVisibility(factoryGoodsList.isEmpty() ? View.GONE : View.VISIBLE);
                    } else {
                        ToastUtils.getInstance().showToast(productLinkGoodsData.getMsg());
                    }
                    break;
                case 10076://推荐分类
                    ProductLinkCatData productLinkCatData = (ProductLinkCatData) msg.obj;
                    if (productLinkCatData.isSuccess()) {
                        // Same in-place refill as the factory list. An empty link_category hides
                        // the recommend section.
                        catList.clear();
                        catList.addAll(productLinkCatData.data.link_category);
                        remmendAdapter.notifyDataSetChanged();
                        rlt_recommend.setVisibility(catList.isEmpty() ? View.GONE : View.VISIBLE);
                    } else {
                        ToastUtils.getInstance().showToast(productLinkCatData.getMsg());
                    }
                    break;
            }
        }
    };

    /**
     * Does nothing without goods_base_info. Otherwise it picks among four price layouts by login
     * state and sale state, then sets the tag icon, banner images, factory button and HTML
     * description. It can run more than once, for example after the countdown ends or after login.
     */
    public void showProductInfo() {
        if (productInfo == null || productInfo.goods_base_info == null) {
            return;
        }
        GoodsBaseInfo goodsBaseInfo = productInfo.goods_base_info;
        tv_product_name.setText(StringUtils.checkStr(goodsBaseInfo.goods_name));
        // For example, a launch with no productName extra takes goods_name from the response for
        // later sharing.
        if (TextUtils.isEmpty(productName)) {
            productName = goodsBaseInfo.goods_name;
        }
        // The credit icon goes on only when is_allow_credit == 1. Otherwise all compound drawables
        // are cleared, so a re-render removes an icon left by an earlier render.
        if (goodsBaseInfo.is_allow_credit == 1) {
            UIUtils.addLeftIcon(this, R.mipmap.icon_xin, 10, 10, 0, tv_product_name);
        } else {
            tv_product_name.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        is_user_collected = TextUtils.equals("1", goodsBaseInfo.is_user_collected);
        showCollectIcon();
        // For example, is_promote = 1 and promote_surplus_second = 90 give isSale = true, and the
        // countdown below starts at 90000 ms. A surplus of 0 gives false even when is_promote is
        // set.
        isSale = goodsBaseInfo.is_promote > 0 && goodsBaseInfo.promote_surplus_second > 0 ? true : false;
        if (BaseUtil.isLogin()) {
            bottom_cart.setUnreadNum(BaseApplication.shopcarCount);
            if (isSale) {//展示促销活动
                llt_activity.setVisibility(View.VISIBLE);
                tv_sale_price.setVisibility(View.GONE);
                llt_cash.setVisibility(View.GONE);
                // Seconds become milliseconds. The long literal makes the multiplication long.
                cv_count_down.start(goodsBaseInfo.promote_surplus_second * 1000L);
                tv_activity_price.setText(productInfo.getFormatActivity_price());
                tv_activity_des.setText(StringUtils.checkStr(goodsBaseInfo.promote_price_describe));
            } else {
                llt_activity.setVisibility(View.GONE);
                tv_sale_price.setVisibility(View.VISIBLE);
                // With no finance price only the shop price shows. Otherwise the finance price
                // takes the main price slot and the shop price moves to the cash row.
                if (TextUtils.isEmpty(productInfo.goods_finance_price)) {
                    llt_cash.setVisibility(View.GONE);
                    tv_sale_price.setText(Html.fromHtml(productInfo.getFormatGoods_shop_price()));
                } else {
                    llt_cash.setVisibility(View.VISIBLE);
                    tv_sale_price.setText(Html.fromHtml(productInfo.getGoods_finance_price()));
                    tv_cash_price.setText(Html.fromHtml(productInfo.getGoods_shop_price()));
                }
            }
            if (!TextUtils.isEmpty(productInfo.getGoods_market_price())) {
                tv_market_price.setVisibility(View.VISIBLE);
                tv_market_price.setText(productInfo.getFormatGoods_market_price());
                UIUtils.addCenterLine(tv_market_price);
            } else {
                tv_market_price.setVisibility(View.GONE);
            }
        } else {
            // Logged-out users always see a zero cart badge, whatever BaseApplication.shopcarCount
            // holds.
            bottom_cart.setUnreadNum(0);
            if (isSale) {//展示促销活动
                llt_activity.setVisibility(View.VISIBLE);
                tv_sale_price.setVisibility(View.GONE);
                // The countdown runs for logged-out users too, so the promotion's end still
                // triggers a reload, but the price is replaced by the login prompt.
                cv_count_down.start(goodsBaseInfo.promote_surplus_second * 1000L);
                tv_activity_price.setText("价格登录可见");
                llt_cash.setVisibility(View.GONE);
            } else {
                llt_activity.setVisibility(View.GONE);
                llt_cash.setVisibility(View.GONE);
                tv_market_price.setVisibility(View.GONE);
                tv_sale_price.setVisibility(View.VISIBLE);
                tv_sale_price.setText("价格登录可见");
            }
        }
        // Re-registered on every render. When the countdown finishes, the detail is fetched again
        // without a dialog, which recomputes isSale and switches to normal pricing once the
        // surplus reaches 0.
        cv_count_down.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
            @Override
            public void onEnd(CountdownView cv) {
                getProductDetail(false);
            }
        });
        if (TextUtils.isEmpty(goodsBaseInfo.sale_icon)) {
            iv_tag_img.setVisibility(View.GONE);
        } else {
            iv_tag_img.setVisibility(View.VISIBLE);
            ImageLoaderUtil.showImg(goodsBaseInfo.sale_icon, iv_tag_img, R.mipmap.icon_sale_details);
        }
        goodsImgList.clear();
        // Refilled in place because the banner adapter and the zoom dialog both read this same
        // list.
        goodsImgList.addAll(productInfo.goods_picture_list);
        banner.setDatas(goodsImgList);
        // A store_id of "0" hides the factory entry, and any other value, including null, shows
        // it.
        bottom_factory.setVisibility(!TextUtils.equals("0", goodsBaseInfo.store_id) ? View.VISIBLE : View.GONE);
        // Loads the description HTML as inline data with no encoding argument. A null content
        // becomes whatever checkStr returns.
        pw_webview.loadData(StringUtils.checkStr(goodsBaseInfo.content),
                "text/html; charset=UTF-8", null);
    }

    public void showCollectIcon() {
        if (is_user_collected) {
            iv_collect.setImageResource(R.mipmap.icon_collect_yes);
        } else {
            iv_collect.setImageResource(R.mipmap.icon_collect_no);
        }
    }

    /**
     * Wired to the listed ids through the xutils OnClick annotation, so a new clickable id must be
     * added both here and as a case below.
     */
    @OnClick({R.id.iv_left, R.id.iv_collect, R.id.tv_title_detail, R.id.tv_title_product, R.id.bottom_factory, R.id.bottom_kf, R.id.webView, R.id.iv_share, R.id.bottom_cart, R.id.tv_add_shopcart})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bottom_cart:
                // Posts 3 under the MAIN_ACTIVE tag before starting MainActivity, then closes this
                // screen.
                EventBus.getDefault().post(3, "MAIN_ACTIVE");
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;
            case R.id.tv_add_shopcart:
                // Ignored until the detail has loaded, because the dialog activity needs the full
                // product object.
                if (productInfo != null) {
                    Intent intent = new Intent(this, ProductDialogActivity.class);
                    intent.putExtra("productDetailInfo", productInfo);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_bottom_in, 0);
                }
                break;
            case R.id.iv_share:
                // Sharing is asynchronous: getShareImg prepares the thumbnail and then calls
                // shareWXMini itself.
                getShareImg();

                break;
            case R.id.iv_left:
                finish();
                break;
            case R.id.iv_collect:
                if (!BaseUtil.isLogin()) {
                    ToastUtils.getInstance().showToast("请先登录!");
                    startActivity(new Intent(this, LoginActivity.class));
                } else {
                    // Requests the opposite of the current state. The icon changes only when the
                    // handler gets a successful response.
                    doCollect(!is_user_collected);
                }
                break;
            case R.id.bottom_factory:
                if (productInfo != null && productInfo.goods_base_info != null) {
                    startActivity(new Intent(this, FactoryZoneActivity.class).
                            putExtra("store_id", StringUtils.checkStr(productInfo.goods_base_info.store_id)));
                }
                break;
            case R.id.bottom_kf:
                showCallPhoneDialog();
                break;
            case R.id.tv_title_detail:
                ptlm.scrollToBottom();
                break;
            case R.id.tv_title_product:
                ptlm.scrollToTop();
                break;
            case R.id.webView:
                // Only logs the URL of a tapped image and does nothing else.
                WebView.HitTestResult hitTestResult = pw_webview.getHitTestResult();
                // 5: 图片类型
                if (hitTestResult.getType() == 5) {
                    String url = hitTestResult.getExtra();
                    LogUtils.d("webview", url);
                }
                break;
        }
    }

    //分享到小程序
    private void shareWXMini() {
        // Builds a session share of the mini-program page for productId, using productName as
        // title and description. imgByte must already be filled, which getShareImg does before
        // calling this.
        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        miniProgramObj.webpageUrl = "http://www.qq.com"; // 兼容低版本的网页链接
        miniProgramObj.miniprogramType = 0;// 正式版:0，测试版:1，体验版:2
        miniProgramObj.userName = "YOUR_MINI_PROGRAM_ID";     // 小程序原始id
        miniProgramObj.path = "/pages/product/goods_detail?goods_id=" + productId;            //小程序页面路径
        WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
        msg.title = productName;                    // 小程序消息title
        msg.description = productName;               // 小程序消息desc

        msg.thumbData = imgByte;                      //小程序缩略图的二进制数组
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The timestamp suffix makes each request's transaction string differ between taps.
        req.transaction = "miniProgram" + System.currentTimeMillis();
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;  // 会话
        BaseApplication.api.sendReq(req);
    }


    private void getShareImg() {
        // With no product pictures, the app logo becomes the thumbnail and the share goes out at
        // once.
        if (goodsImgList.isEmpty()) {
            imgByte = getDefaulImg();
            shareWXMini();
        } else {
            // Loads the first banner image as a bitmap and compresses it to JPEG at quality 100.
            // The share is sent only from onResourceReady, after the bitmap has arrived.
            Glide.with(this)
                    .asBitmap()
                    .load(goodsImgList.get(0).getImg_url())
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            ByteArrayOutputStream output = new ByteArrayOutputStream();
                            resource.compress(Bitmap.CompressFormat.JPEG, 100, output);
                            imgByte = output.toByteArray();
                            // A result under 10 bytes is treated as unusable and replaced by the
                            // logo bytes.
                            if (imgByte.length < 10) {
                                imgByte = getDefaulImg();
                            }
                            shareWXMini();
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {

                        }
                    });
        }

    }

    /**
     * Decodes app_logo at full size in RGB_565 and returns it as PNG bytes.
     */
    private byte[] getDefaulImg() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inSampleSize = 1;
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.app_logo, options);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        return output.toByteArray();
    }

    private void showCallPhoneDialog() {
        // Only the OK button places the call and closes the dialog. The lambda reads commDialog,
        // which is assigned before the dialog can be shown or tapped.
        commDialog = new CommDialog("拨号", "确认拨打客服电话吗？", "等一等", "立即拨打", (v) -> {
            if (v.getId() == R.id.tv_ok) {
                BaseUtil.callKefu(this);
                commDialog.dismiss();
            }
        });
        commDialog.show(getSupportFragmentManager(), "");
    }

    /**
     * Asset lookups go through getResources() instead of the base context's own getAssets.
     */
    @Override
    public AssetManager getAssets() {
        return getResources().getAssets();
    }

    //获取商品详情
    private void getProductDetail(boolean isShowDialog) {
        // isShowDialog is true on the first load and false for countdown and login refreshes, so
        // those reloads happen without a loading dialog.
        String spikeUrl = Config.getUrlPost("Goods", "goodsDetail");
        Params params = new Params();
        params.put("goods_id", productId);
        new HttpResults(this, handler, isShowDialog, "正在获取商品详情...").getData(spikeUrl,
                HttpResults.HTTPPOST, new ProductDetailData(), params, 10002);
    }

    //工厂精选-获取
    private void getFactoryGoods() {
        String spikeUrl = Config.getUrlPost("Goods", "getLinkGoodsList");
        Params params = new Params();
        params.put("goods_id", productId);
        // Passes false, so the loading message given here is never shown.
        new HttpResults(this, handler, false, "正在获取商品详情...").getData(spikeUrl,
                HttpResults.HTTPPOST, new ProductLinkGoodsData(), params, 10075);
    }

    //热销分类-获取
    private void getrecommendCat() {
        // Skipped until a detail response has provided goods_base_info, because the request needs
        // cat_id.
        if (productInfo != null && productInfo.goods_base_info != null) {
            String spikeUrl = Config.getUrlPost("Category", "getLinkCateList");
            Params params = new Params();
            params.put("cat_id", StringUtils.checkStr(productInfo.goods_base_info.cat_id));
            new HttpResults(this, handler, false, "正在获取商品详情...").getData(spikeUrl,
                    HttpResults.HTTPPOST, new ProductLinkCatData(), params, 10076);
        }
    }


    //收藏/取消收藏
    public void doCollect(boolean isCollect) {
        // isCollect picks both the endpoint and the response code, 10010 or 10011, that routes the
        // reply to the matching handler branch.
        String spikeUrl = Config.getUrlPost("user", isCollect ? "addCollectGoods" : "delCollectGoods");
        Params params = new Params();
        params.put("goods_id", productId);
        new HttpResults(this, handler, true, isCollect ? "正在收藏商品..." : "正在取消收藏商品...")
                .getData(spikeUrl, HttpResults.HTTPPOST, new BaseData(), params,
                        isCollect ? 10010 : 10011);
    }

    @Subscriber(tag = "REFRESH_SHOPCAR_COUNT")
    public void shopCatCount(int shopCatCount) {
        // A count posted while logged out is ignored and the badge is forced to 0.
        if (!BaseUtil.isLogin()) {
            bottom_cart.setUnreadNum(0);
        } else {
            bottom_cart.setUnreadNum(shopCatCount);
        }
    }

    @Subscriber(tag = "LOGIN_SUCCESS")
    public void LoginSuccess(String isLoginSuccess) {
        // Re-fetches the detail and the linked goods so that prices hidden behind the login prompt
        // get filled. The recommended categories follow through the detail's chain.
        if (BaseUtil.isLogin()) {
            getProductDetail(false);
            getFactoryGoods();
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops queued messages so that a response arriving after destruction is not handled
            // against destroyed views.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
}
