package com.quanelia.klib.extension

import com.quanelia.klib.KApp
import com.quanelia.klib.ZSetting

/**
 * description: 应用对象扩展
 *
 */

/**
 * 获取当前 KApp；应用创建前调用会抛出 IllegalStateException
 */
fun getKApplication(): KApp =
        KApp.current ?: throw IllegalStateException("KApp is not created yet")

/**
 * 当前 KApp，同 getKApplication()
 */
val kApplication: KApp
    @JvmName("kApplication")
    get() = getKApplication()

/**
 * 以具体类型获取当前 KApp，如 kApp<MyApp>()；类型不符时抛出 ClassCastException
 */
inline fun <reified T> Any.kApp(): T = getKApplication() as T

/**
 * 获取 KApp.onCreate 中构建的设置
 */
fun getKAppSetting(): ZSetting = getKApplication().setting
