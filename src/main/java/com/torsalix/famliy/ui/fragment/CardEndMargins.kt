/*
 * Sets right, top and bottom margins on LinearLayout params, converting dip values to pixels with
 * the wrapped layout's context; the left margin is left alone.
 */
package com.torsalix.famliy.ui.fragment

import android.widget.LinearLayout
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.dip

class CardEndMargins(private val layout: _LinearLayout) : ((LinearLayout.LayoutParams) -> Unit) {
    override fun invoke(params: LinearLayout.LayoutParams) {
        with(params) {
            rightMargin = layout.context.dip(10)
            topMargin = layout.context.dip(15)
            bottomMargin = layout.context.dip(5)
        }
    }
}
