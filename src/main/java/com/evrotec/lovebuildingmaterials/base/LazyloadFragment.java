/*
 * Delays a fragment's first data load until its view exists and it is resumed. onCreateView
 * inflates the layout id from setContentView and injects annotated views, onViewCreated calls
 * initView and marks the view ready, and onResume calls lazyLoad once. onDestroyView clears both
 * flags, so a recreated view loads again.
 */
package com.evrotec.lovebuildingmaterials.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.ViewUtils;

public abstract class LazyloadFragment extends BaseFragment {
    /**
     * Fragment状态表示：初始化结束、加载完成
     */
    public boolean isInitView = false;
    public boolean hasLoaded = false;
    protected View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(setContentView(), container, false);
        //依赖注入框架
        ViewUtils.inject(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        isInitView = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isResumed()) {
            isCanLoadData();
        }
    }

    /**
     * 控制懒加载，只加载一次
     */
    private void isCanLoadData() {
        // All three conditions must hold. hasLoaded is set after lazyLoad returns, so later
        // resumes of the same view skip the load.
        if (isInitView && isResumed() && !hasLoaded) {
            lazyLoad();
            hasLoaded = true;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //视图销毁时重置状态，重新创建后可再次加载
        isInitView = false;
        hasLoaded = false;
    }

    /**
     * 添加布局
     *
     * @return 布局
     */
    protected abstract int setContentView();

    /**
     * 初始化View
     */
    protected abstract void initView(); //初始化View

    protected abstract void lazyLoad(); //初次加载

}
