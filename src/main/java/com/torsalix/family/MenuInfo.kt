/*
 * Holds one menu entry's logo, link and app name, each of which may be null.
 */
package com.torsalix.family

import java.io.Serializable

/**
 * **MenuInfo.kt**
 * Function :菜单
 */
class MenuInfo : Serializable {
    var logo: String? = null
    var url: String? = null
    var appname: String? = null
}
