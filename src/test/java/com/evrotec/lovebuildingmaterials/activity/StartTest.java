/*
 * Drives a new user's first start under Robolectric against the backend that TestHost.backend()
 * sets up, from the welcome screen through the intro and agreement to the main screen's home,
 * category, cart and mine tabs. The first test walks the whole start and checks the isNavigator
 * and isReadAgreement flags it writes into shared preferences. The tab tests share startMain,
 * which writes isReadAgreement beforehand so MainActivity can be built directly. Counts and texts
 * asserted are those the backend seeds.
 */
package com.evrotec.lovebuildingmaterials.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.evrotec.lovebuildingmaterials.R;
import com.evrotec.lovebuildingmaterials.TestHost;
import com.evrotec.lovebuildingmaterials.fragment.CategoryFragment;
import com.evrotec.lovebuildingmaterials.fragment.ShopCarFragment;
import com.evrotec.lovebuildingmaterials.utils.SharedPreferencesUtil;
import com.youth.banner.Banner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start as a new user sees it, against the backend stand-in (names below come from stubs/backend/seed.json). */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartShowsTheIntroThenTheAgreementAndAcceptingItOpensTheMainScreen() {
        TestHost.backend();
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // WelcomeActivity starts its next screen only after its own work, so the test waits for an
        // intent to be queued; peek leaves it queued for TestHost.throughIntro.
        TestHost.await(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        assertEquals(NavigatorActivity.class.getName(), shadowOf(welcome).peekNextStartedActivity().getComponent().getClassName());
        Activity agreement = TestHost.throughIntro(welcome);
        assertTrue(agreement instanceof AgreementActivity);
        // The default false makes this fail when passing the intro never wrote isNavigator.
        assertTrue((Boolean) SharedPreferencesUtil.getData(agreement, "isNavigator", false));

        // The agreement screen opens MainActivity only on this tap, and only then is
        // isReadAgreement true.
        agreement.findViewById(R.id.tvAgreeAgreement).performClick();

        assertTrue(TestHost.next(agreement) instanceof MainActivity);
        assertTrue((Boolean) SharedPreferencesUtil.getData(agreement, "isReadAgreement", false));
    }

    @Test
    public void homeTabShowsTheBannersAndGoodsOfTheBackend() {
        FragmentActivity main = startMain();
        Banner<?, ?> banner = main.findViewById(R.id.banner);
        TestHost.await(() -> banner.getRealCount() > 0);
        TestHost.settle();

        // settle runs after the first banner arrives so the exact counts are checked once all
        // loading has finished: two banners and one activity row.
        assertEquals(2, banner.getRealCount());
        RecyclerView activities = main.findViewById(R.id.recycleview_center);
        assertEquals(1, activities.getAdapter().getItemCount());
        assertTrue(TestHost.shows(main.getWindow().getDecorView(), "硅酸盐水泥"));
    }

    @Test
    public void categoryAndCartTabsShowTheirScreens() {
        FragmentActivity main = startMain();

        main.findViewById(R.id.main_radio_category).performClick();
        TestHost.settle();
        // The tab fragments are looked up by the tags "1" and "2"; the category list comes from
        // the backend, so its text is awaited rather than asserted at once.
        Fragment category = main.getSupportFragmentManager().findFragmentByTag("1");
        assertTrue(category instanceof CategoryFragment);
        TestHost.await(() -> TestHost.shows(category.requireView(), "钢材"));

        main.findViewById(R.id.main_radio_cart).performClick();
        TestHost.settle();
        Fragment cart = main.getSupportFragmentManager().findFragmentByTag("2");
        assertTrue(cart instanceof ShopCarFragment);
        // The earlier category fragment must be hidden once the cart tab is chosen, so only one
        // tab shows.
        assertTrue(cart.isVisible() && !category.isVisible());
        assertTrue(TestHost.shows(cart.requireView(), "结算"));
    }

    @Test
    public void mineTabBindsItsRawNumberedViewsAndAsksALoggedOutUserToLogIn() {
        FragmentActivity main = startMain();
        main.findViewById(R.id.main_radio_mine).performClick();
        TestHost.settle();

        // No login is made in this test, so the message icon starts LoginActivity.
        main.findViewById(R.id.iv_message).performClick();

        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Skips the welcome, intro and agreement path: with isReadAgreement already true, MainActivity
     * is built at once on a fresh backend.
     */
    private static FragmentActivity startMain() {
        TestHost.backend();
        SharedPreferencesUtil.saveData(RuntimeEnvironment.getApplication(), "isReadAgreement", true);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }
}
