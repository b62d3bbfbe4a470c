/*
 * Builds the ShanYan one-tap login page configuration. It loads drawables for the close button,
 * login button, background and both privacy checkbox states, and makes a centered logo ImageView
 * and an "其他方式登录" TextView. It then sets a centered 300x370 dialog with vertical offsets for the
 * number, slogan and login button, styles the privacy terms, and adds two agreement links. Offsets
 * go to the SDK as plain numbers; the TextView margin is converted through BaseUtil.dip2Px.
 */
package com.evrotec.lovebuildingmaterials.managers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;
import com.evrotec.lovebuildingmaterials.R;
import com.evrotec.lovebuildingmaterials.utils.BaseUtil;

//闪验SDK授权登录界面的配置
public class SyUIConfig {

    /**
     * Static reference; setPrivacyLayoutVisible does nothing while it is null.
     */
    private static RelativeLayout privacyLayout;

    public static void setPrivacyLayoutVisible() {
        if (privacyLayout != null) {
            privacyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each call builds new views and drawables, and a view can have only one parent, so a fresh
     * config is needed for each page shown.
     */
    public static ShanYanUIConfig getEConfig(final Context context) {
        //授权页返回按钮
        Drawable backBtnDrawable = context.getResources().getDrawable(R.mipmap.web_close);
        //授权页登录按钮
        Drawable loginBtnDrawable = context.getResources().getDrawable(R.drawable.selector_login_btn);
        //授权页背景图片
        Drawable bgDrawable = context.getResources().getDrawable(R.drawable.shape_white_bg_10);
        //勾选框图片
        Drawable checkedDrawable = context.getResources().getDrawable(R.mipmap.shopping_cart_btn_seleted);
        // Paired with checkedDrawable; the SDK swaps them as the privacy box is toggled.
        Drawable uncheckedDrawable = context.getResources().getDrawable(R.mipmap.shopping_cart_btn_unseleted);

        /**
         * 布局相关属性
         */
        //通过代码方式添加一个控件
        //(徽标)logo图片控件
        ImageView logoImg = new ImageView(context);
        // Logo added as a custom view below because setLogoHidden(true) hides the SDK's own logo.
        logoImg.setImageDrawable(context.getResources().getDrawable(R.mipmap.logo2));
        RelativeLayout.LayoutParams logoLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Zero margins with CENTER_HORIZONTAL put the logo at the top centre of the page's
        // relative layout.
        logoLayout.setMargins(0, 0, 0, 0);//设置间距
        logoLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);//设置居中
        logoImg.setLayoutParams(logoLayout);

        //其他方式登录文字控件
        TextView otherLogin = new TextView(context);
        otherLogin.setText("其他方式登录");
        // Size in sp, so it follows the user's font scale.
        otherLogin.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        RelativeLayout.LayoutParams otherLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The 190 top margin places this text below the login button, whose offset is 170.
        otherLayout.setMargins(0, BaseUtil.dip2Px(context, 190), 0, 0);//设置间距
        otherLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);//设置居中
        otherLogin.setLayoutParams(otherLayout);


        /**
         * 样式相关的自定义属性
         */
        ShanYanUIConfig uiConfig = new ShanYanUIConfig.Builder()
                //弹窗设置（居中弹窗DialogTheme）
                .setDialogTheme(true, 300, 370, 0, 0, false)
                //授权页布局的背景
                .setAuthBGImgPath(bgDrawable)
                //导航栏标题文字
                .setNavText("")
                //返回按钮
                .setNavReturnImgPath(backBtnDrawable)
                //返回按钮向右偏移的距离
                .setNavReturnBtnOffsetRightX(10)
                //返回按钮的宽度
                .setNavReturnBtnWidth(15)
                //返回按钮的高度
                .setNavReturnBtnHeight(15)
                //添加自定义控件（添加一个logo控件）
                .addCustomView(logoImg, false, false, null)
                //是否隐藏应用的logo
                .setLogoHidden(true)
                //手机号码的纵向偏移量
                .setNumFieldOffsetY(90)
                //是否设置手机号为粗体
                .setNumberBold(true)
                //号码的颜色
                .setNumberColor(context.getResources().getColor(R.color.main_red))
                //号码的文字大小
                .setNumberSize(25)
                //slogan（掩码下方的文字）纵向偏移量
                .setSloganOffsetY(130)
                //slogan的文字大小
                .setSloganTextSize(13)
                //登录按钮纵向偏移量
                .setLogBtnOffsetY(170)
                //登录按钮的宽度
                .setLogBtnWidth(220)
                //登录按钮的文字
                .setLogBtnText("一键登录")
                //登录按钮文字大小
                .setLogBtnTextSize(16)
                //登录按钮的图片
                .setLogBtnImgPath(loginBtnDrawable)
                //设置隐私条款是否默认勾选
                .setPrivacyState(false)
                //隐私条款CheckBox选中状态图片
                .setCheckedImgPath(checkedDrawable)
                //隐私条款CheckBox未选中状态图片
                .setUncheckedImgPath(uncheckedDrawable)
                //设置隐私条款CheckBox宽高
                .setCheckBoxWH(15, 15)
                //设置隐私条款X轴方向偏移量
                .setPrivacyOffsetX(10)
                //设置隐私条款CheckBox的偏移量
                .setcheckBoxOffsetXY(15, 8)
                //隐私条款距离最下方高度
                .setPrivacyOffsetBottomY(20)
                //隐私条款文字左对齐
                .setPrivacyOffsetGravityLeft(true)
                //隐私条款字体大小
                .setPrivacyTextSize(12)
                // 运营商隐私协议放置在最后
                .setOperatorPrivacyAtLast(true)
                // 隐藏协议名称的书名号
                .setPrivacySmhHidden(true)
                // 设置隐私协议复合语中字体颜色(全局属性)
                .setAppPrivacyColor(Color.parseColor("#919095"), Color.parseColor("#628ECD"))
                // 设置协议名称和url
                .setAppPrivacyOne("《用户协议》", "http://appapi.mall.example/index.php/index/show_buyer_contract")
                .setAppPrivacyTwo("《隐私政策》", "http://appapi.mall.example/index.php/index/privacy")
                // 隐私协议的拼接文案
                .setPrivacyText("同意以下内容：一键登录APP", "、", "和", "", "")
                .build();

        // Privacy starts unticked, so the user must check the box before one-tap login; the
        // operator's agreement follows the app's two agreements in the text.
        return uiConfig;

    }

}
