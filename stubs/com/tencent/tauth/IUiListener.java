// Stand-in for the QQ open SDK (a sign-in service; the QQ account is the setting qq.openid): the answer of a QQ call.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
