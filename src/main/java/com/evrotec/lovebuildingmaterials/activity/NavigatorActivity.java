/*
 * Shows a three-page swipeable introduction built from layouts inflated in advance, and leaves for
 * the main screen when the image on the last page is tapped. init inflates each page once into
 * data, and the inner pager adapter attaches and detaches those same views as the ViewPager needs
 * them. goMain records that the introduction was seen, then finishes.
 */
package com.evrotec.lovebuildingmaterials.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evrotec.lovebuildingmaterials.R;
import com.evrotec.lovebuildingmaterials.base.BaseActivity;
import com.evrotec.lovebuildingmaterials.utils.BaseUtil;
import com.evrotec.lovebuildingmaterials.utils.SharedPreferencesUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

public class NavigatorActivity extends BaseActivity {



    @ViewInject(R.id.vp_nav_navigator)
    private ViewPager vp;
    private ArrayList<View> data;
    private NavigatorActivity.ViewPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigator);
        ViewUtils.inject(this);

        init();
    }

    private void init() {
        data = new ArrayList<>();
        int[] array = {R.layout.navigator_view1, R.layout.navigator_view2, R.layout.navigator_view3};

        for (int i = 0; i < array.length; i++) {
            View view = LayoutInflater.from(this).inflate(array[i], null);
            // Only the last page gets a click handler, so the earlier pages can only be swiped
            // past.
            if (i == array.length - 1) {
                ImageView iv_experience = view.findViewById(R.id.iv_experience);
                iv_experience.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goMain();
                    }
                });
            }
            data.add(view);
        }

        adapter = new ViewPagerAdapter();
        vp.setAdapter(adapter);
    }

    private void goMain() {
        // Saves true under the isNavigator key before leaving; finish() then removes this screen
        // so pressing back does not return to it.
        SharedPreferencesUtil.saveData(this, "isNavigator", true);

        BaseUtil.goMainActivity(this);

        this.finish();
    }

    public final class ViewPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return data.size();
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView(data.get(position));
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ((ViewPager) container).addView(data.get(position), 0);
            return data.get(position);
        }
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // An identity check is enough because instantiateItem returns the page view itself as
            // its key.
            return view == object;
        }
    }


}
