package com.quanelia.klib.presenter

import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * description: SharedPreferences 字符串属性委托
 *
 * The value is stored under the property's name; an absent key reads as default.
 */
class StringPreDelegate(private val preferences: SharedPreferences,
                        private val default: String) : ReadWriteProperty<Any?, String> {

    override fun getValue(thisRef: Any?, property: KProperty<*>): String =
            preferences.getString(property.name, default) ?: default

    /**
     * Written with apply(), so the write to disk is asynchronous.
     */
    override fun setValue(thisRef: Any?, property: KProperty<*>, value: String) {
        preferences.edit().putString(property.name, value).apply()
    }
}
