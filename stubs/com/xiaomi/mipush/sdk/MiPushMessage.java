// Stand-in for the Xiaomi push SDK (push message): lets the app's code compile and run locally; not the real service.
package com.xiaomi.mipush.sdk;

import android.os.Bundle;

import java.io.Serializable;

/** A message delivered to the app's PushMessageReceiver. */
public class MiPushMessage implements Serializable {
    private static final String KEY_CONTENT = "mipush_content";

    private String content;

    public String getContent() {
        return content;
    }

    public static MiPushMessage fromBundle(Bundle bundle) {
        MiPushMessage message = new MiPushMessage();
        if (bundle != null) {
            message.content = bundle.getString(KEY_CONTENT);
        }
        return message;
    }
}
