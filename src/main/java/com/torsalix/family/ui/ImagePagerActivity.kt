/*
 * Full-screen image viewer built in code: a black ViewPager whose adapter makes one ImageView per
 * URL from the "urls" extra, loads it through _urlImg, and starts at the "index" extra.
 */
package com.torsalix.family.ui

import android.graphics.Color
import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.quanelia.klib.extension._urlImg

/**
 * 图片浏览：每页一张图片，从给定的序号开始
 */
class ImagePagerActivity : BaseActivity() {

    lateinit var pager: ViewPager

    override fun initialize(savedInstanceState: Bundle?) {
        // A missing list gives an empty pager rather than a crash.
        val urls = intent.getStringArrayListExtra("urls") ?: ArrayList<String>()
        pager = ViewPager(this)
        pager.setBackgroundColor(Color.BLACK)
        pager.adapter = object : PagerAdapter() {
            override fun getCount(): Int = urls.size

            // instantiateItem returns the ImageView itself, so the page key and its view are the
            // same object and identity is enough here.
            override fun isViewFromObject(view: View, item: Any): Boolean = view === item

            override fun instantiateItem(container: ViewGroup, position: Int): Any =
                    ImageView(container.context).apply {
                        _urlImg(urls[position])
                        container.addView(this)
                    }

            override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
                container.removeView(item as View)
            }
        }
        // An absent "index" extra starts at the first page.
        pager.currentItem = intent.getIntExtra("index", 0)
        setContentView(pager)
    }
}
