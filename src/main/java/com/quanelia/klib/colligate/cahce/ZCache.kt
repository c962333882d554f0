/*
 * Stores cache entries as files in one folder, with a single write path and a single read path.
 * Every put turns its value into bytes (UTF-8 text, PNG, Java serialization or fastjson) and goes
 * through openWrite, which writes a temp file and, on close, sets or clears the expiry sidecar and
 * renames the temp into place. Every getter goes through file(), so the expiry check runs before
 * any bytes are read. The companion shares one instance per absolute folder path.
 */
package com.quanelia.klib.colligate.cahce

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.TypeReference
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.FilterOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.OutputStream
import java.io.Serializable
import java.security.MessageDigest

/**
 * description: 磁盘缓存
 *
 * One instance per folder. Each key is stored in a file named by the MD5 of the key; an entry put
 * with saveTime also gets a "<name>.expire" sidecar holding its deadline in milliseconds, and reads
 * after that deadline return null and delete the entry. Bitmaps and drawables are stored as PNG.
 */
class ZCache private constructor(private val dir: File, private val resources: Resources) : CacheDao {

    companion object {
        private const val EXPIRE_SUFFIX = ".expire"
        private const val TEMP_SUFFIX = ".tmp"
        private val instances = HashMap<String, ZCache>()

        /**
         * 获取 path 目录的缓存实例；相对路径基于 cacheDir
         */
        @JvmStatic
        fun get(context: Context, path: String): ZCache {
            // A relative path such as "images" becomes cacheDir/images, while an absolute path is
            // used as given; keying by absolutePath lets the relative and absolute spelling of one
            // folder share an instance.
            val folder = File(path).let { if (it.isAbsolute) it else File(context.cacheDir, path) }
            synchronized(instances) {
                return instances.getOrPut(folder.absolutePath) {
                    // Only the application's Resources are kept, so a cached instance does not
                    // hold on to the passed Context, which may be an Activity.
                    ZCache(folder, context.applicationContext.resources)
                }
            }
        }
    }

    private fun dataFile(key: String): File {
        val digest = MessageDigest.getInstance("MD5").digest(key.toByteArray(Charsets.UTF_8))
        // %02x on a byte prints its unsigned value in two digits, so -1 becomes "ff" and 15
        // becomes "0f", giving a 32-character file name with no path separators.
        return File(dir, digest.joinToString("") { String.format("%02x", it) })
    }

    private fun expireFile(data: File) = File(data.path + EXPIRE_SUFFIX)

    private fun ensureDir() {
        // The final isDirectory check covers mkdirs failing because another thread or process
        // created the folder in between.
        if (!dir.exists() && !dir.mkdirs() && !dir.isDirectory) {
            throw IOException("cannot create cache folder ${dir.path}")
        }
    }

    /**
     * Writes the sidecar for saveTime seconds, or removes it when saveTime is null.
     */
    private fun writeExpire(data: File, saveTime: Int?) {
        val sidecar = expireFile(data)
        if (saveTime == null) {
            sidecar.delete()
        } else {
            // The deadline is absolute wall-clock time: saveTime 60 at now = 1000 ms writes 61000;
            // multiplying by 1000L widens to Long first, so large second counts do not overflow
            // Int.
            sidecar.writeText((System.currentTimeMillis() + saveTime * 1000L).toString())
        }
    }

    /**
     * Writes to a temporary file and renames it on close, so readers never see a partial entry.
     */
    private fun openWrite(key: String, saveTime: Int?): OutputStream {
        ensureDir()
        val data = dataFile(key)
        val temp = File(data.path + TEMP_SUFFIX)
        // FileOutputStream truncates, so a temp left by an earlier write of the same key is
        // overwritten.
        return object : FilterOutputStream(FileOutputStream(temp)) {
            private var closed = false

            // FilterOutputStream's own array write passes one byte at a time to write(int);
            // forwarding the whole range keeps writes in bulk.
            override fun write(b: ByteArray, off: Int, len: Int) {
                out.write(b, off, len)
            }

            override fun close() {
                // Makes close idempotent, so a second close does not repeat the sidecar write and
                // rename.
                if (closed) return
                closed = true
                super.close()
                // The deadline is set first, so the new data never appears with an old deadline.
                writeExpire(data, saveTime)
                // The old data file is removed before the rename because File.renameTo is not
                // required to replace an existing target on every platform.
                data.delete()
                // On failure the temp is removed and the IOException reaches the caller through
                // use in putBytes.
                if (!temp.renameTo(data)) {
                    temp.delete()
                    throw IOException("cannot write cache entry $key")
                }
            }
        }
    }

    private fun putBytes(key: String, value: ByteArray, saveTime: Int?) {
        openWrite(key, saveTime).use { it.write(value) }
    }

    private fun putText(key: String, value: String, saveTime: Int?) {
        putBytes(key, value.toByteArray(Charsets.UTF_8), saveTime)
    }

    override fun file(key: String): File? {
        val data = dataFile(key)
        if (!data.exists()) return null
        val sidecar = expireFile(data)
        if (sidecar.exists()) {
            val deadline = try {
                // An unreadable or non-numeric sidecar yields deadline 0, which the check below
                // treats as already expired.
                sidecar.readText().trim().toLong()
            } catch (e: Exception) {
                0L
            }
            // Expiry is lazy: an entry with deadline 61000 read at 61001 ms has both files deleted
            // and the read returns null.
            if (System.currentTimeMillis() > deadline) {
                data.delete()
                sidecar.delete()
                return null
            }
        }
        return data
    }

    /**
     * The caller must close the returned stream; FileNotFoundException for a file removed in
     * between is an IOException and gives null.
     */
    override fun get(key: String): InputStream? = file(key)?.let {
        try {
            FileInputStream(it)
        } catch (e: IOException) {
            null
        }
    }

    override fun getAsBinary(key: String): ByteArray? = file(key)?.let {
        try {
            it.readBytes()
        } catch (e: IOException) {
            null
        }
    }

    /**
     * BitmapFactory returns null for bytes that are not an image, so a key written as text reads
     * as null here.
     */
    override fun getAsBitmap(key: String): Bitmap? =
            getAsBinary(key)?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }

    override fun getAsDrawable(key: String): Drawable? =
            getAsBitmap(key)?.let { BitmapDrawable(resources, it) }

    override fun getAsJSONArray(key: String): JSONArray? = getAsString(key)?.let {
        try {
            JSONArray(it)
        } catch (e: JSONException) {
            null
        }
    }

    override fun getAsJSONObject(key: String): JSONObject? = getAsString(key)?.let {
        try {
            JSONObject(it)
        } catch (e: JSONException) {
            null
        }
    }

    override fun <T : Any> getAsJsonObject(key: String, reference: TypeReference<T>): T? =
            getAsString(key)?.let {
                try {
                    // fastjson reports bad input with its own JSONException, a RuntimeException,
                    // hence the wider catch than the org.json getters use.
                    JSON.parseObject<T>(it, reference)
                } catch (e: RuntimeException) {
                    null
                }
            }

    override fun getAsObject(key: String): Any? = getAsBinary(key)?.let {
        try {
            // ClassNotFoundException for a class that no longer exists, or IOException for bytes
            // not written by serialize, both give null.
            ObjectInputStream(ByteArrayInputStream(it)).use { input -> input.readObject() }
        } catch (e: Exception) {
            null
        }
    }

    override fun getAsString(key: String): String? = getAsBinary(key)?.toString(Charsets.UTF_8)

    /**
     * Streamed entries get no lifetime: saveTime null deletes any sidecar from an earlier timed
     * put.
     */
    override fun put(key: String): OutputStream = openWrite(key, null)

    override fun put(key: String, value: Bitmap) {
        putBytes(key, toPng(value), null)
    }

    override fun put(key: String, value: Bitmap, saveTime: Int) {
        putBytes(key, toPng(value), saveTime)
    }

    override fun put(key: String, value: Drawable) {
        // Non-bitmap drawables are rasterized first, so reading back gives a BitmapDrawable rather
        // than the original drawable type.
        put(key, toBitmap(value))
    }

    override fun put(key: String, value: Drawable, saveTime: Int) {
        put(key, toBitmap(value), saveTime)
    }

    override fun put(key: String, value: Serializable) {
        putBytes(key, serialize(value), null)
    }

    override fun put(key: String, value: Serializable, saveTime: Int) {
        putBytes(key, serialize(value), saveTime)
    }

    override fun put(key: String, value: String) {
        putText(key, value, null)
    }

    override fun put(key: String, value: String, saveTime: Int) {
        putText(key, value, saveTime)
    }

    override fun put(key: String, value: JSONArray) {
        putText(key, value.toString(), null)
    }

    override fun put(key: String, value: JSONArray, saveTime: Int) {
        putText(key, value.toString(), saveTime)
    }

    override fun put(key: String, value: JSONObject) {
        putText(key, value.toString(), null)
    }

    override fun put(key: String, value: JSONObject, saveTime: Int) {
        putText(key, value.toString(), saveTime)
    }

    override fun put(key: String, value: ByteArray) {
        putBytes(key, value, null)
    }

    override fun put(key: String, value: ByteArray, saveTime: Int) {
        putBytes(key, value, saveTime)
    }

    override fun putJson(key: String, value: Any) {
        putText(key, JSON.toJSONString(value), null)
    }

    override fun putJson(key: String, value: Any, saveTime: Int) {
        putText(key, JSON.toJSONString(value), saveTime)
    }

    /**
     * Returns true when the entry file existed and was deleted.
     */
    override fun remove(key: String): Boolean {
        val data = dataFile(key)
        expireFile(data).delete()
        return data.delete()
    }

    /**
     * Deletes every file in the folder, the folder itself stays.
     */
    override fun clear() {
        // listFiles returns null when the folder is missing, leaving nothing to delete; sidecars
        // and .tmp files are deleted along with data files.
        dir.listFiles()?.forEach { it.delete() }
    }

    private fun toPng(bitmap: Bitmap): ByteArray {
        val out = ByteArrayOutputStream()
        // PNG is lossless, so compress ignores the quality value.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
        return out.toByteArray()
    }

    /**
     * A BitmapDrawable gives its bitmap; other drawables are drawn at their intrinsic size (at
     * least 1×1).
     */
    private fun toBitmap(drawable: Drawable): Bitmap {
        if (drawable is BitmapDrawable && drawable.bitmap != null) return drawable.bitmap
        // Drawables with no intrinsic size, such as a ColorDrawable, report -1, which maxOf turns
        // into 1.
        val width = maxOf(drawable.intrinsicWidth, 1)
        val height = maxOf(drawable.intrinsicHeight, 1)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // The bounds are saved and restored, so rasterizing does not change how a view already
        // using this drawable draws it.
        val oldBounds = drawable.copyBounds()
        drawable.setBounds(0, 0, width, height)
        drawable.draw(canvas)
        drawable.bounds = oldBounds
        return bitmap
    }

    private fun serialize(value: Serializable): ByteArray {
        val out = ByteArrayOutputStream()
        // use closes the ObjectOutputStream, flushing its buffered block data before toByteArray
        // is read.
        ObjectOutputStream(out).use { it.writeObject(value) }
        return out.toByteArray()
    }
}
