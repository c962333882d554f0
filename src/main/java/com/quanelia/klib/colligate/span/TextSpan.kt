/*
 * Builds styled text from string pieces and shows it in a TextView. style and plus create TextSpan
 * builders. setText joins textConstructor's pieces, then applies styles[i] to the character range
 * of piece i, so it expects one style list per piece.
 */
package com.quanelia.klib.colligate.span

import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.widget.TextView

fun String.style(spanDoing: TextSpan.() -> Unit): TextSpan = TextSpan(this).apply(spanDoing)

operator fun String.plus(span: TextSpan): TextSpan = TextSpan(this).plus(span)

fun TextView.setText(textSpan: TextSpan) {
    var index = 0
    val string = SpannableString(buildString {
        for (text in textSpan.textConstructor) {
            append(text)
        }
    })
    // Pieces "ab" and "cde" give the ranges 0..2 and 2..5, with end exclusive.
    var start = 0
    var end = 0
    // each text piece gets the styles at its own index, over its own range
    for (text in textSpan.textConstructor) {
        start = end
        end = start + text.length
        for (span in textSpan.styles[index]) {
            string.setSpan(span, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            if (span is ClickableSpan) {
                // Without a LinkMovementMethod, the TextView ignores taps on ClickableSpan ranges.
                movementMethod = LinkMovementMethod()
            }
        }
        index++
    }
    setText(string)
}
