// Stand-in for the Weibo SDK (access token): lets the app's code compile and run locally; not the real service.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

/** A Weibo session: uid, token and expiry time, read from a sign-in answer. */
public class Oauth2AccessToken {
    public static final String KEY_UID = "uid";
    public static final String KEY_ACCESS_TOKEN = "access_token";
    public static final String KEY_EXPIRES_IN = "expires_in";

    private String uid = "";
    private String token = "";
    private long expiresTime;

    /** Reads uid, access_token and expires_in (seconds from now); null for a null bundle. */
    public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        Oauth2AccessToken result = new Oauth2AccessToken();
        result.uid = text(bundle, KEY_UID);
        result.token = text(bundle, KEY_ACCESS_TOKEN);
        String expiresIn = text(bundle, KEY_EXPIRES_IN);
        try {
            result.expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn.trim()) * 1000L;
        } catch (NumberFormatException ignored) {
            // leaves the token expired
        }
        return result;
    }

    private static String text(Bundle bundle, String key) {
        Object value = bundle.get(key);
        return value == null ? "" : value.toString();
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(token) && expiresTime > System.currentTimeMillis();
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }
}
