/*
 * Gives LinearLayout params equal top and bottom margins, converted from dip to pixels with the
 * wrapped layout's context; side margins are unchanged.
 */
package com.torsalix.famliy.ui.fragment

import android.widget.LinearLayout
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.dip

class RowMargins(private val layout: _LinearLayout) : ((LinearLayout.LayoutParams) -> Unit) {
    override fun invoke(params: LinearLayout.LayoutParams) {
        with(params) {
            topMargin = layout.context.dip(3)
            bottomMargin = layout.context.dip(3)
        }
    }
}
