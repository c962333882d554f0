/*
 * Weights an image cell at 1 so the cells share the row, and gives every cell except index 0 a 2
 * dp left margin.
 */
package com.torsalix.famliy.ui.fragment

import android.widget.LinearLayout.LayoutParams
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.dip

internal class ImageWeightParams(private val layout: _LinearLayout, private val index: Int) : Function1<LayoutParams, Unit> {
    override fun invoke(it: LayoutParams) {
        it.weight = 1F
        // The first cell sits flush, and each later cell gets the gap from its neighbour.
        if (index != 0) {
            it.leftMargin = layout.context.dip(2)
        }
    }
}
