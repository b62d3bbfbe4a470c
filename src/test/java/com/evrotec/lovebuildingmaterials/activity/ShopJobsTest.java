package com.evrotec.lovebuildingmaterials.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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
import com.evrotec.lovebuildingmaterials.fragment.CategoryFragment;
import com.evrotec.lovebuildingmaterials.fragment.ShopCarFragment;
import com.evrotec.lovebuildingmaterials.tss.TssMainActivity;
import com.evrotec.lovebuildingmaterials.utils.SharedPreferencesUtil;
import com.youth.banner.Banner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 13-26 (the shop: home links, categories, search, product, cart, favourites, zones, stores) against the backend stand-in (seed.json). */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {

    @Test
    public void homeLinksOpenTheirTargetsWithTheIdTheyCarry() {
        TestHost.backend();
        SharedPreferencesUtil.saveData(RuntimeEnvironment.getApplication(), "isReadAgreement", true);
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        FragmentActivity main = (FragmentActivity) TestHost.next(welcome);
        await(() -> !"".equals(SharedPreferencesUtil.getData(main, "SP_BASE_CONFIG", "")));
        RecyclerView menus = main.findViewById(R.id.recyclerview_meun);
        await(() -> rows(menus) == 12);

        Object[][] expected = {
                {ProductListActivity.class, "secondCategoryId", "11"}, {ProductListActivity.class, "secondCategoryId", "21"},
                {TssMainActivity.class, null, null}, {CloudStoreHomeActivity.class, "store_id", "1"},
                {AdvanceSaleActivity.class, "link_val", "cat_id=32"}, {BrandZoneActivity.class, "link_val", "act_id=1"},
                {FactoryZoneActivity.class, "store_id", "2"}, {JointlyCenterActivity.class, null, null},
                {FactorySendActivity.class, null, null}, {PublicWebActivity.class, "url", "http://appapi.example/index.php/index/dealers"},
                {null, null, null}, {PublicWebActivity.class, "url", "http://appapi.example/index.php/index/guide"}};
        for (int i = 0; i < expected.length; i++) {
            clickItem(menus, i);
            if (expected[i][0] == null) {
                continue;
            }
            assertOpened(main, (Class<?>) expected[i][0], (String) expected[i][1], (String) expected[i][2]);
        }
        // The "all categories" menu (link type 4) switches to the category tab.
        TestHost.settle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("1").isVisible());

        Banner<?, ?> banner = main.findViewById(R.id.banner);
        RecyclerView pages = (RecyclerView) banner.getViewPager2().getChildAt(0);
        layout(pages);
        pages.findViewHolderForAdapterPosition(banner.getViewPager2().getCurrentItem()).itemView.performClick();
        assertOpened(main, ProductDetailActivity.class, "productId", "101");
        clickItem(main.findViewById(R.id.recycleview_center), 0);
        assertOpened(main, ProductDetailActivity.class, "productId", "301");
    }

    @Test
    public void categoryListsItsGoodsSortedByPriceAndFilteredByBrand() {
        FragmentActivity main = startMain();
        main.findViewById(R.id.main_radio_category).performClick();
        TestHost.settle();
        Fragment category = main.getSupportFragmentManager().findFragmentByTag("1");
        await(() -> category.getView() != null
                && ((RecyclerView) category.requireView().findViewById(R.id.recycleview_category)).getAdapter().getItemCount() > 0);
        RecyclerView right = category.requireView().findViewById(R.id.recycleview_category);
        clickItem(right, positionOf(right, "石膏板", 0));

        ProductListActivity list = (ProductListActivity) TestHost.next(main);
        RecyclerView goods = list.findViewById(R.id.recycleview);
        await(() -> rows(goods) == 2);
        list.findViewById(R.id.tv_sort).performClick();
        clickPopupItem("价格从高到低");
        await(() -> firstName(goods).contains("泰山"));
        // As a user would, wait until the refresh header has closed before the next filter.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));

        list.findViewById(R.id.tv_brand).performClick();
        clickPopupItem("龙牌");
        await(() -> rows(goods) == 1);
        assertTrue(firstName(goods).contains("龙牌 纸面石膏板"));
    }

    @Test
    public void searchByAHotTagListsTheGoodsWhoseNamesMatch() {
        FragmentActivity main = startMain();
        main.findViewById(R.id.tv_home_search).performClick();
        SearchActivity search = (SearchActivity) TestHost.next(main);
        RecyclerView hot = search.findViewById(R.id.recycleview_hot);
        await(() -> rows(hot) == 3);

        clickItem(hot, positionOf(hot, "螺纹钢", 0));
        SearchListActivity results = (SearchListActivity) TestHost.next(search);
        RecyclerView goods = results.findViewById(R.id.recycleview);
        await(() -> rows(goods) == 1);
        assertTrue(firstName(goods).contains("沙钢 HRB400E 螺纹钢"));
        assertEquals("螺纹钢", SharedPreferencesUtil.getData(search, "keyWords", ""));
    }

    @Test
    public void productDetailShowsPicturesPriceFactoryPicksAndRelatedCategories() {
        TestLogin.asDemo();
        ProductDetailActivity detail = openDetail("201");
        TextView price = detail.findViewById(R.id.tv_sale_price);
        await(() -> price.getText().toString().contains("3960.00"));
        assertEquals("沙钢 HRB400E 螺纹钢", ((TextView) detail.findViewById(R.id.tv_product_name)).getText().toString());
        assertTrue(((TextView) detail.findViewById(R.id.tv_cash_price)).getText().toString().contains("3880.00"));
        Banner<?, ?> banner = detail.findViewById(R.id.banner);
        assertEquals(2, banner.getRealCount());
        RecyclerView picks = detail.findViewById(R.id.recycleview_factory), related = detail.findViewById(R.id.recycleview_recommend);
        await(() -> rows(picks) == 5 && rows(related) == 2);

        RecyclerView pages = (RecyclerView) banner.getViewPager2().getChildAt(0);
        layout(pages);
        pages.findViewHolderForAdapterPosition(banner.getViewPager2().getCurrentItem()).itemView.performClick();
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof com.evrotec.lovebuildingmaterials.view.ImageZoomDialog);
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aSpecLengthAndQuantityPickedOnTheDetailGoIntoTheCart() {
        TestLogin.asDemo();
        ProductDetailActivity detail = openDetail("201");
        await(() -> ((TextView) detail.findViewById(R.id.tv_sale_price)).getText().toString().contains("3960.00"));
        detail.findViewById(R.id.tv_add_shopcart).performClick();
        ProductDialogActivity dialog = (ProductDialogActivity) TestHost.next(detail);
        RecyclerView attrs = dialog.findViewById(R.id.recycleview_attrs);
        clickItem(attrs, positionOf(attrs, "Φ16", 0));
        dialog.findViewById(R.id.tv_add_length).performClick();
        TextView price = dialog.findViewById(R.id.tv_price);
        // Φ16 costs 3960.00 (credit) / 3880.00 (cash) for the standard 9 m; 9.1 m costs 9.1/9 of it.
        await(() -> price.getText().toString().contains("4004.00"));
        assertEquals("9.1", ((EditText) dialog.findViewById(R.id.et_length)).getText().toString());
        dialog.findViewById(R.id.tv_add_count).performClick();
        assertEquals("2", ((EditText) dialog.findViewById(R.id.et_count)).getText().toString());

        dialog.findViewById(R.id.tv_add_shopcar).performClick();
        await(dialog::isFinishing);
        FragmentActivity main = startMain();
        main.findViewById(R.id.main_radio_cart).performClick();
        Fragment cart = main.getSupportFragmentManager().findFragmentByTag("2");
        await(() -> cart.getView() != null && laidOutTexts(cart.requireView()).contains("沙钢 HRB400E 螺纹钢"));
        assertTrue(laidOutTexts(cart.requireView()).contains("Φ16"));
    }

    @Test
    public void aFavouriteAddedOnTheDetailIsListedAndRemovedAgain() {
        TestLogin.asDemo();
        ProductDetailActivity detail = openDetail("101");
        await(() -> ((TextView) detail.findViewById(R.id.tv_product_name)).getText().length() > 0);
        detail.findViewById(R.id.iv_collect).performClick();
        await(() -> detail.is_user_collected);

        FragmentActivity main = startMain();
        main.findViewById(R.id.main_radio_mine).performClick();
        TestHost.settle();
        android.widget.GridView tools = main.findViewById(R.id.gv_tools);
        tools.performItemClick(null, 1, 1);
        Activity favourites = TestHost.next(main);
        RecyclerView list = favourites.findViewById(R.id.recycleview);
        await(() -> rows(list) == 1);
        assertTrue(firstName(list).contains("海螺 P.O 42.5 普通硅酸盐水泥"));

        detail.findViewById(R.id.iv_collect).performClick();
        await(() -> !detail.is_user_collected);
        tools.performItemClick(null, 1, 1);
        Activity again = TestHost.next(main);
        await(() -> again.findViewById(R.id.view_no_data).getVisibility() == View.VISIBLE);
    }

    private static ProductDetailActivity openDetail(String goodsId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class)
                .putExtra("productId", goodsId).putExtra("productName", "");
        return Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
    }

    /** TestHost.await with the main looper's clock going too, so the app's animated refreshes (autoRefresh) run as on a phone. */
    private static void await(java.util.function.BooleanSupplier condition) {
        TestHost.await(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    private static FragmentActivity startMain() {
        TestHost.backend();
        SharedPreferencesUtil.saveData(RuntimeEnvironment.getApplication(), "isReadAgreement", true);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The data rows of a list (without its load-more or empty view). */
    private static int rows(RecyclerView rv) {
        return ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) rv.getAdapter()).getData().size();
    }

    private static void assertOpened(Activity from, Class<?> type, String extra, String value) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        if (extra != null) {
            assertEquals(value, intent.getStringExtra(extra));
        }
    }

    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 4000);
    }

    /** Taps row pos of the list, as a finger would. */
    private static void clickItem(RecyclerView rv, int pos) {
        rv.scrollToPosition(pos);
        layout(rv);
        rv.findViewHolderForAdapterPosition(pos).itemView.performClick();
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
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(0);
        return h == null ? "" : texts(h.itemView);
    }

    private static String laidOutTexts(View v) {
        layout(v);
        layout(v);
        return texts(v);
    }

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
        View root = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        RecyclerView rv = findList(root);
        layout(root);
        clickItem(rv, positionOf(rv, text, 0));
    }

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
