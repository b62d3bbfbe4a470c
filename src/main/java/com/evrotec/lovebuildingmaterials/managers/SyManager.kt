/*
 * Wraps the one-key login SDK in three steps: init, pre-fetch of the phone number, and opening the
 * authorization page. Two flags record progress. getPhoneInfo runs init first, with isGetNum =
 * true, when init has not succeeded yet. openLoginPage starts a pre-fetch and returns when none
 * has succeeded, so the caller must call it again later. A successful login pulls the token from
 * the JSON result and passes it to the callback.
 */
package com.evrotec.lovebuildingmaterials.managers

import android.app.Activity
import com.chuanglan.shanyan_sdk.OneKeyLoginManager
import com.evrotec.lovebuildingmaterials.base.BaseApplication
import com.evrotec.lovebuildingmaterials.utils.BaseUtil
import com.evrotec.lovebuildingmaterials.utils.LogUtils
import org.json.JSONObject

//闪验一键登录工具类
object SyManager {
    /**
     * Set only on an init result of 1022 and never cleared.
     */
    var hasInit = false
    /**
     * Set only on a pre-fetch result of 1022; openLoginPage proceeds only once this is true.
     */
    var hasGetNum = false

    //初始化闪验
    fun initSY(isGetNum: Boolean = false) {
        OneKeyLoginManager.getInstance().init(BaseApplication.mAppInstance, "YOUR_SHANYAN_APP_ID") { code, result ->
            LogUtils.d("闪验", "初始化： code==$code   result==$result")
            // Any code other than 1022 is only logged, and hasInit stays false.
            if (code == 1022) {//初始化成功——》进行预取号
                hasInit = true
                if (isGetNum) getPhoneInfo()
            }
        }
    }

    //预取号
    private fun getPhoneInfo() {
        if (!hasInit) {
            initSY(true)
            return
        }
        // No pre-fetch is done for a logged-in user, so hasGetNum stays false and openLoginPage
        // keeps returning early.
        if (!BaseUtil.isLogin()) {
            OneKeyLoginManager.getInstance().getPhoneInfo { code, result ->
                if (code == 1022) {//预取号成功
                    hasGetNum = true
                }
                LogUtils.d("闪验", "预取号： code==$code   result==$result")
            }
        }
    }

    //拉起授权页
    fun openLoginPage(acivity: Activity, callBak: SyTokenCallBack) {
        if (acivity.isFinishing) {
            return
        }
        if (!hasGetNum) {//没有预取号，则重新预取
            getPhoneInfo()
            // The callback is not invoked on this path; no page opens.
            return
        }
        OneKeyLoginManager.getInstance().setAuthThemeConfig(SyUIConfig.getEConfig(BaseApplication.mContext), null)
        //拉起授权页
        OneKeyLoginManager.getInstance().openLoginAuth(true,
                { code, result ->
                    LogUtils.d("闪验", "openLoginAuth： code1==$code   result1==$result")
                    try {
                        // This first listener reports whether the page opened; 1000 means it is
                        // showing.
                        if (code == 1000) {//授权页拉起成功
                            SyUIConfig.setPrivacyLayoutVisible()
                        } else {
                            LogUtils.d("闪验", "openLoginAuth： 拉起失败")
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }) { code, result ->
            // 登录成功时的结果带有 token，不写入日志
            LogUtils.d("闪验", "openLoginAuth： code12==$code" + if (code == 1000) "" else "   result12==$result")
            when (code) {
                1000 -> {//一键登录成功
                    try {
                        // optString gives an empty string when "token" is absent, and that is
                        // still passed on. A parse failure is caught, and then the callback never
                        // fires.
                        var sToken = JSONObject(result).optString("token")
                        callBak.getToken(sToken)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // 1011 is the user leaving the page, and nothing is done.
                1011 -> {//用户点击授权页返回

                }
                else -> {
                    try {
                        // For any other result, the page's loading indicator is hidden so the user
                        // can retry.
                        OneKeyLoginManager.getInstance().setLoadingVisibility(false)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }

    }

    interface SyTokenCallBack {
        fun getToken(token: String)
    }
}
