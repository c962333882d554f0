/*
 * Receives push SDK callbacks and keeps the arguments of successful commands in memory. A
 * successful registration reported to onReceivePassThroughMessage's sibling
 * onReceiveRegisterResult is also written to shared preferences through mipushtoken. That
 * preferences file is the one named by AppConfig.APP_NAME, and BaseActivity declares a property of
 * the same name on the same file. Command results only update the private fields, which live as
 * long as this receiver instance.
 */
package com.torsalix.family.receiver

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.app.AppCompatActivity
import android.util.Log
import com.torsalix.family.AppConfig
import com.quanelia.klib.extension.getKApplication
import com.quanelia.klib.presenter.StringPreDelegate
import com.xiaomi.mipush.sdk.MiPushCommandMessage
import com.xiaomi.mipush.sdk.MiPushMessage
import com.xiaomi.mipush.sdk.PushMessageReceiver
import java.text.SimpleDateFormat
import java.util.Date

class MIMessageReceiver : PushMessageReceiver() {

    /**
     * Runs when the receiver is constructed, so getKApplication must already return the
     * application at that point.
     */
    val operator = getKApplication().getSharedPreferences(AppConfig.APP_NAME, AppCompatActivity.MODE_PRIVATE)

    var mipushtoken:String by StringPreDelegate(operator,"")

    private var mRegId: String? = null
    private var mTopic: String? = null
    private var mAlias: String? = null
    private var mAccount: String? = null
    private var mStartTime: String? = null
    private var mEndTime: String? = null

    // 透传消息
    override fun onReceivePassThroughMessage(context: Context?, message: MiPushMessage?) {
        Log.e("PassThrough","PassThrough")
        Log.e("content",message!!.content)
    }

    override fun onNotificationMessageClicked(context: Context?, message: MiPushMessage?) {
    }

    override fun onNotificationMessageArrived(context: Context?, message: MiPushMessage?) {
    }

    // 命令执行结果
    override fun onCommandResult(context: Context?, message: MiPushCommandMessage?) {
        var command = message!!.command
        var arguments = message.commandArguments
        // Arguments are read by position, and a missing or short list gives null instead of an
        // index error. For example, a one-element list sets cmdArg1 and leaves cmdArg2 null.
        var cmdArg1 = (if (arguments!=null&& arguments.size > 0) arguments.get(0) else null)
        var cmdArg2 = (if (arguments!=null&& arguments.size > 1) arguments.get(1) else null)
        // Each branch copies arguments only when resultCode is 0, so a failed command leaves the
        // previous value in place.
        if ("register" == command) {
            if (message.resultCode == 0L) {
                mRegId = cmdArg1
            }
        } else if ("set-alias" == command) {
            if (message.resultCode == 0L) {
                mAlias = cmdArg1
            }
        } else if ("unset-alias" == command) {
            if (message.resultCode == 0L) {
                mAlias = cmdArg1
            }
        } else if ("set-account" == command) {
            if (message.resultCode == 0L) {
                mAccount = cmdArg1
            }
        } else if ("unset-account" == command) {
            if (message.resultCode == 0L) {
                mAccount = cmdArg1
            }
        } else if ("subscribe-topic" == command) {
            if (message.resultCode == 0L) {
                mTopic = cmdArg1
            }
        } else if ("unsubscibe-topic" == command) {
            if (message.resultCode == 0L) {
                mTopic = cmdArg1
            }
        } else if ("accept-time" == command) {
            if (message.resultCode == 0L) {
                mStartTime = cmdArg1
                mEndTime = cmdArg2
            }
        }
        // Logged after every command, whether or not it changed mRegId (the text "null" before a
        // registration, as Log takes no null message).
        Log.e("mRegId",mRegId.toString())
    }

    // 注册结果
    override fun onReceiveRegisterResult(context: Context?, message: MiPushCommandMessage?) {
        var command = message!!.command;
        var arguments = message.commandArguments
        var cmdArg1 = (if (arguments!=null&& arguments.size > 0) arguments.get(0) else null)
        if ("register" == command) {
            // On success the ID is logged and persisted. If the command carried no argument,
            // mRegId.toString() writes the text "null".
            if (message.resultCode == 0L) {
                mRegId = cmdArg1
                Log.e("mRegId",mRegId.toString())
                mipushtoken = mRegId.toString()
            }
        }
    }

    @SuppressLint("SimpleDateFormat")
    private fun getSimpleDate(): String {
        return SimpleDateFormat("MM-dd hh:mm:ss").format(Date())
    }

}
