/*
 * Opens the image pager from the fragment's activity at this photo's index. It shows the URL list
 * held in the shared reference as that list stands when the click happens.
 */
package com.torsalix.famliy.ui.fragment

import android.view.View
import com.torsalix.family.ClassPhoto
import com.torsalix.family.url.CommonUtils
import kotlin.jvm.internal.Ref

internal class OpenImagePagerListener(private val image: ClassPhoto, private val index: Int, private val urls : Ref.ObjectRef<ArrayList<String>>, private val fragment: IndexFragment, private val list: List<ClassPhoto>) : Function1<View, Unit?> {

    override fun invoke(it: View) {
        CommonUtils.openImagePager(fragment.activity, index, urls.element)
    }
}
