/*
 * Gives a LinearLayout child a 5 dp top margin, converted to pixels through the layout's context.
 */
package com.torsalix.famliy.ui.fragment

import android.widget.LinearLayout.LayoutParams
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.dip

internal class TopMarginParams(private val layout: _LinearLayout) : Function1<LayoutParams, Unit> {
    override fun invoke(it: LayoutParams) {
        it.topMargin = layout.context.dip(5)
    }
}
