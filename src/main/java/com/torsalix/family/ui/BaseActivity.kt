/*
 * Base activity that holds shared user fields and status bar helpers. Each String property is
 * backed by StringPreDelegate on the preferences file named by AppConfig.APP_NAME, with an
 * empty-string default, so all subclasses see the same values. The status bar helpers add
 * translucent window flags on API 19 and later, draw a colored view behind the status bar, and
 * then try vendor dark-icon modes through reflection. Those reflection helpers return false when
 * the hidden fields are absent. isSignedAsThisApp compares an archive file's package name and
 * signatures with the installed app.
 */
package com.torsalix.family.ui

import android.annotation.TargetApi
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import com.torsalix.family.AppConfig
import com.torsalix.family.url.CommonUtils
import com.quanelia.klib.extension.getKApplication
import com.quanelia.klib.presenter.StringPreDelegate
import com.quanelia.klib.view.KActivity

abstract class BaseActivity : KActivity() {

    val operator = getKApplication().getSharedPreferences(AppConfig.APP_NAME, AppCompatActivity.MODE_PRIVATE)

    var unionid: String by StringPreDelegate(operator, "")
    var headurl: String by StringPreDelegate(operator, "")
    var nickname: String by StringPreDelegate(operator, "")
    var sex: String by StringPreDelegate(operator, "")
    var source: String by StringPreDelegate(operator, "")
    var mipushtoken: String by StringPreDelegate(operator, "")
    var checkStudent: String by StringPreDelegate(operator, "")

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private fun setTranslucentStatus(enable: Boolean) {
        val window = window
        val winParams = window.attributes
        val bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
        if (enable) {
            // Only the translucent status bit is set, or cleared with and-not, so other window
            // flags stay unchanged. The attributes must be assigned back to the window for the
            // change to apply.
            winParams.flags = winParams.flags or bits
        } else {
            winParams.flags = winParams.flags and bits.inv()
        }
        window.attributes = winParams
    }

    protected fun setTranslucent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 透明状态栏
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            // 透明导航栏
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        }
        // This runs on every API level, and it does nothing when neither vendor check matches.
        setStatusBarDarkMode()
    }

    fun setStatusBarColor(statusColor: Int) {
        setStatusBarColor(statusColor, false)
    }

    protected fun setStatusBarColor(statusColor: Int, dark: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Passing the same value as the mask turns on only the translucent status flag.
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

            // 生成一个状态栏大小的矩形
            val statusView = createStatusBarView(this, statusColor)
            // 添加 statusView 到布局中
            (window.decorView as ViewGroup).addView(statusView)

            // The content view's first child must be a ViewGroup. fitsSystemWindows makes it pad
            // itself below the status bar so the added view does not cover content, and
            // clipToPadding keeps its children from drawing into that padding.
            val rootView = findViewById(android.R.id.content) as ViewGroup
            val rootChild = rootView.getChildAt(0) as ViewGroup
            rootChild.fitsSystemWindows = true
            rootChild.clipToPadding = true
        }

        if (dark) {
            setStatusBarDarkMode()
        }
    }

    /**
     * 创建和statusBar 一样大的 view,并设置背景色
     */
    private fun createStatusBarView(activity: Activity, statusColor: Int): View {
        // 绘制一个和状态栏一样高的矩形
        val statusBarHeightId = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
        // The height comes from the framework dimen resource status_bar_height, which is looked up
        // by name at runtime.
        val statusBarHeight = activity.resources.getDimensionPixelSize(statusBarHeightId)
        val statusView = View(activity)
        val layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight)
        statusView.layoutParams = layoutParams
        statusView.setBackgroundColor(statusColor)
        return statusView
    }


    fun setStatusBarDarkMode() {
        if (CommonUtils.isMiui()) {
            setMiuiStatusBarDarkMode(this, true)
        } else if (CommonUtils.hasSmartBar()) {
            setMeizuStatusBarDarkMode(this, true)
        }
    }

    /**
     * 设置小米状态栏深色模式
     */
    fun setMiuiStatusBarDarkMode(activity: Activity, darkmode: Boolean): Boolean {
        var result = false
        val window = activity.window
        val clazz = window.javaClass
        try {
            // The class, the field and setExtraFlags are all found by reflection. Any missing one
            // throws, the exception is caught below, and the method returns false.
            val layoutParams = Class.forName("android.view.MiuiWindowManager\$LayoutParams")
            val field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE")
            val darkModeFlag = field.getInt(layoutParams)
            val extraFlagField = clazz.getMethod("setExtraFlags", Integer.TYPE, Integer.TYPE)
            // The second argument is the mask. Passing darkModeFlag as the value sets that bit,
            // and passing 0 clears only that bit.
            extraFlagField.invoke(activity.window, if (darkmode) darkModeFlag else 0, darkModeFlag)
            result = true
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return result
    }

    /**
     * 设置魅族状态栏深色模式
     */
    fun setMeizuStatusBarDarkMode(activity: Activity?, darkmode: Boolean): Boolean {
        var result = false
        if (activity == null) {
            return result
        }
        try {
            val winParams = activity.window.attributes
            val darkFlag = WindowManager.LayoutParams::class.java.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON")
            val meizuFlags = WindowManager.LayoutParams::class.java
                    .getDeclaredField("meizuFlags")
            darkFlag.isAccessible = true
            meizuFlags.isAccessible = true
            // The flag constant is a static field, so it is read with a null receiver. The
            // per-window meizuFlags value is then updated bit by bit, in the same way as the
            // translucent flag above.
            val bit = darkFlag.getInt(null)
            var value = meizuFlags.getInt(winParams)
            if (darkmode) {
                value = value or bit
            } else {
                value = value and bit.inv()
            }
            meizuFlags.setInt(winParams, value)
            activity.window.attributes = winParams
            result = true
        } catch (e: Exception) {
        }

        return result
    }

    protected fun isSignedAsThisApp(path: String): Boolean {
        val pm = packageManager
        // The check returns false as soon as the archive cannot be parsed, has another package
        // name, or either side lacks signatures.
        val archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES) ?: return false
        if (archive.packageName != packageName) return false
        val archiveSigs = archive.signatures ?: return false
        val ownSigs = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures ?: return false
        // Signatures are compared as sets, so their order does not matter, and an empty archive
        // list never matches. For example, one identical certificate on each side gives true.
        return archiveSigs.isNotEmpty() && archiveSigs.toSet() == ownSigs.toSet()
    }
}
