/*
 * Chooses which family of ZLog methods LogExtension calls for a message.
 */
package com.quanelia.klib.extension

/**
 * description: log位置
 *
 */
enum class LogType {
    CONSOLE, LOCAL, BOTH
}
