/*
 * Shows a full-height popup with a four-column grid of tags that the user toggles on and off. The
 * ids list holds the selected tag ids and is the only selection state. The adapter reads it to
 * check each cell, and item clicks and reset change it. setTags replaces it from a comma-joined
 * string, and confirm joins it back into one string for the listener.
 */
package com.evrotec.lovebuildingmaterials.defindview.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrotec.lovebuildingmaterials.R;
import com.evrotec.lovebuildingmaterials.data.BillTagBean;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BillPopupView extends PopupWindow {

    private Context mContext;
    private List<BillTagBean> tagList;
    private OnClickListener mListener;
    private BaseQuickAdapter mAdapter;
    /**
     * Selected tag ids in the order they were picked. Clicks never create duplicates, because each
     * click either removes the id or adds it.
     */
    private List<String> ids;
    /**
     * Reused for every confirm and cleared first, so earlier results do not carry over.
     */
    private StringBuilder stringBuilder;

    public interface OnClickListener {
        void selectIds(String ids);
    }

    @ViewInject(R.id.popup_bg)
    LinearLayout popup_bg;

    @ViewInject(R.id.recyclerView)
    RecyclerView recyclerView;

    public BillPopupView(Context context, List<BillTagBean> tagList, OnClickListener listener) {
        this.mContext = context;
        this.tagList = tagList;
        this.mListener = listener;
        this.ids = new ArrayList<>();
        stringBuilder = new StringBuilder();

        initView();
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setAnimationStyle(R.style.Widget_AppCompat_PopupWindow);
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.bill_popup_list, null);
        this.setContentView(view);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        ViewUtils.inject(this, view);

        popup_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 4));
        mAdapter = new BaseQuickAdapter<BillTagBean, BaseViewHolder>(R.layout.item_popup_grid_text, tagList) {

            @Override
            protected void convert(BaseViewHolder helper, BillTagBean item) {
                // A cell is checked exactly when its tag id is in ids, so changing ids and
                // rebinding is all a selection change needs.
                helper.setText(R.id.tv_grid_item_text, item.getTag_name()).setChecked(R.id.tv_grid_item_text,
                        ids.contains(item.getTag_id()));
            }
        };
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // position indexes tagList directly because the same list backs the adapter. Only
                // the clicked cell is rebound.
                if (ids.contains(tagList.get(position).getTag_id())) {
                    ids.remove(tagList.get(position).getTag_id());
                } else {
                    ids.add(tagList.get(position).getTag_id());
                }
                mAdapter.notifyItemChanged(position);
            }
        });
    }

    @OnClick({R.id.tv_reset, R.id.tv_confirm})
    private void onclick(View view) {
        switch (view.getId()) {
            case R.id.tv_reset:
                // Reset empties the selection but keeps the popup open; every cell is rebound to
                // clear its check.
                ids.clear();
                mAdapter.notifyDataSetChanged();
                break;
            case R.id.tv_confirm:
                if (mListener != null) {
                    // Each id is followed by a comma, so ids 3 and 7 give "3,7," and an empty
                    // selection gives an empty string.
                    stringBuilder.setLength(0);
                    for (String id : ids) {
                        stringBuilder.append(id).append(",");
                    }
                    mListener.selectIds(stringBuilder.toString());
                    dismiss();
                }
                break;
        }
    }

    public void setTags(String id) {
        ids.clear();
        // String.split drops trailing empty strings, so the "3,7," form built by confirm comes
        // back as the ids 3 and 7.
        ids.addAll(Arrays.asList(id.split(",")));
        mAdapter.notifyDataSetChanged();
    }

    public void showBottom(View view) {
        // On API 24 and above the height becomes the visible frame's height minus the anchor's
        // bottom edge, covering the area below the anchor. Older versions keep MATCH_PARENT. The
        // anchor's context must be an Activity.
        if (Build.VERSION.SDK_INT >= 24) {
            Rect visibleFrame = new Rect();
            view.getGlobalVisibleRect(visibleFrame);
            Activity activity = (Activity) view.getContext();
            Rect outRect = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
            int height = outRect.height() - visibleFrame.bottom;
            setHeight(height);
        }
        super.showAsDropDown(view, 0, 0);
    }
}
