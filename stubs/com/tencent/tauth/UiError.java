// Stand-in for the QQ sign-in SDK (error value): lets the app's code compile and run locally; not the real service.
package com.tencent.tauth;

/** An error reported to IUiListener.onError. */
public class UiError {
    public int errorCode;
    public String errorMessage;
    public String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }
}
