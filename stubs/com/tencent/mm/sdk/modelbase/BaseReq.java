// Stand-in for the WeChat SDK (request base class): lets the app's code compile and run locally; not the real service.
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

/** A request the app hands to WeChat; subclasses say which kind they are and store their fields in a Bundle. */
public abstract class BaseReq {
    static final String KEY_TYPE = "wxstub_type";
    static final String KEY_TRANSACTION = "wxstub_req_transaction";

    public String transaction;

    public abstract int getType();

    public boolean checkArgs() {
        return true;
    }

    public void toBundle(Bundle bundle) {
        bundle.putInt(KEY_TYPE, getType());
        bundle.putString(KEY_TRANSACTION, transaction);
    }

    public void fromBundle(Bundle bundle) {
        if (bundle != null) {
            transaction = bundle.getString(KEY_TRANSACTION);
        }
    }
}
