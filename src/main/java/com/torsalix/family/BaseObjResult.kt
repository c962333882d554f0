package com.torsalix.family

import java.io.Serializable

/**
 * **BaseObjResult.kt**
 * Function : 基础返回Model，泛型包裹
 * success:成功标记
msg:返回细节等
data:泛型
 */

data class BaseObjResult<T>(var success: Boolean,
                            var msg: String,
                            var data: T
) : Serializable
