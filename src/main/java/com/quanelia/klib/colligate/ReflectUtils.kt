/*
 * Searches the class, then each superclass in turn, among declared methods of any visibility, so
 * private and inherited methods are found but methods declared only on interfaces are not.
 */
package com.quanelia.klib.colligate

import java.lang.reflect.Method

/**
 * description: 反射工具
 */
object ReflectUtils {

    /**
     * 按名称查找声明的方法，本类没有时依次查找父类；有重载时返回先找到的一个。
     * 找不到时抛出 NoSuchMethodException
     */
    @JvmStatic
    fun getMethodByName(clazz: Class<*>, name: String): Method {
        var current: Class<*>? = clazz
        while (current != null) {
            current.declaredMethods.firstOrNull { it.name == name }?.let { return it }
            current = current.superclass
        }
        throw NoSuchMethodException("${clazz.name}.$name")
    }
}
