/*
 * Dialog for choosing a path through a region tree with up to three levels. picked holds the index
 * chosen at each level, and listAt walks that path down from addressList to find the list shown at
 * a level. showLevel fills the adapter with that list, marks the chosen row and refreshes the
 * tabs. Tapping a row goes through pick, which either opens the next level or stores the path in
 * select, reports it and dismisses. setSelect restores a path the same way, so a former callback
 * result can be fed back in.
 */
package com.evrotec.lovebuildingmaterials.defindview.addressdialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.evrotec.lovebuildingmaterials.R;
import com.evrotec.lovebuildingmaterials.data.RegionData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Bottom dialog that picks province, city and district from the region tree, one level at a
 * time; a tab per level goes back to that level. The callback gets the chosen indexes: three, or
 * two when the city has no districts.
 */
public class AreaPickerView extends Dialog {

    public interface AreaPickerViewCallback {
        void callback(int... position);
    }

    private final List<RegionData> addressList;
    private final AreaAdapter adapter;
    private final RecyclerView recyclerView;
    /**
     * One tab per level; only the tabs up to the current level are shown.
     */
    private final TextView[] tabs = new TextView[3];
    /** Index chosen at each level so far, -1 where none. */
    private final int[] picked = {-1, -1, -1};
    /**
     * Level whose list is in the adapter; pick writes picked at this index.
     */
    private int level;
    /**
     * Last completed path as given to the callback, or as passed to setSelect; null before either.
     */
    private int[] select;
    private AreaPickerViewCallback areaPickerViewCallback;

    /** addressList is read each time the dialog is set up, so it may be filled later. */
    public AreaPickerView(Context context, int themeResId, List<RegionData> addressList) {
        super(context, themeResId);
        this.addressList = addressList;

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        TextView title = textView(context, "请选择所在地区", "#333333", 16);
        header.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView cancel = textView(context, "取消", "#e53f42", 15);
        cancel.setOnClickListener(v -> dismiss());
        header.addView(cancel);
        root.addView(header);

        LinearLayout tabRow = new LinearLayout(context);
        for (int i = 0; i < tabs.length; i++) {
            final int tabLevel = i;
            tabs[i] = textView(context, "", "#333333", 14);
            // Tapping a tab reopens that level with its earlier choice still marked; deeper
            // choices stay until a new pick clears them.
            tabs[i].setOnClickListener(v -> showLevel(tabLevel));
            tabRow.addView(tabs[i]);
        }
        root.addView(tabRow);

        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new AreaAdapter(R.layout.item_area_picker, new ArrayList<RegionData>());
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                pick(position);
            }
        });
        recyclerView.setAdapter(adapter);
        // The list has a fixed height of 300dp.
        root.addView(recyclerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (300 * context.getResources().getDisplayMetrics().density)));

        setContentView(root);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Opens on the province list; picked is still all -1 here, so no row is marked.
        showLevel(0);
    }

    public void setAreaPickerViewCallback(AreaPickerViewCallback areaPickerViewCallback) {
        this.areaPickerViewCallback = areaPickerViewCallback;
    }

    public int[] getSelect() {
        return select;
    }

    /**
     * Opens on a former choice (as the callback gave it); null, empty or no longer valid indexes
     * open on the province list.
     */
    public void setSelect(int[] select) {
        this.select = select;
        // Earlier choices are cleared first, so an invalid select opens on an unmarked province
        // list.
        Arrays.fill(picked, -1);
        int depth = 0;
        if (select != null) {
            List<RegionData> list = addressList;
            // Stops at the first index out of range or at a region without a child list: {2, 5,
            // 9}, where city 5 has four districts, keeps {2, 5} and opens the city level with city
            // 5 marked.
            for (int i = 0; i < select.length && i < picked.length && list != null && select[i] >= 0 && select[i] < list.size(); i++) {
                picked[i] = select[i];
                depth = i;
                list = list.get(select[i]).getChild();
            }
        }
        showLevel(depth);
    }

    /** The regions shown at lvl: the children of the regions picked above it. */
    private List<RegionData> listAt(int lvl) {
        List<RegionData> list = addressList;
        for (int i = 0; i < lvl && list != null; i++) {
            // Needs picked set at every level above lvl; a null child list gives an empty list.
            list = list.get(picked[i]).getChild();
        }
        return list == null ? new ArrayList<RegionData>() : list;
    }

    private void showLevel(int lvl) {
        level = lvl;
        List<RegionData> list = listAt(lvl);
        for (int i = 0; i < list.size(); i++) {
            // setStatus marks the rows on the region objects held in addressList itself.
            list.get(i).setStatus(i == picked[lvl]);
        }
        adapter.setNewData(list);
        // Scrolls to the chosen row, or to the top when that level has none.
        recyclerView.scrollToPosition(Math.max(0, picked[lvl]));
        for (int i = 0; i < tabs.length; i++) {
            if (i > lvl) {
                tabs[i].setVisibility(View.GONE);
                continue;
            }
            tabs[i].setVisibility(View.VISIBLE);
            // Each visible tab shows the region chosen at its level, or the placeholder text when
            // nothing is chosen there.
            tabs[i].setText(picked[i] >= 0 ? listAt(i).get(picked[i]).getRegion_name() : "请选择");
            tabs[i].setTextColor(Color.parseColor(i == lvl ? "#e53f42" : "#333333"));
        }
    }

    /** A region with children opens the next level; otherwise the choice is made. */
    private void pick(int position) {
        // Choosing again at a level discards every deeper choice.
        picked[level] = position;
        for (int i = level + 1; i < picked.length; i++) {
            picked[i] = -1;
        }
        List<RegionData> children = listAt(level).get(position).getChild();
        // The next level opens only below the third level and only for a non-empty child list;
        // otherwise the path ends here.
        if (level < picked.length - 1 && children != null && !children.isEmpty()) {
            showLevel(level + 1);
            return;
        }
        // Choosing district 7 at level 2 after {3, 0} gives select {3, 0, 7}; choosing city 0 at
        // level 1 when it has no districts gives {3, 0}.
        select = Arrays.copyOf(picked, level + 1);
        // Redraws the current level so the chosen row is marked.
        showLevel(level);
        if (areaPickerViewCallback != null) {
            areaPickerViewCallback.callback(select);
        }
        dismiss();
    }

    private static TextView textView(Context context, String text, String color, int sizeSp) {
        TextView textView = new TextView(context);
        int padding = (int) (15 * context.getResources().getDisplayMetrics().density);
        // The vertical padding is two thirds of the 15dp side padding, about 10dp.
        textView.setPadding(padding, padding * 2 / 3, padding, padding * 2 / 3);
        textView.setText(text);
        textView.setTextColor(Color.parseColor(color));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        return textView;
    }
}
