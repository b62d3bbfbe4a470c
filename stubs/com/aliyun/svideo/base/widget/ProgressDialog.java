// Stand-in for the Aliyun short-video base module's progress dialog (a plain widget of the SDK): the platform's ProgressDialog.
package com.aliyun.svideo.base.widget;

import android.content.Context;

public class ProgressDialog extends android.app.ProgressDialog {
    public ProgressDialog(Context context) {
        super(context);
    }
}
