/*
 * Drives order confirmation for the cart items passed in as selectRecId. It loads the user's
 * address list, picks the default address, fetches order details for that address, shows goods,
 * payment options, points and coupons, and finally submits the order. Each network call goes
 * through HttpResults, whose parsed reply arrives on the handler under the message code given to
 * getData, so each step starts the next from inside the handler. Fields such as settlement_type,
 * couponPos, the delivery positions and the money values are shared state that click handlers and
 * dialogs update. After each change, showPrice recomputes the totals from them.
 */
package com.evrotec.lovebuildingmaterials.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.evrotec.lovebuildingmaterials.R;
import com.evrotec.lovebuildingmaterials.base.BaseActivity;
import com.evrotec.lovebuildingmaterials.data.AddressListData;
import com.evrotec.lovebuildingmaterials.data.ConfirmOrderData;
import com.evrotec.lovebuildingmaterials.data.ConfirmOrderNewData;
import com.evrotec.lovebuildingmaterials.data.CouponData;
import com.evrotec.lovebuildingmaterials.data.CouponInfo;
import com.evrotec.lovebuildingmaterials.data.Distribution;
import com.evrotec.lovebuildingmaterials.data.FactoryGoodsBean;
import com.evrotec.lovebuildingmaterials.data.OrderNumberData;
import com.evrotec.lovebuildingmaterials.data.ShopCartData;
import com.evrotec.lovebuildingmaterials.data.UserAddressData;
import com.evrotec.lovebuildingmaterials.defindview.RoundImageView;
import com.evrotec.lovebuildingmaterials.defindview.popupwindow.BottomListPopupView;
import com.evrotec.lovebuildingmaterials.http.Config;
import com.evrotec.lovebuildingmaterials.http.HttpResults;
import com.evrotec.lovebuildingmaterials.http.Params;
import com.evrotec.lovebuildingmaterials.utils.BaseUtil;
import com.evrotec.lovebuildingmaterials.utils.ImageLoaderUtil;
import com.evrotec.lovebuildingmaterials.utils.StringUtils;
import com.evrotec.lovebuildingmaterials.utils.ToastUtils;
import com.evrotec.lovebuildingmaterials.utils.UIUtils;
import com.evrotec.lovebuildingmaterials.view.ConfimCreditAccountDiglog;
import com.evrotec.lovebuildingmaterials.view.ConfirmOrderCouponDiglog;
import com.evrotec.lovebuildingmaterials.view.ConfirmOrderGoodsDiglog;
import com.evrotec.lovebuildingmaterials.view.ConfirmOrderPointDiglog;
import com.evrotec.lovebuildingmaterials.view.ConfirmOrderSendDiglog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Pattern;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class ConfirmOrderActivity extends BaseActivity {

    /**
     * The title and back-button ids come from the com.aliyun.svideo.record R class rather than the
     * app's own R; injection looks the view up by that id in activity_confirm_order.
     */
    @ViewInject(com.aliyun.svideo.record.R.id.tv_title)
    private TextView tv_title;// 标题

    /**
     * Visible only while no address is selected; showAddress toggles it against the name, phone
     * and address texts.
     */
    @ViewInject(R.id.tv_choose_address)
    private TextView tv_choose_address;
    @ViewInject(R.id.tv_real_name)
    private TextView tv_real_name;
    @ViewInject(R.id.tv_phone)
    private TextView tv_phone;
    @ViewInject(R.id.tv_address)
    private TextView tv_address;// 地址
    @ViewInject(R.id.sc_content)
    private NestedScrollView sc_content;

    /**
     * showOrderDetail appends rounded thumbnails here, at most four, when the single-goods row is
     * not used.
     */
    @ViewInject(R.id.llt_goods_img)
    private LinearLayout llt_goods_img;// 商品图片
    @ViewInject(R.id.llt_goods)
    private LinearLayout llt_goods;// 商品图组
    /**
     * Used instead of the thumbnail row when there is exactly one product and goodsList has two
     * entries.
     */
    @ViewInject(R.id.rlt_single_goods)
    private RelativeLayout rlt_single_goods;// 单个商品详情
    @ViewInject(R.id.iv_goods_img)
    private ImageView iv_goods_img;
    @ViewInject(R.id.tv_goos_title)
    private TextView tv_goos_title;
    @ViewInject(R.id.tv_goos_des)
    private TextView tv_goos_des;
    @ViewInject(R.id.tv_goos_price)
    private TextView tv_goos_price;
    @ViewInject(R.id.tv_goos_num)
    private TextView tv_goos_num;

    /**
     * Raw-typed adapter over orderDetailData.message_tag; each row's checked state is read from
     * hashSet.
     */
    private BaseQuickAdapter adapter;
    /**
     * Holds the tag strings the user has currently picked; a click toggles membership and mirrors
     * the change into et_message.
     */
    private HashSet hashSet;

    @ViewInject(R.id.et_message)
    private EditText et_message;// 留言板

    /**
     * Shown when settlement_type_list has one or two entries; in the two-entry case, entry 0 fills
     * the credit row and entry 1 fills the cash row.
     */
    @ViewInject(R.id.llt_paytype)
    private LinearLayoutCompat llt_paytype;//现金or授信
    @ViewInject(R.id.llt_cash)
    private LinearLayoutCompat llt_cash;///现金
    @ViewInject(R.id.cb_cash)
    private AppCompatCheckBox cb_cash;//现金是否选中
    @ViewInject(R.id.tv_cash_title)
    private TextView tv_cash_title;//现金标题
    @ViewInject(R.id.tv_cash_tips)
    private TextView tv_cash_tips;//现金文案
    @ViewInject(R.id.llt_credit)
    private LinearLayoutCompat llt_credit;//授信
    @ViewInject(R.id.cb_credit)
    private AppCompatCheckBox cb_credit;//授信是否选中
    @ViewInject(R.id.tv_credit_title)
    private TextView tv_credit_title;//授信标题
    @ViewInject(R.id.tv_credit_tips)
    private TextView tv_credit_tips;//授信文案

    /**
     * Shown only while st_user_point is checked.
     */
    @ViewInject(R.id.llt_user_point)
    private LinearLayout llt_user_point;// 是否使用积分所在布局
    @ViewInject(R.id.st_user_point)
    private SwitchCompat st_user_point;// 是否使用积分 switch
    /**
     * Its text is the number of points chosen, and on submit it is sent as pay_points while the
     * switch is on.
     */
    @ViewInject(R.id.tv_select_point)
    private TextView tv_select_point;// 选中积分额度 spinner
    @ViewInject(R.id.tv_total_point)
    private TextView tv_total_point;// 积分总额

    @ViewInject(R.id.tv_send_time)
    private TextView tv_send_time;//配送时间

    @ViewInject(R.id.tv_coupon)
    private TextView tv_coupon;// 优惠券张数

    @ViewInject(R.id.tv_lable_star)
    private TextView tv_lable_star;// 优惠金额副标题
    @ViewInject(R.id.tv_confirm_totalmoney)
    private TextView tv_confirm_totalmoney;
    @ViewInject(R.id.tv_confirm_sendmoney)
    private TextView tv_confirm_sendmoney;
    @ViewInject(R.id.tv_confirm_pointmoney)
    private TextView tv_confirm_pointmoney;
    @ViewInject(R.id.tv_confirm_starmoney)
    private TextView tv_confirm_starmoney;
    @ViewInject(R.id.tv_confirm_couponmoney)
    private TextView tv_confirm_couponmoney;
    @ViewInject(R.id.tv_replace_money)
    private TextView tv_replace_money;

    @ViewInject(R.id.tv_total_lastponey)
    private TextView tv_total_lastponey;// 合计

    @ViewInject(R.id.recycleview_lable)
    private RecyclerView recycleview_lable;


    /**
     * Computed as chosen points / min_unit * exchange_ratio, and subtracted from the total in
     * showPrice.
     */
    private double pointMoney;//积分抵扣
    private double couponMoney;//优惠券优惠
    private double sendMoney;//配送费
    /**
     * Shown in tv_confirm_starmoney; lastMoney in showPrice is computed without it.
     */
    private double starMoney;//优惠金额
    /**
     * goods_price + sendMoney - pointMoney - couponMoney, floored at zero.
     */
    private double lastMoney;//最终金额

    /**
     * goodsList holds every returned goods entry; productList holds only those with item_type 1.
     * Both are rebuilt in processGoodList before showOrderDetail reads them.
     */
    private ArrayList<FactoryGoodsBean> productList, goodsList;
    /**
     * Selectable point amounts, each a multiple of min_unit; built only when the points switch is
     * made visible.
     */
    private List<String> spnnerList;
    private AlertDialog confirmDialog;
    private ConfimCreditAccountDiglog accountDiglog;
    private ConfirmOrderGoodsDiglog orderGoodsDiglog;//订单商品显示弹窗
    private ConfirmOrderPointDiglog confirmOrderPointDiglog;//积分说明弹窗
    private ConfirmOrderSendDiglog sendDiglog;//配送方式弹窗
    private ConfirmOrderCouponDiglog orderCouponDiglog;//优惠券弹窗


    /**
     * Recreated in showOrderDetail and filled by the 10060 reply; couponPos indexes into this
     * list.
     */
    private List<CouponInfo> ableCoupinList;//可用优惠券
    private List<CouponInfo> enableCoupinList;//不可用优惠券


    private ConfirmOrderData orderData;//上个页面传入的数据
    private ConfirmOrderNewData.ConfirmOrderNewDetailData orderDetailData;//返回的订单信息
    /**
     * sendDateTime stays empty until a delivery option is confirmed, and submission is refused
     * while it is empty. selectRecId is the cart selection sent as rec_id on every request.
     */
    private String sendDateTime,selectRecId="";
    public UserAddressData selectAddressData;//选中的地址
    /**
     * Set from the chosen settlement_type_list entry; showPrice treats 1 as cash when picking the
     * discount amount.
     */
    private int settlement_type=1;//当前选中的支付方式，1为现金支付
    /**
     * -1 means no coupon chosen; otherwise it is an index into ableCoupinList.
     */
    private int couponPos=-1;//当前已选优惠券坐标
    /**
     * Positions into the distribution list, its date and hour lists, and recommend_store_list;
     * mStorePos -1 means no store, so showPrice leaves sendMoney unchanged.
     */
    private int mTypePos=0, mDatePos=0, mTimePos=0, mStorePos=-1;//当前选中的类型、日期、时间、自提点坐标

    /**
     * Receives the HttpResults replies; msg.what is the code given to getData, and msg.obj is the
     * data object of the type that was passed in, now filled.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Takes the first address with is_default 1; without one, the user is asked to add
                // an address, and order info is requested only once an address exists.
                case 10004:// 获取地址列表
                    AddressListData addList = (AddressListData) msg.obj;
                    if (addList.isSuccess()) {
                        for (UserAddressData data : addList.getData().getUser_address_list()) {
                            if (data.is_default == 1) {
                                selectAddressData = data;
                                break;
                            }
                        }
                        // getOrderInfo reads selectAddressData.address_id, so it runs only on the
                        // branch where an address was found.
                        if(selectAddressData==null){
                            showAdddessDialog();
                        } else{
                            showAddress();
                            getOrderInfo(true);
                        }
                    } else {
                        ToastUtils.getInstance().showToast(addList.getMsg());
                    }

                    break;

                case 10020:// 订单信息
                    ConfirmOrderNewData orderNewData = (ConfirmOrderNewData) msg.obj;
                    if (orderNewData.isSuccess()) {
                        orderDetailData = orderNewData.data;
                        // After an address change only orderDetailData is swapped in, with
                        // goods_price set to the selected settlement amount; rebuilding
                        // the page here would append goods thumbnails to llt_goods_img a second
                        // time and reset the coupon lists.
                        if (isChangeAddress) {
                            for (ConfirmOrderNewData.PayTypeBean item : orderDetailData.settlement_type_list) {
                                if (item.settlement_type==settlement_type) orderDetailData.goods_price=item.amount;
                            }
                            // changeAddress has already reset sendMoney to 0 and cleared the
                            // delivery choice, so this total omits delivery until the user picks a
                            // new option.
                            showPrice();
                            return;
                        }
                        // processGoodList must run first because showOrderDetail reads productList
                        // and goodsList.
                        processGoodList();
                        showOrderDetail();

                        // The two coupon requests run after showOrderDetail has recreated both
                        // lists, so their replies append into fresh lists.
                        getCouponData(true);
                        getCouponData(false);

                    } else {
                        // Without valid order data the page cannot be shown, so it closes.
                        ToastUtils.getInstance().showToastLong(orderNewData.getMsg());
                        finish();
                    }
                    break;

                case 10022:// 提交订单
                    OrderNumberData numberdata = (OrderNumberData) msg.obj;
                    if (numberdata.isSuccess()) {
                        String orderID = numberdata.getData().getOrder_id();
                        // A successful reply without an order id keeps the user on this page and
                        // shows the server message.
                        if (TextUtils.isEmpty(orderID)) {
                            ToastUtils.getInstance().showToast(numberdata.getMsg());
                        } else {
                            // Posts an empty payload under the FRESH_SHOPCART tag so cart
                            // subscribers reload, because the ordered items have left the cart.
                            EventBus.getDefault().post("", "FRESH_SHOPCART");

                            Intent intent=new Intent();
                            // An is_pay of 1 goes straight to the success page with the order
                            // amount; any other value goes to the payment page with the order id.
                            if (numberdata.getData().getIs_pay()==1){
                                intent.setClass(ConfirmOrderActivity.this, PaySuccessActivity.class).putExtra("order_amount",numberdata.getData().getOrder_amount());
                            } else {
                                intent.setClass(ConfirmOrderActivity.this, OrderPayActivity.class);
                                intent.putExtra("order_id", orderID);
                            }
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        ToastUtils.getInstance().showToast(numberdata.getMsg());
                    }

                    break;

                case 10060:// 可用优惠券
                    CouponData couponData=(CouponData) msg.obj;
                    if (couponData.isSuccess()){
                        // addAll appends, so a second reply for the same list would add its
                        // coupons again.
                        ableCoupinList.addAll(couponData.data.coupon_list);

                        if (!ableCoupinList.isEmpty()){
                            // The label changes only when coupons exist; with three usable
                            // coupons, for example, it reads 3张优惠券可用.
                            tv_coupon.setText(String.format("%d张优惠券可用",ableCoupinList.size()));
                        }
                    } else {
                        ToastUtils.getInstance().showToast(couponData.getMsg());
                    }
                    break;

                case 10061:// 不可用优惠券
                    CouponData unusableData=(CouponData) msg.obj;
                    if (unusableData.isSuccess()){
                        enableCoupinList.addAll(unusableData.data.coupon_list);
                    } else {
                        ToastUtils.getInstance().showToast(unusableData.getMsg());
                    }
                    break;

            }
        }
    };

    /**
     * Set true by changeAddress and false when a first address arrives from onActivityResult; the
     * 10020 reply uses it to choose between a partial refresh and a full render.
     */
    private boolean isChangeAddress=false;//是否切换了地址

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_order);
        ViewUtils.inject(this);

        init();
    }

    @OnClick({com.aliyun.svideo.record.R.id.iv_left, R.id.ll_selected_address, R.id.tv_total_point, R.id.tv_select_point, R.id.tv_submit_order, R.id.llt_coupon, R.id.llt_sendtime, R.id.llt_goods_img, R.id.tv_goods_more,R.id.llt_cash,R.id.llt_credit})
    public void onClick(View v) {
        switch (v.getId()) {
            case com.aliyun.svideo.record.R.id.iv_left:
                finish();
                break;

            // Sends the current address id (empty when none) so the address screen can mark it;
            // the choice returns through onActivityResult with code 10001.
            case R.id.ll_selected_address://选择地址
                Intent intent = new Intent(ConfirmOrderActivity.this, AddressManagerActivity.class);
                intent.putExtra("address_type", 3);
                String addressID=selectAddressData==null?"":selectAddressData.address_id;
                intent.putExtra("selectid", addressID);
                startActivityForResult(intent, 10001);
                break;

            case R.id.tv_select_point://选择积分
                selectPoint();
                break;

            case R.id.tv_total_point://积分说明弹窗
                showPointDialog();
                break;

            case R.id.llt_sendtime:
                showSendMethod();
                break;

            case R.id.llt_coupon:
                showCouponDiglog();
                break;

            case R.id.tv_submit_order://提交订单
                checkSubmitOrder();
                break;


            // Switching only works when two settlement types exist; the credit row maps to entry 0
            // and the cash row to entry 1, matching how showOrderDetail filled them, and
            // goods_price takes that entry's amount.
            case R.id.llt_credit:
                if (orderDetailData.settlement_type_list.size()<2) return;
                cb_credit.setChecked(true);
                cb_cash.setChecked(false);
                settlement_type=orderDetailData.settlement_type_list.get(0).settlement_type;
                orderDetailData.goods_price=orderDetailData.settlement_type_list.get(0).amount;
                showPrice();

                break;
            case R.id.llt_cash:
                if (orderDetailData.settlement_type_list.size()<2) return;
                cb_credit.setChecked(false);
                cb_cash.setChecked(true);
                settlement_type=orderDetailData.settlement_type_list.get(1).settlement_type;
                orderDetailData.goods_price=orderDetailData.settlement_type_list.get(1).amount;
                showPrice();
                break;

            case R.id.tv_goods_more:
            case R.id.llt_goods_img: //弹窗展示商品详细列表
                showGoodsDialog();
                break;
        }
    }

    /**
     * Reads the cart selection and orderData from the launching intent, then starts the chain with
     * the address list request.
     */
    private void init() {
        tv_title.setText("确认订单");
        selectRecId=getIntent().getStringExtra("selectRecId");
        orderData=(ConfirmOrderData) getIntent().getSerializableExtra("orderData");
        getDefaultAddress(false);
    }

    /**
     * Clears the address fields and shows the choose prompt when no address is selected; otherwise
     * it fills the name, phone and address with a red pin icon.
     */
    private void showAddress(){
        if(selectAddressData==null){
            tv_real_name.setText("");
            tv_phone.setText("");
            tv_address.setText("");
            tv_address.setCompoundDrawables(null, null, null, null);
            tv_choose_address.setVisibility(View.VISIBLE);
        } else {
            tv_choose_address.setVisibility(View.GONE);
            tv_real_name.setText(StringUtils.checkStr(selectAddressData.consignee));
            tv_phone.setText(StringUtils.checkStr(selectAddressData.mobile));
            // Province, city, district and street are joined without separators, with one space
            // before address_number.
            StringBuffer buffer = new StringBuffer(StringUtils.checkStr(selectAddressData.province_name));
            buffer.append(StringUtils.checkStr(selectAddressData.city_name))
                    .append(StringUtils.checkStr(selectAddressData.district_name))
                    .append(StringUtils.checkStr(selectAddressData.address))
                    .append(" ")
                    .append(StringUtils.checkStr(selectAddressData.address_number));
            tv_address.setText(buffer.toString());
            UIUtils.addLeftIcon(this, R.mipmap.icon_address_red, 9, 12, 2, tv_address);
        }
    }


    //展示商品详情
    private void showOrderDetail() {
        // Nothing is drawn before the order details have arrived.
        if (orderDetailData==null) return;

        // The coupon lists are recreated here, before the coupon requests whose replies fill them.
        ableCoupinList=new ArrayList<>();
        enableCoupinList=new ArrayList<>();

        if (productList==null || productList.isEmpty()){
            ToastUtils.getInstance().showToast("商品数据有误");
        } else
        if (productList.size()==1 && goodsList.size()==2){
            rlt_single_goods.setVisibility(View.VISIBLE);
            llt_goods.setVisibility(View.GONE);

            FactoryGoodsBean item=goodsList.get(0);
            ImageLoaderUtil.showImg(item.goods_thumb,iv_goods_img);
            tv_goos_title.setText(StringUtils.checkStr(item.goods_name));
            tv_goos_des.setText(StringUtils.checkStr(item.getGoodsAttString()));
            tv_goos_price.setText(item.showPriceStr());
            tv_goos_num.setText("数量："+item.goods_number);
        } else {
            rlt_single_goods.setVisibility(View.GONE);
            llt_goods.setVisibility(View.VISIBLE);

            // Caps thumbnails at four; seven products, for example, show the first four as 65dp
            // images with a 10dp right margin.
            int showNum = productList.size() > 4 ? 4 : productList.size();
            for (int i = 0; i < showNum; i++) {
                RoundImageView imageView = new RoundImageView(this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(BaseUtil.dip2Px(this, 65), BaseUtil.dip2Px(this, 65));
                params.rightMargin = BaseUtil.dip2Px(this, 10);
                imageView.setLayoutParams(params);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                ImageLoaderUtil.showImg(productList.get(i).goods_thumb, imageView);

                llt_goods_img.addView(imageView);
            }
        }


        // Tag selections start empty on each render.
        hashSet=new HashSet();

        FlexboxLayoutManager layoutManager=new FlexboxLayoutManager(this);
        layoutManager.setFlexDirection(FlexDirection.ROW);
        layoutManager.setJustifyContent(JustifyContent.FLEX_START);
        recycleview_lable.setLayoutManager(layoutManager);

        adapter=new BaseQuickAdapter<String,BaseViewHolder>(R.layout.item_tag_text,orderDetailData.message_tag) {
            @Override
            protected void convert(BaseViewHolder helper, String item) {
                helper.setText(R.id.tv_item_text, StringUtils.checkStr(item))
                        .setChecked(R.id.tv_item_text,hashSet.contains(item));
            }
        };

        recycleview_lable.setAdapter(adapter);
        
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                // Toggles the clicked tag in hashSet and adds it to or removes it from the message
                // text to match.
                if (hashSet.contains(orderDetailData.message_tag.get(position))){
                    hashSet.remove(orderDetailData.message_tag.get(position));
                    changeMessageText(false,orderDetailData.message_tag.get(position));
                } else {
                    hashSet.add(orderDetailData.message_tag.get(position));
                    changeMessageText(true,orderDetailData.message_tag.get(position));
                }

                // A full refresh redraws every row's checked state from hashSet.
                adapter.notifyDataSetChanged();

            }
        });

        if (orderDetailData.pay_points_info!=null){
            tv_total_point.setText(StringUtils.checkStr(orderDetailData.pay_points_info.describe));
            UIUtils.addRightIcon(this, R.mipmap.icon_ask, 14, 14, 2, tv_total_point);

            // Points are offered only when the balance exceeds begin_points and goods_price is at
            // least 1000. goods_price here is still the server value, because the settlement
            // override below has not run yet.
            if (orderDetailData.pay_points_info.pay_points>orderDetailData.pay_points_info.begin_points
                    && orderDetailData.goods_price>=1000d){
                st_user_point.setVisibility(View.VISIBLE);

                st_user_point.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        llt_user_point.setVisibility(isChecked?View.VISIBLE:View.GONE);
                        usePoint(isChecked);
                    }
                });
                spnnerList=new ArrayList<>();

                // The count is the smaller of the balance in min_unit blocks and goods_price in
                // thousands, truncated. For example, pay_points 2500, min_unit 1000 and
                // goods_price 3200 give 2 entries: min_unit times 1 and times 2.
                int showNum= (int) Math.min(orderDetailData.pay_points_info.pay_points/orderDetailData.pay_points_info.min_unit,orderDetailData.goods_price/1000d);
                for (int i=0;i<showNum;i++){
                    spnnerList.add((orderDetailData.pay_points_info.min_unit*(i+1))+"");
                }
            } else {
                st_user_point.setVisibility(View.GONE);
            }
        }

        // With two types, entry 0 is preselected, and its amount replaces goods_price and its
        // settlement_type becomes current. The cash row's discount tip appears only when the
        // discount is above zero.
        if (orderDetailData.settlement_type_list.size()==2){
            llt_paytype.setVisibility(View.VISIBLE);

            orderDetailData.goods_price=orderDetailData.settlement_type_list.get(0).amount;

            settlement_type=orderDetailData.settlement_type_list.get(0).settlement_type;
            tv_credit_title.setText(orderDetailData.settlement_type_list.get(0).name);
            tv_credit_tips.setText(orderDetailData.settlement_type_list.get(0).tips);
            cb_credit.setChecked(true);

            tv_cash_title.setText(orderDetailData.settlement_type_list.get(1).name);
            if (orderDetailData.settlement_type_list.get(1).discount_amount>0d){
                tv_cash_tips.setText("优惠：-¥"+orderDetailData.settlement_type_list.get(1).discount_amount);
            }
            cb_cash.setChecked(false);
        } else if (orderDetailData.settlement_type_list.size()==1){
            llt_paytype.setVisibility(View.VISIBLE);

            ConfirmOrderNewData.PayTypeBean payTypeBean=orderDetailData.settlement_type_list.get(0);
            orderDetailData.goods_price=payTypeBean.amount;
            settlement_type=payTypeBean.settlement_type;
            if (settlement_type==1){
                llt_cash.setVisibility(View.VISIBLE);
                llt_credit.setVisibility(View.GONE);
                tv_cash_title.setText(payTypeBean.name);
                if (payTypeBean.discount_amount>0d){
                    tv_cash_tips.setText("优惠：-¥"+payTypeBean.discount_amount);
                }
                cb_cash.setChecked(true);
            } else {
                llt_cash.setVisibility(View.GONE);
                llt_credit.setVisibility(View.VISIBLE);
                tv_credit_title.setText(payTypeBean.name);
                tv_credit_tips.setText(payTypeBean.tips);
                cb_credit.setChecked(true);
            }
        } else {
            // With no types, the section is hidden, cash (1) is assumed, and goods_price keeps the
            // server value.
            llt_paytype.setVisibility(View.GONE);
            settlement_type=1;
        }

        showPrice();
    }

    //转换商品列表，item_type为1的同时计入商品图片列表
    private void processGoodList(){
        // Copies each cart goods entry into a FactoryGoodsBean. If goods_list is null, both lists
        // keep their previous contents.
        if (orderDetailData!=null && orderDetailData.goods_list!=null){
            goodsList=new ArrayList<>();
            productList=new ArrayList<>();
            for (ShopCartData.GoodsBean item:orderDetailData.goods_list){
                FactoryGoodsBean bean=new FactoryGoodsBean();
                bean.item_type=item.item_type;
                bean.rec_id=item.rec_id;
                bean.goods_id=item.goods_id;
                bean.goods_name=item.goods_name;
                bean.brand_name=item.brand_name;
                bean.goods_thumb=item.goods_thumb;
                bean.product_id=item.product_id;
                bean.goods_attr=item.goods_attr;
                bean.goods_attr_id=item.goods_attr_id;
                bean.goods_price=item.goods_price;
                bean.finance_price=item.finance_price;
                bean.market_price=item.market_price;
                bean.custom_val_set=item.custom_val_set;
                bean.goods_unit=item.goods_unit;
                bean.goods_number=item.goods_number;
                bean.goods_is_customized=item.goods_is_customized;
                bean.goods_custom_val=item.goods_custom_val;

                if (item.item_type==1){
                    productList.add(bean);
                }
                goodsList.add(bean);
            }
        }
    }

    private void showGoodsDialog(){
        // The dialog is created on the first open with the goodsList of that moment, and is reused
        // afterwards.
        if (goodsList==null || goodsList.isEmpty()){
            ToastUtils.getInstance().showToast("数据异常，没有商品数据");
        } else {
            if (orderGoodsDiglog == null) {
                orderGoodsDiglog = new ConfirmOrderGoodsDiglog(this, goodsList);
            }
            orderGoodsDiglog.show();
        }
    }

    private void showCouponDiglog(){
        // Created once with the list references of that moment; later opens only resync the
        // checked position from couponPos.
        if (orderCouponDiglog==null){
            orderCouponDiglog=new ConfirmOrderCouponDiglog(this, couponPos,ableCoupinList, enableCoupinList,new ConfirmOrderCouponDiglog.OnCouponListener() {
                @Override
                public void couponConfim(int checkPos) {
                    couponPos=checkPos;
                    // A negative position clears the coupon and restores the count label.
                    // Otherwise discount_amount is parsed from its string, so a value of 20 gives
                    // a couponMoney of 20.0.
                    if (checkPos<0){
                        couponMoney=0d;
                        tv_coupon.setText(String.format("%d张优惠券可用",ableCoupinList.size()));
                    } else {
                        couponMoney=Double.parseDouble(ableCoupinList.get(couponPos).getDiscount_amount());
                        tv_coupon.setText("-¥"+ StringUtils.formatPrice(couponMoney));
                    }

                    showPrice();
                }
            });
        } else {
            orderCouponDiglog.setCheckPos(couponPos);
        }

        orderCouponDiglog.show();
    }


    // 更改编辑框内容
    private void changeMessageText(boolean isSelect, String tag) {
        String content = et_message.getText().toString();
        if (isSelect) {
            et_message.setText(TextUtils.isEmpty(content) ? tag : content + "、" + tag);
        } else {
            if (content.indexOf("、" + tag) > -1) {
                content = content.replaceFirst(Pattern.quote("、" + tag), "");
            } else {
                if (content.indexOf(tag) > -1)
                    content = content.replaceFirst(Pattern.quote(tag), "");
            }

            if(content.startsWith("、")){
                content=content.replaceFirst("、", "");
            }

            et_message.setText(content);
        }
        et_message.setSelection(et_message.getText().length());
    }

    // 积分说明弹框
    private void showPointDialog() {
        // Built on the first tap from pay_points_desc and reused afterwards.
        if (confirmOrderPointDiglog == null) {
            confirmOrderPointDiglog = new ConfirmOrderPointDiglog(this, "积分说明", orderDetailData.pay_points_info.pay_points_desc);
        }
        confirmOrderPointDiglog.show();
    }

    /**
     * Turning points on selects the smallest amount; with 2000 points, min_unit 1000 and
     * exchange_ratio 10, for example, pointMoney is 20. Turning them off zeroes pointMoney but
     * leaves the last label text.
     */
    private void usePoint(boolean isUse){
        if (isUse){
            tv_select_point.setText(spnnerList.get(0));
            UIUtils.addRightIcon(this, R.mipmap.icon_arrow_down, 15, 9, 2, tv_select_point);

            pointMoney=Double.parseDouble(spnnerList.get(0))/orderDetailData.pay_points_info.min_unit*orderDetailData.pay_points_info.exchange_ratio;

            tv_replace_money.setText(Html.fromHtml("积分，抵<font color='#e53f42'>¥"+StringUtils.formatPrice(pointMoney)+"</font>"));
        } else {
            pointMoney=0d;
        }

        showPrice();
    }

    //选择积分
    private void selectPoint() {

        // The bottom list is shown over sc_content. A pick updates the label and recomputes
        // pointMoney with the same formula as usePoint.
        new BottomListPopupView(ConfirmOrderActivity.this, "积分", spnnerList, new BottomListPopupView.OnClickListener() {
            @Override
            public void selectItem(int position) {
                tv_select_point.setText(spnnerList.get(position));
                UIUtils.addRightIcon(ConfirmOrderActivity.this, R.mipmap.icon_arrow_down, 15, 9, 2, tv_select_point);

                pointMoney=Double.parseDouble(spnnerList.get(position))/orderDetailData.pay_points_info.min_unit*orderDetailData.pay_points_info.exchange_ratio;

                tv_replace_money.setText(Html.fromHtml("积分，抵<font color='#e53f42'>¥"+StringUtils.formatPrice(pointMoney)+"</font>"));

                showPrice();
            }
        }).show(sc_content);
    }

    //配送方式选择
    private void showSendMethod(){
        // distribution is cleared when the selected address is removed, which blocks this dialog
        // until an address is set again.
        if (orderDetailData==null || orderDetailData.distribution==null){
            ToastUtils.getInstance().showCenterToast("请先选择收获地址");
            return;
        }

        // On the first open, preselects the recommended store marked is_selected 1; it stays at -1
        // if none is marked.
        if (mStorePos<0 && orderDetailData.recommend_store_list.size()>0){
            for (int i=0;i<orderDetailData.recommend_store_list.size();i++){
                if (orderDetailData.recommend_store_list.get(i).is_selected==1){
                    mStorePos=i;
                    break;
                }
            }
        }

        // Current positions are packed as type,store,date,time, for example 0,-1,0,0 on the first
        // open.
        StringBuffer buffer=new StringBuffer();
        buffer.append(mTypePos).append(",").append(mStorePos).append(",").append(mDatePos).append(",").append(mTimePos);

        // A new dialog is made on every open, so it always gets the latest distribution list and
        // positions.
        sendDiglog=new ConfirmOrderSendDiglog(this, orderDetailData.distribution, orderDetailData.recommend_store_list,buffer.toString(), new ConfirmOrderSendDiglog.OnSendConfimListener() {
            @Override
            public void sendConfim(int typePos, int storePos, int datePos, int timePos) {
                mTypePos=typePos;
                mStorePos=storePos;
                mDatePos=datePos;
                mTimePos=timePos;

                // sendMoney starts from the distribution's own money; showPrice may replace it
                // with the store price. The label uses show_date, while sendDateTime uses date
                // plus the hour and is sent as expect_shipping_time.
                Distribution distribution = orderDetailData.distribution.get(mTypePos);
                sendMoney = distribution.money;
                StringBuffer sb = new StringBuffer();
                sb.append(distribution.name)
                        .append("/")
                        .append(distribution.shipping_day_list.get(mDatePos).show_date)
                        .append(" ")
                        .append(distribution.shipping_day_list.get(mDatePos).hour_list.get(mTimePos));
                tv_send_time.setText(sb);

                sendDateTime=distribution.shipping_day_list.get(mDatePos).date+" "+distribution.shipping_day_list.get(mDatePos).hour_list.get(mTimePos);
                showPrice();
            }
        });

        sendDiglog.show();
    }

    //计算合计
    private void showPrice(){

        // With a store selected, the first money_list entry whose distribution_id matches the
        // selected distribution's id sets sendMoney; without a match, the previous value stays.
        if (mStorePos>=0){
                for (ConfirmOrderNewData.StorMoneyBean item : orderDetailData.recommend_store_list.get(mStorePos).money_list) {
                    if (TextUtils.equals(orderDetailData.distribution.get(mTypePos).getId(),item.distribution_id)) {
                        sendMoney=Double.parseDouble(item.money);
                        break;
                    }
                }
        }

        //商品总价
        tv_confirm_totalmoney.setText("¥ "+ StringUtils.formatPrice(orderDetailData.goods_price));
        //配送费
        tv_confirm_sendmoney.setText("+ ¥ "+StringUtils.formatPrice(sendMoney));
        //积分抵扣
        tv_confirm_pointmoney.setText("- ¥ "+StringUtils.formatPrice(pointMoney));

        //优惠金额
        if (!orderDetailData.discount_info.tips.isEmpty()){
            tv_lable_star.setText("优惠金额("+ orderDetailData.discount_info.tips+")");
        }
        // Cash (1) uses cash_discount_amount; any other type uses finance_discount_amount.
        starMoney=settlement_type==1?orderDetailData.discount_info.cash_discount_amount:orderDetailData.discount_info.finance_discount_amount;
        tv_confirm_starmoney.setText("- ¥ "+StringUtils.formatPrice(starMoney));
        //优惠券抵扣
        tv_confirm_couponmoney.setText("- ¥ "+StringUtils.formatPrice(couponMoney));

        // For example, goods 1200, delivery 30, points 20 and coupon 50 give 1160; deductions
        // larger than the sum give 0.
        lastMoney=Math.max(orderDetailData.goods_price+sendMoney-pointMoney-couponMoney,0);
        tv_total_lastponey.setText("¥ "+StringUtils.formatPrice(lastMoney));
    }

    //提交订单
    private void checkSubmitOrder(){
        // Both an address and a delivery time are required; changeAddress empties sendDateTime, so
        // delivery must be picked again after an address change.
        if(selectAddressData==null){
            ToastUtils.getInstance().showToast("请选择收货地址!");
            return;
        }

        if (TextUtils.isEmpty(sendDateTime)){
            ToastUtils.getInstance().showToast("请选择配送方式!");
            return;
        }

        //判断是否需要弹窗提示 1:弹出 其他:否
        if (orderDetailData.credit_account_tips_info!=null&&orderDetailData.credit_account_tips_info.is_show==1){
            accountDiglog=new ConfimCreditAccountDiglog(ConfirmOrderActivity.this, orderDetailData.credit_account_tips_info.message, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case com.aliyun.svideo.base.R.id.tv_confirm://确认提交订单
                            toSubmitOrder(true);
                            accountDiglog.dismiss();
                            break;
                        case R.id.tv_call://拨号
                            checkCallPermission();
                            accountDiglog.dismiss();
                    }
                }
            });
            accountDiglog.show();
        } else {
            toSubmitOrder(true);
        }
    }

    // 提交订单
    private void toSubmitOrder(boolean isShowDialog) {
        // custom_store_id is sent only with a store selected, coupon_id only when couponPos is at
        // least 0, and pay_points is empty while the switch is off. The reply returns on 10022.
        String url = Config.getUrlPost("goods", "createorder");
        OrderNumberData numberdata = new OrderNumberData();
        Params params = new Params();
        params.put("settlement_type", settlement_type+"");
        params.put("address_id", selectAddressData.address_id);//地址
        params.put("rec_id", selectRecId);//购物车商品列表
        if (mStorePos>=0) {
            params.put("custom_store_id", orderDetailData.recommend_store_list.get(mStorePos).store_id);//门店id
        }
        params.put("distribution_id", orderDetailData.distribution.get(mTypePos).id);//配送方式id
        params.put("expect_shipping_time", sendDateTime);//期望配送时间
        if (couponPos>=0){
            params.put("coupon_id", ableCoupinList.get(couponPos).getCoupon_id());// 优惠券
        }
        params.put("pay_points",st_user_point.isChecked()?tv_select_point.getText().toString():"");//使用积分数量
        params.put("message", StringUtils.checkStr(et_message.getText().toString().trim()));//留言
        new HttpResults(ConfirmOrderActivity.this, handler, isShowDialog, "正在提交订单...").getData(url, HttpResults.HTTPPOST, numberdata, params, 10022);
    }


    // 获取地址列表
    private void getDefaultAddress(boolean isShowDialog) {
        // A GET with the session key as a query parameter; the reply returns on 10004.
        String skey = "sess_key=" + BaseUtil.getSesskey();
        String url = Config.getUrlGet("user", "userAdderssList", skey);
        AddressListData addList = new AddressListData();
        new HttpResults(ConfirmOrderActivity.this, handler, isShowDialog, "正在获取默认地址...").getData(url, HttpResults.HTTPGET, addList, null, 10004);
    }

    // 获取订单信息
    private void getOrderInfo(boolean isShowDialog) {
        // Needs selectAddressData to be set. The two flags are always sent as 1, and the reply
        // returns on 10020.
        String url = Config.getUrlPost("goods", "cartGoodsConfirm");
        Params params = new Params();
        params.put("address_id", StringUtils.checkStr(selectAddressData.address_id));
        params.put("rec_id", selectRecId);//购物车商品列表
        params.put("support_credit_pay", "1");
        params.put("format_goods_list", "1");
        new HttpResults(ConfirmOrderActivity.this, handler, isShowDialog, "正在查询订单信息...").getData(url, HttpResults.HTTPPOST, new ConfirmOrderNewData(), params, 10020);
    }

    //查询优惠券
    private void getCouponData(boolean isUSable) {
        // One endpoint serves both lists through is_usable; the replies go to 10060 or 10061
        // without a progress dialog.
        String url = Config.getUrlPost("goods", "orderConfirmCouponGroupList");
        Params params = new Params();
        params.put("rec_id", selectRecId);
        params.put("is_usable", isUSable?"1":"0");
        new HttpResults(ConfirmOrderActivity.this, handler, false, "正在优惠券列表...").getData(url, HttpResults.HTTPPOST, new CouponData(), params, isUSable?10060:10061);
    }


    /**
     * Cannot be cancelled. The buttons get their listeners in onShow, which replaces the default
     * dismiss, so the prompt stays up while the address screen runs until onActivityResult
     * dismisses it. Cancel closes the whole page.
     */
    public void showAdddessDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setCancelable(false).setMessage("您还没有添加收货地址，请添加收货地址后继续下单？").setPositiveButton("去添加收货地址", null).setNegativeButton("取消", null);
        confirmDialog = builder.create();
        confirmDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button btnPos = confirmDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                btnPos.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //前往添加地址
                        Intent intent = new Intent(ConfirmOrderActivity.this, AddressManagerActivity.class);
                        intent.putExtra("address_type", 3);
                        startActivityForResult(intent, 10001);
                    }
                });
                Button btnNeg = confirmDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                btnNeg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        confirmDialog.dismiss();
                        finish();
                    }
                });
            }
        });
        confirmDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 10001 carries the chosen address. Before any order data exists, this is
        // the first address, which gets a full load; otherwise changeAddress runs the partial
        // refresh.
        if (resultCode == 10001) {// 从地址管理跳转过来的一个返回结果
            UserAddressData item = (UserAddressData) data.getSerializableExtra("selectAddressData");

            if (item == null) {
                ToastUtils.getInstance().showToast("未选择收货地址!");
            } else {
                if (orderDetailData==null){
                    if (confirmDialog!=null && confirmDialog.isShowing()){
                        confirmDialog.dismiss();
                    }
                    selectAddressData = item;
                    showAddress();
                    isChangeAddress=false;
                    getOrderInfo(true);
                } else {
                    changeAddress(item);
                }
            }
        }
    }

    /**
     * Reacts only when the edited address is the one selected; a deletion clears the selection,
     * and an edit re-applies it.
     */
    @Subscriber(tag = "ADDRESS_EDITE_OK")
    public void editeAddressData(UserAddressData addressData){
        if (selectAddressData==null || addressData==null || !TextUtils.equals(selectAddressData.address_id,addressData.address_id)) return;

        if (addressData.isDelete){//删除地址
            changeAddress(null);
        } else {
            changeAddress(addressData);
        }
    }

    /**
     * Resets every delivery choice and shows the total with sendMoney 0. A null address clears
     * distribution; otherwise order info is refetched with isChangeAddress set, so the 10020 reply
     * takes the partial path.
     */
    private void changeAddress(UserAddressData address){
        //切换了地址
        selectAddressData = address;
        showAddress();

        tv_send_time.setText("请选择配送方式");
        sendMoney=0d;

        isChangeAddress=true;
        mTimePos=0;
        mDatePos=0;
        mTypePos=0;
        mStorePos = -1;
        sendDateTime="";

        showPrice();

        if (selectAddressData==null){
            orderDetailData.distribution=null;
        } else {
            getOrderInfo(true);
        }
    }


    /**
     * Dials only if CALL_PHONE is already granted, or if the request reports every asked
     * permission granted.
     */
    private void checkCallPermission(){
        if (XXPermissions.isGranted(this,Permission.CALL_PHONE)){
            callPhone();
        } else {
            XXPermissions.with(this)
                    .permission(Permission.CALL_PHONE)
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            if (all){
                                callPhone();
                            }
                        }
                    });
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the manager's number filled in, and the user still places
     * the call; an empty number only shows a toast.
     */
    private void callPhone(){
        if (TextUtils.isEmpty(orderDetailData.credit_account_tips_info.manage_mobile_phone)){
            ToastUtils.getInstance().showToast("电话号码为空");
            return;
        }

        Intent intent=new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:"+orderDetailData.credit_account_tips_info.manage_mobile_phone));
        startActivity(intent);
    }

    /**
     * For request code 10011, dials when the first result is granted; otherwise it shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode==10011){
            if(grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED) {
                callPhone();
            } else {
                ToastUtils.getInstance().showToast("未获取电话权限");
            }
        }
    }

    /**
     * Removing pending messages stops replies that arrive after destruction from touching the
     * views.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (handler!=null){
            handler.removeCallbacksAndMessages(null);
            handler=null;
        }
    }
}
