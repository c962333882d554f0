// Stand-in for the WeChat SDK (API interface): lets the app's code compile and run locally; not the real service.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/** The app's handle on WeChat, obtained from WXAPIFactory. */
public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean isWXAppSupportAPI();

    /** Sends a request; the answer later arrives at the app's wxapi.WXEntryActivity. */
    boolean sendReq(BaseReq req);

    /** Dispatches a response carried by an intent to the handler; false if the intent carries none. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
