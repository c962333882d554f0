/*
 * Lays out a message's content column with weight 40 among its siblings, a 20 dp right margin, and
 * a top margin of the fragment's lineHeight minus 6 dp. For example, a lineHeight of 20 gives 14
 * dp.
 */
package com.torsalix.famliy.ui.fragment

import android.widget.LinearLayout.LayoutParams
import com.torsalix.family.ClassMessage
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.dip

internal class MessageContentParams(private val layout: _LinearLayout, private val fragment: IndexFragment, private val message: ClassMessage) : Function1<LayoutParams, Unit> {
    override fun invoke(it: LayoutParams) {
        it.weight = 40F
        it.topMargin = layout.context.dip(fragment.lineHeight - 6)
        it.rightMargin = layout.context.dip(20)
    }
}
