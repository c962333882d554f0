/*
 * Weights a LinearLayout child at 1 and adds a 3 dp left margin, converted to pixels through the
 * layout's context.
 */
package com.torsalix.famliy.ui.fragment

import android.widget.LinearLayout.LayoutParams
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.dip

internal class ImageSpacedWeightParams(private val layout: _LinearLayout) : Function1<LayoutParams, Unit> {

    override fun invoke(it: LayoutParams) {
        it.weight = 1F
        it.leftMargin = layout.context.dip(3)
    }
}
