// Stand-in for the QQ open SDK's com.tencent.tauth.IUiListener (not available here): the answer
// to Tencent.login, delivered by Tencent.onActivityResultData.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
