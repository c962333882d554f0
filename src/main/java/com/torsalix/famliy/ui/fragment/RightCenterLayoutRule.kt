/*
 * Pins a RelativeLayout child to the parent's right edge and centers it vertically.
 */
package com.torsalix.famliy.ui.fragment

import android.widget.RelativeLayout

internal object RightCenterLayoutRule : Function1<RelativeLayout.LayoutParams, Unit?> {
    override fun invoke(it: RelativeLayout.LayoutParams) {
        it.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        it.addRule(RelativeLayout.CENTER_VERTICAL)
    }
}
