// Stand-in for the WeChat SDK (factory and local behaviour): lets the app's code compile and run locally; not the real service.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.util.UUID;

/**
 * Creates the local WeChat handle. WeChat is reported as installed; a sign-in request is approved at
 * once: the app's <package>.wxapi.WXEntryActivity is started with a fresh code in its extras.
 */
public final class WXAPIFactory {
    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new LocalWXAPI(context, appId);
    }

    private static final class LocalWXAPI implements IWXAPI {
        private final Context context;
        private String appId;

        LocalWXAPI(Context context, String appId) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            // Always true in this stub, whereas the SDK checks whether WeChat is installed on the
            // device.
            return true;
        }

        @Override
        public boolean isWXAppSupportAPI() {
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            // Only sign-in requests are handled here; the SDK also sends other request kinds, such
            // as sharing messages, which this stub refuses with false.
            if (!(req instanceof SendAuth.Req) || !req.checkArgs()) {
                return false;
            }
            SendAuth.Req authReq = (SendAuth.Req) req;
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = BaseResp.ErrCode.ERR_OK;
            resp.code = "wxcode-" + UUID.randomUUID().toString().replace("-", "");
            resp.state = authReq.state;
            Bundle extras = new Bundle();
            resp.toBundle(extras);

            String pkg = context.getPackageName();
            Intent intent = new Intent();
            intent.setClassName(pkg, pkg + ".wxapi.WXEntryActivity");
            intent.putExtras(extras);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || handler == null) {
                return false;
            }
            Bundle extras = intent.getExtras();
            if (extras == null || !extras.containsKey(BaseResp.KEY_TYPE)) {
                return false;
            }
            if (extras.getInt(BaseResp.KEY_TYPE) == SendAuth.TYPE) {
                handler.onResp(new SendAuth.Resp(extras));
                return true;
            }
            return false;
        }
    }
}
