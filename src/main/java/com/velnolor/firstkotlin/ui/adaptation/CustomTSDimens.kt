/*
 * The fixed sp offsets range from SMALL's -2 to NAV_TITLE's 5, and NORMAL and NULL share 0.
 */
package com.velnolor.firstkotlin.ui.adaptation

/**
 * 调整字体大小
 * @param offsetSP sp值的偏移量
 */
enum class CustomTSDimens (val offsetSP: Float) {

    NAV_TITLE(5.0f),
    NORMAL(0.0f),
    SLIGHTLY_BIG(1.0f),
    BIG(2.0f),
    BIGGER(4.0f),
    SMALL(-2.0f),
    NULL(0.0f);

}
