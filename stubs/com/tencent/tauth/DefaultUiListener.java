// Stand-in for the QQ open SDK (a sign-in service; the QQ account is the setting qq.openid): an IUiListener whose answers do nothing unless overridden.
package com.tencent.tauth;

public class DefaultUiListener implements IUiListener {
    @Override
    public void onComplete(Object response) {
    }

    @Override
    public void onError(UiError e) {
    }

    @Override
    public void onCancel() {
    }
}
