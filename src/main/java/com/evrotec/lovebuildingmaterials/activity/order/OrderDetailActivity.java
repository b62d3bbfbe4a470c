/*
 * Shows one order's details, fetched for the order_id intent extra, and offers the actions its
 * status allows: cancel, pay, upload papers, confirm receipt, rebuy, review, after-sale, driver
 * rating and map links. init builds the goods adapter and requests the detail. The shared handler
 * receives every HTTP response by its message code, and showOderInfo renders order_info into the
 * views. For status 3 or 4 orders with a truck, the route points are fetched and the location
 * permission is checked. initMap then draws the route and, while the trip has not ended, polls the
 * truck position every ten seconds through runnable. EventBus tags refresh or close this screen
 * and tell other screens to reload.
 */
package com.evrotec.lovebuildingmaterials.activity.order;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.evrotec.lovebuildingmaterials.R;
import com.evrotec.lovebuildingmaterials.activity.EvaluateActivity;
import com.evrotec.lovebuildingmaterials.activity.EvaluateDriverActivity;
import com.evrotec.lovebuildingmaterials.activity.OrderMapActivity;
import com.evrotec.lovebuildingmaterials.activity.OrderPayActivity;
import com.evrotec.lovebuildingmaterials.activity.ProductDetailActivity;
import com.evrotec.lovebuildingmaterials.activity.UploadPaperActivity;
import com.evrotec.lovebuildingmaterials.base.BaseActivity;
import com.evrotec.lovebuildingmaterials.data.BaseData;
import com.evrotec.lovebuildingmaterials.data.OrderDetailData;
import com.evrotec.lovebuildingmaterials.data.OrderGPSData;
import com.evrotec.lovebuildingmaterials.data.OrderInfo;
import com.evrotec.lovebuildingmaterials.data.TruckGPSData;
import com.evrotec.lovebuildingmaterials.defindview.popupwindow.BottomListPopupView;
import com.evrotec.lovebuildingmaterials.http.Config;
import com.evrotec.lovebuildingmaterials.http.HttpResults;
import com.evrotec.lovebuildingmaterials.http.Params;
import com.evrotec.lovebuildingmaterials.utils.BaseUtil;
import com.evrotec.lovebuildingmaterials.utils.ImageLoaderUtil;
import com.evrotec.lovebuildingmaterials.utils.StringUtils;
import com.evrotec.lovebuildingmaterials.utils.SysUtil;
import com.evrotec.lovebuildingmaterials.utils.ToastUtils;
import com.evrotec.lovebuildingmaterials.utils.UIUtils;
import com.evrotec.lovebuildingmaterials.view.CancelOrderReasonDiglog;
import com.evrotec.lovebuildingmaterials.view.CommDialog;
import com.evrotec.lovebuildingmaterials.view.MyMapView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class OrderDetailActivity extends BaseActivity {
    @ViewInject(R.id.tv_order_type)
    private TextView tv_order_type;
    @ViewInject(R.id.tv_order_number)
    private TextView tv_order_number;
    @ViewInject(R.id.tv_order_time)
    private TextView tv_order_time;
    @ViewInject(R.id.tv_order_remark)
    private TextView tv_order_remark;
    @ViewInject(R.id.tv_pay_method)
    private TextView tv_pay_method;
    @ViewInject(R.id.tv_pay_time)
    private TextView tv_pay_time;
    @ViewInject(R.id.tv_send_method)
    private TextView tv_send_method;
    @ViewInject(R.id.tv_send_address)
    private TextView tv_send_address;
    @ViewInject(R.id.tv_send_time)
    private TextView tv_send_time;
    @ViewInject(R.id.tv_address_name_phone)
    private TextView tv_address_name_phone;
    @ViewInject(R.id.tv_address)
    private TextView tv_address;

    @ViewInject(R.id.tv_total_money)
    private TextView tv_total_money;
    @ViewInject(R.id.tv_send_money)
    private TextView tv_send_money;
    @ViewInject(R.id.tv_money)
    private TextView tv_money;
    @ViewInject(R.id.tv_coupon_money)
    private TextView tv_coupon_money;
    @ViewInject(R.id.tv_point_money)
    private TextView tv_point_money;
    @ViewInject(R.id.tv_discount_money)
    private TextView tv_discount_money;

    /**
     * onClick calls getTag().toString() and compares it with "0" (collapsed) or "1" (expanded), so
     * this view needs a tag before its first click.
     */
    @ViewInject(R.id.tv_showall)
    private TextView tv_showall;

    @ViewInject(R.id.good_recycleview)
    private RecyclerView good_recycleview;

    @ViewInject(R.id.tv_rebuy)
    private TextView tv_rebuy;
    @ViewInject(R.id.tv_goto_evaluate)
    private TextView tv_goto_evaluate;
    @ViewInject(R.id.tv_upload_paper)
    private TextView tv_upload_paper;
    @ViewInject(R.id.tv_order_pay)
    private TextView tv_order_pay;/// 立即支付
    @ViewInject(R.id.tv_complete)
    private TextView tv_complete;
    @ViewInject(R.id.tv_send_status_txt)
    private TextView tv_send_status_txt;
    @ViewInject(R.id.llt_send_address)
    private LinearLayout llt_send_address;
    @ViewInject(R.id.tv_see_line)
    private TextView tv_see_line;
    @ViewInject(R.id.tv_cancel)
    private TextView tv_cancel;
    /**
     * Holds the tips text from order_info.tips_info, with the mobile number inside it made
     * clickable.
     */
    @ViewInject(R.id.iv_driver_info)
    private TextView iv_driver_info;

    @ViewInject(R.id.iv_driver_img)
    private ImageView iv_driver_img;
    @ViewInject(R.id.iv_driver_name)
    private TextView iv_driver_name;

    @ViewInject(R.id.sc_content)
    private NestedScrollView sc_content;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;

    /**
     * Bound to goodsList, which holds only the visible subset of order_info.order_goods, so every
     * change to that list is followed by notifyDataSetChanged.
     */
    private BaseQuickAdapter adapter;

    private String order_id;
    private CommDialog commDialog;
    /**
     * Taken from truck_info in the route response and 0 until then; used by the truck position
     * request and passed to the driver rating screen.
     */
    private int truck_id;
    /**
     * Null until the first successful detail response (code 10027); the adapter, the copy button
     * and the address intent all read it.
     */
    private OrderInfo order_info;
    private List<OrderInfo.OrderGoods> goodsList = new ArrayList<>();
    private CancelOrderReasonDiglog cancelOrderReasonDiglog;
    /**
     * The cancel dialog is built once with this exact list object, so new reasons are copied into
     * it with clear and addAll instead of replacing the reference.
     */
    private List<String> cancelReasonList = new ArrayList<>();
    @ViewInject(R.id.map_view)
    private MyMapView map_view;
    @ViewInject(R.id.cv_map_temp)
    private CardView cv_map_temp;
    private AMap aMap;
    /**
     * One shared instance: every addPolyline call passes these same options with all their points
     * so far. Each truck update therefore adds a new polyline holding the whole route plus every
     * truck point received.
     */
    private PolylineOptions polylineOptions;
    /**
     * Kept because the map view is created later in initMap, after the route data arrives, not in
     * onCreate.
     */
    private Bundle savedInstanc;
    private ArrayList<LatLng> lngs;
    /**
     * Replaced on each position update so only one truck marker is on the map.
     */
    private Marker truckMarker;
    /**
     * Set by the route response (code 10050); initMap and initTruckGPS read it, so neither may run
     * before that response.
     */
    private OrderGPSData.OrderGPSDataInfo gpsDataInfo;
    /**
     * True after a successful truck position response, false after a failed one; onResume uses it
     * to decide whether to restart polling.
     */
    private boolean isOPenGps = false;

    private boolean hasLocationPermissions = false;

    /**
     * Cleared in onPause so initTruckGPS does not schedule another poll while the screen is in the
     * background.
     */
    private boolean isScreenResumed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored for map_view.onCreate, which is deferred until the route data and the location
        // permission are both available.
        savedInstanc = savedInstanceState;
        setContentView(R.layout.activity_order_detail);
        ViewUtils.inject(this);
        init();
    }

    private void init() {
        // The order id is sent with every request from this screen and forwarded to every child
        // screen.
        order_id = getIntent().getStringExtra("order_id");


        tv_title.setText("订单详情");

        // convert reads order_info, which works because goodsList is filled only in showOderInfo
        // and changeGoodsList, both after order_info has been set.
        adapter = new BaseQuickAdapter<OrderInfo.OrderGoods, BaseViewHolder>(R.layout.item_order_detail, goodsList) {
            @Override
            protected void convert(BaseViewHolder helper, OrderInfo.OrderGoods item) {
                ImageLoaderUtil.showImg(item.goods_thumb, (ImageView) helper.getView(R.id.iv_goods));
                // The subtotal is quantity times unit price; for example, goods_number 3 and
                // goods_price 12.5 give formatDoubleMoney(37.5) after the subtotal label.
                helper.setText(R.id.tv_brand, StringUtils.checkStr(item.brand_name)).setText(R.id.tv_name, StringUtils.checkStr(item.goods_name))
                        .setText(R.id.tv_price, "¥ " + item.goods_price)
                        .setText(R.id.tv_total_money, "小计:¥ " + StringUtils.formatDoubleMoney(item.goods_number * item.goods_price))
                        .setText(R.id.tv_num, "x" + item.goods_number+StringUtils.checkStr(item.goods_unit)).addOnClickListener(R.id.tv_service);
                // The extra label is shown only for status 3 (remaining quantity, or a gray
                // finished label at 0) and status 4 (cancelled quantity, or the same finished
                // label). Other statuses leave the view as the layout sets it.
                if (order_info.getStatus() == 3) {
                    helper.setGone(R.id.tv_goos_residue_num, true);
                    if (item.residue_num > 0) {
                        helper.setText(R.id.tv_goos_residue_num, "余量：" + item.residue_num);
                    } else {
                        helper.setText(R.id.tv_goos_residue_num, "已完成");
                        helper.setBackgroundRes(R.id.tv_goos_residue_num, R.drawable.shape_rect_grayedge_graybg);
                    }
                } else if (order_info.getStatus() == 4) {
                    helper.setGone(R.id.tv_goos_residue_num, true);
                    if (item.cancel_num > 0) {
                        helper.setText(R.id.tv_goos_residue_num, "取消：" + item.cancel_num);
                    } else {
                        helper.setText(R.id.tv_goos_residue_num, "已完成");
                        helper.setBackgroundRes(R.id.tv_goos_residue_num, R.drawable.shape_rect_grayedge_graybg);
                    }
                }

                AppCompatTextView tv_service = helper.getView(R.id.tv_service);
                // An afs_status below -1 hides the button. Values -1 and 3 tint it green, 1 and 2
                // orange, and any other value such as 0 uses color_3.
                tv_service.setVisibility(item.afs_status < -1 ? View.GONE : View.VISIBLE);
                tv_service.setText(item.afs_status_txt);
                switch (item.afs_status) {
                    case -1:
                        tv_service.setTextColor(UIUtils.getColor(R.color.color_green));
                        ViewCompat.setBackgroundTintList(tv_service, ColorStateList.valueOf(UIUtils.getColor(R.color.color_green)));
                        break;
                    case 1:
                    case 2:
                        tv_service.setTextColor(UIUtils.getColor(R.color.color_orange));
                        ViewCompat.setBackgroundTintList(tv_service, ColorStateList.valueOf(getResources().getColor(R.color.color_orange)));
                        break;
                    case 3:
                        tv_service.setTextColor(UIUtils.getColor(R.color.color_green));
                        ViewCompat.setBackgroundTintList(tv_service, ColorStateList.valueOf(UIUtils.getColor(R.color.color_green)));
                        break;
                    default:
                        tv_service.setTextColor(UIUtils.getColor(R.color.color_3));
                        ViewCompat.setBackgroundTintList(tv_service, ColorStateList.valueOf(UIUtils.getColor(R.color.color_3)));
                        break;
                }

                // Joins the attributes with single spaces; for example, ["red", "10kg"] becomes
                // "red 10kg". If the first value is empty the buffer is still empty, so the next
                // value gets no leading space.
                StringBuffer stringBuffer = new StringBuffer();
                for (String str : item.goods_attr) {
                    if (TextUtils.isEmpty(stringBuffer)) {
                        stringBuffer.append(str);
                    } else {
                        stringBuffer.append(" ").append(str);
                    }
                }
                helper.setText(R.id.tv_attr, stringBuffer.toString());
            }
        };
        // The position indexes goodsList, the same list the adapter shows, so it matches even when
        // only three goods are listed.
        adapter.setOnItemClickListener((adapter, view, position) -> {
            Intent intent = new Intent(OrderDetailActivity.this, ProductDetailActivity.class);
            intent.putExtra("productName", goodsList.get(position).goods_name);
            intent.putExtra("productId", goodsList.get(position).goods_id);
            startActivity(intent);
        });
        // Only tv_service is registered through addOnClickListener in convert, so the id check
        // matches that button. The whole goods item is passed along as "bean".
        adapter.setOnItemChildClickListener((adapter, view, position) -> {
            if (view.getId() == R.id.tv_service) {
                startActivity(new Intent(OrderDetailActivity.this, OrderAfterSaleActivity.class)
                        .putExtra("bean", goodsList.get(position)).putExtra("order_goods_id", goodsList.get(position).order_goods_id)
                        .putExtra("order_id",order_id));
            }
        });
        good_recycleview.setAdapter(adapter);
        good_recycleview.setLayoutManager(new LinearLayoutManager(this));
        // Passing true shows a loading dialog for the first load; later refreshes pass false.
        getOrderDetailData(true);
    }


    /**
     * xUtils binds this method to each listed id, so a new clickable view needs its id added here
     * as well as a case below.
     */
    @OnClick({R.id.tv_rebuy, R.id.iv_left, R.id.tv_goto_evaluate, R.id.tv_showall, R.id.tv_upload_paper, R.id.tv_order_pay,
            R.id.tv_see_line, R.id.tv_cancel, R.id.tv_complete, R.id.tv_copy_ordernumber, R.id.iv_driver_img, R.id.rl_kefu, R.id.llt_send_address, R.id.tv_send_address})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_goto_evaluate:
                // 评价订单
                // 跳转至评价页面
                startActivity(new Intent(OrderDetailActivity.this, EvaluateActivity.class).putExtra("order_id", order_id));
                break;
            case R.id.tv_showall:
                // The tag and the label flip together, so the next click does the opposite action.
                if (tv_showall.getTag().toString().equals("0")) {
                    changeGoodsList(true);
                    tv_showall.setTag("1");
                    tv_showall.setText("收起部分商品信息");
                } else {
                    changeGoodsList(false);
                    tv_showall.setTag("0");
                    tv_showall.setText("展开所有商品信息");
                }
                break;
            case R.id.tv_upload_paper:
                /// 上传资质
                startActivity(new Intent(OrderDetailActivity.this, UploadPaperActivity.class).putExtra("order_id", order_id));
                break;
            case R.id.tv_order_pay:
                /// 立即支付
                startActivity(new Intent(OrderDetailActivity.this, OrderPayActivity.class).putExtra("order_id", order_id));
                break;
            case R.id.tv_see_line:
                /// 查看路线
                startActivity(new Intent(OrderDetailActivity.this, OrderMapActivity.class).putExtra("order_id", order_id));
                break;
            case R.id.tv_cancel:
                showCancelDialog();
                break;
            case R.id.tv_complete:
                /// 确认收货
                completeOrderDialog();
                break;
            case R.id.tv_copy_ordernumber:
                /// 复制订单号
                ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // order_info is set only after a successful detail load; the legacy
                // android.text.ClipboardManager is used to copy its order_sn.
                cmb.setText(order_info.getOrder_sn());
                ToastUtils.getInstance().showToast("复制成功");
                break;
            case R.id.rl_kefu:
                showCallPhoneDialog();
                break;
            case R.id.tv_rebuy:
                // 重新购买
                dealReorder(true);
                break;
            case R.id.iv_left:
                finish();
                break;
            case R.id.llt_send_address:
            case R.id.tv_send_address:
                //打开地图
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(StringUtils.checkStr(order_info.store_info.address))));
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                } else {
                    // 提示用户未安装任何打开地图应用
                    ToastUtils.getInstance().showCenterToast("没有检测到地图应用");
                }
                break;
            case R.id.iv_driver_img:
                // truck_id is still 0 if the route response has not arrived or had no truck_info.
                Intent intent1=new Intent(this,EvaluateDriverActivity.class);
                intent1.putExtra("truck_id",truck_id);
                intent1.putExtra("order_id",order_id);
                startActivity(intent1);

                break;
        }
    }

    /**
     * 拨打电话
     */
    private void showCallPhoneDialog() {
        commDialog = new CommDialog("拨号", "确认拨打客服电话吗？", "等一等", "立即拨打", new CommDialog.CommDialogListener() {

            @Override
            public void onBtnClick(View v) {
                // Only the confirm button (tv_ok) dials. Other clicks inside the dialog are
                // ignored here.
                if (v.getId() == R.id.tv_ok) {
                    BaseUtil.callKefu(OrderDetailActivity.this);
                    commDialog.dismiss();
                }
            }
        });
        // The dialog is kept in commDialog so the listener above can dismiss it after dialing.
        commDialog.show(getSupportFragmentManager(), "");
    }

    /**
     * Called after every successful detail response, including refreshes after cancel, confirm
     * receipt or REFRESH_ORDER_DETAIL. The route request can therefore repeat, and the aMap check
     * in initMap stops the map from being drawn twice.
     */
    private void showOderInfo() {
        sc_content.setVisibility(View.VISIBLE);
        if ((order_info.getStatus() == 3 || order_info.getStatus() == 4) && order_info.delivery_info != null && order_info.delivery_info.truck_id > 0) {
            getOrderTruckGPSPointsList(false);
        }

        tv_send_status_txt.setText(StringUtils.checkStr(order_info.getStatus_txt()));
        if (order_info.tips_info != null && !TextUtils.isEmpty(order_info.tips_info.full_text)) {
            SpannableStringBuilder builder = new SpannableStringBuilder(order_info.tips_info.full_text);
            // The span covers the first match of the mobile number in the full text; for "Driver
            // 12345 on way" and mobile "12345", index is 7 and the span runs from 7 to 12. If
            // there is no match (index -1), the text is shown without a link.
            int index = order_info.tips_info.full_text.indexOf(order_info.tips_info.params.mobile);
            if (index >= 0) {
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        checkCallPermission(order_info.tips_info.params.mobile);
                    }
                };
                // Without LinkMovementMethod the TextView would not deliver taps to the
                // ClickableSpan.
                iv_driver_info.setMovementMethod(LinkMovementMethod.getInstance());
                builder.setSpan(clickableSpan, index, index + order_info.tips_info.params.mobile.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(new ForegroundColorSpan(Color.BLUE), index, index + order_info.tips_info.params.mobile.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            iv_driver_info.setText(builder);
        }
        // The driver photo and name are made visible only when a truck is assigned; otherwise they
        // keep their layout visibility.
        if (order_info.delivery_info != null
                &&  order_info.delivery_info.truck_id > 0) {
            iv_driver_img.setVisibility(View.VISIBLE);
            iv_driver_name.setVisibility(View.VISIBLE);
            iv_driver_name.setText(order_info.delivery_info.deliverer);
            ImageLoaderUtil.showImg(order_info.delivery_info.deliverer_pic, iv_driver_img);

        }


        // 订单类型
        tv_order_type.setText("订单类型 : " + StringUtils.checkStr(order_info.getSettlement_type()));
        tv_order_number.setText("订单编号 : " + StringUtils.checkStr(order_info.getOrder_sn()));
        tv_order_time.setText("下单时间 : " + StringUtils.checkStr(order_info.getAdd_time()));
        tv_order_remark.setText("订单备注 : " + StringUtils.checkStr(order_info.getOrder_remark()));
        tv_pay_method.setText("支付方式 : " + StringUtils.checkStr(order_info.getPay_name()));
        tv_pay_time.setText("支付时间 : " + StringUtils.checkStr(order_info.getPay_time()));
        tv_send_method.setText("配送方式 : " + StringUtils.checkStr(order_info.getShipping_name()));

        if (order_info.store_info == null) {
            llt_send_address.setVisibility(View.GONE);
        } else {
            llt_send_address.setVisibility(View.VISIBLE);
            // The address is followed by a newline only when it is not empty, then the contact
            // name and mobile separated by four spaces. With no address, the block is a single
            // line.
            StringBuffer sb = new StringBuffer(StringUtils.checkStr(order_info.store_info.address));
            if (!TextUtils.isEmpty(sb)) {
                sb.append("\n");
            }
            sb.append(StringUtils.checkStr(order_info.store_info.contacts)).append("    ").append(StringUtils.checkStr(order_info.store_info.contact_mobile));
            SpannableStringBuilder builder = new SpannableStringBuilder(sb);

            tv_send_address.setText(builder);
        }

        tv_send_time.setText("期望送达日期 : " + StringUtils.checkStr(order_info.getExpect_shipping_time()));

        StringBuffer sf = new StringBuffer(StringUtils.checkStr(order_info.getConsignee())).append("   ").append(StringUtils.checkStr(order_info.getMobile()));
        tv_address_name_phone.setText(sf.toString());
        tv_address.setText(StringUtils.checkStr(order_info.getAddress()));

        // checkStr with "0.00" fills in that text for empty amounts; the discount is a number and
        // is formatted with formatDoubleMoney instead.
        tv_total_money.setText("¥ " + StringUtils.checkStr(order_info.getGoods_amount(), "0.00"));
        tv_send_money.setText("+ ¥ " + StringUtils.checkStr(order_info.getShipping_fee(), "0.00"));
        tv_money.setText("¥ " + StringUtils.checkStr(order_info.getOrder_amount(), "0.00"));

        tv_coupon_money.setText("- ¥ " + StringUtils.checkStr(order_info.getBonus(), "0.00"));// 优惠券
        tv_point_money.setText("- ¥ " + StringUtils.checkStr(order_info.getIntegral_money(), "0.00"));// 积分
        tv_discount_money.setText("- ¥ " + StringUtils.formatDoubleMoney(order_info.getPay_discount_amount()));// 优惠

        // At most three goods are shown at first. For example, 5 goods show items 0 to 2 through
        // subList(0, 3), and the toggle button appears; with 3 or fewer, the button is hidden.
        goodsList.clear();
        if (order_info.order_goods.size() <= 3) {
            goodsList.addAll(order_info.order_goods);
            tv_showall.setVisibility(View.GONE);
        } else {
            tv_showall.setVisibility(View.VISIBLE);
            goodsList.addAll(order_info.order_goods.subList(0, 3));
        }
        adapter.notifyDataSetChanged();
        // Action buttons by status: cancel for 1 or 2, pay and upload for 1, confirm receipt for
        // 3, and review for 4 only while is_comment is 0.
        tv_cancel.setVisibility(order_info.getStatus() == 1 || order_info.getStatus() == 2 ? View.VISIBLE : View.GONE);
        tv_goto_evaluate.setVisibility(order_info.getStatus() == 4 && order_info.getIs_comment() == 0 ? View.VISIBLE : View.GONE);
        tv_upload_paper.setVisibility(order_info.getStatus() == 1 ? View.VISIBLE : View.GONE);
        tv_order_pay.setVisibility(order_info.getStatus() == 1 ? View.VISIBLE : View.GONE);
        tv_complete.setVisibility(order_info.getStatus() == 3 ? View.VISIBLE : View.GONE);
    }

    /**
     * Draws the latest truck position and schedules the next poll. The old marker is removed first
     * so repeated updates never stack markers.
     */
    private void initTruckGPS(TruckGPSData.GPSInfo data) {
        if (aMap != null && data != null) {
            if (truckMarker != null)
                truckMarker.remove();

            MarkerOptions options = new MarkerOptions().position(new LatLng(data.latitude, data.longitude)).anchor(0.5f, 0.5f);

            if (gpsDataInfo.truck_info != null) {
                // direct picks one of four icons: (45, 135] right, (135, 225] down, (225, 315]
                // left, anything else up. For example, 200 gives the down icon, and 10 or 330 give
                // the up icon.
                if (data.direct > 45 && data.direct <= 135) {
                    // 右
                    options.icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_truck_right));
                } else if (data.direct > 135 && data.direct <= 225) {
                    // 下
                    options.icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_truck_down));
                } else if (data.direct > 225 && data.direct <= 315) {
                    // 左
                    options.icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_truck_left));
                } else {
                    // 上
                    options.icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_truck_up));
                }

            } else {
                // Without truck_info in the route data, a plain red default marker is used instead
                // of a truck icon.
                options.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
            }
            truckMarker = aMap.addMarker(options);
        }

        // handler is null after onDestroy. Removing the runnable before posting keeps at most one
        // poll pending. The next poll is scheduled even when no marker was drawn, but not while
        // the screen is paused; onResume restarts it then.
        if (handler != null && runnable != null && isScreenResumed) {
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 10 * 1000);
        }
    }


    /**
     * Each run sends one truck position request. Its response (code 10051) reaches initTruckGPS,
     * which posts this runnable again, forming the ten-second loop.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            getTruckGPSPoint();
        }
    };

    /**
     * Created lazily once; the width is 12dp converted to pixels, and later calls return the same
     * object with its points so far.
     */
    private PolylineOptions getPolylineOption() {
        if (polylineOptions == null) {
            polylineOptions = new PolylineOptions().setDottedLine(false).geodesic(false).visible(true)
                    .setCustomTexture(BitmapDescriptorFactory.fromResource(R.mipmap.map_line_blue))
                    .setUseTexture(true)
                    .width(BaseUtil.dip2Px(this, 12));
        }
        return polylineOptions;
    }

    /**
     * Runs at most once: it returns until the location permission is granted and after aMap has
     * been set. It requires gpsDataInfo, so it is reached only from checkPermission after the
     * route response.
     */
    private void initMap() {
        if (!hasLocationPermissions || aMap != null)
            return;

        cv_map_temp.setVisibility(View.VISIBLE);

        map_view.onCreate(savedInstanc);
        map_view.setScrollView(sc_content);
        map_view.getMap().getUiSettings().setZoomControlsEnabled(false);
        // latLng is the delivery address from the route data and gets the end marker below.
        LatLng latLng = new LatLng(gpsDataInfo.address_location_info.lat, gpsDataInfo.address_location_info.lng);
        lngs = new ArrayList<>();
        for (OrderGPSData.PointBean pointsBean : gpsDataInfo.point_list) {
            lngs.add(new LatLng(pointsBean.lat, pointsBean.lng));
        }
        aMap = map_view.getMap();
        aMap.addPolyline(getPolylineOption().addAll(lngs));
        // Tapping anywhere on the small map opens the full route screen for this order.
        aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                Intent intent = new Intent(OrderDetailActivity.this, OrderMapActivity.class);
                intent.putExtra("order_id", order_id);
                startActivity(intent);
            }
        });
        tv_see_line.setVisibility(View.VISIBLE);
        // With an empty route, the camera is not moved and no start marker is added, but the end
        // marker is still placed.
        if (!lngs.isEmpty()) {
            LatLngBounds latlngBounds = new LatLngBounds.Builder()
                    .include(lngs.get(0))
                    .include(lngs.get(lngs.size() - 1))
                    .include(latLng)
                    .build();
            // The bounds cover the first and last route points and the delivery address, with 40dp
            // of padding so the markers are not at the edge.
            aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(latlngBounds, BaseUtil.dip2Px(OrderDetailActivity.this, 40)));

            MarkerOptions startOptions = new MarkerOptions().position(lngs.get(0))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_start));
            aMap.addMarker(startOptions);
        }
        MarkerOptions options = new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_end));
        aMap.addMarker(options);
        // Live polling starts only while is_end is 0; a finished trip shows just the recorded
        // route.
        if (gpsDataInfo.is_end == 0) {
            getTruckGPSPoint();
        }
    }

    /**
     * 商品列表改变
     *
     * @param isAll 是否显示成全部
     */
    private void changeGoodsList(boolean isAll) {
        // Does nothing when there are three goods or fewer, or when the data is missing, matching
        // the hidden toggle button.
        if (order_info == null || order_info.order_goods == null || order_info.order_goods.size() <= 3)
            return;
        goodsList.clear();
        if (isAll) {
            goodsList.addAll(order_info.order_goods);
            adapter.notifyDataSetChanged();
        } else {
            goodsList.addAll(order_info.order_goods.subList(0, 3));
            adapter.notifyDataSetChanged();
            // After collapsing, the content scrolls to 100dp from the top so the shorter list is
            // back in view.
            sc_content.scrollTo(0, BaseUtil.dip2Px(OrderDetailActivity.this, 100));
        }

    }

    /**
     * The dialog is built on first use and reused afterwards; it reads cancelReasonList, which the
     * detail response keeps current in place. The chosen reason goes to cancelOrder.
     */
    private void showCancelDialog() {
        if (cancelOrderReasonDiglog == null) {
            cancelOrderReasonDiglog = new CancelOrderReasonDiglog(this, "取消订单", cancelReasonList, new CancelOrderReasonDiglog.OnCancleConfimListener() {
                @Override
                public void onCancle(String reason) {
                    cancelOrder(reason);
                }
            });
        }
        cancelOrderReasonDiglog.show();
    }

    private void completeOrderDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("请确认该笔订单的货物已全部收到，\n是否确认收货？");
        // Only the confirm button sends the completion request; the negative button just dismisses
        // the dialog.
        builder.setPositiveButton("确认收货", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                completeOrder();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Returns without store data. If SysUtil finds no map apps, it falls back to a geo intent with
     * the store address; otherwise the user picks an app from a bottom list.
     */
    private void showOpenMap() {
        if (order_info == null || order_info.store_info == null)
            return;
        final List<String> mapLsit = SysUtil.checkMapExist(this);
        if (mapLsit == null || mapLsit.isEmpty()) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(StringUtils.checkStr(order_info.store_info.address))));
            startActivity(intent);
            return;
        }

        new BottomListPopupView<String>(this, "选择应用打开地图", mapLsit, new BottomListPopupView.OnClickListener() {
            @Override
            public void selectItem(int pos) {
                SysUtil.openMapApp(OrderDetailActivity.this, mapLsit.get(pos), StringUtils.checkStr(order_info.store_info.address));
            }
        }).show(sc_content);
    }

    /**
     * 检测权限并加载地图资源
     */
    private void checkPermission() {
        // If the coarse location permission is already granted, the map is built at once.
        // Otherwise it is built only after a request in which every asked permission is granted.
        if (XXPermissions.isGranted(OrderDetailActivity.this, "android.permission.ACCESS_COARSE_LOCATION")) {
            hasLocationPermissions = true;
            initMap();
        } else {
            XXPermissions.with(this)
                    .permission("android.permission.ACCESS_COARSE_LOCATION")
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            if (all) {
                                hasLocationPermissions = true;
                                initMap();
                            } else {
                                ToastUtils.getInstance().showToast("未获取到定位权限!");
                            }
                        }
                    });
        }
    }

    /**
     * Dials the given number through BaseUtil.callPhone, with checkStr applied to it first.
     */
    private void checkCallPermission(String number) {
        BaseUtil.callPhone(OrderDetailActivity.this, StringUtils.checkStr(number));
    }

    /**
     * Created on the UI thread while the activity is constructed, so the no-argument Handler uses
     * the main looper. Each request passes its own code (10026, 10027, 10046, 10100, 10050,
     * 10051), and the matching case casts msg.obj to the data type that request passed in.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10026:
                    // Cancel result: on success the detail is reloaded without a dialog and
                    // FRESH_ORDER is posted; the server message is shown as a toast either way.
                    BaseData cancelData = (BaseData) msg.obj;
                    if (cancelData.isSuccess()) {
                        getOrderDetailData(false);
                        EventBus.getDefault().post("", "FRESH_ORDER");
                    }
                    ToastUtils.getInstance().showToast(cancelData.getMsg());
                    break;
                case 10027:
                    OrderDetailData orderDetailData = (OrderDetailData) msg.obj;
                    if (orderDetailData.isSuccess()) {
                        order_info = orderDetailData.getData().getOrder_info();
                        cancelReasonList.clear();
                        cancelReasonList.addAll(orderDetailData.getData().cancel_order_reason);
                        showOderInfo();
                    } else {
                        ToastUtils.getInstance().showToast(orderDetailData.getMsg());
                        finish();
                    }

                    break;
                case 10046:
                    BaseData baseData = (BaseData) msg.obj;
                    // Rebuy success refreshes the cart, posts CLOSE_ORDER (which close() below
                    // also receives), and posts the integer 3 under MAIN_ACTIVE.
                    if (baseData.isSuccess()) {
                        EventBus.getDefault().post("", "FRESH_SHOPCART");
                        EventBus.getDefault().post("", "CLOSE_ORDER");
                        EventBus.getDefault().post(Integer.valueOf(3), "MAIN_ACTIVE");
                    } else {
                        ToastUtils.getInstance().showToast(baseData.getMsg());
                    }
                    break;
                case 10100:
                    // Confirm receipt result: handled like cancel, reloading the detail and
                    // posting FRESH_ORDER on success.
                    BaseData complete = (BaseData) msg.obj;
                    if (complete.isSuccess()) {
                        getOrderDetailData(false);
                        EventBus.getDefault().post("", "FRESH_ORDER");
                    }
                    ToastUtils.getInstance().showToast(complete.getMsg());
                    break;
                case 10050:
                    //order_gps_data
                    OrderGPSData orderGPSData = (OrderGPSData) msg.obj;
                    // Route result: stores the data and the truck id, then checks the permission,
                    // which leads to initMap.
                    if (orderGPSData.isSuccess()) {
                        gpsDataInfo = orderGPSData.data;
                        if (gpsDataInfo.truck_info != null) {
                            truck_id = gpsDataInfo.truck_info.truck_id;
                        }
                        checkPermission();
                    } else {
                        ToastUtils.getInstance().showToast(orderGPSData.getMsg());
                    }
                    break;
                case 10051:
                    TruckGPSData truckGPSData = (TruckGPSData) msg.obj;
                    // A successful position moves the marker and appends the point to the shared
                    // polyline options. A failure stops polling, and setting isOPenGps to false
                    // keeps onResume from restarting it.
                    if (truckGPSData.isSuccess()) {
                        isOPenGps = true;
                        initTruckGPS(truckGPSData.data.locs);
                        aMap.addPolyline(getPolylineOption()
                                .add(new LatLng(truckGPSData.data.locs.latitude, truckGPSData.data.locs.longitude)));
                    } else {
                        isOPenGps = false;
                        removeCallbacks(runnable);
                        ToastUtils.getInstance().showToast(truckGPSData.getMsg());
                    }
                    break;
            }
        }
    };

    /**
     * A GET request with order_id and sess_key in the query; the response arrives as code 10050.
     */
    private void getOrderTruckGPSPointsList(boolean isLoading) {
        String url = Config.getUrlGet("Truck", "getOrderTruckGPSPointsList",
                "order_id=" + order_id + "&sess_key=" + BaseUtil.getSesskey());
        OrderGPSData data = new OrderGPSData();
        HttpResults httpGetPoint = new HttpResults(this, handler, isLoading, "正在加载中...");
        httpGetPoint.getData(url, HttpResults.HTTPGET, data, null, 10050);
    }

    /**
     * Uses the truck_id from the route response; the response arrives as code 10051 with no
     * loading dialog, so polling stays silent.
     */
    private void getTruckGPSPoint() {
        String url = Config.getUrlGet("Truck", "getTruckGPS",
                "truck_id=" + truck_id + "&sess_key=" + BaseUtil.getSesskey());
        TruckGPSData data = new TruckGPSData();
        HttpResults httpGetPoint = new HttpResults(this, handler, false, "正在加载中...");
        httpGetPoint.getData(url, HttpResults.HTTPGET, data, null, 10051);
    }

    /**
     * The response arrives as code 10027; isLoading only controls the progress dialog.
     */
    private void getOrderDetailData(boolean isLoading) {
        String url = Config.getUrlGet("goods", "userOrderDetail", "order_id=" + order_id + "&sess_key=" + BaseUtil.getSesskey());
        OrderDetailData data = new OrderDetailData();
        HttpResults httpGetPoint = new HttpResults(this, handler, isLoading, "正在获取订单详情...");
        httpGetPoint.getData(url, HttpResults.HTTPGET, data, null, 10027);

    }

    /**
     * 取消订单
     *
     * @param reason 取消原因
     */
    public void cancelOrder(String reason) {
        // Sends the order id and the chosen reason as POST parameters; the result arrives as code
        // 10026.
        String url = Config.getUrlPost("goods", "cancelOrder");
        Params params = new Params();
        params.put("order_id", order_id);
        params.put("cancel_reason", reason);
        HttpResults httpCancelOrder = new HttpResults(this, handler, true, "正在取消订单...");
        httpCancelOrder.getData(url, HttpResults.HTTPPOST, new BaseData(), params, 10026);

    }

    /**
     * 完成订单
     */
    private void completeOrder() {
        // The result arrives as code 10100, which reloads the detail on success.
        Params params = new Params();;
        params.put("order_id", order_id);
        String url = Config.getUrlPost("goods", "completeOrder");
        BaseData data = new BaseData();
        HttpResults httpCompleteOrder = new HttpResults(this, handler, true, "确定收货中...");
        httpCompleteOrder.getData(url, HttpResults.HTTPPOST, data, params, 10100);
    }


    private void dealReorder(boolean isloading) {
        // Asks the server to put this order's goods back in the cart; the result arrives as code
        // 10046.
        String url = Config.getUrlGet("goods", "addGoodsToCartByOrderId", "order_id=" + order_id + "&sess_key=" + BaseUtil.getSesskey());
        BaseData data = new BaseData();
        HttpResults httpResults = new HttpResults(this, handler, isloading, "正在加载中...");
        httpResults.getData(url, HttpResults.HTTPGET, data, null, 10046);

    }

    /**
     * Lets other screens ask for a silent reload of this order through EventBus.
     */
    @Subscriber(tag = "REFRESH_ORDER_DETAIL")
    public void refreshData(String str) {
        getOrderDetailData(false);
    }

    /**
     * 关闭页面
     */
    @Subscriber(tag = "CLOSE_ORDER")
    public void close(String str) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The map view is destroyed together with the activity.
        map_view.onDestroy();
        if (handler != null) {
            // Clears every pending message and the queued runnable. Nulling the field then stops
            // initTruckGPS from scheduling more polls.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        map_view.onResume();
        isScreenResumed = true;
        // Polling restarts only if the last position request succeeded, with the first poll ten
        // seconds after resuming.
        if (isOPenGps) {
            handler.postDelayed(runnable, 10 * 1000);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the flag and the queued runnable stops polling while the screen is not visible.
        isScreenResumed = false;
        handler.removeCallbacks(runnable);
        map_view.onPause();
    }

}
