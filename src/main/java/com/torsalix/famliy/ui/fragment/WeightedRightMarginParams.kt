/*
 * Weights a LinearLayout child at 1.5 and adds a 5 dp right margin, converted to pixels through
 * the layout's context.
 */
package com.torsalix.famliy.ui.fragment

import android.widget.LinearLayout.LayoutParams
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.dip

internal class WeightedRightMarginParams(private val layout: _LinearLayout) : Function1<LayoutParams, Unit> {
    override fun invoke(it: LayoutParams) {
        it.weight = 1.5F
        it.rightMargin = layout.context.dip(5)
    }
}
