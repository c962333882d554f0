package com.torsalix.family

import com.torsalix.api.FamilyRestApi

/**
 * **ApiProvider**
 * Function : 为页面提供网络接口，所有页面共用 restDao
 */
interface ApiProvider {
    val api: FamilyRestApi
        get() = restDao
}
