// Stand-in for the Weibo SDK (app registration data): lets the app's code compile and run locally; not the real service.
package com.sina.weibo.sdk.auth;

import android.content.Context;

/** The app key, redirect URL and scope the app signs in with. */
public class AuthInfo {
    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
