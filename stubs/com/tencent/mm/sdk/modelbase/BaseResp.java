// Stand-in for the WeChat SDK (response base class): lets the app's code compile and run locally; not the real service.
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

/** WeChat's answer to a request: an error code (0 = success) plus fields of the concrete response. */
public abstract class BaseResp {
    /** Extra holding the response kind; its presence marks an intent as carrying a response. */
    public static final String KEY_TYPE = "wxstub_type";
    private static final String KEY_ERR_CODE = "wxstub_err_code";

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
    }

    public int errCode;

    public abstract int getType();

    public void toBundle(Bundle bundle) {
        bundle.putInt(KEY_TYPE, getType());
        bundle.putInt(KEY_ERR_CODE, errCode);
    }

    public void fromBundle(Bundle bundle) {
        if (bundle == null) {
            errCode = ErrCode.ERR_COMM;
            return;
        }
        errCode = bundle.getInt(KEY_ERR_CODE, ErrCode.ERR_COMM);
    }
}
