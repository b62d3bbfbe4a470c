/*
 * Common base for fragments. Each instance is registered with the simple EventBus from onCreate
 * until onDestroy, and every resume and pause reports a page start or end to Umeng under the
 * class's simple name. Helpers start activities with clear-top and new-task flags and build a
 * no-data view.
 */
package com.evrotec.lovebuildingmaterials.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evrotec.lovebuildingmaterials.R;
import com.evrotec.lovebuildingmaterials.utils.LogUtils;
import com.umeng.analytics.MobclickAgent;

import org.simple.eventbus.EventBus;

public class BaseFragment extends Fragment {
	public void startActivity(Class<?> cls) {
		Intent intent = new Intent(getActivity(), cls);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * Each names[i] is paired with values[i] as a string extra, so values must be at least as long
	 * as names; a null or empty names array starts the activity with no extras.
	 */
	public void startActivity(Class<?> cls, String[] names, String[] values) {
		Intent intent = new Intent(getActivity(), cls);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		if (names != null && names.length > 0) {
			for (int i = 0; i < names.length; i++) {
				intent.putExtra(names[i], values[i]);
			}
		}
		startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this); //注册EventBus
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this); //解注册EventBus
		super.onDestroy();
	}

	/**
	 * Inflates the no-data layout with no parent. msg must not be null, and an empty msg falls
	 * back to the default text.
	 */
	protected View getEmptyView(String msg) {
		View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.view_nodata, null);
		ImageView no_data = emptyView.findViewById(R.id.iv_no_data);
		TextView textView = emptyView.findViewById(R.id.tv_msg);
		no_data.setImageResource(R.mipmap.icon_map_nodata);
		textView.setText(msg.isEmpty() ? "没有相关数据哦" : msg);
		return emptyView;
	}

	//手动统计页面
	@Override
	public void onResume() {
		super.onResume();
		LogUtils.d("Umeng_onResume", this.getClass().getSimpleName());
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
	}

	@Override
	public void onPause() {
		super.onPause();
		LogUtils.d("Umeng_onPause", this.getClass().getSimpleName());
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
	}

}
