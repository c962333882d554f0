/*
 * Adds a RelativeLayout rule that places the receiving view below the given date view, found by
 * that view's id.
 */
package com.torsalix.famliy.ui.fragment

import android.widget.RelativeLayout
import android.widget.TextView

internal class BelowDateViewRule(private val dateView: TextView) : Function1<RelativeLayout.LayoutParams, Unit?> {
    override fun invoke(it: RelativeLayout.LayoutParams) {
        it.addRule(RelativeLayout.BELOW, dateView.id)
    }
}
