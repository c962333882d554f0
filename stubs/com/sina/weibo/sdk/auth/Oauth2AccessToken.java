// Stand-in for the Weibo SDK (access token): lets the app's code compile and run locally; not the real service.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

/** A Weibo session: uid, token, refresh token and expiry time, read from a sign-in answer. */
public class Oauth2AccessToken {
    public static final String KEY_UID = "uid";
    public static final String KEY_ACCESS_TOKEN = "access_token";
    public static final String KEY_EXPIRES_IN = "expires_in";
    public static final String KEY_REFRESH_TOKEN = "refresh_token";
    public static final String KEY_PHONE_NUM = "phone_num";

    private String uid = "";
    private String token = "";
    private String refreshToken = "";
    private String phoneNum = "";
    private long expiresTime;

    public Oauth2AccessToken() {
    }

    public Oauth2AccessToken(String token, String expiresIn) {
        this.token = token;
        setExpiresIn(expiresIn);
    }

    /** Reads uid, access_token, expires_in (seconds from now) and refresh_token; null for a null bundle. */
    public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        Oauth2AccessToken result = new Oauth2AccessToken();
        result.uid = text(bundle, KEY_UID);
        result.token = text(bundle, KEY_ACCESS_TOKEN);
        result.refreshToken = text(bundle, KEY_REFRESH_TOKEN);
        result.phoneNum = text(bundle, KEY_PHONE_NUM);
        result.setExpiresIn(text(bundle, KEY_EXPIRES_IN));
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

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public long getExpiresTime() {
        return expiresTime;
    }

    public void setExpiresTime(long expiresTime) {
        this.expiresTime = expiresTime;
    }

    public void setExpiresIn(String expiresIn) {
        if (TextUtils.isEmpty(expiresIn) || "0".equals(expiresIn)) {
            return;
        }
        try {
            expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn.trim()) * 1000L;
        } catch (NumberFormatException ignored) {
            // leaves the token expired
        }
    }

    @Override
    public String toString() {
        return "uid: " + uid + ", access_token: " + token + ", refresh_token: " + refreshToken
                + ", expires_in: " + expiresTime;
    }
}
