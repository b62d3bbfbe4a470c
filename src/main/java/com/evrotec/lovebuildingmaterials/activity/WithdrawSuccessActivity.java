/*
 * Confirmation screen after a withdrawal that shows the amount from the "money" extra; the back
 * arrow and the go-back button both just close it.
 */
package com.evrotec.lovebuildingmaterials.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evrotec.lovebuildingmaterials.R;
import com.evrotec.lovebuildingmaterials.base.BaseActivity;
import com.evrotec.lovebuildingmaterials.utils.StringUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class WithdrawSuccessActivity extends BaseActivity {
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.tv_momey)
    private TextView tv_momey;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_success);
        ViewUtils.inject(this);
        init();
    }

    private void init() {
        tv_title.setText("提现");
        String money = getIntent().getStringExtra("money");
        // A missing extra uses "0.00" as the fallback passed to checkStr before formatting.
        tv_momey.setText("¥ "+ StringUtils.formatMoney(StringUtils.checkStr(money,"0.00")));
    }

    @OnClick({R.id.iv_left,R.id.tv_go_back})
    public void onClick(View view){
        switch (view.getId()){
            // Both buttons fall through to the same finish.
            case R.id.iv_left:
            case R.id.tv_go_back:
                finish();
                break;
        }
    }
}
