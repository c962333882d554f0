/*
 * Builds the IndexFragment's view tree with Anko and stores some of the created views back into
 * the fragment so it can fill them later. A vertical root holds the fragment's header, showing the
 * student's grade, class and name. Below it, a swipe-refresh wrapper holds a paging scroll view.
 * Swiping calls the fragment's refresh, while the scroll view's own listener asks it to load
 * messages. The gallery and notice containers start empty.
 */
package com.torsalix.famliy.ui.fragment

import android.content.Context
import android.os.Build
import com.torsalix.family.MyApp
import com.torsalix.family.R
import com.torsalix.family.custom.PageScrollView
import com.torsalix.family.pageScrollView
import com.quanelia.klib.extension.getResColor
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.support.v4.onRefresh
import org.jetbrains.anko.support.v4.swipeRefreshLayout
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

class IndexFragmentLayout(private val fragment: IndexFragment) : (AnkoContext<Context>) -> Unit {

    // The hosting activity's application, which must be MyApp
    private fun myApp(): MyApp {
        // The !! throws when the fragment has no activity, so this must run while the fragment is
        // attached.
        val application = fragment.activity!!.application
        if (application !is MyApp) {
            throw ClassCastException("application not [ ${MyApp::class.simpleName} ]")
        }
        return application
    }

    override fun invoke(ui: AnkoContext<Context>) {
        ui.verticalLayout {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                topPadding = fragment.getStatusBarHeight()

            backgroundColor = context.getResColor(R.color.main_bg)

            fragment.createHeader(
                this,
                "${myApp().student?.gradename ?: ""}" +
                        "${myApp().student?.classname ?: ""}",
                "${myApp().student?.name ?: ""}"
            )

            swipeRefreshLayout {
                onRefresh {
                    fragment.refresh()
                    // The spinner is cleared as soon as refresh() returns.
                    this.isRefreshing = false
                }

                fragment.pageView = pageScrollView {
                    setOnRefreshListener(object : PageScrollView.OnRefreshListener {
                        override fun onRefresh() {
                            fragment.loadMessages()
                        }
                    })

                    verticalLayout {
                        fragment.galleryLayout = verticalLayout {
                        }.lparams(width = matchParent, height = wrapContent)

                        fragment.noticeLayout = verticalLayout {
                        }.lparams(width = matchParent, height = wrapContent)
                    }
                }
            }
        }
    }
}
