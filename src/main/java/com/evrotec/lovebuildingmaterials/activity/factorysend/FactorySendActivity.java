/*
 * Shows a paged, filterable list of stores with their goods, fetched from the "Store/storeList"
 * endpoint using the saved location, the chosen sort, category and brand ids, and the current
 * page. Each response is flattened into one row list for a three-column grid: a full-width store
 * row, one cell per good, filler cells and a full-width closing row. Refresh, login events,
 * location results and filter choices all reset to page 1 and request again, while load-more asks
 * for the next page. Responses come back through the Handler under the message code chosen for the
 * request, and the filter options are rebuilt from each successful response.
 */
package com.evrotec.lovebuildingmaterials.activity.factorysend;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.Gson;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.evrotec.lovebuildingmaterials.R;
import com.evrotec.lovebuildingmaterials.activity.ProductDetailActivity;
import com.evrotec.lovebuildingmaterials.base.BaseActivity;
import com.evrotec.lovebuildingmaterials.data.ArrInfo;
import com.evrotec.lovebuildingmaterials.data.DirectSendData;
import com.evrotec.lovebuildingmaterials.defindview.AjcHeader;
import com.evrotec.lovebuildingmaterials.defindview.popupwindow.SalePopupGridView;
import com.evrotec.lovebuildingmaterials.fragment.DirectSendAdapter;
import com.evrotec.lovebuildingmaterials.http.Config;
import com.evrotec.lovebuildingmaterials.http.HttpResults;
import com.evrotec.lovebuildingmaterials.http.Params;
import com.amap.api.location.AMapLocation;
import com.evrotec.lovebuildingmaterials.managers.AmapLocationBean;
import com.evrotec.lovebuildingmaterials.managers.AmapManager;
import com.evrotec.lovebuildingmaterials.utils.SharedPreferencesUtil;
import com.evrotec.lovebuildingmaterials.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.Subscriber;

// 厂家直发列表
public class FactorySendActivity extends BaseActivity {
	@ViewInject(com.aliyun.svideo.record.R.id.tv_title)
	private TextView tv_title;//名字

	@ViewInject(R.id.sp_refresh)
	private SmartRefreshLayout mRefreshLayout;
	@ViewInject(R.id.recycleview)
	private RecyclerView recycleview;
	@ViewInject(R.id.tv_sort)
	private CheckedTextView tv_sort;

	@ViewInject(R.id.fbl_bar)
	private FlexboxLayout fbl_bar;

	@ViewInject(R.id.tv_brand)
	private CheckedTextView tv_brand;
	@ViewInject(R.id.tv_category)
	private CheckedTextView tv_category;

	/**
	 * Same list instance the adapter renders; processData appends to it and the Handler clears it
	 * for page 1.
	 */
	private DirectSendAdapter mAdapter;
	private ArrayList<DirectSendData.DirectSendGoodsInfo> goodsList;

	private SalePopupGridView salePopupGridView;
	/**
	 * Rebuilt by changeArrData from every successful response; empty until the first one arrives.
	 */
	private List<ArrInfo> sortList = new ArrayList<ArrInfo>();
	private List<ArrInfo> categoryList = new ArrayList<ArrInfo>();
	private List<ArrInfo> brandList = new ArrayList<ArrInfo>();
	/**
	 * Refilled each time a popup opens, so popup positions index straight into it.
	 */
	private List<ArrInfo> showList = new ArrayList<ArrInfo>();

	/**
	 * Page numbers start at 1, and the Handler treats page 1 as a replace rather than an append.
	 */
	private int currPage = 1;
	/**
	 * Empty until a popup item is picked, and sent as-is in every request.
	 */
	private String currSortId = "";
	private String currCatId = "";
	private String currBrandId = "";

	/**
	 * View id of the last tab whose popup was opened; 0 matches no tab, so changeSelectText does
	 * nothing before the first open.
	 */
	private int currSelectType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_directsend);
		// Must run before init, which uses the injected views.
		ViewUtils.inject(this);
		init();
	}
	private void init() {
		tv_title.setText("厂家直发");
		showList = new ArrayList<>();
		goodsList = new ArrayList<>();
		mRefreshLayout.setRefreshHeader(new AjcHeader(this));
		mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshLayout) {
				// Going back to page 1 makes the response replace the list instead of appending to
				// it.
				currPage = 1;
				getFactorytData(false);
			}
		});


		// Three columns: goods and filler rows take one cell each, while store and closing rows
		// span all three.
		GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
		recycleview.setLayoutManager(layoutManager);
		mAdapter = new DirectSendAdapter(this, goodsList);
		recycleview.setAdapter(mAdapter);
		mAdapter.setSpanSizeLookup(new BaseQuickAdapter.SpanSizeLookup() {

			@Override
			public int getSpanSize(GridLayoutManager gridLayoutManager, int i) {
				// Example: a store with 2 goods yields types 0,1,1,-1,2, so spans 3,1,1,1,3, and
				// the goods plus one filler fill exactly one line.
				int type = goodsList.get(i).getItemType();

				if (type == 0 ||type == 2){
					return 3;
				}else {
					return 1;
				}
			}
		});

		mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
			@Override
			public void onLoadMoreRequested() {

				// The page is raised before the request; a failed response lowers it again so the
				// same page is retried.
				currPage++;
				getFactorytData(false);

			}
		}, recycleview);

		// 跳转undertype 0  查看厂家直发  1 查看商品详情
		mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
				Intent intent = new Intent();

				// Filler (-1) and closing (2) rows fall through both branches and do nothing.
				int undertype = goodsList.get(position).itemType;
				if (undertype == 0)
				{
					intent.setClass(FactorySendActivity.this, FactoryZoneActivity.class);
					intent.putExtra("store_id", goodsList.get(position).store_id);
					startActivity(intent);
				}
				else if (undertype == 1)
				{
					intent.setClass(FactorySendActivity.this, ProductDetailActivity.class);
					intent.putExtra("productName", goodsList.get(position).goods_name);
					intent.putExtra("productId", goodsList.get(position).goods_id);
					startActivity(intent);
				}
			}
		});

		// 检查定位
		checkPermission();
		// The first load shows a progress dialog and uses whatever location is saved at that
		// moment; a later AMAP_0K event reloads page 1.
		getFactorytData(true);
	}

	// 检查权限
	private void checkPermission() {
		// In both branches the location request uses the same tag that getData subscribes to.
		if (!XXPermissions.isGranted(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
			XXPermissions.with(this)
					.permission(Manifest.permission.ACCESS_COARSE_LOCATION)
					.request(new OnPermissionCallback() {
						@Override
						public void onGranted(List<String> permissions, boolean allGranted) {
							if (allGranted) {
								AmapManager.getInstance().getLocation("AMAP_0K");
							} else {
								ToastUtils.getInstance().showToast("未获取到定位权限!");
							}
						}
					});
		} else {
			AmapManager.getInstance().getLocation("AMAP_0K");
		}
	}

	/**
	 * 监听事件
	 * @param view
	 */
	@OnClick({
			R.id.iv_left,
			R.id.tv_sort,
			R.id.tv_category,
			R.id.tv_brand
	})
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.iv_left:
				finish();
				break;
			case R.id.tv_sort://排序
			case R.id.tv_category://分类
			case R.id.tv_brand://品牌
				// All three filter tabs share one popup; tapping any tab while it is open only
				// closes it.
				showPupupList(view.getId());
				break;
			default:
				break;
		}
	}

	private void showPupupList(final int clickType) {
		if (salePopupGridView != null && salePopupGridView.isShowing()) {
			if (salePopupGridView.isShowing()) {
				salePopupGridView.dismiss();
			}
		} else {
			// The option list and selected id are taken from the tab that was tapped.
			showList.clear();
			String selectId = "";
			switch (clickType) {
				case R.id.tv_sort://排序
					selectId = currSortId;
					showList.addAll(sortList);
					break;
				case R.id.tv_category://分类
					selectId = currCatId;
					showList.addAll(categoryList);
					break;
				case R.id.tv_brand://品牌
					selectId = currBrandId;
					showList.addAll(brandList);
					break;
			}
			// Remembered so changeSelectText, including the call from the dismiss listener,
			// updates the right tab.
			currSelectType = clickType;
			int type = SalePopupGridView.TYPE_GRID;
			// Sort options are shown as a list; category and brand as a grid.
			if (clickType == R.id.tv_sort) {
				type = SalePopupGridView.TYPE_LIST;
			}
			salePopupGridView = new SalePopupGridView(this, type, selectId, showList, new SalePopupGridView.OnClickListener() {
				@Override
				public void selectItem(int position) {
					switch (clickType) {
						case R.id.tv_sort://排序
							// The position indexes showList, which holds a copy of the tapped
							// tab's options, e.g. position 2 of the sort popup gives sortList's
							// third id.
							currSortId = showList.get(position).id;
							break;
						case R.id.tv_category://分类
							currCatId = showList.get(position).id;
							break;
						case R.id.tv_brand://品牌
							currBrandId = showList.get(position).id;
							break;
					}
					// Updates the tab label to the new choice, then reloads page 1 with the new
					// filter.
					changeSelectText(false);
					freshData("");
				}
			});
			salePopupGridView.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					// Any close, by choice or by tapping outside, unchecks the tab.
					changeSelectText(false);
				}
			});
			changeSelectText(true);
			salePopupGridView.show(fbl_bar,75);
		}
	}

	/**
	 * Only the tab stored in currSelectType is touched; its label comes from getTitleName.
	 */
	private void changeSelectText(boolean isSelect) {
		switch (currSelectType) {
			case R.id.tv_sort:
				tv_sort.setChecked(isSelect);
				tv_sort.setText(getTitleName(currSelectType));
				break;
			case R.id.tv_category:
				tv_category.setChecked(isSelect);
				tv_category.setText(getTitleName(currSelectType));
				break;
			case R.id.tv_brand:
				tv_brand.setChecked(isSelect);
				tv_brand.setText(getTitleName(currSelectType));
				break;
		}

	}

	// 标题名称
	private String getTitleName(int type) {
		// Returns the title_name of the option whose id equals the current id; if none matches,
		// for example before options load, it falls back to the tab's default label (overall,
		// category or brand).
		String title = "";
		switch (type) {
			case R.id.tv_sort://排序
				for (ArrInfo arrInfo : sortList) {
					if (TextUtils.equals(currSortId, arrInfo.id)) {
						title = arrInfo.title_name;
						return title;
					}
				}
				title = "综合";
				break;
			case R.id.tv_category://分类
				for (ArrInfo arrInfo : categoryList) {
					if (TextUtils.equals(currCatId, arrInfo.id)) {
						title = arrInfo.title_name;
						return title;
					}
				}
				title = "分类";
				break;
			case R.id.tv_brand://品牌
				for (ArrInfo arrInfo : brandList) {
					if (TextUtils.equals(currBrandId, arrInfo.id)) {
						title = arrInfo.title_name;
						return title;
					}
				}
				title = "品牌";
				break;
		}
		return title;
	}

	// 更新选项数据
	private void changeArrData(DirectSendData.DirectSendInfo info) {
		// A null payload keeps the previous options.
		if (info == null) {
			return;
		}
		// Replaced on every successful page, so later pages also overwrite the options.
		sortList.clear();
		for (DirectSendData.SortInfo data : info.sort_list) {
			ArrInfo arrInfo = new ArrInfo(data.sort_id, data.sort_name, data.title_name);
			sortList.add(arrInfo);
		}
		categoryList.clear();
		for (DirectSendData.CatInfo data : info.cat_list) {
			ArrInfo arrInfo = new ArrInfo(data.cat_id, data.cat_name, data.title_name);
			categoryList.add(arrInfo);
		}
		brandList.clear();
		for (DirectSendData.BrandInfo data : info.brand_list) {
			ArrInfo arrInfo = new ArrInfo(data.brand_id, data.brand_name, data.title_name);
			brandList.add(arrInfo);
		}
	}

	// 数据处理
	private void processData(List<DirectSendData.DirectSendFactoryInfo> list) {
		// Appends only; page 1 clears goodsList before calling this.
		for (DirectSendData.DirectSendFactoryInfo info : list) {
			DirectSendData.DirectSendGoodsInfo info0 = new DirectSendData.DirectSendGoodsInfo();
			info0.itemType = 0;
			info0.store_id = info.store_id;
			info0.store_address = info.store_address;
			info0.store_name = info.store_name;
			info0.store_img = info.store_img;
			info0.act_tips = info.act_tips;
			info0.distance = info.distance;
			goodsList.add(info0);

			for (DirectSendData.DirectSendGoodsInfo info1 : info.goods_list) {
				DirectSendData.DirectSendGoodsInfo temp = new DirectSendData.DirectSendGoodsInfo();
				temp.itemType = 1;
				temp.store_id = info.store_id;
				temp.store_address = info.store_address;
				temp.store_name = info.store_name;
				temp.store_img = info.store_img;
				temp.act_tips = info.act_tips;
				temp.distance = info.distance;
				temp.goods_thumb = info1.goods_thumb;
				temp.goods_id = info1.goods_id;
				temp.goods_name = info1.goods_name;
				temp.price = info1.price;
				temp.shop_price = info1.shop_price;
				temp.finance_price = info1.finance_price;
				temp.market_price = info1.market_price;
				temp.measure_unit = info1.measure_unit;
				temp.goods_unit = info1.goods_unit;
				goodsList.add(temp);
			}
			// Pads the last line of goods to three cells: 1 good adds 2 fillers, 2 goods add 1. No
			// goods or 3 or more add none, so 4 goods leave two cells of the last line empty
			// before the full-width closing row.
			int size = info.goods_list.size();
			if (size > 0 && size < 3) {
				for (int i = 0; i < 3 - size; i++) {
					DirectSendData.DirectSendGoodsInfo info2 = new DirectSendData.DirectSendGoodsInfo();
					info2.itemType = -1;
					goodsList.add(info2);
				}
			}
			// Closing row with no data, added after every store.
			DirectSendData.DirectSendGoodsInfo info3 = new DirectSendData.DirectSendGoodsInfo();
			info3.itemType = 2;
			goodsList.add(info3);
		}

	}

	/**
	 * Bound to the looper of the thread that builds the activity, the main thread here, so list
	 * and adapter updates run there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 10059:
				case 10060:
					DirectSendData directSendData = (DirectSendData) msg.obj;
					// A later page asked for before the list was reloaded belongs to the old list.
					if (msg.what == 10060 && currPage == 1) break;
					// On success, page 1 replaces the rows and later pages append to them.
					if (directSendData.isSuccess()) {
						if (currPage == 1)//第一页
						{
							goodsList.clear();
							mRefreshLayout.finishRefresh();
							goodsList.clear();
							processData(directSendData.data.store_list);
							mAdapter.setNewData(goodsList);
							//数据未满一页或为空时
							if (directSendData.data.store_list.size() < 20) {
								mAdapter.loadMoreEnd();
							}
						} else {
							processData(directSendData.data.store_list);
							mAdapter.notifyDataSetChanged();

							int size = directSendData.data.store_list.size();
							if (size < 20) {
								mAdapter.loadMoreEnd();//加载到底部时隐藏显示
							} else {
								mAdapter.loadMoreComplete();
							}
						}
						// Shown when page 1 returned no stores.
						if (goodsList.isEmpty()) {
							mAdapter.setEmptyView(getEmptyView(""));
						}
						// Options are refreshed after the rows are built, so an open popup keeps
						// its old copy in showList.
						changeArrData(directSendData.data);
					} else {
						if (currPage == 1) {
							mRefreshLayout.finishRefresh();
						} else {
							// Undoes the increment done in onLoadMoreRequested.
							currPage--;
							mAdapter.loadMoreFail();
						}
						ToastUtils.getInstance().showToast(directSendData.getMsg());
					}
					break;
				default:
					break;
			}
		}
	};


	//直发列表
	private void getFactorytData(boolean isShowProgressDialog) {
		String url = Config.getUrlPost("Store", "storeList");
		Params params = new Params();
		// When nothing parses into a location bean, lon and lat are left out of the request.
		String jsonValue = SharedPreferencesUtil.getData(this, "SP_LOCATION", "").toString();
		Gson gson = new Gson();
		AmapLocationBean amapLocationBean = gson.fromJson(jsonValue, AmapLocationBean.class);
		if (amapLocationBean != null) {
			params.put("lon", amapLocationBean.lon);
			params.put("lat", amapLocationBean.lat);
		}
		// Filter ids go out even when empty, as picked in the popups.
		params.put("sort_id", currSortId);
		params.put("brand_id", currBrandId);
		params.put("cat_id", currCatId);
		params.put("page", "" + currPage);
		// Must stay in step with the 20 checked in the Handler to detect the last page.
		params.put("page_size", "20");
		HttpResults results = new HttpResults(this, handler, isShowProgressDialog, "正在获取数据...");
		// The 10059 (10060 for a later page) here must match the case in handler for the response
		// to be handled.
		results.getData(url, HttpResults.HTTPPOST, new DirectSendData(), params, currPage == 1 ? 10059 : 10060);
	}


	@Subscriber(tag = "LOGIN_SUCCESS")
	public void freshData(String msg)
	{
		// Shared reload path for login, logout (through loginoutfreshData) and filter choices,
		// always without a progress dialog.
		currPage = 1;
		getFactorytData(false);
	}

	@Subscriber(tag = "LOGIN_OUT")
	public void loginoutfreshData(String msg)
	{
		freshData("");
	}

	// 获取定位成功数据
	@Subscriber(tag = "AMAP_0K")
	public void getData(AMapLocation location) {
		// The location argument is unused; the request reads the saved location instead.
		currPage = 1;
		getFactorytData(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops queued response messages so none reach the list after the activity is destroyed;
		// the field is then nulled.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}
}
