/*
 * Gives a LinearLayout child a 10 dp top margin and a 10 dp bottom margin, converted to pixels
 * through the layout's context.
 */
package com.torsalix.famliy.ui.fragment

import android.widget.LinearLayout.LayoutParams
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.dip

internal class ImageMarginParams(private val layout: _LinearLayout) : Function1<LayoutParams, Unit> {
    override fun invoke(it: LayoutParams) {
        it.topMargin = layout.context.dip(10)
        it.bottomMargin  = layout.context.dip(10)
    }
}
