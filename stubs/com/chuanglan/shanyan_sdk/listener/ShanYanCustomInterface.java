// Stand-in for the Shanyan one-tap login SDK (a sign-in service; the SIM number is the setting shanyan.phone): the click handler of a custom view on its page.
package com.chuanglan.shanyan_sdk.listener;

import android.content.Context;
import android.view.View;

public interface ShanYanCustomInterface {
    void onClick(Context context, View view);
}
