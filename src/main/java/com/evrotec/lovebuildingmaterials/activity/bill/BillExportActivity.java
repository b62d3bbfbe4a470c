/*
 * Shows a URL passed in the "url" extra and offers it for download. Tapping either the link text
 * or the copy button opens the URL with an ACTION_VIEW intent and also copies it to the clipboard,
 * then shows a toast telling the user the link was copied. The back icon finishes the activity.
 */
package com.evrotec.lovebuildingmaterials.activity.bill;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.aliyun.svideo.record.R;
import com.evrotec.lovebuildingmaterials.base.BaseActivity;
import com.evrotec.lovebuildingmaterials.utils.StringUtils;
import com.evrotec.lovebuildingmaterials.utils.SysUtil;
import com.evrotec.lovebuildingmaterials.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class BillExportActivity extends BaseActivity {
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(com.evrotec.lovebuildingmaterials.R.id.tv_url)
    private TextView tv_url;

    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.evrotec.lovebuildingmaterials.R.layout.activity_bill_export);
        ViewUtils.inject(this);
        tv_title.setText("导出");
        url = getIntent().getStringExtra("url");
        // checkStr is applied here and again at every later use of url, so a missing extra is
        // passed through the same helper everywhere.
        tv_url.setText("链接：" + StringUtils.checkStr(url));
    }

    @OnClick({R.id.iv_left, com.evrotec.lovebuildingmaterials.R.id.tv_url, com.evrotec.lovebuildingmaterials.R.id.tv_url_copy})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            // Both the link text and the copy button fall through to one branch, so either tap
            // opens the link and copies it.
            case com.evrotec.lovebuildingmaterials.R.id.tv_url:
            case com.evrotec.lovebuildingmaterials.R.id.tv_url_copy:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(StringUtils.checkStr(url)))) ;
                SysUtil.copyToClipboard(this, StringUtils.checkStr(url));
                ToastUtils.getInstance().showCenterToast("下载链接已复制到粘贴板，请打开浏览器下载");
                break;
        }
    }
}
