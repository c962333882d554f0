package com.quanelia.klib.view

import android.support.v4.app.Fragment

/**
 * description: Fragment 基类
 */
open class KFragment : Fragment()
