/*
 * Shows the logged-in user's shopping cart as one flat list of rows per factory: a header row, the
 * goods and attribute-line rows the server sends, and a closing row. Server replies come back
 * through one Handler, keyed by request code: a cart load rebuilds the list, a delete leaves
 * delete mode and reloads, and a count or length edit writes the new value into the line row
 * remembered in tempRecId. Check boxes cascade upward from line to goods to factory to the
 * select-all box, and each of these changes ends by recomputing the total from checked line rows.
 * The bottom button either groups checked lines by factory for checkout or deletes them, depending
 * on isDelete.
 */
package com.evrotec.lovebuildingmaterials.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.evrotec.lovebuildingmaterials.R;
import com.evrotec.lovebuildingmaterials.activity.ConfirmOrderActivity;
import com.evrotec.lovebuildingmaterials.activity.LoginActivity;
import com.evrotec.lovebuildingmaterials.activity.ProductDetailActivity;
import com.evrotec.lovebuildingmaterials.activity.factorysend.FactoryZoneActivity;
import com.evrotec.lovebuildingmaterials.adapter.ShopCarGoodsAdapter;
import com.evrotec.lovebuildingmaterials.base.BaseApplication;
import com.evrotec.lovebuildingmaterials.base.BaseFragment;
import com.evrotec.lovebuildingmaterials.data.BaseData;
import com.evrotec.lovebuildingmaterials.data.FactoryGoodsBean;
import com.evrotec.lovebuildingmaterials.data.ShopCartConfimBean;
import com.evrotec.lovebuildingmaterials.data.ShopCartData;
import com.evrotec.lovebuildingmaterials.data.UpdataCountData;
import com.evrotec.lovebuildingmaterials.data.UpdataLengthData;
import com.evrotec.lovebuildingmaterials.defindview.AjcHeader;
import com.evrotec.lovebuildingmaterials.http.Config;
import com.evrotec.lovebuildingmaterials.http.HttpResults;
import com.evrotec.lovebuildingmaterials.http.Params;
import com.evrotec.lovebuildingmaterials.utils.BaseUtil;
import com.evrotec.lovebuildingmaterials.utils.LogUtils;
import com.evrotec.lovebuildingmaterials.utils.StringUtils;
import com.evrotec.lovebuildingmaterials.utils.ToastUtils;
import com.evrotec.lovebuildingmaterials.view.NumEditDialog;
import com.evrotec.lovebuildingmaterials.view.ShopCartConfimDiglog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class ShopCarFragment extends BaseFragment {

    @ViewInject(R.id.rl_refresh)
    private SmartRefreshLayout mRefreshLayout;
    @ViewInject(R.id.ll_empty)
    private LinearLayout ll_empty;            //为空时
    @ViewInject(R.id.ll_content)
    private LinearLayout ll_content;          //有内容时
    @ViewInject(R.id.ll_login)
    private LinearLayout ll_login;          //登录布局

    @ViewInject(R.id.recycleview)
    private RecyclerView recycleview;
    @ViewInject(R.id.tv_total_price)
    private TextView tv_total_price;
    @ViewInject(R.id.tv_tips)
    private TextView tv_tips;
    @ViewInject(R.id.cb_select_all)
    private AppCompatCheckBox cb_select_all;
    @ViewInject(R.id.tv_total_count)
    private TextView tv_total_count;
    @ViewInject(R.id.tv_title_right)
    private TextView tv_title_right;
    @ViewInject(R.id.tv_delete_text)
    private TextView tv_delete_text;

    /**
     * Set in onCreateView from getActivity(); the adapter, dialogs, intents and requests here all
     * use it, so none of them may run before the view is created.
     */
    private Activity context;
    private ShopCarGoodsAdapter factoryAdapter;

    /**
     * Flat row model handed to the adapter at construction: item_type 0 is a factory header, 1 a
     * goods row, 2 an attribute line with rec_id, price and quantity, and 3 a closing row per
     * factory. Rows of one factory share store_id, and a goods row and its lines share goods_id;
     * the selection, total and lookup methods rely on these keys rather than on positions.
     */
    private ArrayList<FactoryGoodsBean> shopcartList;

    /**
     * True while the bottom button deletes instead of checking out; in that mode select-all also
     * checks rows whose factory misses its minimum order, and a count reply no longer unchecks
     * them.
     */
    private boolean isDelete = false;
    /**
     * Rebuilt on every tap of a count or length value; holds only the last dialog shown.
     */
    private NumEditDialog numEditDialog;
    /**
     * tempNum and tempRecId hold the single edit last sent to the server. The count or length
     * response is written into the row whose rec_id is tempRecId using tempNum, so these must be
     * set before the request goes out. Only one edit is sent at a time. tempPos is that row's
     * position, looked up when the response arrives.
     */
    private double tempNum;
    private int tempPos;
    private String tempRecId;
    /**
     * Set when an edit request goes out and cleared by its reply or by any cart reload; while set,
     * the +/- buttons and the edit dialog send nothing, which keeps tempNum and tempRecId tied to
     * the one pending request.
     */
    private boolean isEditing = false;

    private ShopCartConfimDiglog confimDiglog;
    /**
     * Groups checked lines by store_id for checkout; LinkedHashMap keeps factories in the order
     * their first checked line appears in the cart.
     */
    private LinkedHashMap<String, ShopCartConfimBean> beanHashMap;
    /**
     * The values of beanHashMap in that order; the checkout dialog is built on this list and
     * reports a position in it.
     */
    private List<ShopCartConfimBean> confimFactoryList;

    public static ShopCarFragment newInstance() {
        return new ShopCarFragment();
    }

    /***************************************实例化VIEW开始**********************************/
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shopcart_new, container, false);
        // Injection must come before init, which reads the injected views straight away.
        ViewUtils.inject(this, view);
        context = getActivity();
        init();
        return view;
    }

    /**
     * Returns the title and footer to checkout mode with a zero total; the bottom button stays
     * disabled until showPriceAndCount finds a positive count. It touches only widgets and
     * isDelete, so callers must clear row selection themselves.
     */
    private void restBtnStatus() {
        isDelete = false;
        tv_title_right.setText("编辑");
        tv_delete_text.setVisibility(View.GONE);
        tv_total_count.setEnabled(false);
        tv_total_count.setText("结算");
        tv_total_price.setText(Html.fromHtml("合计：<font color='#e53f42'>¥ 0.00</font>"));
        cb_select_all.setChecked(false);
    }

    /**
     * Wires refresh, adapter and child-click routing, then requests the cart only when logged in;
     * a logged-out user gets no request here.
     */
    private void init() {
        shopcartList = new ArrayList<>();
        restBtnStatus();
        mRefreshLayout.setRefreshHeader(new AjcHeader(context));
        // Pull-to-refresh reloads without the loading message, because the refresh header is the
        // progress indicator; the flag1 reply calls finishRefresh.
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getShopCarData(false);
            }
        });

        factoryAdapter = new ShopCarGoodsAdapter(context, shopcartList);
        recycleview.setAdapter(factoryAdapter);
        recycleview.setLayoutManager(new LinearLayoutManager(context));

        // position indexes shopcartList directly, the list the adapter was built on. The select
        // cases pass the negation of the box's checked state as read here, and each select method
        // spreads that value to related rows.
        recycleview.addOnItemTouchListener(new OnItemChildClickListener() {
            @Override
            public void onSimpleItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.cb_select_factory:
                    case R.id.tv_factory_name:
                        factorySelect(position, !((AppCompatCheckBox) view).isChecked());
                        break;
                    case R.id.cb_select_att:
                        goodsAttSelect(position, !((AppCompatCheckBox) view).isChecked());
                        break;
                    case R.id.cb_select_goods:
                        goodsSelect(position, !((AppCompatCheckBox) view).isChecked());
                        break;
                    // Opens the detail page of the tapped row's goods by name and id.
                    case R.id.rlt_goods:
                        Intent intent = new Intent(context, ProductDetailActivity.class);
                        intent.putExtra("productName", shopcartList.get(position).goods_name);
                        intent.putExtra("productId", shopcartList.get(position).goods_id);
                        startActivity(intent);
                        break;
                    // Length and count +/- both go through lengthAndCountChange, which ignores
                    // taps while an edit is pending.
                    case R.id.tv_length_add:
                        lengthAndCountChange(position, false, true);
                        break;
                    case R.id.tv_length_minus:
                        lengthAndCountChange(position, false, false);
                        break;
                    case R.id.tv_count_add:
                        LogUtils.d("num", position + "+");
                        lengthAndCountChange(position, true, true);
                        break;
                    case R.id.tv_count_minus:
                        LogUtils.d("num", position + "-");
                        lengthAndCountChange(position, true, false);
                        break;
                    // Tapping the value itself opens a dialog for typing it instead of stepping.
                    case R.id.tv_goods_length:
                        showNumEditeDialog(position, false);
                        break;
                    case R.id.tv_goods_count:
                        showNumEditeDialog(position, true);
                        break;
                    // Opens the factory's page keyed by the row's store_id.
                    case R.id.llt_tips:
                        startActivity(new Intent(getContext(), FactoryZoneActivity.class).putExtra("store_id", shopcartList.get(position).store_id));
                        break;
                }
            }
        });
        if (BaseUtil.isLogin()) {
            getShopCarData(true);
        }
    }

    /**
     * 修改数量或者长度
     *
     * @param position
     */
    private void showNumEditeDialog(final int position, final boolean isCount) {
        FactoryGoodsBean bean = shopcartList.get(position);
        // Final reference for the listener; it holds the row object, not its position, and the
        // reply is matched by rec_id anyway.
        final FactoryGoodsBean bean1 = bean;
        // For count the lower bound is packing_num when whole_package_sale is 1, else 1, and 0.0
        // is passed as the upper bound; for length both bounds come from custom_val_set. The
        // initial text is the row's current goods_number or goods_custom_val.
        numEditDialog = new NumEditDialog(getContext(), isCount ? String.valueOf(bean.goods_number) : String.valueOf(bean.goods_custom_val), isCount ? NumEditDialog.TYPE_COUNT : NumEditDialog.TYPE_LENGTH, isCount ? (bean.whole_package_sale == 1 ? (double) bean.packing_num : 1) : bean.custom_val_set.min, isCount ? 0.0 : bean.custom_val_set.max, new NumEditDialog.NumEditeListener() {
            @Override
            public void changeNum(String s) {
                // Because of this check tempNum is written only when no request is pending, so an
                // outstanding reply never reads a value typed here.
                if (isEditing) return;
                if (isCount) {
                    tempNum = Integer.parseInt(s);
                    if (tempNum == bean1.goods_number) return;//没有改变不提交
                    editCount(bean1.rec_id, (int) tempNum);
                } else {
                    // Length is normalised by formatLength before comparing, so an entry that
                    // formats to the stored value sends nothing.
                    tempNum = StringUtils.formatLength(Double.parseDouble(s));
                    if (tempNum == bean1.goods_custom_val) return;//没有改变不提交
                    editLength(bean1.rec_id, tempNum);
                }

            }
        });
        numEditDialog.show();
    }

    /**
     * 工厂选择
     *
     * @param value 当前值的反值
     */
    private void factorySelect(int positon, boolean value) {
        // Sets every row of the tapped row's factory (header, goods and lines) to value, skipping
        // closing rows; only the select-all box and total then need recomputing.
        for (FactoryGoodsBean goodsBean : shopcartList) {
            if (goodsBean.item_type == 3) continue;
            if (goodsBean.store_id.equals(shopcartList.get(positon).store_id)) { //同一个工厂
                goodsBean.isChecked = value;   //当前值
            }
        }
        factoryAdapter.notifyDataSetChanged();
        checkAllIsCheck();
        showPriceAndCount();
    }

    /**
     * 商品选择
     *
     * @param value 当前值的反值
     */
    private void goodsSelect(int position, boolean value) {
        // Applies value to the goods row and its lines, matched by goods_id; headers and closing
        // rows are skipped.
        for (FactoryGoodsBean goodsBean : shopcartList) {
            if (goodsBean.item_type == 0 || goodsBean.item_type == 3) continue;
            if (goodsBean.goods_id.equals(shopcartList.get(position).goods_id)) { //同一个商品
                goodsBean.isChecked = value;   //当前值
            }
        }
        factoryAdapter.notifyDataSetChanged();
        // The factory header then follows whether all its goods rows are checked.
        checkFactoryIsCheck(position);
    }


    /**
     * 属性选择
     *
     * @param value 当前值的反值
     */
    private void goodsAttSelect(int position, boolean value) {
        // A single line changes, so the cascade runs upward: the goods row from its lines, then
        // the factory from its goods rows, which also refreshes select-all and the total.
        shopcartList.get(position).isChecked = value;
        factoryAdapter.notifyItemChanged(position);
        checkGoodIsCheck(position);
        checkFactoryIsCheck(position);
    }

    /**
     * 判断商品是否全选了，没有就得改变商品的全选和工厂的全选
     *
     * @param position
     */
    private void checkGoodIsCheck(int position) {
        // Finds the goods row (type 1) with the tapped row's goods_id, then sets it checked only
        // if every line (type 2) with that goods_id is checked; with no goods row nothing is set.
        FactoryGoodsBean parent = null;
        for (FactoryGoodsBean goodsBean : shopcartList) {
            if (goodsBean.item_type == 1 && goodsBean.goods_id.equals(shopcartList.get(position).goods_id)) { //同一个商品
                parent = goodsBean;   //当前值
                break;
            }
        }
        // Example: lines A checked and B unchecked give false; with no lines at all value stays
        // true.
        boolean value = true;
        for (FactoryGoodsBean goodsBean : shopcartList) {
            if (goodsBean.item_type == 2 && goodsBean.goods_id.equals(shopcartList.get(position).goods_id) && !goodsBean.isChecked) { //有一个没选中就是非全选
                value = false;   //当前值
                break;
            }
        }
        if (parent != null) parent.isChecked = value;
        factoryAdapter.notifyDataSetChanged();
    }

    /**
     * 判断工厂是否全选了，没有就得改变工厂的全选和所有的全选
     *
     * @param position
     */
    private void checkFactoryIsCheck(int position) {
        // Same rule one level up: the header is checked only when every goods row of that store_id
        // is checked. Lines are not looked at here, so after a line change checkGoodIsCheck must
        // run first.
        FactoryGoodsBean parent = null;
        for (FactoryGoodsBean goodsBean : shopcartList) {
            if (goodsBean.item_type == 0 && goodsBean.store_id.equals(shopcartList.get(position).store_id)) { //同一个工厂
                parent = goodsBean;   //当前值
                break;
            }
        }
        boolean value = true;
        for (FactoryGoodsBean goodsBean1 : shopcartList) {
            if (goodsBean1.item_type == 1 && goodsBean1.store_id.equals(shopcartList.get(position).store_id) && !goodsBean1.isChecked) { //有一个商品没选中就是非全选
                value = false;   //当前值
                break;
            }
        }
        if (parent != null) parent.isChecked = value;
        factoryAdapter.notifyDataSetChanged();
        // Ends with select-all and the total, so callers need not repeat them.
        checkAllIsCheck();
        showPriceAndCount();
    }

    /**
     * 判断是否所有工厂都选中了
     */
    private void checkAllIsCheck() {
        // Select-all follows the factory headers alone; an empty list leaves value true and checks
        // the box.
        boolean value = true;
        for (FactoryGoodsBean goodsBean3 : shopcartList) {
            if (goodsBean3.item_type == 0 && !goodsBean3.isChecked) {
                value = false;
                break;
            }
        }
        cb_select_all.setChecked(value);
    }

    /**
     * Bound to the listed ids by ViewUtils.inject.
     */
    @OnClick({R.id.tv_total_count, R.id.tv_login, R.id.cb_select_all, R.id.tv_goto_home, R.id.tv_title_right})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cb_select_all:   //选择所有
                // Reads the box's state after the tap and applies it to all rows.
                checkAll(cb_select_all.isChecked());
                break;
            case R.id.tv_total_count:   //合计或者删除
                // The same button deletes in delete mode and checks out otherwise; it is enabled
                // only when checked lines total a positive count.
                if (isDelete) showDeleteDialog();
                else goToConfirm();
                break;
            case R.id.tv_goto_home:   //去首页
                // Posts 0 on the MAIN_ACTIVE tag for whichever subscriber handles it.
                EventBus.getDefault().post(0, "MAIN_ACTIVE");
                break;
            case R.id.tv_login:   //登录
                startActivity(new Intent(context, LoginActivity.class));
                break;
            case R.id.tv_title_right:   //右上角修改
                changeDeleteStatus();
                break;
        }
    }

    /**
     * Entering or leaving delete mode clears every selection first, so rows checked for checkout
     * never carry into a delete or the reverse. Leaving goes through restBtnStatus, which sets
     * isDelete false again.
     */
    private void changeDeleteStatus() {
        isDelete = !isDelete;
        // checkAllMust also hands the new isDelete to the adapter before the labels change.
        checkAllMust(false);
        if (isDelete) {
            tv_delete_text.setVisibility(View.VISIBLE);
            tv_title_right.setText("取消编辑");
            tv_total_count.setText("删除");
        } else {
            restBtnStatus();
        }
    }

    //不管是那个模式都全选或者都不选
    private void checkAllMust(boolean value) {
        // Unlike checkAll, ignores reach_min_buy, so clearing or setting reaches every non-closing
        // row in either mode.
        for (FactoryGoodsBean goodsBean1 : shopcartList) {
            if (goodsBean1.item_type == 3) continue;
            goodsBean1.isChecked = value;
        }
        factoryAdapter.setIsDelete(isDelete);
        factoryAdapter.notifyDataSetChanged();
        cb_select_all.setChecked(value);
        showPriceAndCount();
    }

    /**
     * In checkout mode, rows whose factory misses its minimum order keep their current state;
     * delete mode applies value to every non-closing row. Example: factory X with reach_min_buy
     * false stays unchecked after select-all, yet the box still shows checked.
     */
    private void checkAll(boolean value) {
        for (FactoryGoodsBean goodsBean1 : shopcartList) {
            if (goodsBean1.item_type == 3) continue;
            if (isDelete)
                goodsBean1.isChecked = value;
            else {
                if (!goodsBean1.reach_min_buy) continue;//起订量未达标不改变选中
                goodsBean1.isChecked = value;
            }

        }
        factoryAdapter.setIsDelete(isDelete);
        factoryAdapter.notifyDataSetChanged();
        cb_select_all.setChecked(value);
        showPriceAndCount();
    }

    /**
     * 结算提交
     */
    private void goToConfirm() {
        // The map and list are created on the first call and cleared on later ones.
        if (confimFactoryList == null) {
            beanHashMap = new LinkedHashMap<>();
            confimFactoryList = new ArrayList<>();
        } else {
            beanHashMap.clear();
            confimFactoryList.clear();
        }
        // Only checked lines (type 2) go to checkout; each adds its name and rec_id to its
        // factory's group and bumps goodsCount. Example: two checked lines in store S and one in T
        // give groups S (2) and T (1), in that order.
        for (int i = 0; i < shopcartList.size(); i++) {
            if (shopcartList.get(i).item_type == 2 && shopcartList.get(i).isChecked) {
                ShopCartConfimBean bean = beanHashMap.get(shopcartList.get(i).store_id);
                if (bean == null) bean = new ShopCartConfimBean();
                bean.store_name = shopcartList.get(i).store_name;
                bean.goodsNames.add(shopcartList.get(i).goods_name);
                bean.goodsIds.add(shopcartList.get(i).rec_id);
                bean.goodsCount++;
                beanHashMap.put(shopcartList.get(i).store_id, bean);
            }
        }
        for (ShopCartConfimBean bean : beanHashMap.values()) {
            confimFactoryList.add(bean);
        }
        // One factory goes straight to ConfirmOrderActivity; more than one opens a picker, since
        // only one group's rec_ids are passed as selectRecId.
        if (confimFactoryList.size() == 1) {   //只有一个单的
            Intent intent = new Intent(context, ConfirmOrderActivity.class);
            intent.putExtra("selectRecId", confimFactoryList.get(0).getGoodsIds());
            startActivity(intent);
        } else {   //多个单的
            // This branch assumes at least one group; the button that leads here is enabled only
            // when checked lines sum to a positive count. The first group is flagged isChecked
            // before the dialog is built on the list.
            confimFactoryList.get(0).isChecked = true;
            confimDiglog = new ShopCartConfimDiglog(context, confimFactoryList, new ShopCartConfimDiglog.ConfimClickListener() {
                @Override
                public void confim(boolean isCommit, int pos) {
                    if (isCommit) {
                        Intent intent = new Intent(context, ConfirmOrderActivity.class);
                        intent.putExtra("selectRecId", confimFactoryList.get(pos).getGoodsIds());
                        startActivity(intent);
                        confimDiglog.dismiss();
                    } else {
                        confimDiglog.dismiss();
                    }
                }
            });
            confimDiglog.show();
        }
    }

    /**
     * 改变
     *
     * @param position
     * @param isCount      是否是count
     * @param isIncrease   是否是加
     */
    private void lengthAndCountChange(int position, boolean isCount, boolean isIncrease) {
        // Ignored while an edit is pending, so quick repeated taps cannot send a second request
        // before tempNum and tempRecId are consumed.
        if (isEditing) return;
        FactoryGoodsBean good = shopcartList.get(position);
        if (isCount) {
            // Count steps by packing_num when whole_package_sale is 1, otherwise by 1; the result
            // is compared with the stored count to skip a request that changes nothing.
            double count = BaseUtil.numNearby(good.goods_number, isIncrease, good.whole_package_sale == 1 ? good.packing_num : 1.0);
            LogUtils.d("num", "" + count);
            if (count == good.goods_number) return; // 未改变
            tempNum = count;
            editCount(good.rec_id, (int) tempNum);
        } else {
            double length;
            // Length moves by 0.1 and is clamped to custom_val_set's max and min. Example: 2.95
            // with max 3.0 would become 3.05, so 3.0 is used; at 3.0 the result equals the stored
            // value and nothing is sent.
            if (isIncrease) {
                if (good.goods_custom_val + 0.1 > good.custom_val_set.max)
                    length = good.custom_val_set.max;
                else
                    length = good.goods_custom_val + 0.1;
            } else {
                if (good.goods_custom_val - 0.1 < good.custom_val_set.min)
                    length = good.custom_val_set.min;
                else
                    length = good.goods_custom_val - 0.1;
            }
            if (length == good.goods_custom_val)
                return;//未改变
            // The clamped value is compared before formatting; formatLength's result is what is
            // sent and what editeLengthOK later stores.
            tempNum = StringUtils.formatLength(length);
            editLength(good.rec_id, tempNum);
        }
    }

    /**
     * Applies an accepted count reply to the line whose rec_id is tempRecId, so it still lands
     * right if rows moved; a row no longer present (-1) is ignored.
     */
    private void editeCountOK(UpdataCountData.StoreInfo storeInfo) {
        tempPos = findRecPos(tempRecId);
        if (tempPos < 0) return;
        FactoryGoodsBean good = shopcartList.get(tempPos);
        if (good == null) return;
        // tempNum still holds the sent value, because isEditing blocked new edits until this
        // reply.
        good.goods_number = (int) tempNum;

        // When the server's reach_min_buy for the store differs from this row's, every row of that
        // store gets the new flag and tips, and in checkout mode a store that falls below its
        // minimum has all its rows unchecked. Example: lowering a count so the store falls short
        // turns reach_min_buy from true to false and clears those selections.
        if (storeInfo != null && good.reach_min_buy != storeInfo.reach_min_buy) {
            //更新组内状态()
            for (FactoryGoodsBean shopcartGoodsBean : shopcartList) {
                if (TextUtils.equals(storeInfo.store_id, shopcartGoodsBean.store_id)) {
                    shopcartGoodsBean.reach_min_buy = storeInfo.reach_min_buy;
                    shopcartGoodsBean.reach_min_buy_tips = storeInfo.reach_min_buy_tips;
                    if (!isDelete && !storeInfo.reach_min_buy) {
                        //将取消选中
                        shopcartGoodsBean.isChecked = false;
                    }
                }
            }
            //更新组状态
            factoryAdapter.notifyDataSetChanged();
            // Headers may have changed, so the whole list is redrawn and select-all and the total
            // are recomputed.
            checkAllIsCheck();
            showPriceAndCount();
        } else {
            // Otherwise only the total can change, and only if this line is checked.
            if (good.isChecked) showPriceAndCount();
            factoryAdapter.notifyItemChanged(tempPos);
        }
    }

    /**
     * Stores the new length and, when the reply has a price block, the goods and market price for
     * it; the total is redone only for a checked line, since unchecked lines are not summed.
     */
    private void editeLengthOK(UpdataLengthData.PriceBean price_list) {
        tempPos = findRecPos(tempRecId);
        if (tempPos < 0) return;
        FactoryGoodsBean good = shopcartList.get(tempPos);
        if (good == null) return;
        good.goods_custom_val = tempNum;
        if (price_list != null) {
            good.goods_price = price_list.goods_price;
            good.market_price = price_list.market_price;
        }
        if (good.isChecked)
            showPriceAndCount();
        factoryAdapter.notifyItemChanged(tempPos);

    }

    /**
     * Linear search by rec_id, returning -1 when no line matches, for example after a reload
     * removed the row.
     */
    private int findRecPos(String rec_id) {
        for (int i = 0; i < shopcartList.size(); i++) {
            // The goods row above a line carries that line's rec_id too, so only line rows count.
            if (shopcartList.get(i).item_type == ShopCarGoodsAdapter.TYPE_ATT && TextUtils.equals(rec_id, shopcartList.get(i).rec_id)) return i;
        }
        return -1;
    }

    /**
     * 合计价格
     */
    public void showPriceAndCount() {
        // Sums checked lines only: count adds goods_number, and price adds goods_number times
        // finance_price when that is positive, else goods_price. Example: 4 at goods_price 12.5
        // with finance_price 0, plus 2 at finance_price 9, give count 6 and price 68.0.
        double price = 0;
        int count = 0;
        for (FactoryGoodsBean good : shopcartList) {
            if (good.isChecked && good.item_type == 2) {
                count += good.goods_number;  //加上数量
                double price_temp = good.finance_price > 0 ? good.finance_price : good.goods_price;
                price = price + price_temp * good.goods_number;
            }
        }
        tv_total_price.setText(Html.fromHtml("合计：<font color='#e53f42'>¥ " + StringUtils.formatPrice(price) + "</font>"));
        // The only place that can enable the bottom button; a count of 0 disables it in both
        // modes.
        tv_total_count.setEnabled(count > 0);
        tv_total_count.setText(isDelete ? "删除" : "结算");
    }

    /**
     * Rebuilds the whole list from the reply, dropping selection and delete mode; restBtnStatus
     * runs before the adapter is told isDelete, so the adapter starts in checkout mode.
     */
    private void processShopCartData(ShopCartData shopCartData) {
        shopcartList.clear();
        restBtnStatus();

        factoryAdapter.setIsDelete(isDelete);

        for (ShopCartData.FactoryBean factory : shopCartData.data.cart_list) {
            FactoryGoodsBean fgb = new FactoryGoodsBean();
            fgb.item_type = 0;
            fgb.store_id = factory.store_id;
            fgb.store_name = factory.store_name;

            // The factory's minimum-order flag and tips are copied onto the header and every row
            // of that factory, because checkAll and editeCountOK read them per row.
            fgb.reach_min_buy = factory.reach_min_buy;
            fgb.reach_min_buy_tips = factory.reach_min_buy_tips;

            shopcartList.add(fgb);

            for (ShopCartData.GoodsBean product : factory.product_list) {
                FactoryGoodsBean gb = new FactoryGoodsBean();
                gb.store_id = factory.store_id;
                gb.store_name = factory.store_name;
                gb.reach_min_buy = factory.reach_min_buy;
                gb.reach_min_buy_tips = factory.reach_min_buy_tips;
                {
                    // item_type comes from the server for these rows and decides whether the row
                    // is treated as a goods row or a line everywhere else in this class.
                    gb.item_type = product.item_type;
                    gb.rec_id = product.rec_id;

                    gb.goods_id = product.goods_id;
                    gb.goods_name = product.goods_name;
                    gb.brand_name = product.brand_name;

                    gb.goods_thumb = product.goods_thumb;
                    gb.product_id = product.product_id;
                    gb.goods_attr = product.goods_attr;
                    gb.goods_attr_id = product.goods_attr_id;

                    gb.goods_price = product.goods_price;
                    gb.finance_price = product.finance_price;
                    gb.market_price = product.market_price;
                    gb.custom_val_set = product.custom_val_set;
                    gb.goods_unit = product.goods_unit;
                    gb.goods_number = product.goods_number;

                    gb.whole_package_sale = product.whole_package_sale;
                    gb.packing_num = product.packing_num;
                    gb.goods_is_customized = product.goods_is_customized;
                    gb.goods_custom_val = product.goods_custom_val;
                }
                shopcartList.add(gb);
            }
            // Each factory ends with a closing row built with 3; the selection loops skip
            // item_type 3.
            shopcartList.add(new FactoryGoodsBean(3));
        }
        factoryAdapter.notifyDataSetChanged();
        // The list is empty only when cart_list is, since each factory adds at least a header and
        // a closing row; the empty layout then replaces the content and the edit toggle is hidden.
        if (shopcartList.isEmpty()) {
            ll_empty.setVisibility(View.VISIBLE);
            ll_content.setVisibility(View.GONE);
            tv_title_right.setVisibility(View.GONE);
            ll_login.setVisibility(View.GONE);
        } else {
            ll_empty.setVisibility(View.GONE);
            ll_content.setVisibility(View.VISIBLE);
            tv_title_right.setVisibility(View.VISIBLE);
            ll_login.setVisibility(View.GONE);
            factoryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The reply comes back to handler as flag1; isShowLoading shows a loading message, and only
     * the first load from init asks for it.
     */
    private void getShopCarData(boolean isShowLoading) {
        String url = Config.getUrlPost("goods", "cartStoreGoodsList");
        Params params = new Params();
        new HttpResults(context, handler, isShowLoading, "加载购物车...").getData(url, HttpResults.HTTPPOST, new ShopCartData(), params, flag1);
    }

    /**
     * Not cancelable, so the user must pick a button; only the positive one calls deleteProduct.
     */
    private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("您确定删除选中的商品吗?");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                deleteProduct();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Request codes passed to HttpResults and matched against msg.what in handler; they must stay
     * distinct.
     */
    private final int flag1 = 10057;//获取购物车数据

    private final int flag2 = 10015;//购物车删除

    private final int flag3 = 10017;//修改长度

    private final int flag4 = 10018;//修改数量

    /**
     * Joins the rec_ids of checked lines with commas, and returns an empty string when none is
     * checked. Example: checked lines r1 and r2 give r1,r2.
     */
    private String getRecIds() {
        StringBuffer sb = new StringBuffer();
        for (FactoryGoodsBean good : shopcartList) {
            if (good.item_type == 2 && good.isChecked) {
                if (TextUtils.isEmpty(sb)) sb.append(good.rec_id);
                else
                    sb.append(",").append(good.rec_id);
            }
        }
        return sb.toString();
    }

    /**
     * An empty selection stops here with a toast; on success the flag2 reply leaves delete mode
     * and reloads.
     */
    private void deleteProduct() {
        String rec_ids = getRecIds();
        if (TextUtils.isEmpty(rec_ids)) {
            ToastUtils.getInstance().showToast("请选择要删除的商品");
            return;
        }
        String url = Config.getUrlPost("goods", "delGoodsFromCart");// rec_id   多个rec_id 用逗号，隔开
        BaseData baseData = new BaseData();
        Params params = new Params();
        params.put("rec_id", rec_ids);
        new HttpResults(context, handler, true, "正在删除商品...").getData(url, HttpResults.HTTPPOST, baseData, params, flag2);
    }

    /**
     * tempRecId and isEditing are set before sending so the reply can find the row and no second
     * edit goes out meanwhile; callers set tempNum first. Sends without a loading message.
     */
    public void editLength(String rec_id, double goods_custom_val) {
        String url = Config.getUrlPost("goods", "updateCartGoodsCustomVal");
        Params params = new Params();
        params.put("rec_id", rec_id);
        params.put("goods_custom_val", "" + goods_custom_val);
        tempRecId = rec_id;
        isEditing = true;
        new HttpResults(context, handler, false, "正在修改商品长度...").getData(url, HttpResults.HTTPPOST, new UpdataLengthData(), params, flag3);
    }

    /**
     * Same contract as editLength; the count arrives in a parameter named goods_custom_val and is
     * sent as goods_num.
     */
    public void editCount(String rec_id, int goods_custom_val) {
        String url = Config.getUrlPost("goods", "updateCartGoodsNum");
        Params params = new Params();
        params.put("rec_id", rec_id);
        params.put("goods_num", "" + goods_custom_val);
        tempRecId = rec_id;
        isEditing = true;
        new HttpResults(context, handler, false, "正在修改商品数量...").getData(url, HttpResults.HTTPPOST, new UpdataCountData(), params, flag4);
    }

    @Subscriber(tag = "FRESH_SHOPCART")
    public void freshData(String msg) {
        if (BaseUtil.isLogin()) {
            mRefreshLayout.autoRefresh();
            ll_content.setVisibility(View.VISIBLE);
            ll_empty.setVisibility(View.GONE);
            ll_login.setVisibility(View.GONE);
        } else {
            tv_title_right.setVisibility(View.GONE);
            ll_content.setVisibility(View.GONE);
            ll_empty.setVisibility(View.GONE);
            ll_login.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Built with no looper argument, so it uses the looper of the thread that constructs the
     * fragment; every request here reports back through it by flag.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case flag1:
                    ShopCartData shopCartData = (ShopCartData) msg.obj;
                    // Stops the pull-to-refresh animation whether or not the load succeeded.
                    mRefreshLayout.finishRefresh();
                    // A failed edit request sends no reply, so a reload ends the wait for it.
                    isEditing = false;
                    if (shopCartData.isSuccess()) {
                        //更新购物车数量
                        BaseApplication.shopcarCount = shopCartData.data.cart_count;
                        // Publishes the new cart_count on REFRESH_SHOPCAR_COUNT for other
                        // subscribers.
                        EventBus.getDefault().post(BaseApplication.shopcarCount, "REFRESH_SHOPCAR_COUNT");
                        processShopCartData(shopCartData);
                    } else {
                        ToastUtils.getInstance().showToast(shopCartData.getMsg());
                    }
                    break;
                case flag2:
                    BaseData baseData = (BaseData) msg.obj;
                    if (baseData.isSuccess()) {
                        // Leaving delete mode clears selections and resets the buttons; the reload
                        // then rebuilds the list. The server's message is shown on success and
                        // failure alike.
                        changeDeleteStatus();
                        mRefreshLayout.autoRefresh();
                    }
                    ToastUtils.getInstance().showToast(baseData.getMsg());
                    break;
                case flag3:
                    UpdataLengthData updataLengthData = (UpdataLengthData) msg.obj;
                    // Cleared before success is checked, so a rejected edit still unlocks editing;
                    // on failure the row keeps its old value, because only editeLengthOK writes
                    // tempNum into it.
                    isEditing = false;
                    if (updataLengthData.isSuccess()) {
                        editeLengthOK(updataLengthData.data);
                    }
                    ToastUtils.getInstance().showToast(updataLengthData.getMsg());
                    break;
                case flag4:
                    UpdataCountData updataCountData = (UpdataCountData) msg.obj;
                    isEditing = false;
                    if (updataCountData.isSuccess()) {
                        // check_store_min_buy carries the store's minimum-order state after the
                        // new count; editeCountOK treats a null value as no change to the store.
                        editeCountOK(updataCountData.data.check_store_min_buy);
                    }
                    ToastUtils.getInstance().showToast(updataCountData.getMsg());
                    break;
            }
        }
    };
}
