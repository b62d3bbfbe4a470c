/*
 * Shows a product's option picker as a bottom-anchored, full-screen window: one option per
 * attribute group, an optional same-product entry from the factory list, an optional custom length
 * and a quantity, then adds the result to the shopping cart. Product details come from the
 * launching intent, or from a goodsDetail request whose handler reply runs initDialog. Each
 * attribute click goes through changeSelectAttr, which narrows the enabled options of the other
 * groups, and then changeSelectText, which requests a price once every group is chosen. The price
 * reply fills the factory list. The selected entry's stock, packing and prices then replace the
 * base product display until the selection becomes incomplete again. Every network reply arrives
 * on the shared handler and is routed by the three HANDLE_ codes.
 */
package com.evrotec.lovebuildingmaterials.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager;
import com.beloo.widget.chipslayoutmanager.SpacingItemDecoration;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.evrotec.lovebuildingmaterials.R;
import com.evrotec.lovebuildingmaterials.adapter.AttrGroupAdapter;
import com.evrotec.lovebuildingmaterials.base.BaseActivity;
import com.evrotec.lovebuildingmaterials.data.AddShopCarData;
import com.evrotec.lovebuildingmaterials.data.AttrEntity;
import com.evrotec.lovebuildingmaterials.data.CustomVal;
import com.evrotec.lovebuildingmaterials.data.GoodsAttrList;
import com.evrotec.lovebuildingmaterials.data.GoodsBaseInfo;
import com.evrotec.lovebuildingmaterials.data.GoodsOption;
import com.evrotec.lovebuildingmaterials.data.ProductAttrsData;
import com.evrotec.lovebuildingmaterials.data.ProductAttrsPriceData;
import com.evrotec.lovebuildingmaterials.data.ProductDetailData;
import com.evrotec.lovebuildingmaterials.data.ProductDetailInfo;
import com.evrotec.lovebuildingmaterials.http.Config;
import com.evrotec.lovebuildingmaterials.http.HttpResults;
import com.evrotec.lovebuildingmaterials.http.Params;
import com.evrotec.lovebuildingmaterials.utils.BaseUtil;
import com.evrotec.lovebuildingmaterials.utils.ClickUtils;
import com.evrotec.lovebuildingmaterials.utils.ImageLoaderUtil;
import com.evrotec.lovebuildingmaterials.utils.KeyBoardUtils;
import com.evrotec.lovebuildingmaterials.utils.LogUtils;
import com.evrotec.lovebuildingmaterials.utils.StringUtils;
import com.evrotec.lovebuildingmaterials.utils.ToastUtils;
import com.evrotec.lovebuildingmaterials.utils.UIUtils;
import com.evrotec.lovebuildingmaterials.view.ImageZoomDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;

import org.simple.eventbus.EventBus;

/**
 * description：全屏弹窗式 选择弹窗<br/>
 */
public class ProductDialogActivity extends BaseActivity {

    /**
     * Message codes passed to HttpResults with each request and matched in handler.handleMessage
     * to route the reply.
     */
    private static final int HANDLE_PRODUCT_DETAIL = 10002;
    private static final int HANDLE_ADD_SHOP_CAR = 10013;
    private static final int HANDLE_GET_ATTR_PRICE = 10019;

    @ViewInject(R.id.iv_product_img)
    private ImageView iv_product_img;
    @ViewInject(R.id.tv_store)
    private TextView tv_store;
    @ViewInject(R.id.tv_price)
    private TextView tv_price;
    @ViewInject(R.id.llt_cash)
    private LinearLayoutCompat llt_cash;
    @ViewInject(R.id.tv_cash_price)
    private TextView tv_cash_price;
    @ViewInject(R.id.tv_choose_value)
    private TextView tv_choose_value;
    @ViewInject(R.id.recycleview_attrs)
    private RecyclerView recycleview_attrs;
    @ViewInject(R.id.rlt_length)
    private RelativeLayout rlt_length;
    @ViewInject(R.id.et_length)
    private EditText et_length;
    @ViewInject(R.id.tv_unit_length)
    private TextView tv_unit_length;
    @ViewInject(R.id.et_count)
    private EditText et_count;
    @ViewInject(R.id.tv_unit_count)
    private TextView tv_unit_count;
    /**
     * Enabled only while every attribute group has a chosen option (see changeSelectText).
     */
    @ViewInject(R.id.tv_add_shopcar)
    private CheckedTextView tv_add_shopcar;
    @ViewInject(R.id.llt_factory)
    private RelativeLayout llt_factory;
    @ViewInject(R.id.recycleview_factory)
    private RecyclerView recycleview_factory;
    @ViewInject(R.id.tv_lable_count)
    private TextView tv_lable_count;
    @ViewInject(R.id.tv_market_price)
    private TextView tv_market_price;
    @ViewInject(R.id.tv_pack_value)
    private TextView tv_pack_value;
    @ViewInject(R.id.rlt_other_attr)
    private RelativeLayout rlt_other_attr;
    @ViewInject(R.id.tv_other_value)
    private TextView tv_other_value;
    @ViewInject(R.id.tv_factory_tips)
    private TextView tv_factory_tips;

    /**
     * Flat adapter data for recycleview_attrs: each group's header entry is followed by that
     * group's option entries.
     */
    private ArrayList<AttrEntity> entityList;
    /**
     * Header entries only, the same objects held in entityList. isCheck marks a chosen group, and
     * t holds the chosen option.
     */
    private ArrayList<AttrEntity> titleEntityList;
    /**
     * Backing list of factoryAdapter. It is changed in place (clear/addAll), never replaced,
     * because the adapter keeps this reference.
     */
    private ArrayList<ProductAttrsData.SameProductBean> factoryList;
    private BaseQuickAdapter factoryAdapter;
    private ProductDetailInfo productDetailInfo;
    /**
     * Attribute pictures keyed by goods_attr_id and looked up with the chosen option's id in
     * showPicture.
     */
    private HashMap<String, ProductDetailInfo.AttrImg> attrPictures;
    private ArrayList<GoodsAttrList> goodsAttrList;//商品属性列表
    private GoodsBaseInfo goodsBaseInfo;//商品基本信息

    private String productId;//商品id
    /**
     * Comma-separated ids of the chosen options, rebuilt by changeSelectText. It is left empty
     * while any group is unchosen.
     */
    private StringBuffer selectAttIds = new StringBuffer();
    private ProductAttrsData productAttrsData;
    /**
     * Length bounds from custom_val. They are set only for customized products.
     */
    private double lengthMax, lengthMin;
    private AttrGroupAdapter attrGroupAdapter;
    /**
     * -1 means no entry of factoryList is selected.
     */
    private int factoryPos = -1;//选中相同厂家的商品位置
    /**
     * Mirrors the enabled state of the cart button, so the length handlers only re-query the price
     * for a complete selection.
     */
    private boolean isCanGetPrice = false;
    /**
     * Full-size URL that goes with the thumbnail in iv_product_img; the zoom dialog opens it.
     */
    private String currProductImg = "";
    /**
     * Rebuilt on every attribute click as the intersection of the chosen options' set_attr_id
     * lists.
     */
    private ArrayList<String> enableIdList = new ArrayList<>();//可用的属性id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_dialog);
        // Must follow setContentView, because it resolves the @ViewInject views and binds the
        // @OnClick handler from the inflated layout.
        ViewUtils.inject(this);
        // Stretches the window to the whole screen, anchors content at the bottom and dims what
        // lies behind it to 0.3.
        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.setGravity(Gravity.BOTTOM);
        window.setDimAmount(0.3f);
        // A serialized detail object in the intent takes precedence; product_id is used only when
        // that extra is missing.
        productDetailInfo = (ProductDetailInfo) getIntent().getSerializableExtra("productDetailInfo");
        productId = getIntent().getStringExtra("product_id");
        if (productDetailInfo == null) {
            // The handler's HANDLE_PRODUCT_DETAIL case stores the reply and then calls initDialog.
            getProductDetail(false);
        } else {
            initDialog();
        }
    }

    /**
     * Builds the attribute list, length row, quantity field and factory list from
     * productDetailInfo; it runs once the detail data is available.
     */
    private void initDialog() {
        if (productDetailInfo == null) {
            LogUtils.d("initDialog productDetailInfo == null");
            return;
        }
        // Fresh lists are created here, so any method that touches them before initDialog runs
        // would see null.
        entityList = new ArrayList<>();
        titleEntityList = new ArrayList<>();
        factoryList = new ArrayList<>();
        UIUtils.addLeftIcon(this, R.mipmap.icon_tips, 12, 12, 0, tv_factory_tips);
        //商品基本信息
        goodsBaseInfo = productDetailInfo.goods_base_info;
        attrPictures = productDetailInfo.goods_attr_picture_list;
        showBaseInfo();

        //商品属性列表
        goodsAttrList = productDetailInfo.goods_attr_list;
        // For each group, a header entry is added to both lists, followed by one entry per option,
        // tagged with the group's name and id.
        for (GoodsAttrList list : goodsAttrList) {
            //设置标题
            AttrEntity title = new AttrEntity(true, StringUtils.checkStr(list.getAttr_name()), list.getAttr_id());
            entityList.add(title);
            titleEntityList.add(title);
            //设置属性
            for (GoodsOption option : list.getOption()) {
                // Appends the option's own id to its compatible-id list, so intersecting the
                // chosen options' lists in changeSelectAttr keeps the chosen ids themselves.
                option.getSet_attr_id().add(option.getGoods_attr_id());
                AttrEntity attrEntity = new AttrEntity(option);
                attrEntity.header = StringUtils.checkStr(list.getAttr_name());
                attrEntity.headerId = list.getAttr_id();
                entityList.add(attrEntity);
            }
        }

        //添加属性
        ChipsLayoutManager chipsLayoutManager = ChipsLayoutManager.newBuilder(this).build();
        attrGroupAdapter = new AttrGroupAdapter(
                this,
                R.layout.item_attr_grid_text,
                R.layout.item_attr_level_title,
                entityList);
        recycleview_attrs.setLayoutManager(chipsLayoutManager);
        recycleview_attrs.setAdapter(attrGroupAdapter);
        recycleview_attrs.addItemDecoration(new SpacingItemDecoration(BaseUtil.dip2Px(10), BaseUtil.dip2Px(5)));
        attrGroupAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                recycleview_attrs.requestFocus();//让其他失去焦点，防止数量变为0
                KeyBoardUtils.hideKeyBoard(recycleview_attrs, recycleview_attrs.getContext());//隐藏键盘
                // Header rows are not selectable.
                if (entityList.get(position).isHeader) return;
                // An enabled option toggles. A disabled one first clears every choice and
                // re-enables everything, then becomes the only selection, so picking an
                // incompatible option starts over instead of being ignored.
                if (entityList.get(position).isEnable) {
                    changeSelectAttr(!entityList.get(position).isCheck, position);
                } else {
                    resetAllStatus();
                    changeSelectAttr(true, position);
                }
                changeSelectText();
            }
        });
        // Initial pass sets the prompt text and the button state. For a product with no groups, it
        // already requests the price.
        changeSelectText();

        //长度 商品是否定制 1:定制
        if (TextUtils.equals("1", goodsBaseInfo.getIs_customized())) {
            tv_unit_length.setText("米/" + StringUtils.checkStr(goodsBaseInfo.goods_unit, ""));
            UIUtils.setPoint(et_length, 2);//长度只允许输入2位小数
            CustomVal customVal = goodsBaseInfo.getCustom_val();
            lengthMax = customVal.getMax();
            lengthMin = customVal.getMin();
            // Prefills the length with the server's selected value and puts the cursor at the end.
            et_length.setText(goodsBaseInfo.getCustom_val().getSelected() + "");
            et_length.setSelection(et_length.getText().length());
            et_length.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {//失去焦点校验输入的值
                        String lengthStr = et_length.getText().toString().trim();
                        // An empty field falls back to the server's selected length before the
                        // bounds check.
                        if (TextUtils.isEmpty(lengthStr)) {
                            lengthStr = goodsBaseInfo.getCustom_val().getSelected() + "";
                        }
                        // Clamps to the range. With min 1.5 and max 6, an entry of 0.8 becomes
                        // "1.5" and 7 becomes "6.0", each with a toast.
                        if (Double.parseDouble(lengthStr) < lengthMin) {
                            //输入的值小于最小长度
                            lengthStr = lengthMin + "";
                            ToastUtils.getInstance().showToast("该商品最小长度为" + lengthMin);
                        }
                        if (Double.parseDouble(lengthStr) > lengthMax) {
                            //输入的值大于最大长度
                            lengthStr = lengthMax + "";
                            ToastUtils.getInstance().showToast("该商品最大长度为" + lengthMax);
                        }
                        et_length.setText(lengthStr);
                        et_length.setSelection(et_length.getText().length());
                        // Re-queries the price only for a complete selection, since selectAttIds
                        // is empty otherwise.
                        if (isCanGetPrice) {
                            getGoodsPriceByAttr();
                        }
                    }
                }
            });
            rlt_length.setVisibility(View.VISIBLE);
        } else {
            rlt_length.setVisibility(View.GONE);
        }

        //数量
        tv_unit_count.setText(StringUtils.checkStr(goodsBaseInfo.goods_unit, ""));
        // On focus loss an empty quantity is refilled, so the field is not left blank.
        et_count.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String count = et_count.getText().toString().trim();
                    if (TextUtils.isEmpty(count)) {
                        if (productAttrsData == null) {
                            count = "1";
                        } else {
                            // For whole-package sale the refill is one package, e.g. packing_num
                            // 20 gives "20". Otherwise it is 1.
                            count = (productAttrsData.whole_package_sale == 1 ? productAttrsData.packing_num : 1) + "";
                        }
                        et_count.setText(count);
                    }
                    et_count.setSelection(count.length());
                }
            }
        });

        //厂家
        factoryAdapter = new BaseQuickAdapter<ProductAttrsData.SameProductBean, BaseViewHolder>(R.layout.item_attr_grid_text, factoryList) {
            @Override
            protected void convert(BaseViewHolder helper, ProductAttrsData.SameProductBean item) {
                helper.setText(R.id.tv_grid_item_text, StringUtils.checkStr(item.store_name))
                        .setChecked(R.id.tv_grid_item_text, (item.is_selected == 1));
            }
        };
        recycleview_factory.setAdapter(factoryAdapter);
        recycleview_factory.setLayoutManager(new FlexboxLayoutManager(this));
        factoryAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                recycleview_factory.requestFocus();//让其他失去焦点，防止数量变为0
                KeyBoardUtils.hideKeyBoard(recycleview_attrs, recycleview_attrs.getContext());//隐藏键盘
                // Tapping the already selected entry changes nothing.
                if (factoryPos == position) return;
                LogUtils.d("factoryPos= " + factoryPos);
                // Clears the previous entry's flag so at most one entry has is_selected 1, then
                // repaints and shows the new entry's details.
                if (factoryPos >= 0) {
                    factoryList.get(factoryPos).is_selected = 0;
                }
                factoryList.get(position).is_selected = 1;
                factoryPos = position;
                factoryAdapter.notifyDataSetChanged();
                showAttPriceInfo();
            }
        });
    }

    /**
     * 显示基本信息
     */
    private void showBaseInfo() {
        // Restores the product-level display, used before a full selection and whenever no factory
        // entry is selected.
        showPicture();
        // A missing stock count shows as "0".
        tv_store.setText("库存 " + StringUtils.checkStr(productDetailInfo.getGoods_store_counts(), "0"));
        //商品采购价
        if (BaseUtil.isLogin()) {
            if (TextUtils.isEmpty(productDetailInfo.goods_finance_price)) {
                tv_price.setText(Html.fromHtml(goodsBaseInfo.getGoodsPriceStr()));
                llt_cash.setVisibility(View.GONE);
            } else {
                tv_price.setText(Html.fromHtml(productDetailInfo.getGoods_finance_price()));
                tv_cash_price.setText(productDetailInfo.getGoods_shop_price());
                llt_cash.setVisibility(View.VISIBLE);
            }
        } else {
            tv_price.setText("价格登录可见");
            llt_cash.setVisibility(View.GONE);
        }
        //市场价
        if (BaseUtil.isLogin() && !TextUtils.isEmpty(goodsBaseInfo.market_price)
                && !TextUtils.equals("0.00", goodsBaseInfo.market_price)) {
            tv_market_price.setVisibility(View.VISIBLE);
            tv_market_price.setText(goodsBaseInfo.getMarketPriceStr());
            UIUtils.addCenterLine(tv_market_price);
        } else {
            tv_market_price.setVisibility(View.GONE);
        }
        // Clears fields that only showAttPriceInfo fills, so falling back from an entry's view
        // leaves none of its packing or extra data behind.
        tv_pack_value.setText("");
        tv_lable_count.setText("数量");
        rlt_other_attr.setVisibility(View.GONE);
    }

    /**
     * Handles the price reply: it reloads the factory list and restores the entry the server
     * marked as selected.
     */
    private void showAttInfo() {
        if (productAttrsData == null) {
            return;
        }
        // Reset before the search, so a list with no is_selected 1 entry leaves nothing selected
        // and showAttPriceInfo falls back to base info.
        factoryPos = -1;
        factoryList.clear();
        factoryList.addAll(productAttrsData.same_product_list);
        factoryAdapter.notifyDataSetChanged();
        llt_factory.setVisibility(View.VISIBLE);
        // The tip appears only when there is more than one entry to choose from.
        tv_factory_tips.setVisibility(factoryList.size() > 1 ? View.VISIBLE : View.GONE);
        //判断是否选中厂家
        for (int i = 0; i < factoryList.size(); i++) {
            if (factoryList.get(i).is_selected == 1) {
                factoryPos = i;
                break;
            }
        }
        LogUtils.d("factoryPos= " + factoryPos);
        showAttPriceInfo();
    }

    /**
     * Shows the selected factory entry's stock, packing, extra info and prices. It falls back to
     * showBaseInfo when nothing is selected.
     */
    private void showAttPriceInfo() {
        if (factoryList == null || factoryList.isEmpty() || factoryPos < 0) {
            showBaseInfo();
            return;
        }
        ProductAttrsData.SameProductBean product = factoryList.get(factoryPos);
        if (product == null) {
            showBaseInfo();
            return;
        }
        tv_store.setText("库存 " + product.goods_store_counts);
        // Overwrites the typed quantity with one package (whole-package sale) or 1 each time an
        // entry is shown.
        et_count.setText((product.whole_package_sale == 1 ? product.packing_num : 1) + "");
        et_count.setSelection(et_count.getText().length());
        StringBuffer unit = new StringBuffer("数量 ");
        // Adds the package size in red, e.g. packing_num 20 with unit "m" gives "数量 (20m/件)".
        if (product.whole_package_sale == 1 && product.packing_num > 0) {
            unit.append("<font color='#e53f42'>(").append(product.packing_num).append(StringUtils.checkStr(goodsBaseInfo.goods_unit)).append("/件)").append("</font>");
        }
        tv_lable_count.setText(Html.fromHtml(unit.toString()));
        tv_pack_value.setText(StringUtils.checkStr(product.goods_product_packing));
        String otherStr = product.goods_product_other;
        if (TextUtils.isEmpty(otherStr)) {
            rlt_other_attr.setVisibility(View.GONE);
        } else {
            rlt_other_attr.setVisibility(View.VISIBLE);
            tv_other_value.setText(otherStr);
        }
        // Logged-out users see the stock and packing but no prices.
        if (!BaseUtil.isLogin()) {
            tv_price.setText("价格登录可见");
            llt_cash.setVisibility(View.GONE);
            tv_market_price.setVisibility(View.GONE);
            return;
        }
        // With no usable shop price on the entry, the product-level price strings are used. The
        // cash row keeps its current visibility.
        if (TextUtils.isEmpty(product.goods_shop_price) || TextUtils.equals("0.00", product.goods_shop_price)) {
            tv_price.setText(Html.fromHtml(goodsBaseInfo.getGoodsPriceStr()));
            tv_cash_price.setText(productDetailInfo.getGoods_shop_price());
        } else {
            StringBuffer priceFin = new StringBuffer();
            // Without a finance price the shop price is the main price. With one, the finance
            // price leads and the shop price goes to the cash row. Each gets "/measure_unit" when
            // a unit is set, e.g. "¥ 12.50/m".
            if (TextUtils.isEmpty(product.goods_finance_price)) {
                priceFin.append("¥ ").append(product.goods_shop_price);
                if (!TextUtils.isEmpty(goodsBaseInfo.getMeasure_unit())) {
                    priceFin.append("/").append(goodsBaseInfo.getMeasure_unit());
                }
                tv_price.setText(priceFin.toString());
                llt_cash.setVisibility(View.GONE);
            } else {
                priceFin.append("¥ ").append(product.goods_finance_price);
                if (!TextUtils.isEmpty(goodsBaseInfo.getMeasure_unit())) {
                    priceFin.append("/").append(goodsBaseInfo.getMeasure_unit());
                }
                tv_price.setText(priceFin.toString());
                StringBuffer priceShop = new StringBuffer("¥ ");
                priceShop.append(product.goods_shop_price);
                if (!TextUtils.isEmpty(goodsBaseInfo.getMeasure_unit())) {
                    priceShop.append("/").append(goodsBaseInfo.getMeasure_unit());
                }
                tv_cash_price.setText(priceShop.toString());
                llt_cash.setVisibility(View.VISIBLE);
            }
        }
        // Same empty or "0.00" rule as the base market price, but built from the entry's own
        // value.
        if (TextUtils.isEmpty(product.goods_market_price) || TextUtils.equals("0.00", product.goods_market_price)) {
            tv_market_price.setVisibility(View.GONE);
        } else {
            tv_market_price.setVisibility(View.VISIBLE);
            StringBuffer priceShop = new StringBuffer("¥ ");
            priceShop.append(product.goods_market_price);
            if (!TextUtils.isEmpty(goodsBaseInfo.getMeasure_unit())) {
                priceShop.append("/").append(goodsBaseInfo.getMeasure_unit());
            }
            tv_market_price.setText(priceShop.toString());
            UIUtils.addCenterLine(tv_market_price);
        }
    }

    /**
     * 显示已经选择的属性
     */
    private void changeSelectText() {
        // Checks that every header is checked. An empty titleEntityList counts as fully checked,
        // so a product without attributes enables the cart button at once.
        boolean isAllChecked = true;
        for (AttrEntity item : titleEntityList) {
            if (!item.isCheck) {
                isAllChecked = false;
                break;
            }
        }
        StringBuffer builder = new StringBuffer();
        // Cleared on every call, so the ids never hold a stale partial selection.
        selectAttIds.setLength(0);
        if (isAllChecked) {
            builder.append("已选：");
            for (AttrEntity item : titleEntityList) {
                if (item.isCheck) {
                    // Reads the option kept in each header's t, which changeSelectAttr sets when a
                    // group is chosen.
                    builder.append('\"').append(item.t.getGoods_attr_value()).append("\" ");
                    // Commas go between ids only, e.g. chosen ids 12 and 34 give "12,34". The text
                    // shows each chosen value in quotes.
                    if (!TextUtils.isEmpty(selectAttIds)) {
                        selectAttIds.append(",");
                    }
                    selectAttIds.append(item.t.getGoods_attr_id());
                }
            }
            LogUtils.d("attr", selectAttIds.toString());
        } else {
            builder.append("请选择 ");
            for (AttrEntity item : titleEntityList) {
                if (!item.isCheck) {
                    builder.append(item.header).append(" ");
                }
            }
        }
        tv_choose_value.setText(builder.toString());
        // The button state and isCanGetPrice always move together with completeness.
        tv_add_shopcar.setEnabled(isAllChecked);
        isCanGetPrice = isAllChecked;
        // Only a complete selection queries the price; its reply goes through showAttInfo.
        if (isAllChecked) {
            getGoodsPriceByAttr();
            showPicture();
        } else {
            // An incomplete selection restores base info and empties and hides the factory list,
            // so cart and quantity logic fall back to the base product ids.
            showBaseInfo();
            factoryList.clear();
            llt_factory.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses the image: the first chosen group, in group order, that has an attribute picture;
     * otherwise the first main picture.
     */
    private void showPicture() {
        //有选中的属性（或没有属性）时显示属性图片，否则显示商品主图
        boolean isAnyChecked = true;
        // isAnyChecked ends true when a header is checked or when there are no headers. It ends
        // false only when headers exist and none is checked.
        for (AttrEntity item : titleEntityList) {
            if (item.isCheck) {
                isAnyChecked = true;
                break;
            }
            isAnyChecked = false;
        }
        if (isAnyChecked) {
            // If no chosen option has a picture, the current image and currProductImg stay as they
            // were.
            for (AttrEntity item : titleEntityList) {
                if (item.isCheck
                        && attrPictures.size() > 0
                        && item.t != null
                        && attrPictures.containsKey(item.t.getGoods_attr_id())) {
                    ImageLoaderUtil.showRoundImg(attrPictures.get(item.t.getGoods_attr_id()).thumb_url, iv_product_img, 15);
                    currProductImg = attrPictures.get(item.t.getGoods_attr_id()).img_url;
                    break;
                }
            }
        } else {
            // Without a chosen group, the first main picture is shown; an empty or null list
            // leaves the image unchanged.
            if (productDetailInfo.goods_picture_list != null && productDetailInfo.goods_picture_list.size() > 0) {
                currProductImg = productDetailInfo.goods_picture_list.get(0).getImg_url();
                ImageLoaderUtil.showRoundImg(productDetailInfo.goods_picture_list.get(0).getThumb_url(), iv_product_img, 15);
            }
        }
    }

    /**
     * 重置属性与选中状态
     */
    private void resetAllStatus() {
        // Clears the chosen option on each header and unchecks and re-enables every entry; callers
        // then select again.
        for (AttrEntity item : entityList) {
            if (item.isHeader) {
                item.t = null;
            }
            item.isCheck = false;
            item.isEnable = true;
        }
    }

    /**
     * 切换控件为选择或非选中状态
     *
     * @param isSelect
     * @param position
     */
    private void changeSelectAttr(boolean isSelect, int position) {
        // Selects or deselects one option, mirrors that onto its group header, and recomputes
        // which options in other groups stay enabled.
        AttrEntity selectItem = entityList.get(position);
        selectItem.isCheck = isSelect;
        //更新有相同父类的数据
        for (AttrEntity item : entityList) {
            if (item.isHeader && TextUtils.equals(item.headerId, selectItem.headerId)) {
                item.isCheck = isSelect;
                // The header keeps the chosen option in t, or null when deselected;
                // changeSelectText and the intersection below read it.
                item.t = isSelect ? selectItem.t : null;
            }
            // Other options in the same group are unchecked, so each group has at most one choice.
            if (!item.isHeader && TextUtils.equals(item.headerId, selectItem.headerId)) {
                if (!item.equals(selectItem)) {
                    item.isCheck = false;
                }
            }
        }
        //判断所有可用的子属性id
        enableIdList.clear();
        for (AttrEntity item : entityList) {
            if (item.isHeader && item.isCheck) {
                if (enableIdList.isEmpty()) {
                    enableIdList.addAll(item.t.getSet_attr_id());
                } else {
                    enableIdList.retainAll(item.t.getSet_attr_id());
                }
            }
        }
        //判断可用状态
        for (AttrEntity item : entityList) {
            // Options in the clicked group keep their enabled state. An empty intersection, such
            // as when nothing is chosen, enables every option.
            if (!item.isHeader && !TextUtils.equals(item.headerId, selectItem.headerId)) {
                if (enableIdList.isEmpty()) {
                    item.isEnable = true;
                } else {
                    item.isEnable = enableIdList.contains(item.t.getGoods_attr_id());
                }
            }
        }
        // A full repaint, because any option's checked or enabled state may have changed.
        attrGroupAdapter.notifyDataSetChanged();
    }

    @OnClick({R.id.tv_minus_count, R.id.tv_add_count, R.id.tv_add_shopcar,
            R.id.view_space, R.id.tv_minus_length, R.id.tv_add_length, R.id.iv_close,
            R.id.iv_product_img})
    public void onClick(View view) {
        // Handles every button bound by the @OnClick annotation.
        switch (view.getId()) {
            case R.id.tv_minus_length:
                lengthUpDown(false);
                break;
            case R.id.tv_add_length:
                lengthUpDown(true);
                break;
            case R.id.tv_minus_count:
                countUpDown(false);
                break;
            case R.id.tv_add_count:
                countUpDown(true);
                break;
            case R.id.tv_add_shopcar:
                // Logged-out users are sent to the login screen and nothing is added.
                if (!BaseUtil.isLogin()) {
                    ToastUtils.getInstance().showToast("请先登录!");
                    startActivity(new Intent(ProductDialogActivity.this, LoginActivity.class));
                    return;
                }
                // addToShopCar runs only when ClickUtils.isFastClick() returns true.
                if (ClickUtils.isFastClick()) {
                    addToShopCar();
                }
                break;
            // Tapping the empty area above the panel closes it, as the close icon does.
            case R.id.view_space:
            case R.id.iv_close:
                finish();
                break;
            case R.id.iv_product_img:
                // Opens the full-size image that matches the current thumbnail.
                new ImageZoomDialog(this, R.style.ShopTabDialog, 0, 0, currProductImg).show();
                break;
        }
    }

    /**
     * @params: isAdd true:加 false:减
     */
    private void lengthUpDown(boolean isAdd) {
        // Steps the custom length by 0.1 within lengthMin and lengthMax, then re-queries the price
        // when the selection is complete.
        String lengthStr = et_length.getText().toString().trim();
        // An empty field is restored to the server's selected length, or "1.00" if checkStr
        // supplies its default, without stepping.
        if (TextUtils.isEmpty(lengthStr)) {
            lengthStr = goodsBaseInfo.getCustom_val().getSelected() + "";
            lengthStr = StringUtils.checkStr(lengthStr, "1.00");
            et_length.setText(lengthStr);
            et_length.setSelection(et_length.getText().length());
            if (isCanGetPrice) {
                getGoodsPriceByAttr();
            }
            return;
        }
        double len = Double.parseDouble(lengthStr);
        double lengthNum;
        // Steps by 0.1. The bound is checked on the value before stepping, and an increment is
        // capped at the maximum.
        if (isAdd) {
            if (len < lengthMax) {
                // If BaseUtil.sum gives more than lengthMax, lengthMax is used.
                lengthNum = Math.min(BaseUtil.sum(len, 0.1), lengthMax);
            } else {
                ToastUtils.getInstance().showToast("该商品最大长度为" + lengthMax);
                return;
            }
        } else {
            // Decrements happen only while the current value is above lengthMin.
            if (len > lengthMin) {
                lengthNum = BaseUtil.sub(len, 0.1);
            } else {
                ToastUtils.getInstance().showToast("该商品最小长度为" + lengthMin);
                return;
            }
        }
        // The double is written back in its Java string form.
        et_length.setText(lengthNum + "");
        et_length.setSelection(et_length.getText().length());
        // isCanGetPrice is true only when every group has a choice.
        if (isCanGetPrice) {
            getGoodsPriceByAttr();
        }
    }

    /**
     * @params: isAdd true:加 false:减
     */
    private void countUpDown(boolean isAdd) {
        // Steps the quantity in units of miniCount: the selected entry's packing_num for
        // whole-package sale, otherwise productAttrsData's, otherwise 1.
        int miniCount = 1, count;
        ProductAttrsData.SameProductBean product = null;
        if (factoryList != null && !factoryList.isEmpty() && factoryPos >= 0) {
            product = factoryList.get(factoryPos);
            if (product.whole_package_sale == 1) {
                miniCount = product.packing_num;
            }
        } else if (productAttrsData != null && productAttrsData.whole_package_sale == 1) {
            miniCount = (productAttrsData.packing_num);
        }
        String countStr = et_count.getText().toString().trim();
        // An empty field is set to miniCount without stepping.
        if (TextUtils.isEmpty(countStr)) {
            et_count.setText((miniCount + "") + "");
            et_count.setSelection(et_count.getText().length());
            return;
        }
        // BaseUtil.numNearby derives the next value from the typed count, the direction and
        // miniCount.
        count = BaseUtil.numNearby(Integer.parseInt(countStr), isAdd, miniCount);
        if (productAttrsData != null) {
            // Stock comes from the selected entry when there is one, otherwise from the latest
            // price reply, and is parsed as an int.
            int storeCount = Integer.parseInt(product == null ? productAttrsData.goods_store_counts : product.goods_store_counts);
            if (isAdd) {
                if (count <= storeCount) {
                    et_count.setText(count + "");
                    et_count.setSelection(et_count.getText().length());
                } else {
                    ToastUtils.getInstance().showToast("该商品最高可购买数：" + storeCount);
                }
            } else {
                et_count.setText(count + "");
                et_count.setSelection(et_count.getText().length());
            }
        } else {
            et_count.setText(count + "");
            et_count.setSelection(et_count.getText().length());
        }
    }

    /**
     * 动态获取商品属性对应的价格与库存
     */
    public void getGoodsPriceByAttr() {
        // Posts the goods id and the chosen attribute ids; the reply is routed to the
        // HANDLE_GET_ATTR_PRICE case.
        String url = Config.getUrlPost("goods", "goodsprice");
        Params params = new Params();
        params.put("goods_id", goodsBaseInfo.getGoods_id());
        params.put("goods_attr_id", selectAttIds.toString());
        // Sends the length only when the length row is shown, i.e. for customized products.
        if (rlt_length.getVisibility() == View.VISIBLE) {
            params.put("goods_custom_val", et_length.getText().toString().trim());//长度
        }
        HttpResults httpResults = new HttpResults(ProductDialogActivity.this, handler, false, "正在查询价格...");
        httpResults.getData(url, HttpResults.HTTPPOST, new ProductAttrsPriceData(), params, HANDLE_GET_ATTR_PRICE);
    }

    //获取商品详情
    private void getProductDetail(boolean isState) {
        // The reply is routed to HANDLE_PRODUCT_DETAIL, whose success path runs initDialog.
        String url = Config.getUrlPost("Goods", "goodsDetail");
        Params params = new Params();
        params.put("goods_id", productId);
        HttpResults httpResults = new HttpResults(ProductDialogActivity.this, handler, isState, "正在获取商品详情...");
        httpResults.getData(url, HttpResults.HTTPPOST, new ProductDetailData(), params, HANDLE_PRODUCT_DETAIL);
    }

    //添加到购物车
    public void addToShopCar() {
        Params params = new Params();
        // A selected factory entry supplies its own goods_id and goods_attr_id in place of the
        // base product's.
        if (factoryList != null && factoryPos >= 0 && !factoryList.isEmpty()) {
            params.put("goods_id", factoryList.get(factoryPos).goods_id);
            params.put("goods_attr_id", factoryList.get(factoryPos).goods_attr_id);
        } else {
            params.put("goods_id", goodsBaseInfo.goods_id);
            params.put("goods_attr_id", selectAttIds.toString());
        }
        // The quantity is sent as the field's text.
        params.put("goods_num", et_count.getText().toString().trim());
        // Tests the customized flag directly, the same flag that controls whether the length row
        // is shown.
        if (TextUtils.equals("1", goodsBaseInfo.getIs_customized())) {
            params.put("goods_custom_val", et_length.getText().toString().trim());
        }
        String url = Config.getUrlPost("goods", "addGoodsToCart");
        AddShopCarData shopCarData = new AddShopCarData();
        HttpResults httpResults = new HttpResults(ProductDialogActivity.this, handler, true, "正在加入购物车...");
        httpResults.getData(url, HttpResults.HTTPPOST, shopCarData, params, HANDLE_ADD_SHOP_CAR);
    }


    /**
     * Created with the activity on the main thread, so its replies update views on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLE_PRODUCT_DETAIL://商品详情
                    // The reply object is cast to the data class that was passed to getData for
                    // this code.
                    ProductDetailData productDetailData = (ProductDetailData) msg.obj;
                    if (productDetailData.isSuccess()) {
                        productDetailInfo = productDetailData.data;
                        initDialog();
                    } else {
                        ToastUtils.getInstance().showToast(productDetailData.getMsg());
                    }
                    break;
                case HANDLE_ADD_SHOP_CAR://添加购物车
                    AddShopCarData shopCarData = (AddShopCarData) msg.obj;
                    if (shopCarData.isSuccess()) {
                        // On success, posts an empty event tagged "FRESH_SHOPCART" for cart
                        // subscribers and closes the panel. The server message is toasted either
                        // way.
                        EventBus.getDefault().post("", "FRESH_SHOPCART");
                        ProductDialogActivity.this.finish();
                    }
                    ToastUtils.getInstance().showToast(shopCarData.getMsg());
                    break;
                case HANDLE_GET_ATTR_PRICE://动态查询商品属性价格库存
                    ProductAttrsPriceData productAttrsPriceData = (ProductAttrsPriceData) msg.obj;
                    if (productAttrsPriceData.isSuccess()) {
                        // Kept for later quantity steps and refills, which read its packing and
                        // stock values.
                        productAttrsData = productAttrsPriceData.getData();
                        showAttInfo();
                    } else {
                        ToastUtils.getInstance().showToast(productAttrsPriceData.getMsg());
                    }
                    break;
            }
        }
    };

    @Override
    public void finish() {
        super.finish();
        // Zero animations close the window without a transition.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Discards queued messages so no queued reply updates views after destruction.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
}
