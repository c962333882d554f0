/*
 * Centers a view in its RelativeLayout parent by adding one rule.
 */
package com.torsalix.famliy.ui.fragment

import android.widget.RelativeLayout

object CenterRule : ((RelativeLayout.LayoutParams) -> Unit) {
    override fun invoke(params: RelativeLayout.LayoutParams) {
        params.addRule(RelativeLayout.CENTER_IN_PARENT)
    }
}
