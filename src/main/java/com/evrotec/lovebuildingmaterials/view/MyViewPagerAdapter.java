/*
 * A pager adapter whose pages are the given GridViews themselves. Each page view is also its key
 * object, so isViewFromObject is an identity check. Returning POSITION_NONE makes the pager treat
 * every page as changed on notifyDataSetChanged and rebuild them.
 */
package com.evrotec.lovebuildingmaterials.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class MyViewPagerAdapter extends PagerAdapter {

	private List<GridView> mViewList;

	public MyViewPagerAdapter(List<GridView> mViewList) {
		this.mViewList = mViewList;
	}

	@Override
	public int getCount() {
		return mViewList == null ? 0 : mViewList.size();
	}

	/**
	 * 判断出去的view是否等于进来的view 如果为true直接复用
	 */
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if (mViewList == null || mViewList.isEmpty()) {
			return null;
		}

		container.addView(mViewList.get(position));

		return mViewList.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Positions past the end of the current list, such as after it has shrunk, are skipped.
		if (position > (mViewList.size() - 1)) {
			return;
		}

		container.removeView(mViewList.get(position));
	}


	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
