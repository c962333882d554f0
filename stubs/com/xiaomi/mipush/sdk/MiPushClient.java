// Stand-in for the Xiaomi push SDK (client entry point): lets the app's code compile and run locally; not the real service.
package com.xiaomi.mipush.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * registerPush succeeds at once: a "register" result (code 0, a newly generated regId) is broadcast
 * to the app's own receiver(s) for com.xiaomi.mipush.RECEIVE_MESSAGE.
 */
public final class MiPushClient {
    public static final String COMMAND_REGISTER = "register";

    private MiPushClient() {
    }

    public static void registerPush(Context context, String appId, String appKey) {
        MiPushCommandMessage result = new MiPushCommandMessage();
        result.setCommand(COMMAND_REGISTER);
        result.setResultCode(0L);
        String regId = UUID.randomUUID().toString().replace("-", "") + Long.toHexString(System.nanoTime());
        result.setCommandArguments(new ArrayList<String>(Collections.singletonList(regId)));
        deliver(context, result);
    }

    private static void deliver(Context context, MiPushCommandMessage result) {
        String pkg = context.getPackageName();
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE);
        intent.setPackage(pkg);
        intent.putExtras(result.toBundle());
        intent.putExtra(PushMessageReceiver.EXTRA_KIND, PushMessageReceiver.KIND_COMMAND);

        List<ResolveInfo> receivers = null;
        try {
            receivers = context.getPackageManager().queryBroadcastReceivers(intent, 0);
        } catch (RuntimeException ignored) {
            // fall back to the package-scoped broadcast below
        }
        if (receivers == null || receivers.isEmpty()) {
            context.sendBroadcast(intent);
            return;
        }
        for (ResolveInfo info : receivers) {
            if (info.activityInfo == null || !pkg.equals(info.activityInfo.packageName)) {
                continue;
            }
            Intent explicit = new Intent(intent);
            explicit.setComponent(new ComponentName(pkg, info.activityInfo.name));
            context.sendBroadcast(explicit);
        }
    }
}
