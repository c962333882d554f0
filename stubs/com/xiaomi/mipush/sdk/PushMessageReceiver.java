// Stand-in for the Xiaomi push SDK (receiver base class): lets the app's code compile and run locally; not the real service.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Base of the app's push receiver. onReceive turns a push broadcast back into a command result
 * (the registration result, then the command result) or a message (pass-through, notification
 * clicked or notification arrived).
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String ACTION_MESSAGE_ARRIVED = "com.xiaomi.mipush.MESSAGE_ARRIVED";
    public static final String ACTION_ERROR = "com.xiaomi.mipush.ERROR";

    /** Extra telling what the broadcast carries: one of the KIND_ values. */
    public static final String EXTRA_KIND = "mipush_kind";
    public static final String KIND_COMMAND = "command";
    public static final String KIND_PASS_THROUGH = "pass_through";
    public static final String KIND_CLICKED = "clicked";
    public static final String KIND_ARRIVED = "arrived";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getExtras() == null) {
            return;
        }
        String kind = intent.getStringExtra(EXTRA_KIND);
        if (KIND_COMMAND.equals(kind) || ACTION_ERROR.equals(intent.getAction())) {
            MiPushCommandMessage command = MiPushCommandMessage.fromBundle(intent.getExtras());
            onReceiveRegisterResult(context, command);
            onCommandResult(context, command);
        } else if (KIND_CLICKED.equals(kind)) {
            onNotificationMessageClicked(context, MiPushMessage.fromBundle(intent.getExtras()));
        } else if (KIND_ARRIVED.equals(kind) || ACTION_MESSAGE_ARRIVED.equals(intent.getAction())) {
            onNotificationMessageArrived(context, MiPushMessage.fromBundle(intent.getExtras()));
        } else {
            onReceivePassThroughMessage(context, MiPushMessage.fromBundle(intent.getExtras()));
        }
    }

    /** A pass-through message. */
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    /** A notification message the user clicked. */
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    /** A notification message that arrived. */
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    /** The result of any command. */
    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    /** The result of the "register" command. */
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
