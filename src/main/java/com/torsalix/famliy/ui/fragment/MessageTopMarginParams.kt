/*
 * Gives a message element weight 7 and a top margin of the fragment's lineHeight minus 4 dp. For
 * example, a lineHeight of 20 gives 16 dp.
 */
package com.torsalix.famliy.ui.fragment

import android.widget.LinearLayout.LayoutParams
import com.torsalix.family.ClassMessage
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.dip

internal class MessageTopMarginParams(private val layout: _LinearLayout, private val fragment: IndexFragment, private val message: ClassMessage) : Function1<LayoutParams, Unit> {
    override fun invoke(it: LayoutParams) {
        it.topMargin = layout.context.dip(fragment.lineHeight - 4)
        it.weight = 7F
    }
}
