/*
 * Drops a category list below an anchor view. A flexbox manager wraps the items into rows, with
 * header rows mixed among selectable entries. CategoryGroupAdapter receives the current header and
 * sub ids at construction, and setCurrId passes new ones to it later. Tapping a non-header entry
 * reports its index in categoryEntityList to the listener and closes the popup; tapping the
 * background closes it too.
 */
package com.evrotec.lovebuildingmaterials.defindview.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.evrotec.lovebuildingmaterials.R;
import com.evrotec.lovebuildingmaterials.adapter.CategoryGroupAdapter;
import com.evrotec.lovebuildingmaterials.data.CategoryEntity;
import com.evrotec.lovebuildingmaterials.utils.BaseUtil;
import com.evrotec.lovebuildingmaterials.utils.UIUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class CategoryPopupView extends PopupWindow {

    private Context mContext;
    private OnClickListener mListener;

    /**
     * Ids of the current selection, handed to the adapter when it is built.
     */
    private String headerId, subId;
    private List<CategoryEntity> categoryEntityList;

    public interface OnClickListener {
        void selectItem(int pos);
    }

    @ViewInject(R.id.popup_bg)
    RelativeLayout popup_bg;

    @ViewInject(R.id.recyclerView)
    RecyclerView recyclerView;

    private CategoryGroupAdapter mAdapter;

    public CategoryPopupView(Context context, String headerId, String subId,
                             List<CategoryEntity> categoryEntityList, OnClickListener listener) {
        this.mContext = context;
        this.headerId = headerId;
        this.subId = subId;
        this.categoryEntityList = categoryEntityList;
        this.mListener = listener;

        initView();
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setAnimationStyle(R.style.AnimTopDown);
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.popup_list, null);
        this.setContentView(view);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        ViewUtils.inject(this, view);

        // Only the left side gets padding, a value converted by BaseUtil.dip2Px.
        recyclerView.setPadding(BaseUtil.dip2Px(mContext, 15), 0, 0, 0);

        popup_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);

        mAdapter = new CategoryGroupAdapter(mContext, headerId, subId,
                R.layout.item_attr_grid_text, R.layout.item_attr_level_title, categoryEntityList);
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Headers only group the entries, so clicks on them are ignored and the popup
                // stays open.
                if (categoryEntityList.get(position).isHeader) {
                    return;
                }
                if (mListener != null) {
                    // The reported position is the adapter position, which is also the index into
                    // categoryEntityList, headers included.
                    mListener.selectItem(position);
                }
                dismiss();
            }
        });
    }

    /**
     * Shows the popup with no right padding and no vertical offset.
     */
    public void showBottom(View view) {
        showBottom(view, 0, 0);
    }

    /**
     * @param screenPaddingRight 距离屏幕右边的padding
     * @param offsetY            需要向下偏移的距离
     */
    public void showBottom(View view, int screenPaddingRight, int offsetY) {
        // On API 24 and above, size comes from the window's visible frame. Height is the frame
        // bottom minus the anchor bottom minus the converted offset, for example 1920 - 300 - 30 =
        // 1590. Width is the frame width minus the converted right padding.
        if (Build.VERSION.SDK_INT >= 24) {
            Rect visibleFrame = new Rect();
            view.getGlobalVisibleRect(visibleFrame);
            Activity activity = (Activity) view.getContext();
            Rect outRect = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
            int height = outRect.bottom - visibleFrame.bottom - BaseUtil.dip2Px(mContext, offsetY);
            setHeight(height);
            setWidth(outRect.width() - BaseUtil.dip2Px(mContext, screenPaddingRight));
        } else {
            // Older versions size the popup from the screen size and the anchor's position on
            // screen, subtracting the same offset and padding.
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            setHeight(UIUtils.getScreenHeight(mContext) - location[1] - view.getHeight() - BaseUtil.dip2Px(mContext, offsetY));
            setWidth(UIUtils.getScreenWidth(mContext) - BaseUtil.dip2Px(mContext, screenPaddingRight));
            showAsDropDown(view, 0, BaseUtil.dip2Px(mContext, offsetY));
        }
        // The popup is shifted down by the same converted offset that was taken off its height, so
        // its bottom edge lines up with the bottom of the computed area.
        super.showAsDropDown(view, 0, BaseUtil.dip2Px(mContext, offsetY));
    }

    /**
     * Delegates to the adapter, which holds the marking state after construction.
     */
    public void setCurrId(String headerId, String subId) {
        mAdapter.setCurrIds(headerId, subId);
    }

}
