package com.torsalix.family

import com.quanelia.klib.extension.getKApplication
import java.io.File

/**
 * **AppConfig**
 * Function : 应用配置（偏好文件、第三方登录与推送标识、本地目录）
 */
object AppConfig {
    /**
     * The preferences file that the screens, fragments, adapter and receiver share.
     */
    const val APP_NAME = "family"

    // The app's identifiers with WeChat, QQ, Weibo (its redirect URL) and Xiaomi push.
    const val WECHAT_APP_ID = "wx-family-app-id"
    const val WECHAT_APP_SECRET = "wx-family-app-secret"
    const val QQ_APP_ID = "qq-family-app-id"
    const val WEIBO_APP_KEY = "weibo-family-app-key"
    const val WEIBO_REDIRECT_URL = "https://api.weibo.com/oauth2/default.html"
    const val MI_APP_ID = "mi-family-app-id"
    const val MI_APP_KEY = "mi-family-app-key"

    /**
     * A path below the app's own storage folder, which is made when missing.
     */
    fun getSubDirectory(name: String): String {
        val root = getKApplication().getExternalFilesDir(null) ?: getKApplication().filesDir
        root.mkdirs()
        return File(root, name).path
    }

    /**
     * 视频缓存目录，带结尾分隔符
     */
    fun getVideoDirectory(): String = folder("video")

    /**
     * 语音缓存目录，带结尾分隔符
     */
    val audioDirectory: String
        get() = folder("audio")

    private fun folder(name: String): String {
        val dir = File(getSubDirectory(name))
        dir.mkdirs()
        return dir.path + File.separator
    }
}
