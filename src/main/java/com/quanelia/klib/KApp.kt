package com.quanelia.klib

import android.app.Application
import android.content.Context
import com.quanelia.klib.exception.ZAppException

/**
 * description: 应用基类
 *
 * Keeps the static reference that getKApplication() returns, builds the ZSetting in onCreate and
 * installs ZAppException as the default uncaught-exception handler.
 */
open class KApp : Application() {

    companion object {
        /**
         * Set in attachBaseContext and again in onCreate; null until the application is attached.
         */
        @Volatile
        internal var current: KApp? = null
    }

    /**
     * The setting built from initSetting; reading it before onCreate throws.
     */
    internal lateinit var setting: ZSetting
        private set

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        current = this
    }

    override fun onCreate() {
        super.onCreate()
        current = this
        // Installed first, so a crash inside initSetting or onAfterCreate is already handled.
        Thread.setDefaultUncaughtExceptionHandler(ZAppException.getInstance(this, true))
        val builder = ZSetting.Builder(this)
        initSetting(builder)
        setting = builder.build()
        onAfterCreate()
    }

    /**
     * 配置应用设置，在 onCreate 中、onAfterCreate 之前调用
     */
    open fun initSetting(builder: ZSetting.Builder) {
    }

    /**
     * 设置构建完成后调用
     */
    open fun onAfterCreate() {
    }
}
