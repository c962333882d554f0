/*
 * Sets a LinearLayout weight of 1, so the view shares leftover space.
 */
package com.torsalix.famliy.ui.fragment

import android.widget.LinearLayout

object StateViewWeight : ((LinearLayout.LayoutParams) -> Unit) {
    override fun invoke(params: LinearLayout.LayoutParams) {
        params.weight = 1.0F
    }
}
