/*
 * Shows a centred, dimmed dialog that lists bill tips, where the user may check at most one usable
 * entry and confirm it. onCreate sizes the window, binds the adapter and wires the confirm view.
 * Item clicks toggle selection among entries whose isCanUse is true and keep currPos and the
 * confirm view's enabled state in step. Each time the dialog appears, show() rebuilds currPos from
 * the flags already in the list, so a selection stored in the caller's data is restored. onClick
 * hands currPos to ConfimClickListener, and the confirm view is disabled whenever currPos is
 * negative.
 */
package com.evrotec.lovebuildingmaterials.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrotec.lovebuildingmaterials.R;
import com.evrotec.lovebuildingmaterials.data.UserBillData;
import com.evrotec.lovebuildingmaterials.utils.StringUtils;

import java.util.List;

public class UploadBillDiglog extends Dialog implements View.OnClickListener {
    private Context context;
    private List<UserBillData.TipsBean> tipsList;
    private ConfimClickListener listener;
    private BaseQuickAdapter adapter;

    /**
     * -1 means no entry is selected; any other value is an index into tipsList.
     */
    private int currPos=-1;
    private TextView tvConfirm;

    public UploadBillDiglog(Context context, List<UserBillData.TipsBean> factoryList, ConfimClickListener listener) {
        super(context, R.style.transDialog);
        this.context = context;
        this.listener = listener;
        this.tipsList = factoryList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uploadbill_dialog);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        initDialog();
    }

    private void initDialog() {
        getWindow().setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = getWindow().getAttributes();

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int width = (int) (dm.widthPixels * 0.9); // 宽度为屏幕宽度的0.9
        Window dialogWindow = getWindow();
        dialogWindow.setDimAmount(0.5f);//设置昏暗度为0.5
        lp.width = width;
        dialogWindow.setAttributes(lp);

        tvConfirm = findViewById(com.aliyun.svideo.base.R.id.tv_confirm);
        tvConfirm.setOnClickListener(this);
        RecyclerView recyclerView = findViewById(R.id.recycleview_factory);

        adapter = new BaseQuickAdapter<UserBillData.TipsBean, BaseViewHolder>(R.layout.item_shopcar_confim, tipsList) {

            @Override
            protected void convert(BaseViewHolder helper, UserBillData.TipsBean item) {
                // setEnabled greys out the checkbox of unusable entries, while the click handler
                // below separately ignores taps on them.
                helper.setText(R.id.tv_factory_name,StringUtils.checkStr(item.title))
                        .setText(R.id.tv_factory_text,StringUtils.checkStr(item.desc))
                        .setEnabled(R.id.cb_select,item.isCanUse)
                        .setChecked(R.id.cb_select,item.isChecked);
            }
        };
        adapter.bindToRecyclerView(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        DividerItemDecorationNoLast dividerItemDecoration = new DividerItemDecorationNoLast(context, 1);
        dividerItemDecoration.setDrawable(context.getResources().getDrawable(R.drawable.divider_height_1dp));
        recyclerView.addItemDecoration(dividerItemDecoration);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                UserBillData.TipsBean bean = tipsList.get(position);
                // Taps on rows with isCanUse false change nothing: no flag, no currPos and no
                // button state.
                if (bean.isCanUse){
                    if (bean.isChecked) {//再次点击取消选择
                        bean.isChecked = false;
                        currPos=-1;
                    } else {
                        // Clearing all flags first keeps at most one entry checked, including one
                        // that show() found preselected.
                        for (UserBillData.TipsBean item : tipsList) {
                            item.isChecked = false;
                        }
                        bean.isChecked = true;
                        currPos = position;
                    }
                    adapter.notifyDataSetChanged();
                    // Confirm is usable only while a row is selected. For example, after the
                    // selected row is tapped again, currPos is -1 and the button is disabled.
                    tvConfirm.setEnabled(currPos < 0 ? false : true);
                }

            }
        });
    }

    @Override
    public void show() {
        // On the first call super.show() runs onCreate, so tvConfirm exists before it is used
        // below.
        super.show();
        currPos=-1;
        // Picks the first entry that is both usable and checked; a checked but unusable entry does
        // not count as a selection. With flags [unusable+checked, usable, usable+checked], currPos
        // becomes 2. For a null list the loop condition stops at once and currPos stays -1.
        for (int i=0;tipsList!=null&&i<tipsList.size();i++){
            if (tipsList.get(i).isCanUse && tipsList.get(i).isChecked){
                currPos=i;
                break;
            }
        }

        tvConfirm.setEnabled(currPos < 0 ? false : true);
    }

    public interface ConfimClickListener {
        void confim(int position);
    }

    @Override
    public void onClick(View v) {
        // Only the confirm view is registered, and it is disabled while currPos is negative, so
        // the listener receives the index of the selected entry.
        listener.confim(currPos);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
