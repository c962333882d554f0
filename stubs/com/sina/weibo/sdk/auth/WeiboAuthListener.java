// Stand-in for the Weibo SDK (sign-in callback): lets the app's code compile and run locally; not the real service.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

/** Result of SsoHandler.authorize: onComplete gets a Bundle that Oauth2AccessToken.parseAccessToken reads. */
public interface WeiboAuthListener {
    void onComplete(Bundle values);

    void onWeiboException(WeiboException e);

    void onCancel();
}
