// Stand-in for the Weibo SDK (error type): lets the app's code compile and run locally; not the real service.
package com.sina.weibo.sdk.exception;

/** A Weibo sign-in failure, reported to WeiboAuthListener.onWeiboException. */
public class WeiboException extends RuntimeException {
}
