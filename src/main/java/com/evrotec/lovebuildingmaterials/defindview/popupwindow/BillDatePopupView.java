/*
 * Shows a full-height popup with two pickers for choosing a year and a month between a start time
 * and an end time. The constructor turns the two times into year and month bounds, then builds the
 * year labels and the twelve month labels. initView fills both pickers and starts them on the end
 * month. The month picker's range depends on which year is selected, so setMonthData runs again
 * whenever the year changes. Confirm hands both picker labels to the listener.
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

import com.evrotec.lovebuildingmaterials.R;
import com.evrotec.lovebuildingmaterials.defindview.PickerView;
import com.evrotec.lovebuildingmaterials.utils.LogUtils;
import com.evrotec.lovebuildingmaterials.utils.TimeUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

public class BillDatePopupView extends PopupWindow {

    private Context mContext;
    private OnClickListener mListener;

    /**
     * Bounds parsed from the constructor's times; months are 1-based, so they map to mouthList
     * indexes by subtracting one.
     */
    private int startYear, startMonth, endYear, endMonth;

    private List<String> yearList;

    private List<String> mouthList;

    @ViewInject(R.id.popup_bg)
    LinearLayout popup_bg;

    @ViewInject(R.id.pv_year)
    PickerView pv_year;

    @ViewInject(R.id.pv_month)
    PickerView pv_month;

    public interface OnClickListener {
        void selectIds(String year, String month);
    }

    /**
     * startTime and endTime are in seconds, since they are multiplied by 1000 before formatting.
     * The FORMAT_yM text must hold the year and then the month, separated by "-", or the split and
     * parseInt steps fail.
     */
    public BillDatePopupView(Context context, long startTime, long endTime, OnClickListener listener) {
        this.mContext = context;
        this.mListener = listener;

        String startDateStr = TimeUtils.formatDate(startTime * 1000L, TimeUtils.FORMAT_yM);
        String endDateStr = TimeUtils.formatDate(endTime * 1000L, TimeUtils.FORMAT_yM);

        startYear = Integer.parseInt(startDateStr.split("-")[0]);
        startMonth = Integer.parseInt(startDateStr.split("-")[1]);

        endYear = Integer.parseInt(endDateStr.split("-")[0]);
        endMonth = Integer.parseInt(endDateStr.split("-")[1]);

        yearList = new ArrayList<>(10);
        mouthList = new ArrayList<>(12);

        // One label per year, both ends included: a range that spans three calendar years gives
        // three entries, with the end year last.
        for (int i = startYear; i <= endYear; i++) {
            yearList.add(i + "年");
        }
        for (int i = 0; i < 12; i++) {
            mouthList.add((i + 1) + "月");
        }

        initView();
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setAnimationStyle(R.style.Widget_AppCompat_PopupWindow);
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.bill_date_popup, null);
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

        // With a single year the months are clipped at both ends. Otherwise the year picker starts
        // on the last year, so only 1月 up to the end month is offered. Example: startMonth 3 and
        // endMonth 7 in one year give subList(2, 7), the labels 3月 to 7月.
        pv_year.setData(yearList);
        if (yearList.size() == 1) {
            pv_month.setData(mouthList.subList(startMonth - 1, endMonth));
        } else {
            pv_month.setData(mouthList.subList(0, endMonth));
        }

        // Both pickers start on their last entry, which is the end year and the end month.
        pv_year.setPosition(pv_year.getData().size() - 1);
        pv_month.setPosition(pv_month.getData().size() - 1);

        pv_year.setOnItemChangedListener(new PickerView.ItemSelectedListerner() {
            @Override
            public void onItemChanged(int position) {
                LogUtils.d("BillDatePopupView", position + "=year pos");
                setMonthData(position);
                // Reset to the first month because the new month list may be shorter than the old
                // position.
                pv_month.setPosition(0);
            }
        });
    }

    @OnClick({R.id.tv_cancel, R.id.tv_confirm})
    private void onclick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_confirm:
                if (mListener != null) {
                    // Passes the labels as shown, suffixes included (for example "5月"), not
                    // numbers.
                    mListener.selectIds(pv_year.getItem(), pv_month.getItem());
                }
                dismiss();
                break;
        }
    }

    /**
     * Picks the month range for the year at position. The first and only year is clipped at both
     * ends; the first of several is clipped at the start; the last year is clipped at the end;
     * years in between get all twelve. Example: startMonth 10 with two years and position 0 gives
     * subList(9, 12), the labels 10月 to 12月.
     */
    private void setMonthData(int position) {
        if (position == 0 && yearList.size() == 1) {
            pv_month.setData(mouthList.subList(startMonth - 1, endMonth));
        } else if (position == 0) {
            pv_month.setData(mouthList.subList(startMonth - 1, mouthList.size()));
        } else if (position == yearList.size() - 1) {
            pv_month.setData(mouthList.subList(0, endMonth));
        } else {
            pv_month.setData(mouthList);
        }
    }

    public void setSelect(String year, String month) {
        LogUtils.d("BillDatePopupView", year + "++++" + month);
        // year and month must match the list labels exactly, suffix included. The month data is
        // rebuilt before the month lookup, so the index refers to the new list.
        int yearIndex = yearList.indexOf(year);
        setMonthData(yearIndex);
        pv_year.setPosition(yearIndex);
        pv_month.setPosition(pv_month.getData().indexOf(month));
    }

    public void showBottom(View view) {
        // On API 24 and above the height is set to the visible frame's height minus the anchor's
        // bottom edge: a frame height of 1920 with an anchor bottom of 400 gives 1520. Older
        // versions keep MATCH_PARENT.
        if (Build.VERSION.SDK_INT >= 24) {
            Rect visibleFrame = new Rect();
            view.getGlobalVisibleRect(visibleFrame);
            // The anchor's context must be an Activity, or this cast throws.
            Activity activity = (Activity) view.getContext();
            Rect outRect = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
            int height = outRect.height() - visibleFrame.bottom;
            setHeight(height);
        }
        super.showAsDropDown(view, 0, 0);
    }
}
