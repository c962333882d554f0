// Stand-in for the Xiaomi push SDK (command result): lets the app's code compile and run locally; not the real service.
package com.xiaomi.mipush.sdk;

import android.os.Bundle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The outcome of a push command such as "register": result code 0 for success, plus its arguments. */
public class MiPushCommandMessage implements Serializable {
    private static final String KEY_COMMAND = "mipush_command";
    private static final String KEY_ARGUMENTS = "mipush_command_arguments";
    private static final String KEY_RESULT_CODE = "mipush_result_code";

    private String command;
    private List<String> commandArguments;
    private long resultCode;

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public List<String> getCommandArguments() {
        return commandArguments;
    }

    public void setCommandArguments(List<String> commandArguments) {
        this.commandArguments = commandArguments;
    }

    public long getResultCode() {
        return resultCode;
    }

    public void setResultCode(long resultCode) {
        this.resultCode = resultCode;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_COMMAND, command);
        if (commandArguments != null) {
            bundle.putStringArrayList(KEY_ARGUMENTS, new ArrayList<String>(commandArguments));
        }
        bundle.putLong(KEY_RESULT_CODE, resultCode);
        return bundle;
    }

    public static MiPushCommandMessage fromBundle(Bundle bundle) {
        MiPushCommandMessage message = new MiPushCommandMessage();
        if (bundle != null) {
            message.command = bundle.getString(KEY_COMMAND);
            message.commandArguments = bundle.getStringArrayList(KEY_ARGUMENTS);
            message.resultCode = bundle.getLong(KEY_RESULT_CODE, -1L);
        }
        return message;
    }
}
