/*
 * A full-screen popup that shows a list of ArrInfo entries either as a 4-column grid or as a
 * single-column list, marking the entry whose id equals the id given at construction. The
 * constructor stores its inputs and then inflates and wires the views in initView. A tap on an
 * entry reports its position through the nested OnClickListener and closes the popup, and a tap on
 * the background only closes it. show() can shrink the height so the popup reaches from the
 * anchor's bottom edge to the bottom of the visible window, then drops it below the anchor.
 */
package com.evrotec.lovebuildingmaterials.defindview.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrotec.lovebuildingmaterials.R;
import com.evrotec.lovebuildingmaterials.data.ArrInfo;
import com.evrotec.lovebuildingmaterials.utils.StringUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class SalePopupGridView extends PopupWindow {
    /**
     * Layout selector for the constructor: TYPE_GRID gives the grid, and any other value falls
     * into the list branch of initView.
     */
    public static int TYPE_GRID = 0;
    public static int TYPE_LIST = 1;

    private Context mContext;
    private String currId;//最初选中的id
    private List<ArrInfo> textList;
    @ViewInject(R.id.recycleview)
    RecyclerView recyclerView;
    @ViewInject(R.id.popup_bg)
    RelativeLayout popup_bg;
    /**
     * 按钮被点击的监听器
     */
    private OnClickListener mListener;

    private BaseQuickAdapter mAdapter;
    private int recycleViewType;

    /**
     * Convenience constructor that always uses the grid layout.
     */
    public SalePopupGridView(Context context, String currId, List<ArrInfo> lableList,
                             OnClickListener itemsOnClick) {
        this(context, TYPE_GRID, currId, lableList, itemsOnClick);
    }

    public SalePopupGridView(Context context, int type, String currId, List<ArrInfo> textList,
                             OnClickListener itemsOnClick) {
        this.mContext = context;
        this.currId = currId;
        this.textList = textList;
        this.mListener = itemsOnClick;
        this.recycleViewType = type;
        // recycleViewType and currId must be assigned before this call, because initView branches
        // on the type and the item binders compare against currId.
        initView();
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        setAnimationStyle(R.style.Widget_AppCompat_PopupWindow);
    }


    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.popup_list, null);
        this.setContentView(view);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Injection has to follow inflation so that recyclerView and popup_bg refer to views
        // inside this content view, and popup_bg's listener makes a tap outside the list close the
        // popup.
        ViewUtils.inject(this, view);
        popup_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        if (recycleViewType == TYPE_GRID) {
            recyclerView.setLayoutManager(new GridLayoutManager(mContext, 4));
            mAdapter = new BaseQuickAdapter<ArrInfo,BaseViewHolder>(R.layout.item_popup_grid_text, textList) {
                @Override
                protected void convert(@NonNull BaseViewHolder helper, ArrInfo info) {
                    // An item is checked when its id equals currId, and TextUtils.equals also
                    // treats two null ids as equal.
                    helper.setText(R.id.tv_grid_item_text, StringUtils.checkStr(info.name))
                            .setChecked(R.id.tv_grid_item_text, TextUtils.equals(info.id,currId));
                }
            };
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
            mAdapter = new BaseQuickAdapter<ArrInfo,BaseViewHolder>(R.layout.item_popup_list_text, textList) {
                @Override
                protected void convert(@NonNull BaseViewHolder helper, ArrInfo info) {
                    helper.setText(R.id.tv_popup_item_text, StringUtils.checkStr(info.name))
                            .setChecked(R.id.tv_popup_item_text, TextUtils.equals(info.id,currId))
                            .setGone(R.id.iv_check,TextUtils.equals(info.id,currId));
                }
            };
        }
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position is the adapter index, which is the index into the list passed to
                // the constructor; currId is not changed, so the marked item stays the same until
                // a new popup is built.
                if(mListener!=null)
                    mListener.selectItem(position);
                dismiss();
            }
        });
    }

    public void show(View parent,int gravity) {
        int version = Build.VERSION.SDK_INT;
        Rect visibleFrame = new Rect();
        // On API 24 and above the height becomes the visible window bottom minus the anchor's
        // bottom in screen coordinates, e.g. 1920 - 300 = 1620, so the popup fills only the area
        // under the anchor; this path casts the anchor's context to Activity. Below 24 the height
        // stays MATCH_PARENT.
        if (version >= 24) {
            parent.getGlobalVisibleRect(visibleFrame);
            Activity win = (Activity) parent.getContext();
            Rect displayAll = new Rect();
            win.getWindow().getDecorView().getWindowVisibleDisplayFrame(displayAll);
            setHeight(displayAll.bottom-visibleFrame.bottom);
        }
        // Shows the popup directly below the anchor with no x or y offset.
        super.showAsDropDown(parent,0,0);
    }

    public interface OnClickListener {
        void selectItem(int position);
    }

}
