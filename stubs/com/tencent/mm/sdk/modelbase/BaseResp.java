// Stand-in for the WeChat SDK (response base class): lets the app's code compile and run locally; not the real service.
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

/** WeChat's answer to a request: an error code (0 = success) plus fields of the concrete response. */
public abstract class BaseResp {
    /** Extra holding the response kind; its presence marks an intent as carrying a response. */
    public static final String KEY_TYPE = "wxstub_type";
    private static final String KEY_ERR_CODE = "wxstub_err_code";
    private static final String KEY_ERR_STR = "wxstub_err_str";
    private static final String KEY_TRANSACTION = "wxstub_transaction";
    private static final String KEY_OPEN_ID = "wxstub_open_id";

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
        int ERR_SENT_FAILED = -3;
        int ERR_AUTH_DENIED = -4;
        int ERR_UNSUPPORT = -5;
    }

    public int errCode;
    public String errStr;
    public String transaction;
    public String openId;

    public abstract int getType();

    public boolean checkArgs() {
        return true;
    }

    public void toBundle(Bundle bundle) {
        bundle.putInt(KEY_TYPE, getType());
        bundle.putInt(KEY_ERR_CODE, errCode);
        bundle.putString(KEY_ERR_STR, errStr);
        bundle.putString(KEY_TRANSACTION, transaction);
        bundle.putString(KEY_OPEN_ID, openId);
    }

    public void fromBundle(Bundle bundle) {
        if (bundle == null) {
            errCode = ErrCode.ERR_COMM;
            return;
        }
        errCode = bundle.getInt(KEY_ERR_CODE, ErrCode.ERR_COMM);
        errStr = bundle.getString(KEY_ERR_STR);
        transaction = bundle.getString(KEY_TRANSACTION);
        openId = bundle.getString(KEY_OPEN_ID);
    }
}
