package com.quanelia.klib.colligate

import android.view.ViewGroup

/**
 * 布局参数：填满父布局
 */
const val MATCH_PARENT = ViewGroup.LayoutParams.MATCH_PARENT

/**
 * 布局参数：包裹内容
 */
const val WRAP_CONTENT = ViewGroup.LayoutParams.WRAP_CONTENT
