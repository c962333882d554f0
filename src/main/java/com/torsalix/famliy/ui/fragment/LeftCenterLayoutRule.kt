/*
 * Pins a RelativeLayout child to the parent's left edge and centers it vertically.
 */
package com.torsalix.famliy.ui.fragment

import android.widget.RelativeLayout

internal object LeftCenterLayoutRule : Function1<RelativeLayout.LayoutParams, Unit?> {
    override fun invoke(it: RelativeLayout.LayoutParams) {
        it.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        it.addRule(RelativeLayout.CENTER_VERTICAL)
    }
}
