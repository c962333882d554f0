/*
 * Sets only the top and bottom margins on LinearLayout params, converting dip to pixels through
 * the wrapped layout's context.
 */
package com.torsalix.famliy.ui.fragment

import android.widget.LinearLayout
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.dip

class CardMargins(private val layout: _LinearLayout) : ((LinearLayout.LayoutParams) -> Unit) {
    override fun invoke(params: LinearLayout.LayoutParams) {
        with(params) {
            topMargin = layout.context.dip(15)
            bottomMargin = layout.context.dip(4)
        }
    }
}
