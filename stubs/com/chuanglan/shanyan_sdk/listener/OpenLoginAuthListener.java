// Stand-in for the Shanyan one-tap login SDK (a sign-in service; the SIM number is the setting shanyan.phone): the answer of a OneKeyLoginManager call.
package com.chuanglan.shanyan_sdk.listener;

public interface OpenLoginAuthListener {
    void getOpenLoginAuthStatus(int code, String result);
}
