// Stand-in for the WeChat SDK (sign-in request and response): lets the app's code compile and run locally; not the real service.
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/** The "sign in with WeChat" exchange: a request with scope and state, a response with a one-time code. */
public final class SendAuth {
    public static final int TYPE = 1;

    private static final String KEY_STATE = "wxstub_auth_state";
    private static final String KEY_CODE = "wxstub_auth_code";

    private SendAuth() {
    }

    public static class Req extends BaseReq {
        public String scope;
        public String state;

        @Override
        public int getType() {
            return TYPE;
        }

        @Override
        public boolean checkArgs() {
            return scope != null && scope.length() > 0;
        }
    }

    public static class Resp extends BaseResp {
        public String code;
        public String state;

        public Resp() {
        }

        /** Reads a response back from the extras WeChat put on the intent it opened. */
        public Resp(Bundle bundle) {
            fromBundle(bundle);
        }

        @Override
        public int getType() {
            return TYPE;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putString(KEY_CODE, code);
            bundle.putString(KEY_STATE, state);
        }

        @Override
        public void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            if (bundle != null) {
                code = bundle.getString(KEY_CODE);
                state = bundle.getString(KEY_STATE);
            }
        }
    }
}
