/*
 * Shows a full-screen splash image under a transparent status bar, then routes on the stored
 * unionid. A missing or short one opens login after a delay. Otherwise the stored profile is sent
 * to registerUser, and SplashSuccessAction or SplashErrorAction picks the next screen.
 */
package com.torsalix.family.ui

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import com.torsalix.family.ApiProvider
import com.torsalix.family.R
import com.quanelia.klib.extension.uiThread
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.verticalLayout

class SplashActivity : BaseActivity(), ApiProvider {

    override fun initialize(savedInstanceState: Bundle?) {

        this.verticalLayout {
            backgroundResource = R.mipmap.splash
        }.also {
            setStatusBarColor(Color.TRANSPARENT)
        }
        checkLogin()
    }

    fun checkLogin() {

        // No usable stored login: clear the profile and show the login screen after the splash delay
        if (TextUtils.isEmpty(unionid) || unionid.length <= 10) {
            unionid = ""
            headurl = ""
            nickname = ""
            sex = "0"
            source = ""
            checkStudent = ""

            uiThread(this, 2000) {
                startActivity<LoginActivity>()
                finish()
            }

        } else {
            // The five profile fields are sent as stored, and a request failure or an unsuccessful
            // result both end at the login screen through SplashErrorAction.
            api.registerUser(unionid, headurl, nickname, sex, source)
                    .post(SplashSuccessAction(this))
                    .error(SplashErrorAction(this))
                    .excute()
        }
    }

}
