/*
 * Builds a title bar as a RelativeLayout whose children are added on demand: a centered white
 * title text and a left-aligned, vertically centered icon button. titleView is lateinit and is set
 * only by addTitleView, so reading it before that call throws.
 */
package com.torsalix.family.custom

import android.content.Context
import android.graphics.Color
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import com.quanelia.klib.extension.relativeLP
import org.jetbrains.anko.dip
import org.jetbrains.anko.onClick
import org.jetbrains.anko.padding

class TitleBar(context: Context) : RelativeLayout(context) {

    lateinit var titleView: TextView

    init {
        // The 12dp padding is converted to pixels for the screen density and keeps added children
        // away from the bar's edges.
        padding = dip(12)

    }

    /**
     * 添加标题
     */
    fun addTitleView(title: String) {
        titleView = TextView(context)
        titleView.text = title
        titleView.textSize = 16f
        titleView.setTextColor(Color.WHITE)
        addView(titleView, relativeLP {
            addRule(RelativeLayout.CENTER_IN_PARENT)
        })
    }

    /**
     * 添加标题栏左边按钮
     */
    fun addLeftBtn(icon: Int, click: (() -> Unit)? = null) {
        val image = ImageButton(context)
        image.setBackgroundColor(Color.TRANSPARENT)
        image.setImageResource(icon)
        image.padding = 0
        // The click handler is optional; when it is null the button still shows, but taps do
        // nothing.
        image.onClick { _ ->
            click?.invoke()
        }
        addView(image, relativeLP {
            addRule(RelativeLayout.CENTER_VERTICAL)
            addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        })
    }

    fun setBgColor(color: Int) {
        setBackgroundColor(color)
    }

}
