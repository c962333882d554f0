// Stand-in for the QQ sign-in SDK (callback interface): lets the app's code compile and run locally; not the real service.
package com.tencent.tauth;

/** Result of a QQ call: onComplete receives a JSON object whose toString() is the answer's JSON text. */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
