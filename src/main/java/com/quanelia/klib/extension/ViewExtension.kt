/*
 * Small view helpers: screen-size fractions from the application's display metrics,
 * compound-drawable setters that keep the other sides, layout-param builders that default to
 * WRAP_CONTENT, and Picasso loading into an ImageView.
 */
package com.quanelia.klib.extension

import android.app.Activity
import android.content.Context
import android.support.v4.content.ContextCompat
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.quanelia.klib.colligate.WRAP_CONTENT
import com.squareup.picasso.Picasso

/**
 * description: 界面扩展
 *
 */

/**
 * 获取颜色资源
 */
fun Context.getResColor(res: Int): Int = ContextCompat.getColor(this, res)

/**
 * 屏幕宽度的 fraction 倍（像素），如 kIntWidth(0.5f) 为半屏宽
 */
fun kIntWidth(fraction: Float): Int =
        (getKApplication().resources.displayMetrics.widthPixels * fraction).toInt()

/**
 * 屏幕高度的 fraction 倍（像素）
 */
fun kIntHeight(fraction: Float): Int =
        (getKApplication().resources.displayMetrics.heightPixels * fraction).toInt()

/**
 * 获取 Activity 所在屏幕的尺寸信息
 */
@Suppress("DEPRECATION")
fun getKDisplay(activity: Activity): DisplayMetrics {
    val metrics = DisplayMetrics()
    // getMetrics fills the passed object for the activity's display, whereas kIntWidth and
    // kIntHeight read the application's resources.
    activity.windowManager.defaultDisplay.getMetrics(metrics)
    return metrics
}

/**
 * 设置一个新生成的 View id
 */
fun View.kRandomId() {
    // generateViewId returns an id that does not clash with aapt-generated ids, so views built in
    // code can take part in id-based layout rules.
    id = View.generateViewId()
}

/**
 * 设置左侧图标及其与文字的间距，其它方向的图标保持不变
 */
fun TextView.leftDrawable(res: Int, padding: Int) {
    // compoundDrawables is ordered left, top, right, bottom, so indices 1 to 3 carry over the
    // existing top, right and bottom icons.
    val current = compoundDrawables
    // The WithIntrinsicBounds setter sizes each drawable to its intrinsic size, so no bounds need
    // to be set first.
    setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, res), current[1], current[2], current[3])
    compoundDrawablePadding = padding
}

/**
 * 设置顶部图标，其它方向的图标保持不变
 */
fun TextView.topDrawable(res: Int) {
    val current = compoundDrawables
    setCompoundDrawablesWithIntrinsicBounds(current[0], ContextCompat.getDrawable(context, res), current[2], current[3])
}

/**
 * LinearLayout 布局参数，宽高默认包裹内容
 */
fun linearLP(width: Int = WRAP_CONTENT, height: Int = WRAP_CONTENT,
             init: LinearLayout.LayoutParams.() -> Unit = {}): LinearLayout.LayoutParams =
        LinearLayout.LayoutParams(width, height).apply(init)

/**
 * RelativeLayout 布局参数，宽高默认包裹内容
 */
fun relativeLP(width: Int = WRAP_CONTENT, height: Int = WRAP_CONTENT,
               init: RelativeLayout.LayoutParams.() -> Unit = {}): RelativeLayout.LayoutParams =
        RelativeLayout.LayoutParams(width, height).apply(init)

/**
 * ViewGroup 布局参数
 */
fun viewGroupLP(width: Int = WRAP_CONTENT, height: Int = WRAP_CONTENT): ViewGroup.LayoutParams =
        ViewGroup.LayoutParams(width, height)

/**
 * 用 Picasso 加载网络图片；url 为空时只取消之前的加载
 */
fun ImageView._urlImg(url: String?) {
    val picasso = Picasso.with(context)
    if (url.isNullOrEmpty()) {
        // Cancelling matters for reused views such as list rows: a load still in flight would
        // otherwise later fill this view with an old image.
        picasso.cancelRequest(this)
        return
    }
    picasso.load(url).into(this)
}
