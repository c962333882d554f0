/*
 * Base fragment that opens one private SharedPreferences file named by AppConfig.APP_NAME and
 * exposes stored user strings through StringPreDelegate properties, plus a status bar height
 * lookup.
 */
package com.torsalix.famliy.ui.fragment

import android.content.SharedPreferences
import android.support.v7.app.AppCompatActivity
import com.torsalix.family.AppConfig
import com.quanelia.klib.extension.getKApplication
import com.quanelia.klib.presenter.StringPreDelegate
import com.quanelia.klib.view.KFragment

open class BaseFragment: KFragment(){

    /**
     * 封装SharedPreferences操作类
     */
    private val operator = getKApplication().
            getSharedPreferences(AppConfig.APP_NAME, AppCompatActivity.MODE_PRIVATE)

    var unionid     by StringPreDelegate(operator, "")
    var source      by StringPreDelegate(operator, "")
    var headurl     by StringPreDelegate(operator, "")
    var nickname    by StringPreDelegate(operator, "")
    var sex         by StringPreDelegate(operator, "")
    var checkStudent  by StringPreDelegate(operator, "")

    fun getStatusBarHeight(): Int {
        // Throws if the fragment is detached; getIdentifier returns 0 when the name is missing.
        val resourceId = activity!!.getResources().getIdentifier("status_bar_height", "dimen", "android")
        return activity!!.getResources().getDimensionPixelSize(resourceId)
    }

    fun getOperator(): SharedPreferences?{
        return operator
    }

}
