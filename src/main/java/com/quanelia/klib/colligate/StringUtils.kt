package com.quanelia.klib.colligate

/**
 * description: 字符串工具
 */
object StringUtils {

    /**
     * null 或长度为 0 时返回 true；只含空白的字符串不算空
     */
    @JvmStatic
    fun isEmpty(s: String?): Boolean = s == null || s.isEmpty()
}
