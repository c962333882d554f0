/*
 * Defines a key-based cache: typed getters that decode a stored entry, and put overloads for each
 * value type, each paired with a variant that takes a lifetime. Raw access through file, get and
 * put(key) sits beside the decoded forms, and putJson with getAsJsonObject form a fastjson round
 * trip.
 */
package com.quanelia.klib.colligate.cahce

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.alibaba.fastjson.TypeReference
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import java.io.Serializable

/**
 * description: 缓存接口
 *
 * Every read returns null when the entry is missing, unreadable or expired. saveTime is in
 * seconds.
 */
interface CacheDao {

    /**
     * Gives direct access to the entry's storage file, for callers that need a path rather than a
     * stream.
     */
    fun file(key: String): File?

    fun get(key: String): InputStream?

    fun getAsBinary(key: String): ByteArray?

    fun getAsBitmap(key: String): Bitmap?

    fun getAsDrawable(key: String): Drawable?

    fun getAsJSONArray(key: String): JSONArray?

    fun getAsJSONObject(key: String): JSONObject?

    /**
     * 读取 putJson 写入的对象
     */
    fun <T : Any> getAsJsonObject(key: String, reference: TypeReference<T>): T?

    fun getAsObject(key: String): Any?

    fun getAsString(key: String): String?

    /**
     * 通过返回的流写入；关闭流后条目才生效
     */
    fun put(key: String): OutputStream

    /**
     * In ZCache, overloads without saveTime store an entry with no lifetime and drop any lifetime
     * left from an earlier timed put of the same key.
     */
    fun put(key: String, value: Bitmap)

    fun put(key: String, value: Bitmap, saveTime: Int)

    fun put(key: String, value: Drawable)

    fun put(key: String, value: Drawable, saveTime: Int)

    fun put(key: String, value: Serializable)

    fun put(key: String, value: Serializable, saveTime: Int)

    fun put(key: String, value: String)

    fun put(key: String, value: String, saveTime: Int)

    fun put(key: String, value: JSONArray)

    fun put(key: String, value: JSONArray, saveTime: Int)

    fun put(key: String, value: JSONObject)

    fun put(key: String, value: JSONObject, saveTime: Int)

    fun put(key: String, value: ByteArray)

    fun put(key: String, value: ByteArray, saveTime: Int)

    /**
     * 用 fastjson 序列化后保存
     */
    fun putJson(key: String, value: Any)

    fun putJson(key: String, value: Any, saveTime: Int)

    fun remove(key: String): Boolean

    fun clear()
}
