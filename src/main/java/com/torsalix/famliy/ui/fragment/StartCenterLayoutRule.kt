/*
 * Pins a RelativeLayout child to the parent's left edge and centers it vertically, adding the same
 * rules as LeftCenterLayoutRule.
 */
package com.torsalix.famliy.ui.fragment

import android.widget.RelativeLayout

internal object StartCenterLayoutRule : Function1<RelativeLayout.LayoutParams, Unit?> {
    override fun invoke(it: RelativeLayout.LayoutParams) {
        it.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        it.addRule(RelativeLayout.CENTER_VERTICAL)
    }
}
