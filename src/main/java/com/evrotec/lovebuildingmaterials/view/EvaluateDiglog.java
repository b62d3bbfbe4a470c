/*
 * Shows a bottom-sheet rating dialog where the user picks a star count, toggles reason tags for
 * that star count and types free text, then hands all three to a DialogListener. The star count
 * indexes the review tag list passed in, with star N reading entry N-1 for its description and its
 * tags. tagList is the adapter's own data list, so the rating listener refills it in place and
 * notifies the adapter rather than replacing it. Submitting is enabled for more than three stars,
 * and for three or fewer only while at least one tag is selected.
 */
package com.evrotec.lovebuildingmaterials.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrotec.lovebuildingmaterials.R;
import com.evrotec.lovebuildingmaterials.data.TruckValuateData;
import com.evrotec.lovebuildingmaterials.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class EvaluateDiglog extends Dialog implements View.OnClickListener {

    private Context context;
    private TextView tv_submit;
    private AppCompatRatingBar rb_star;
    private TextView tv_evaluate_text;
    private EditText et_evaluate;
    private RecyclerView recyclerView;
    /**
     * Tags for the current star; it is the adapter's backing list, so it has to be changed in
     * place for the adapter to see the changes.
     */
    private List<TruckValuateData.TagListBean> tagList;

    /**
     * Per-star review entries, indexed by star count minus one, so three stars reads index 2.
     */
    private List<TruckValuateData.ReviewTag> dataLis;
    private int currStar;

    private BaseQuickAdapter baseQuickAdapter;
    private DialogListener listener;

    public EvaluateDiglog(Context context, int currStar, TruckValuateData.TruckValuateInfo valuateData, DialogListener listener) {
        super(context, R.style.transActivity);
        this.context = context;
        this.currStar = currStar;
        this.dataLis = valuateData.review_tags_list;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.evaluate_dialog);
        initDialog();
    }

    private void initDialog() {
        tagList = new ArrayList<>();
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.AnimBottom);

        findViewById(R.id.iv_close).setOnClickListener(this);
        tv_submit = findViewById(R.id.tv_submit);
        tv_submit.setOnClickListener(this);
        rb_star = findViewById(R.id.rb_star);
        tv_evaluate_text = findViewById(R.id.tv_evaluate_text);
        recyclerView = findViewById(R.id.recyclerView);
        et_evaluate = findViewById(R.id.et_evaluate);

        // Rating, description and tags are preset only when the list has an entry for currStar.
        // This runs before the change listener is attached below, so this setRating call does not
        // trigger it.
        if (dataLis != null && dataLis.size() >= currStar) {
            rb_star.setRating(currStar);
            tv_evaluate_text.setText(TextUtils.isEmpty(dataLis.get(currStar - 1).star_desc) ? "" : dataLis.get(currStar - 1).star_desc);
            tagList.addAll(dataLis.get(currStar - 1).tag_list);

            // Four or five stars may submit with no tags; three or fewer wait until a tag is
            // clicked.
            tv_submit.setEnabled(currStar > 3);
        }

        rb_star.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // The tag beans belong to dataLis and come back when the same star is picked
                // again, so their selection is cleared before the list is emptied.
                for (TruckValuateData.TagListBean bean : tagList) {
                    bean.isSelect = false;
                }
                tagList.clear();

                currStar = (int) rating;
                tv_submit.setEnabled(currStar > 3);
                // A rating below one, such as a cleared bar at zero, has no entry to read, so only
                // the description is blanked and the emptied list is shown.
                if (currStar < 1) {
                    tv_evaluate_text.setText("");
                    baseQuickAdapter.notifyDataSetChanged();
                    return;
                }

                tv_evaluate_text.setText(TextUtils.isEmpty(dataLis.get(currStar - 1).star_desc) ? "" : dataLis.get(currStar - 1).star_desc);
                tagList.addAll(dataLis.get(currStar - 1).tag_list);
                baseQuickAdapter.notifyDataSetChanged();
            }
        });

        (baseQuickAdapter = new BaseQuickAdapter<TruckValuateData.TagListBean, BaseViewHolder>(R.layout.item_evaluate,tagList) {
            // Binds each tag's text, empty when it has none, and its checked state.
            @Override
            protected void convert(BaseViewHolder helper, TruckValuateData.TagListBean item) {
                helper.setText(R.id.tv_evaluate_tag,TextUtils.isEmpty(item.tag_content) ? "" : item.tag_content)
                        .setChecked(R.id.tv_evaluate_tag, item.isSelect);
            }
        }).setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            // Toggles the clicked tag. For three stars or fewer, submit is then enabled only if
            // some tag in the list is selected; above three the button keeps the state the rating
            // gave it.
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                tagList.get(position).isSelect = !tagList.get(position).isSelect;
                baseQuickAdapter.notifyItemChanged(position);
                if(currStar <= 3){
                    tv_submit.setEnabled(false);
                    for (TruckValuateData.TagListBean bean : tagList) {
                        if(bean.isSelect){
                            tv_submit.setEnabled(true);
                            return;
                        }
                    }
                }

            }
        });
        // Tags are laid out two per row.
        recyclerView.setAdapter(baseQuickAdapter);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.tv_submit:
                // A progress of zero means no star was chosen.
                if(rb_star.getProgress() == 0){
                    ToastUtils.getInstance().showToast("\u8bf7\u9009\u62e9\u8bc4\u5206");
                    return;
                }

                // Joins the selected tag ids with commas, so ids 3 and 7 give "3,7"; an empty
                // buffer means none were selected.
                StringBuffer buffer = new StringBuffer();
                for (TruckValuateData.TagListBean bean : tagList) {
                    if(bean.isSelect){
                        if(TextUtils.isEmpty(buffer)){
                            buffer.append(bean.tag_id);
                        }else{
                            buffer.append(",").append(bean.tag_id);
                        }
                    }
                }
                // Same rule as the button state: a progress of three or less needs at least one
                // reason tag.
                if (rb_star.getProgress() <= 3 && TextUtils.isEmpty(buffer)) {
                    ToastUtils.getInstance().showToast("\u8bf7\u9009\u62e9\u5dee\u8bc4\u539f\u56e0");
                    return;
                }
                // Passes the rating cut to an int, the id string and the trimmed comment, then
                // closes the dialog.
                listener.submit((int) rb_star.getRating(), buffer.toString(),et_evaluate.getText().toString().trim());
                dismiss();
                break;
        }
    }

    /**
     * Receives the submitted rating, the comma-separated tag ids and the comment text.
     */
    public interface DialogListener {
        void submit(int star,String tag_ids,String evaluate_text);
    }
}
