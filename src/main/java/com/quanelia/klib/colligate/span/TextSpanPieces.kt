package com.quanelia.klib.colligate.span

/**
 * description: 分段样式文本
 *
 * Each piece of text has its own list of span objects at the same index; TextView.setText(TextSpan)
 * applies them over that piece's range.
 */
class TextSpan private constructor(
        /**
         * 文本片段
         */
        val textConstructor: MutableList<String>,
        /**
         * 每个片段的样式，与 textConstructor 按下标对应
         */
        val styles: MutableList<MutableList<Any>>) {

    constructor(text: String) : this(mutableListOf(text), mutableListOf(mutableListOf<Any>()))

    /**
     * 给最后一个片段添加样式，如 ForegroundColorSpan、ClickableSpan
     */
    fun span(what: Any) {
        styles[styles.size - 1].add(what)
    }

    /**
     * 拼接为新的 TextSpan，两边的片段和样式都被复制
     */
    operator fun plus(other: TextSpan): TextSpan = TextSpan(
            (textConstructor + other.textConstructor).toMutableList(),
            (styles + other.styles).map { it.toMutableList() }.toMutableList())
}
