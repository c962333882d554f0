// Stand-in for the Xiaomi push SDK (push message): lets the app's code compile and run locally; not the real service.
package com.xiaomi.mipush.sdk;

import android.os.Bundle;

import java.io.Serializable;

/** A message delivered to the app's PushMessageReceiver. */
public class MiPushMessage implements Serializable {
    private static final String KEY_ID = "mipush_message_id";
    private static final String KEY_CONTENT = "mipush_content";
    private static final String KEY_TITLE = "mipush_title";
    private static final String KEY_DESCRIPTION = "mipush_description";
    private static final String KEY_PASS_THROUGH = "mipush_pass_through";

    private String messageId;
    private String content;
    private String title;
    private String description;
    private int passThrough = 1;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getPassThrough() {
        return passThrough;
    }

    public void setPassThrough(int passThrough) {
        this.passThrough = passThrough;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_ID, messageId);
        bundle.putString(KEY_CONTENT, content);
        bundle.putString(KEY_TITLE, title);
        bundle.putString(KEY_DESCRIPTION, description);
        bundle.putInt(KEY_PASS_THROUGH, passThrough);
        return bundle;
    }

    public static MiPushMessage fromBundle(Bundle bundle) {
        MiPushMessage message = new MiPushMessage();
        if (bundle != null) {
            message.messageId = bundle.getString(KEY_ID);
            message.content = bundle.getString(KEY_CONTENT);
            message.title = bundle.getString(KEY_TITLE);
            message.description = bundle.getString(KEY_DESCRIPTION);
            message.passThrough = bundle.getInt(KEY_PASS_THROUGH, 1);
        }
        return message;
    }

    @Override
    public String toString() {
        return "MiPushMessage{id=" + messageId + ", passThrough=" + passThrough + ", content=" + content + "}";
    }
}
