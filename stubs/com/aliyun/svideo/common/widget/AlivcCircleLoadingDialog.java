// Stand-in for the Aliyun short-video common module's loading dialog (a plain widget of the SDK): a spinner in a dialog.
package com.aliyun.svideo.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

public class AlivcCircleLoadingDialog extends Dialog {
    public AlivcCircleLoadingDialog(Context context, int size) {
        super(context);
        setCancelable(false);
        setContentView(new ProgressBar(context));
    }
}
