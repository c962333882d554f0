/*
 * Handles a failed splash registration request, or one that SplashSuccessAction rejects: after a
 * 2000 ms delay it opens LoginActivity and finishes the splash so back skips it.
 */
package com.torsalix.family.ui

import com.quanelia.klib.extension.uiThread
import org.jetbrains.anko.startActivity
import rx.functions.Action1

internal class SplashErrorAction(private val activity: SplashActivity) : Action1<Throwable> {

    override fun call(t: Throwable) {

        handleError(t)
    }

    fun handleError(e: Throwable) {

        uiThread(activity, 2000) {
            activity.startActivity<LoginActivity>()
            activity.finish()
        }
    }
}
