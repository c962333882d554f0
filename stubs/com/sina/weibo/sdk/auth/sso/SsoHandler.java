// Stand-in for the Weibo SDK (sign-in flow): lets the app's code compile and run locally; not the real service.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.UUID;

/**
 * Weibo sign-in for one local account: authorize() succeeds at once (on the main thread) with a Bundle
 * holding the account's uid, a fresh access token, a refresh token and expires_in.
 */
public class SsoHandler {
    /** The uid of the single local Weibo account. */
    public static final String LOCAL_UID = "5830192746153";
    static final String EXPIRES_IN = "157679999";

    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    public void authorize(final WeiboAuthListener listener) {
        final Bundle values = new Bundle();
        values.putString(Oauth2AccessToken.KEY_UID, LOCAL_UID);
        values.putString(Oauth2AccessToken.KEY_ACCESS_TOKEN, "wbtoken-" + UUID.randomUUID().toString().replace("-", ""));
        values.putString(Oauth2AccessToken.KEY_EXPIRES_IN, EXPIRES_IN);
        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onComplete(values);
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }

    /** authorize() answers directly, so there is nothing left to do when the activity result arrives. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
