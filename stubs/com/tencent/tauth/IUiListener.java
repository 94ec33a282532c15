// Stand-in for the QQ SDK's IUiListener: the answer channel of login, share and user-info calls.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
