/*
 * Robolectric tests that drive the shop screens end to end and check what each one shows or
 * starts. Most tests call TestHost.backend() before building an activity, then poll with await
 * until the data has arrived. The helpers at the bottom lay lists out at a fixed size so row view
 * holders exist, tap rows, and read texts from views or popup windows. Started activities are
 * checked through the shadow's queue of started intents, one intent per check, so each tap is
 * followed by exactly one check of what it opened. Preferences and login are set up per test
 * before the first activity is built.
 */
package com.evrotec.lovebuildingmaterials.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.evrotec.lovebuildingmaterials.TestHost.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.evrotec.lovebuildingmaterials.R;
import com.evrotec.lovebuildingmaterials.TestHost;
import com.evrotec.lovebuildingmaterials.TestLogin;
import com.evrotec.lovebuildingmaterials.activity.cloudstore.CloudStoreHomeActivity;
import com.evrotec.lovebuildingmaterials.activity.factorysend.FactorySendActivity;
import com.evrotec.lovebuildingmaterials.activity.factorysend.FactoryZoneActivity;
import com.evrotec.lovebuildingmaterials.tss.TssMainActivity;
import com.evrotec.lovebuildingmaterials.utils.SharedPreferencesUtil;
import com.youth.banner.Banner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The shop (home links, categories, search, product, cart, favourites, zones, stores) against the backend stand-in (seed.json). */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {

    @Test
    public void homeLinksOpenTheirTargetsWithTheIdTheyCarry() {
        // The agreement and navigator flags are stored before WelcomeActivity is built, and
        // storage permission is granted, so the welcome screen moves on to the main screen.
        TestHost.backend();
        SharedPreferencesUtil.saveData(RuntimeEnvironment.getApplication(), "isReadAgreement", true);
        SharedPreferencesUtil.saveData(RuntimeEnvironment.getApplication(), "isNavigator", true);
        TestHost.grant("android.permission.WRITE_EXTERNAL_STORAGE");
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        FragmentActivity main = (FragmentActivity) TestHost.next(welcome);
        // Polls until a non-empty SP_BASE_CONFIG has been saved. The home menu is only read after
        // that.
        await(() -> !"".equals(SharedPreferencesUtil.getData(main, "SP_BASE_CONFIG", "")));
        RecyclerView menus = main.findViewById(R.id.recyclerview_meun);
        // Twelve menu rows are expected, one for each entry of the table below.
        await(() -> rows(menus) == 12);

        // Each entry lists the activity the row should open, the extra to check, and its value. A
        // null extra name means only the target class is checked. A fully null entry is a row that
        // opens no activity.
        Object[][] expected = {
                {ProductListActivity.class, "secondCategoryId", "11"}, {ProductListActivity.class, "secondCategoryId", "21"},
                {TssMainActivity.class, null, null}, {CloudStoreHomeActivity.class, "store_id", "1"},
                {AdvanceSaleActivity.class, "link_val", "ad_id=5"}, {BrandZoneActivity.class, "link_val", "act_id=1"},
                {FactoryZoneActivity.class, "store_id", "2"}, {JointlyCenterActivity.class, null, null},
                {FactorySendActivity.class, null, null}, {PublicWebActivity.class, "url", "http://appapi.example/index.php/index/dealers"},
                {null, null, null}, {PublicWebActivity.class, "url", "http://appapi.example/index.php/index/guide"}};
        for (int i = 0; i < expected.length; i++) {
            clickItem(menus, i);
            // This row starts nothing, so no intent is taken from the queue. Its effect, the
            // category tab, is checked after the loop.
            if (expected[i][0] == null) {
                continue;
            }
            assertOpened(main, (Class<?>) expected[i][0], (String) expected[i][1], (String) expected[i][2]);
        }
        // The "all categories" menu (link type 4) switches to the category tab.
        TestHost.settle();
        // Tag "1" is the category fragment, the same tag the category test looks up after tapping
        // main_radio_category.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("1").isVisible());

        Banner<?, ?> banner = main.findViewById(R.id.banner);
        // The first child of ViewPager2 is its inner RecyclerView. It is laid out so the holder of
        // the current page exists before it is tapped.
        RecyclerView pages = (RecyclerView) banner.getViewPager2().getChildAt(0);
        layout(pages);
        pages.findViewHolderForAdapterPosition(banner.getViewPager2().getCurrentItem()).itemView.performClick();
        assertOpened(main, ProductDetailActivity.class, "productId", "101");
        // The first row of the centre list opens the detail of product 301.
        clickItem(main.findViewById(R.id.recycleview_center), 0);
        assertOpened(main, ProductDetailActivity.class, "productId", "301");
        ((android.widget.ViewFlipper) main.findViewById(R.id.viewflipper)).getChildAt(0).performClick();
        // No login is set up in this test, and the first notice item is expected to open
        // LoginActivity.
        assertOpened(main, LoginActivity.class, null, null);

        // The popup ad of this run (Index/getIndexPopupAdInfo), its picture saved first, opens its link when tapped.
        await(() -> popup() != null);
        // popup() is called again rather than kept from the await, because the lambda's result is
        // not stored.
        popup().findViewById(R.id.iv_notice_image).performClick();
        assertOpened(main, PublicWebActivity.class, "url", "http://appapi.example/index.php/index/activity");
    }

    @Test
    public void categoryListsItsGoodsSortedByPriceAndFilteredByBrandAndCategory() {
        // The category tab is reached through its radio button, and the fragment is then looked up
        // by tag "1".
        FragmentActivity main = startMain();
        main.findViewById(R.id.main_radio_category).performClick();
        TestHost.settle();
        Fragment category = main.getSupportFragmentManager().findFragmentByTag("1");
        // Waits both for the fragment view and for the category list to have rows. requireView
        // would throw before the view exists.
        await(() -> category.getView() != null
                && ((RecyclerView) category.requireView().findViewById(R.id.recycleview_category)).getAdapter().getItemCount() > 0);
        RecyclerView right = category.requireView().findViewById(R.id.recycleview_category);
        clickItem(right, positionOf(right, "石膏板", 0));

        // The tapped category opens a ProductListActivity, and its goods list is read from that
        // screen.
        ProductListActivity list = (ProductListActivity) TestHost.next(main);
        RecyclerView goods = list.findViewById(R.id.recycleview);
        // Two goods are listed before any filter. Sorting by descending price puts the dearer one
        // first.
        await(() -> rows(goods) == 2);
        list.findViewById(R.id.tv_sort).performClick();
        clickPopupItem("价格从高到低");
        await(() -> firstName(goods).contains("泰山"));
        // As a user would, wait until the refresh header has closed before the next filter.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));

        list.findViewById(R.id.tv_brand).performClick();
        clickPopupItem("龙牌");
        // The brand filter leaves a single row with the expected product name.
        await(() -> rows(goods) == 1);
        assertTrue(firstName(goods).contains("龙牌 纸面石膏板"));

        // The same two-second wait as above is used before the category filter.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        list.findViewById(R.id.tv_category).performClick();
        clickPopupItem("多层板");
        // The category popup narrows the list to one row, and both the count and the name are
        // checked in a single await.
        await(() -> rows(goods) == 1 && firstName(goods).contains("兔宝宝 E0 级多层板"));
    }

    @Test
    public void theCategorySortAndZonePopupsShowTheirListsBelowTheBar() {
        // Built directly with a second category id, so the bar's popups have data to list.
        ProductListActivity list = start(ProductListActivity.class, new Intent().putExtra("secondCategoryId", "11"));
        await(() -> rows(list.findViewById(R.id.recycleview)) > 0);
        list.findViewById(R.id.tv_category).performClick();
        // A list height above zero shows the popup list was laid out with rows, not collapsed.
        assertTrue(shownPopupListHeight() > 0);
        // The first popup is closed before the sort popup opens, so the latest popup window is the
        // sort one.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        list.findViewById(R.id.tv_sort).performClick();
        assertTrue(shownPopupListHeight() > 0);

        BrandZoneActivity zone = start(BrandZoneActivity.class, new Intent().putExtra("link_val", "act_id=1"));
        await(() -> rows(zone.findViewById(R.id.recycleview)) == 1);
        // The brand zone's more button opens the same kind of popup list.
        zone.findViewById(R.id.tv_more).performClick();
        assertTrue(shownPopupListHeight() > 0);
    }

    @Test
    public void searchByAHotTagListsTheGoodsWhoseNamesMatch() {
        FragmentActivity main = startMain();
        main.findViewById(R.id.tv_home_search).performClick();
        SearchActivity search = (SearchActivity) TestHost.next(main);
        RecyclerView hot = search.findViewById(R.id.recycleview_hot);
        // Three hot tags are expected before one is tapped by its text.
        await(() -> rows(hot) == 3);

        clickItem(hot, positionOf(hot, "螺纹钢", 0));
        SearchListActivity results = (SearchListActivity) TestHost.next(search);
        RecyclerView goods = results.findViewById(R.id.recycleview);
        await(() -> rows(goods) == 1);
        assertTrue(firstName(goods).contains("沙钢 HRB400E 螺纹钢"));
        // The tapped tag is saved under keyWords, read back here through the search activity's
        // context.
        assertEquals("螺纹钢", SharedPreferencesUtil.getData(search, "keyWords", ""));
    }

    @Test
    public void productDetailShowsPicturesPriceFactoryPicksAndRelatedCategories() {
        TestLogin.asDemo();
        // Product 201 is opened with an empty product name, so the shown name must come from the
        // loaded data.
        ProductDetailActivity detail = openDetail("201");
        TextView price = detail.findViewById(R.id.tv_sale_price);
        // The sale price text appears once the detail has loaded. The rest of the fields are read
        // after this await.
        await(() -> price.getText().toString().contains("3960.00"));
        assertEquals("沙钢 HRB400E 螺纹钢", ((TextView) detail.findViewById(R.id.tv_product_name)).getText().toString());
        assertTrue(((TextView) detail.findViewById(R.id.tv_cash_price)).getText().toString().contains("3880.00"));
        Banner<?, ?> banner = detail.findViewById(R.id.banner);
        // getRealCount counts the pictures themselves, here two.
        assertEquals(2, banner.getRealCount());
        RecyclerView picks = detail.findViewById(R.id.recycleview_factory), related = detail.findViewById(R.id.recycleview_recommend);
        // Five factory picks and two related category rows are expected.
        await(() -> rows(picks) == 5 && rows(related) == 2);

        RecyclerView pages = (RecyclerView) banner.getViewPager2().getChildAt(0);
        layout(pages);
        // Tapping the current banner page shows an ImageZoomDialog, checked through the latest
        // dialog.
        pages.findViewHolderForAdapterPosition(banner.getViewPager2().getCurrentItem()).itemView.performClick();
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof com.evrotec.lovebuildingmaterials.view.ImageZoomDialog);
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aSpecLengthAndQuantityPickedOnTheDetailGoIntoTheCart() {
        TestLogin.asDemo();
        ProductDetailActivity detail = openDetail("201");
        await(() -> ((TextView) detail.findViewById(R.id.tv_sale_price)).getText().toString().contains("3960.00"));
        // The add-to-cart button opens ProductDialogActivity, where spec, length and count are
        // picked.
        detail.findViewById(R.id.tv_add_shopcart).performClick();
        ProductDialogActivity dialog = (ProductDialogActivity) TestHost.next(detail);
        RecyclerView attrs = dialog.findViewById(R.id.recycleview_attrs);
        // The spec row is found by its text rather than a fixed position.
        clickItem(attrs, positionOf(attrs, "Φ16", 0));
        // One tap on the length plus button moves the length from 9 to 9.1, as the length check
        // below confirms.
        dialog.findViewById(R.id.tv_add_length).performClick();
        TextView price = dialog.findViewById(R.id.tv_price);
        // Φ16 costs 3960.00 (credit) / 3880.00 (cash) for the standard 9 m; 9.1 m costs 9.1/9 of it.
        await(() -> price.getText().toString().contains("4004.00"));
        assertEquals("9.1", ((EditText) dialog.findViewById(R.id.et_length)).getText().toString());
        // One tap on the count plus button raises the count from 1 to 2.
        dialog.findViewById(R.id.tv_add_count).performClick();
        assertEquals("2", ((EditText) dialog.findViewById(R.id.et_count)).getText().toString());

        dialog.findViewById(R.id.tv_add_shopcar).performClick();
        // The dialog finishes once the add succeeds, and only then is the cart read.
        await(dialog::isFinishing);
        // A new MainActivity is built so the cart tab loads the cart after the add.
        FragmentActivity main = startMain();
        main.findViewById(R.id.main_radio_cart).performClick();
        TestHost.settle();
        Fragment cart = main.getSupportFragmentManager().findFragmentByTag("2");
        // The cart fragment, tag "2", must show the product name and the chosen spec.
        await(() -> cart.getView() != null && laidOutTexts(cart.requireView()).contains("沙钢 HRB400E 螺纹钢"));
        assertTrue(laidOutTexts(cart.requireView()).contains("Φ16"));
    }

    @Test
    public void aFavouriteAddedOnTheDetailIsListedAndRemovedAgain() {
        TestLogin.asDemo();
        ProductDetailActivity detail = openDetail("101");
        await(() -> ((TextView) detail.findViewById(R.id.tv_product_name)).getText().length() > 0);
        detail.findViewById(R.id.iv_collect).performClick();
        // is_user_collected is read straight from the activity and flips once the collect call
        // succeeds.
        await(() -> detail.is_user_collected);

        FragmentActivity main = startMain();
        main.findViewById(R.id.main_radio_mine).performClick();
        TestHost.settle();
        android.widget.GridView tools = main.findViewById(R.id.gv_tools);
        // Item position 1 of the tools grid opens the favourites list. A null view is passed
        // because only the position and id are used here.
        tools.performItemClick(null, 1, 1);
        Activity favourites = TestHost.next(main);
        RecyclerView list = favourites.findViewById(R.id.recycleview);
        await(() -> rows(list) == 1);
        assertTrue(firstName(list).contains("海螺 P.O 42.5 普通硅酸盐水泥"));

        // A second tap on the same icon removes the favourite again.
        detail.findViewById(R.id.iv_collect).performClick();
        await(() -> !detail.is_user_collected);
        // The grid item is tapped again to open a new favourites screen that reloads from the
        // backend.
        tools.performItemClick(null, 1, 1);
        Activity again = TestHost.next(main);
        // An empty answer swaps the list for the no-data view.
        await(() -> again.findViewById(R.id.sw_refresh).getVisibility() == View.GONE
                && again.findViewById(R.id.view_no_data).getVisibility() == View.VISIBLE);
    }

    @Test
    public void shareHandsWeChatAMiniProgramCardOfTheProduct() {
        // installWeChat is set up before the application's delayed init runs, so the SDK finds the
        // client when it starts.
        TestHost.installWeChat();
        // The first start's agreement accepted, as AgreementActivity does: the outside SDKs (WeChat among them) start.
        SharedPreferencesUtil.saveData(RuntimeEnvironment.getApplication(), "isReadAgreement", true);
        ((com.evrotec.lovebuildingmaterials.base.BaseApplication) RuntimeEnvironment.getApplication()).delayInit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class)
                .putExtra("productId", "201").putExtra("productName", "沙钢 HRB400E 螺纹钢");
        ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
        // Waits for the two banner pictures, so the product data, including the picture used as
        // the share thumbnail, has loaded.
        await(() -> ((Banner<?, ?>) detail.findViewById(R.id.banner)).getRealCount() == 2);
        detail.findViewById(R.id.iv_share).performClick();

        android.app.Application app = RuntimeEnvironment.getApplication();
        // Polls until an activity start is queued. The intent is then taken with
        // getNextStartedActivity, which also removes it.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent wx = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", wx.getComponent().getPackageName());
        // The extras carry the mini-program path with goods id 201, the title, and thumbnail
        // bytes.
        assertEquals("/pages/product/goods_detail.html?goods_id=201", wx.getStringExtra("_wxminiprogram_path"));
        assertEquals("沙钢 HRB400E 螺纹钢", wx.getStringExtra("_wxobject_title"));
        // A thumbnail longer than 10 bytes shows that real image data was attached.
        assertTrue(wx.getByteArrayExtra("_wxobject_thumbdata").length > 10);
    }

    @Test
    public void callsCustomerServiceFromHomeAndTheAccountManagerFromAProduct() {
        // The call permission is granted up front, so confirming the dialog leads to an
        // ACTION_CALL intent.
        TestHost.grant("android.permission.CALL_PHONE");
        FragmentActivity main = startMain();
        main.findViewById(R.id.rl_kefu).performClick();
        // The customer service button first shows a CommDialog, and the call starts only after its
        // confirm button is tapped.
        confirm(main);
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:400-000-0000", call.getDataString());

        TestLogin.asDemo();
        // With the demo login, the detail's service button calls that user's account manager
        // instead.
        ProductDetailActivity detail = openDetail("101");
        detail.findViewById(R.id.bottom_kf).performClick();
        confirm(detail);
        call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13550000001", call.getDataString()); // demo's account manager (seed.json)
    }

    @Test
    public void brandZoneListsTheBrandsGoodsByCategory() {
        BrandZoneActivity zone = start(BrandZoneActivity.class, new Intent().putExtra("link_val", "act_id=1"));
        RecyclerView goods = zone.findViewById(R.id.recycleview);
        // One row is listed for brand activity 1, and the title comes from the same response.
        await(() -> rows(goods) == 1);
        assertEquals("海螺水泥品牌周", ((TextView) zone.findViewById(R.id.tv_brand_title)).getText().toString());
        assertTrue(firstName(goods).contains("海螺 P.O 42.5"));
        // Two seconds of idling let the refresh header close before the next filter, as in the
        // category test.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));

        zone.findViewById(R.id.tv_more).performClick();
        // Picking another category in the more popup replaces the first row.
        clickPopupItem("干混砂浆");
        await(() -> firstName(goods).contains("M10 干混砌筑砂浆"));
        layout(goods);
        // The cart icon inside the row opens the spec picker with product_id 102, not the detail
        // page.
        goods.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_shopcart).performClick();
        assertOpened(zone, ProductDialogActivity.class, "product_id", "102");
    }

    @Test
    public void jointVentureZoneListsTheBrandZonesAndOpensOne() {
        Activity jointly = start(JointlyCenterActivity.class, new Intent());
        RecyclerView zones = jointly.findViewById(R.id.recycleview);
        // Two brand zones are listed, and the second is opened.
        await(() -> rows(zones) == 2);
        clickItem(zones, 1);
        Activity zone = TestHost.next(jointly);
        RecyclerView goods = zone.findViewById(R.id.recycleview);
        // The opened zone lists goods of its own brand.
        await(() -> firstName(goods).contains("龙牌 纸面石膏板"));
    }

    @Test
    public void preSaleListsGoodsByRegion() {
        Activity sale = start(AdvanceSaleActivity.class, new Intent().putExtra("link_val", "ad_id=5").putExtra("title", ""));
        RecyclerView goods = sale.findViewById(R.id.recycleview);
        // Two goods are listed before a region is picked.
        await(() -> rows(goods) == 2);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        sale.findViewById(R.id.tv_send_address).performClick();
        clickPopupItem("南京市");
        // Picking a region keeps one row, and tapping it opens the detail of product 202.
        await(() -> rows(goods) == 1);
        assertTrue(firstName(goods).contains("沙钢 HRB400E 盘螺"));
        clickItem(goods, 0);
        assertOpened(sale, ProductDetailActivity.class, "productId", "202");
    }

    @Test
    public void factoriesNearestFirstOpenAFactorysGoods() throws Exception {
        // The amap.location property is set before the factory screen starts. The finally block
        // clears it whatever the outcome.
        System.setProperty("amap.location", "32.05,118.78,南京市,江苏省南京市玄武区");
        try {
            // A fresh app process: no location client left from an earlier test's application.
            java.lang.reflect.Field amap = com.evrotec.lovebuildingmaterials.managers.AmapManager.class.getDeclaredField("amapManager");
            amap.setAccessible(true);
            // The field is static, so null is passed as the receiver, and the stored instance is
            // set to null.
            amap.set(null, null);
            // Both location permissions are granted so the factory screen can ask for a location.
            TestHost.grant("android.permission.ACCESS_COARSE_LOCATION",
                    "android.permission.ACCESS_FINE_LOCATION");
            Activity send = start(FactorySendActivity.class, new Intent());
            RecyclerView stores = send.findViewById(R.id.recycleview);
            // The first row must name the expected factory, with the nearest one first.
            await(() -> rows(stores) > 0 && firstName(stores).contains("沙钢南京直发厂"));
            clickItem(stores, 0);
            Activity zone = TestHost.next(send);
            // Store id "2" is the same id the home link to FactoryZoneActivity carries.
            assertEquals("2", zone.getIntent().getStringExtra("store_id"));
            RecyclerView goods = zone.findViewById(R.id.recycleview);
            // The factory zone lists one product.
            await(() -> rows(goods) == 1 && firstName(goods).contains("沙钢 HRB400E 盘螺"));
        } finally {
            System.clearProperty("amap.location");
        }
    }

    @Test
    public void cloudWarehouseShowsItsInfoVideoMapGoodsAndBrands() {
        CloudStoreHomeActivity store = start(CloudStoreHomeActivity.class, new Intent().putExtra("store_id", "1"));
        // TestHost.shows searches the whole window for the store's slogan text.
        await(() -> TestHost.shows(store.getWindow().getDecorView(), "自营云仓，现货直发"));
        store.findViewById(R.id.rlt_cloudstore).performClick();
        // The video block opens PublicWebActivity with the video's URL.
        assertOpened(store, PublicWebActivity.class, "url", "http://appapi.example/index.php/vod/vid0001.mp4");

        android.content.pm.PackageInfo amap = new android.content.pm.PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        // A package with this name is installed in the shadow package manager. The navigation
        // intent picked from the popup is then expected to target it.
        shadowOf(store.getPackageManager()).installPackage(amap);
        store.findViewById(R.id.tv_cloudstore_address).performClick();
        clickPopupItem("高德");
        Intent nav = shadowOf(store).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", nav.getPackage());

        // The window is laid out so the tab fragments' lists have a size before rows are counted.
        layout(store.getWindow().getDecorView());
        // Fragment 0 is the goods tab. The brands tab is fragment 1, read after selecting tab 1.
        RecyclerView goods = store.getSupportFragmentManager().getFragments().get(0).requireView().findViewById(R.id.recycleview);
        await(() -> rows(goods) == 6);
        ((com.google.android.material.tabs.TabLayout) store.findViewById(R.id.tab)).getTabAt(1).select();
        layout(store.getWindow().getDecorView());
        RecyclerView brands = store.getSupportFragmentManager().getFragments().get(1).requireView().findViewById(R.id.recycleview);
        await(() -> rows(brands) == 2);
        layout(brands);
        // The brand row's go button opens CloudBrandActivity for brand 1.
        brands.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_brand_go).performClick();
        assertOpened(store, com.evrotec.lovebuildingmaterials.activity.cloudstore.CloudBrandActivity.class, "brandId", "1");
    }

    @Test
    public void supplierBrandPageShowsItsVideoPicturesVrTourAndGoods() {
        Activity brand = start(com.evrotec.lovebuildingmaterials.activity.cloudstore.CloudBrandActivity.class, new Intent().putExtra("brandId", "1"));
        RecyclerView media = brand.findViewById(R.id.recycleview_img), goods = brand.findViewById(R.id.recycleview_goods);
        // Brand 1 has three media rows and two goods.
        await(() -> rows(media) == 3 && rows(goods) == 2);
        // The first media row opens the video list, and the second shows a ShowImageDialog.
        clickItem(media, 0);
        assertOpened(brand, com.evrotec.lovebuildingmaterials.activity.littlevideo.VideoPlayListActivity.class, null, null);
        clickItem(media, 1);
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof com.evrotec.lovebuildingmaterials.view.ShowImageDialog);

        Activity other = start(com.evrotec.lovebuildingmaterials.activity.cloudstore.CloudBrandActivity.class, new Intent().putExtra("brandId", "2"));
        RecyclerView media2 = other.findViewById(R.id.recycleview_img);
        // Brand 2 has two media rows. Its first opens the VR tour in PublicWebActivity.
        await(() -> rows(media2) == 2);
        clickItem(media2, 0);
        assertOpened(other, PublicWebActivity.class, "url", "http://appapi.example/index.php/vr/supplier2");
    }

    @Test
    public void theShopRefusesAnEmptyKeywordAMissingSpecALengthOutOfRangeAndMoreThanTheStock() {
        SearchActivity search = start(SearchActivity.class, new Intent());
        // Enter on the empty search box shows a toast and starts no activity.
        search.findViewById(R.id.et_search).dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
        assertEquals("请输入关键字!", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(search).getNextStartedActivity());

        TestLogin.asDemo();
        // The spec picker as a list's cart icon opens it, for the made-to-length rebar (6-12 m; Φ12 has 60 t in stock).
        ProductDialogActivity dialog = start(ProductDialogActivity.class, new Intent().putExtra("product_id", "201"));
        TextView chosen = dialog.findViewById(R.id.tv_choose_value);
        // Until a spec is chosen, the label starts with the prompt and the add button is disabled.
        await(() -> chosen.getText().toString().startsWith("请选择"));
        assertFalse(dialog.findViewById(R.id.tv_add_shopcar).isEnabled());

        EditText length = dialog.findViewById(R.id.et_length), count = dialog.findViewById(R.id.et_count);
        // Focus is put on the length field before typing, as a user would.
        length.requestFocus();
        length.setText("15");
        RecyclerView attrs = dialog.findViewById(R.id.recycleview_attrs);
        clickItem(attrs, positionOf(attrs, "Φ12", 0));
        // Picking spec Φ12 with a length of 15 clamps it to that spec's maximum, 12.0, and shows
        // the limit in a toast.
        assertEquals("12.0", length.getText().toString());
        assertEquals("该商品最大长度为12.0", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.findViewById(R.id.tv_add_shopcar).isEnabled());

        TestHost.settle();
        // Φ12 has 60 in stock, so 61 is one over and the add is refused with a toast.
        count.setText("61");
        dialog.findViewById(R.id.tv_add_shopcar).performClick();
        await(() -> "该商品最高可购买数：60".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // The dialog stays open after the refusal.
        assertFalse(dialog.isFinishing());
    }

    /**
     * Builds the activity through create, start and resume with the given extras, after calling
     * TestHost.backend().
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        TestHost.backend();
        intent.setClass(RuntimeEnvironment.getApplication(), type);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps the confirm button of the CommDialog the activity shows. */
    private static void confirm(FragmentActivity activity) {
        TestHost.settle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.evrotec.lovebuildingmaterials.view.CommDialog) {
                ((androidx.fragment.app.DialogFragment) f).getDialog().findViewById(R.id.tv_ok).performClick();
                TestHost.settle();
                return;
            }
        }
        // Reached when no CommDialog fragment is found. The test fails here instead of tapping
        // nothing.
        throw new AssertionError("no CommDialog");
    }

    /**
     * Builds the detail screen for one goods id with an empty product name.
     */
    private static ProductDetailActivity openDetail(String goodsId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class)
                .putExtra("productId", goodsId).putExtra("productName", "");
        return Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
    }

    /**
     * Sets the isReadAgreement flag, as the home-links test does, before building MainActivity.
     */
    private static FragmentActivity startMain() {
        TestHost.backend();
        SharedPreferencesUtil.saveData(RuntimeEnvironment.getApplication(), "isReadAgreement", true);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Returns the first shown HomeNoticeDiglog, or null while none has been shown, so await can
     * poll it.
     */
    private static android.app.Dialog popup() {
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (d instanceof com.evrotec.lovebuildingmaterials.view.HomeNoticeDiglog) {
                return d;
            }
        }
        return null;
    }

    /** The data rows of a list (without its load-more or empty view). */
    private static int rows(RecyclerView rv) {
        // The adapter must be a BaseQuickAdapter, otherwise the cast throws. Its data list leaves
        // out header, footer and empty views, which getItemCount would count.
        return ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) rv.getAdapter()).getData().size();
    }

    /**
     * Takes the next queued start of the activity. If nothing was started, the intent is null and
     * the class check throws.
     */
    private static void assertOpened(Activity from, Class<?> type, String extra, String value) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        if (extra != null) {
            assertEquals(value, intent.getStringExtra(extra));
        }
    }

    /**
     * Exact 1080 × 4000 specs give a tall window, so a list binds many rows in one pass.
     */
    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 4000);
    }

    /** Taps row pos of the list, as a finger would. */
    private static void clickItem(RecyclerView rv, int pos) {
        // Scrolling to the row and then laying out the list makes its view holder exist. Without
        // that, findViewHolderForAdapterPosition returns null and the tap throws.
        rv.scrollToPosition(pos);
        layout(rv);
        rv.findViewHolderForAdapterPosition(pos).itemView.performClick();
        // Settling after the tap lets posted work run, such as a started activity or a popup.
        TestHost.settle();
    }

    /** The first row from `from` on that shows the text. */
    private static int positionOf(RecyclerView rv, String text, int from) {
        layout(rv);
        for (int i = from; i < rv.getAdapter().getItemCount(); i++) {
            rv.scrollToPosition(i);
            layout(rv);
            RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(i);
            if (h != null && TestHost.shows(h.itemView, text)) {
                return i;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** The texts the first row of the list shows, joined. */
    private static String firstName(RecyclerView rv) {
        layout(rv);
        // Returns an empty string while the list has no laid-out first row, so await can keep
        // polling.
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(0);
        return h == null ? "" : texts(h.itemView);
    }

    /**
     * The view is laid out twice before its texts are collected.
     */
    private static String laidOutTexts(View v) {
        layout(v);
        layout(v);
        return texts(v);
    }

    /**
     * Walks the tree depth first and joins every TextView's text with a trailing space. A row with
     * texts "A" and "B" gives "A B ".
     */
    private static String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText() + " ";
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** Taps the row showing the text in the popup window that is showing. */
    private static void clickPopupItem(String text) {
        TestHost.settle();
        // Reads the content of the most recent popup window and finds the first list in it that
        // has an adapter.
        View root = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        RecyclerView rv = findList(root);
        layout(root);
        clickItem(rv, positionOf(rv, text, 0));
    }

    /** The height of the list in the popup window that is showing, as the window lays it out. */
    private static int shownPopupListHeight() {
        TestHost.settle();
        return findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getHeight();
    }

    /**
     * A depth-first search that skips RecyclerViews without an adapter and returns null when none
     * is found.
     */
    private static RecyclerView findList(View v) {
        if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() != null) {
            return (RecyclerView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                RecyclerView r = findList(((android.view.ViewGroup) v).getChildAt(i));
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }
}
