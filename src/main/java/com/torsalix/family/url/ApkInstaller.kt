/*
 * Hands a downloaded package file to the system installer as a content URI.
 */
package com.torsalix.family.url

import android.content.Context
import android.content.Intent
import android.support.v4.content.FileProvider
import java.io.File

/**
 * **ApkInstaller**
 * Function : 交给系统安装器安装下载的安装包
 */
object ApkInstaller {
    fun install(context: Context, path: String) {
        // The file must lie under a path that the package's ".fileprovider" provider exposes, or
        // getUriForFile throws.
        val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", File(path))
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(uri, "application/vnd.android.package-archive")
        // The read grant lets the installer open the URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(intent)
    }
}
