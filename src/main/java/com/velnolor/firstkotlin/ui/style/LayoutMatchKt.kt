package com.velnolor.firstkotlin.ui.style

import android.view.Gravity
import android.widget.LinearLayout
import com.quanelia.klib.colligate.MATCH_PARENT
import com.quanelia.klib.colligate.WRAP_CONTENT

/**
 * description:LinearLayout垂直方向，平均分配子控件的宽高
 * （用于LinearLayout排布中，添加子控件但没设置具体的宽高属性时使用）
 */
fun verticalMatch(weight: Float, init: (LinearLayout.LayoutParams.() -> Unit)? = null): LinearLayout.LayoutParams.() -> Unit
        = {
    width = MATCH_PARENT
    height = 0
    this.weight = weight
    init?.invoke(this)
}

/**
 * description:LinearLayout水平方向，平均分配子控件的宽高
 * （用于LinearLayout排布中，添加子控件但没设置具体的宽高属性时使用）
 */
fun horizontalMatch(weight: Float, init: (LinearLayout.LayoutParams.() -> Unit)? = null): LinearLayout.LayoutParams.() -> Unit
        = {
    width = 0
    height = MATCH_PARENT
    this.weight = weight
    init?.invoke(this)
}

/**
 * description:LinearLayout中子控件居中显示
 */
fun linearCenter(init: (LinearLayout.LayoutParams.() -> Unit)? = null): LinearLayout.LayoutParams.() -> Unit = {
    width = WRAP_CONTENT
    height = WRAP_CONTENT
    this.gravity = Gravity.CENTER
    init?.invoke(this)
}
