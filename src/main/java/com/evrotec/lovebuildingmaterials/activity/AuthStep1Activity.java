/*
 * Lets the user pick one of three certification types and passes the chosen code to
 * AuthStep2Activity when the next button is tapped. Each option click stores its code in type and
 * shows only that option's selection marker.
 */
package com.evrotec.lovebuildingmaterials.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotec.lovebuildingmaterials.R;
import com.evrotec.lovebuildingmaterials.base.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class AuthStep1Activity extends BaseActivity {

    /**
     * 提交认证
     */
    @ViewInject(R.id.iv_company_select)
    private ImageView iv_company_select;
    @ViewInject(R.id.iv_person_select)
    private ImageView iv_person_select;
    @ViewInject(R.id.iv_person_company_select)
    private ImageView iv_person_company_select;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;

    /**
     * Starts at 1, so tapping next without picking an option sends 1.
     */
    private int type = 1; //1 企业 2 个人  3 个人企


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_step1);
        ViewUtils.inject(this);
    }

    @OnClick({R.id.iv_left, R.id.tv_next, R.id.iv_company, R.id.iv_person, R.id.iv_person_company})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.tv_next:

                // The selected code is passed under the "type" extra; this screen stays open
                // underneath.
                startActivity(new Intent(this, AuthStep2Activity.class).putExtra("type", type));

                break;
            case R.id.iv_company:
                // Each option shows its own marker and hides the other two, so exactly one marker
                // is visible after any option is tapped.
                type = 1;
                iv_company_select.setVisibility(View.VISIBLE);
                iv_person_select.setVisibility(View.GONE);
                iv_person_company_select.setVisibility(View.GONE);
                break;
            case R.id.iv_person:
                type = 2;
                iv_company_select.setVisibility(View.GONE);
                iv_person_select.setVisibility(View.VISIBLE);
                iv_person_company_select.setVisibility(View.GONE);
                break;
            case R.id.iv_person_company:
                type = 3;
                iv_company_select.setVisibility(View.GONE);
                iv_person_select.setVisibility(View.GONE);
                iv_person_company_select.setVisibility(View.VISIBLE);
                break;
        }
    }
}
