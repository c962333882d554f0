/*
 * Exposes a key-based cache as a CacheDao by forwarding every call, unchanged, to the wrapped
 * ZCache. Reads return an entry as a file, stream, bytes, bitmap, drawable, JSON, object or
 * string. Writes come in pairs, one with and one without a saveTime argument. No state is kept
 * here besides the ZCache reference, so ordering rules and the handling of saveTime are whatever
 * ZCache enforces.
 */
package com.quanelia.klib.colligate.cahce

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.alibaba.fastjson.TypeReference
import com.quanelia.klib.extension.getKAppSetting
import com.quanelia.klib.extension.getKApplication
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import java.io.Serializable

class KCache(private val zCache: ZCache) : CacheDao {

    companion object {
        /**
         * Builds a new wrapper on each call, taking the ZCache from ZCache.get with the
         * application and getKAppSetting().cachePath, so the directory is read at call time.
         */
        fun instance(): KCache =
                KCache(ZCache.get(getKApplication(), getKAppSetting().cachePath))
    }

    override fun file(key: String): File? = zCache.file(key)

    override fun get(key: String): InputStream? = zCache.get(key)

    override fun getAsBinary(key: String): ByteArray? = zCache.getAsBinary(key)

    override fun getAsBitmap(key: String): Bitmap? = zCache.getAsBitmap(key)

    override fun getAsDrawable(key: String): Drawable? = zCache.getAsDrawable(key)

    override fun getAsJSONArray(key: String): JSONArray? = zCache.getAsJSONArray(key)

    override fun getAsJSONObject(key: String): JSONObject? = zCache.getAsJSONObject(key)

    /**
     * Passes the fastjson TypeReference through so that generic targets, such as a list of a given
     * type, keep their element type.
     */
    override fun <T : Any> getAsJsonObject(key: String, reference: TypeReference<T>): T? =
            zCache.getAsJsonObject(key, reference)

    override fun getAsObject(key: String): Any? = zCache.getAsObject(key)

    override fun getAsString(key: String): String? = zCache.getAsString(key)

    /**
     * Returns a stream that the caller writes the entry into directly; the caller owns it and
     * should close it.
     */
    override fun put(key: String): OutputStream = zCache.put(key)

    override fun put(key: String, value: Bitmap) {
        zCache.put(key, value)
    }

    /**
     * saveTime is forwarded untouched; its unit and effect are decided by ZCache, and the same
     * holds for every other saveTime overload.
     */
    override fun put(key: String, value: Bitmap, saveTime: Int) {
        zCache.put(key, value, saveTime)
    }

    override fun put(key: String, value: Drawable) {
        zCache.put(key, value)
    }

    override fun put(key: String, value: Drawable, saveTime: Int) {
        zCache.put(key, value, saveTime)
    }

    override fun put(key: String, value: Serializable) {
        zCache.put(key, value)
    }

    override fun put(key: String, value: Serializable, saveTime: Int) {
        zCache.put(key, value, saveTime)
    }

    override fun put(key: String, value: String) {
        zCache.put(key, value)
    }

    override fun put(key: String, value: String, saveTime: Int) {
        zCache.put(key, value, saveTime)
    }

    override fun put(key: String, value: JSONArray) {
        zCache.put(key, value)
    }

    override fun put(key: String, value: JSONArray, saveTime: Int) {
        zCache.put(key, value, saveTime)
    }

    override fun put(key: String, value: JSONObject) {
        zCache.put(key, value)
    }

    override fun put(key: String, value: JSONObject, saveTime: Int) {
        zCache.put(key, value, saveTime)
    }

    override fun put(key: String, value: ByteArray) {
        zCache.put(key, value)
    }

    override fun put(key: String, value: ByteArray, saveTime: Int) {
        zCache.put(key, value, saveTime)
    }

    /**
     * Accepts any object for ZCache to store as JSON, unlike the typed put overloads.
     */
    override fun putJson(key: String, value: Any) {
        zCache.putJson(key, value)
    }

    override fun putJson(key: String, value: Any, saveTime: Int) {
        zCache.putJson(key, value, saveTime)
    }

    /**
     * Returns ZCache's result as is; what false means is defined there.
     */
    override fun remove(key: String): Boolean = zCache.remove(key)

    override fun clear() {
        zCache.clear()
    }
}
