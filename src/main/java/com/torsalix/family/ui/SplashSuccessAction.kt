package com.torsalix.family.ui

import com.torsalix.family.BaseObjResult
import com.quanelia.klib.extension.uiThread
import org.jetbrains.anko.startActivity
import rx.functions.Action1

internal class SplashSuccessAction(private val activity: SplashActivity) : Action1<BaseObjResult<String>> {

    override fun call(t: BaseObjResult<String>) {

        handleResult(t)
    }

    fun handleResult(result: BaseObjResult<String>) {

        if (result.success) {

            // A successful result opens Main after the same 2000 ms delay; finishing the splash
            // keeps back from returning here.
            uiThread(activity, 2000) {
                activity.startActivity<MainActivity>()
                activity.finish()
            }
        } else {
            // A refused registration goes back to the login screen, as a failed request does.
            SplashErrorAction(activity).call(IllegalStateException(result.msg))
        }
    }
}
