// Stand-in for the QQ sign-in SDK (user profile call): lets the app's code compile and run locally; not the real service.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URI;

/**
 * Answers the profile of the local QQ account (nickname, gender "男"/"女", figureurl_qq_2) as a JSON
 * object, or onError when the token is not a valid session. The picture URL is avatar.png under /media/
 * of the host named by the system property "family.rest" (the school server stand-in serves it).
 */
public class UserInfo {
    public static final String LOCAL_NICKNAME = "本地QQ家长";
    public static final String LOCAL_GENDER = "女";

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        if (listener == null) {
            return;
        }
        Runnable task;
        if (token == null || !token.isSessionValid()) {
            task = new Runnable() {
                @Override
                public void run() {
                    listener.onError(new UiError(100030, "session not valid", "sign in first"));
                }
            };
        } else {
            final JSONObject answer = new JSONObject();
            try {
                answer.put("ret", 0);
                answer.put("msg", "");
                answer.put("nickname", LOCAL_NICKNAME);
                answer.put("gender", LOCAL_GENDER);
                answer.put("figureurl_qq_1", avatarUrl());
                answer.put("figureurl_qq_2", avatarUrl());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            task = new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(answer);
                }
            };
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }

    static String avatarUrl() {
        String origin = "http://127.0.0.1";
        String rest = System.getProperty("family.rest");
        if (rest != null) {
            try {
                URI uri = URI.create(rest);
                if (uri.getScheme() != null && uri.getHost() != null) {
                    origin = uri.getScheme() + "://" + uri.getHost() + (uri.getPort() > 0 ? ":" + uri.getPort() : "");
                }
            } catch (IllegalArgumentException ignored) {
                // keep the default origin
            }
        }
        return origin + "/media/avatar.png";
    }
}
