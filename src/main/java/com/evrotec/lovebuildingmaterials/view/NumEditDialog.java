/*
 * Edits either a whole-number quantity or a decimal length in a centred dialog with minus, plus,
 * cancel and confirm controls, and returns the confirmed text through NumEditeListener. The type
 * chosen at construction decides how min is used: in count mode it becomes the step passed to
 * BaseUtil.numNearby, while in length mode min and max bound the value. Plus and minus re-read the
 * text field each time, so typed edits are the starting point. Confirm checks the value again
 * before calling the listener and dismissing.
 */
package com.evrotec.lovebuildingmaterials.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.evrotec.lovebuildingmaterials.R;
import com.evrotec.lovebuildingmaterials.utils.BaseUtil;
import com.evrotec.lovebuildingmaterials.utils.KeyBoardUtils;
import com.evrotec.lovebuildingmaterials.utils.StringUtils;
import com.evrotec.lovebuildingmaterials.utils.ToastUtils;

public class NumEditDialog extends Dialog implements View.OnClickListener {

    public static int TYPE_LENGTH = 1;
    public static int TYPE_COUNT = 0;
    private Context context;
    private TextView title;
    private EditText editText;

    private double currLength;//当前长度
    private int currCount;//当前数量
    /**
     * The count-mode step, taken from the min argument.
     */
    private int packageNum;
    /**
     * The length-mode bounds; both stay zero in count mode.
     */
    private double min;
    private double max;

    private NumEditeListener mListener;
    private int type;

    public NumEditDialog(Context context, String num, int type, double min, double max, NumEditeListener listener) {
        super(context, R.style.transDialog);
        this.context = context;
        this.type = type;
        // In count mode min is reused as the package step and max is not used.
        if (type == TYPE_COUNT) {
            currCount = Integer.parseInt(StringUtils.checkStr(num, "0"));
            packageNum = (int) min;
        } else {
            currLength = StringUtils.formatLength(Double.parseDouble(StringUtils.checkStr(num, "0")));
            this.min = min;
            this.max = max;
        }

        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.length_edit_dialog);
        initDialog();
    }

    private void initDialog() {
        setCancelable(true);
        // Back still cancels, but an outside touch does not, so a stray tap does not throw away
        // the edit.
        setCanceledOnTouchOutside(false);

        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setDimAmount(0.5f);
        WindowManager.LayoutParams params = window.getAttributes();
        // Eighty percent of the screen width, for example 864 px on a 1080 px display.
        params.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8);
        window.setAttributes(params);
        findViewById(R.id.tv_minus).setOnClickListener(this);
        findViewById(R.id.tv_add).setOnClickListener(this);
        findViewById(com.aliyun.svideo.base.R.id.tv_cancel).setOnClickListener(this);
        findViewById(com.aliyun.svideo.base.R.id.tv_confirm).setOnClickListener(this);
        editText = findViewById(R.id.et_edittext);
        title = findViewById(com.aliyun.svideo.record.R.id.tv_title);
        if (type == TYPE_COUNT) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            title.setText("\u4fee\u6539\u8d2d\u4e70\u6570\u91cf");
        } else {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            title.setText("\u4fee\u6539\u5b9a\u5236\u957f\u5ea6");
        }

        // A count is shown as a plain integer, and a length through formatPrice.
        setText(type == TYPE_COUNT ? String.valueOf(currCount) : StringUtils.formatPrice(currLength));
        // The starting value is fully selected so typing replaces it; the keyboard is then raised
        // for the field.
        editText.setSelection(0, editText.getText().length());
        KeyBoardUtils.showKeyBoard(editText, context);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_add:

                if (type == TYPE_COUNT) {
                    // Steps from the typed count with the direction flag set to true and the
                    // package step.
                    currCount = BaseUtil.numNearby(Integer.parseInt(StringUtils.checkStr(editText.getText().toString(), "0")), true, packageNum);
                    setText(currCount + "");
                } else {
                    // Adds 0.1 to the formatted typed length and caps it at max, so a result of
                    // 2.1 with max 2.05 becomes 2.05. Text that is not a number counts as 0.
                    double count = StringUtils.formatLength(parseOrZero(StringUtils.checkStr(editText.getText().toString(), "0"))) + 0.1;
                    currLength = count > max ? max : count;
                    setText(StringUtils.formatPrice(currLength));
                }
                break;
            case R.id.tv_minus:
                if (type == TYPE_COUNT) {
                    currCount = BaseUtil.numNearby(Integer.parseInt(StringUtils.checkStr(editText.getText().toString(), "0")), false, packageNum);
                    setText(currCount + "");
                } else {
                    // Subtracts 0.1 and never goes below min, so a result of 0.9 with min 1.0
                    // becomes 1.0.
                    double count1 = StringUtils.formatLength(parseOrZero(StringUtils.checkStr(editText.getText().toString(), "0"))) - 0.1;
                    currLength = count1 > min ? count1 : min;
                    setText(StringUtils.formatPrice(currLength));
                }
                break;
            case com.aliyun.svideo.base.R.id.tv_confirm:
                // In both modes, blank text and any value that formats to zero or below are
                // rejected.
                if (TextUtils.isEmpty(editText.getText().toString().trim()) || StringUtils.formatLength(parseOrZero(editText.getText().toString().trim())) <= 0) {
                    ToastUtils.getInstance().showToast("\u8bf7\u8f93\u5165\u6709\u6548\u6570\u5b57");
                    return;
                }

                if (type == TYPE_COUNT) {
                    // In count mode the typed integer is passed on as text.
                    currCount = Integer.parseInt(StringUtils.checkStr(editText.getText().toString(), "0"));
                    mListener.changeNum(currCount + "");
                    dismiss();
                } else {
                    double length = StringUtils.formatLength(Double.parseDouble(StringUtils.checkStr(editText.getText().toString(), "0")));
                    // A length out of range is replaced by the nearest bound and the dialog stays
                    // open so the user can confirm again; only a length within range reaches the
                    // listener.
                    if (length < min) {
                        ToastUtils.getInstance().showToast("\u6700\u5c0f\u957f\u5ea6\u662f" + min);
                        currLength = min;
                        setText(StringUtils.formatPrice(min));
                    } else if (length > max) {
                        ToastUtils.getInstance().showToast("\u6700\u5927\u957f\u5ea6\u662f" + max);
                        currLength = max;
                        setText(StringUtils.formatPrice(max));
                    } else {
                        currLength = length;
                        mListener.changeNum(StringUtils.formatPrice(length));
                        dismiss();
                    }
                }
                break;
            case com.aliyun.svideo.base.R.id.tv_cancel:
                dismiss();
                break;
        }
    }

    /**
     * Puts the cursor after the new text so further typing adds to the end.
     */
    private void setText(String s) {
        editText.setText(s);
        editText.setSelection(editText.getText().length());
    }

    /**
     * Parses a decimal, returning 0 for text that is not a number, such as a lone ".".
     */
    private static double parseOrZero(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Receives the confirmed value as text: the integer in count mode, or the formatPrice string
     * in length mode.
     */
    public interface NumEditeListener {
        void changeNum(String newLength);
    }
}
