/*
 * Sets the play view's LinearLayout weight to 1 so it shares the leftover space.
 */
package com.torsalix.famliy.ui.fragment

import android.widget.LinearLayout.LayoutParams

internal object PlayViewWeightParams : Function1<LayoutParams, Unit> {
    override fun invoke(it: LayoutParams) {
        it.weight = 1F
    }
}
