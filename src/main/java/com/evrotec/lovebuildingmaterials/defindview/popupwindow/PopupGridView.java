/*
 * Drops a single-choice list of text items below an anchor view. A flexbox manager wraps the items
 * into rows that start at the left. currPos marks the highlighted item: the adapter checks the
 * cell whose layout position equals it, and setCurrPos changes it and rebinds. Tapping an item
 * reports its position to the listener and closes the popup without changing currPos, so the
 * caller decides whether to call setCurrPos.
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
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.evrotec.lovebuildingmaterials.R;
import com.evrotec.lovebuildingmaterials.utils.BaseUtil;
import com.evrotec.lovebuildingmaterials.utils.StringUtils;
import com.evrotec.lovebuildingmaterials.utils.UIUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

//通用弹窗布局
public class PopupGridView extends PopupWindow {

    private Context mContext;
    private OnClickListener mListener;
    private BaseQuickAdapter mAdapter;

    /**
     * Position of the checked item. A value outside the list, such as -1, leaves every cell
     * unchecked.
     */
    private int currPos;
    private List<String> textList;

    public interface OnClickListener {
        void selectItem(int pos);
    }

    @ViewInject(R.id.popup_bg)
    RelativeLayout popup_bg;

    @ViewInject(R.id.recyclerView)
    RecyclerView recyclerView;

    public PopupGridView(Context context, int currPos, List<String> textList, OnClickListener listener) {
        this.mContext = context;
        this.currPos = currPos;
        this.textList = textList;
        this.mListener = listener;

        initView();
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setAnimationStyle(R.style.Widget_AppCompat_PopupWindow);
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.popup_list, null);
        this.setContentView(view);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        ViewUtils.inject(this, view);

        popup_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(mContext);
        layoutManager.setFlexDirection(FlexDirection.ROW);
        layoutManager.setJustifyContent(JustifyContent.FLEX_START);
        recyclerView.setLayoutManager(layoutManager);
        mAdapter = new BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_directsend_grid_text, textList) {

            @Override
            protected void convert(BaseViewHolder helper, String item) {
                // The check is computed from the position at bind time, so it only moves when
                // cells are rebound.
                helper.setText(R.id.tv_grid_item_text, StringUtils.checkStr(item))
                        .setChecked(R.id.tv_grid_item_text, helper.getLayoutPosition() == currPos);
            }
        };
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (mListener != null) {
                    // Reports the tapped position without touching currPos.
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
        // On API 24 and above, height is the visible frame bottom minus the anchor bottom minus
        // the converted offsetY, for example 1920 - 300 - 0 = 1620 with no offset. Width is the
        // frame width minus the converted right padding.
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
            // Older versions use the screen size and the anchor's position on screen; offsetY is
            // not subtracted in this branch.
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            setHeight(UIUtils.getScreenHeight(mContext) - location[1] - view.getHeight());
            setWidth(UIUtils.getScreenWidth(mContext) - BaseUtil.dip2Px(mContext, screenPaddingRight));
            showAsDropDown(view);
        }
        // The popup is placed directly under the anchor with no shift, so offsetY only shortens
        // the height.
        super.showAsDropDown(view, 0, 0);
    }

    /**
     * Rebinds all cells only when the position actually changes.
     */
    public void setCurrPos(int pos) {
        if (currPos != pos) {
            currPos = pos;
            mAdapter.notifyDataSetChanged();
        }
    }

}
