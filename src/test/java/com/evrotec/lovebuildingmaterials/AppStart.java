package com.evrotec.lovebuildingmaterials;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.evrotec.lovebuildingmaterials.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start: `mvn -B -q test -Dtest=AppStart` runs the app as a phone would, with Robolectric as the phone and
 * the backend stand-in behind the JVM's proxy settings. It does the host's part only (create, resume, tap):
 * WelcomeActivity, the first start's intro paged to its last page and entered, the agreement accepted, then
 * MainActivity's four tabs, one PNG each under target/start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    private final File out = new File("target/start");

    @Test
    public void start() throws IOException {
        TestHost.backend();
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Activity intro = TestHost.next(welcome);
        ((ViewPager) intro.findViewById(R.id.vp_nav_navigator)).setCurrentItem(2);
        save(intro, "0-intro");
        intro.findViewById(R.id.iv_experience).performClick();
        Activity agreement = TestHost.next(intro);
        save(agreement, "1-agreement");

        agreement.findViewById(R.id.tvAgreeAgreement).performClick();
        Activity main = TestHost.next(agreement);
        String[] tabs = {"2-home", "3-category", "4-cart", "5-mine"};
        int[] ids = {R.id.main_radio_home, R.id.main_radio_category, R.id.main_radio_cart, R.id.main_radio_mine};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(ids[i]).performClick();
            save(main, tabs[i]);
        }
        System.out.println("Screens saved in " + out.getAbsolutePath());
    }


    private void save(Activity activity, String name) throws IOException {
        TestHost.settle();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        out.mkdirs();
        try (FileOutputStream png = new FileOutputStream(new File(out, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }
}
