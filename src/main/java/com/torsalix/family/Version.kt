package com.torsalix.family

import java.io.Serializable

/**
 * **Version**
 * Function : 服务端版本号及安装包地址
 */
data class Version(var version: String,
                   var url: String
) : Serializable
