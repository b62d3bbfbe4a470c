// Stand-in for the Aliyun push SDK (an outside server): the activity a vendor-channel notification opens; it hands the push in its extras to onSysNoticeOpened.
package com.alibaba.sdk.android.push;

import android.app.Activity;
import android.os.Bundle;

import java.util.Map;

/** The opening intent carries string extras "title", "summary" and "extraMap" (a JSON object). */
public abstract class AndroidPopupActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String extraMap = getIntent().getStringExtra("extraMap");
        if (extraMap != null) {
            onSysNoticeOpened(getIntent().getStringExtra("title"), getIntent().getStringExtra("summary"),
                    MessageReceiver.toMap(extraMap));
        }
    }

    protected abstract void onSysNoticeOpened(String title, String summary, Map<String, String> extraMap);
}
