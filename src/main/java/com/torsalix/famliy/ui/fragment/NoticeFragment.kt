/*
 * Builds a notice screen in code: a banner image, a title header, and a list inside a
 * swipe-to-refresh layout. Pulling to refresh calls loadNotices(true), which resets pageno to 1
 * and replaces the adapter's rows. Stopping a scroll on the last row calls loadNotices(false),
 * which moves to the next page and appends its rows. The requesting flag is set before a load-more
 * request and cleared in its result callback, so a second load-more cannot start while one is
 * pending. The adapter exists only after the first refresh result, so load-more does nothing until
 * then.
 */
package com.torsalix.famliy.ui.fragment

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView

import com.torsalix.family.ApiProvider
import com.torsalix.family.BaseObjResult
import com.torsalix.family.restDao
import com.torsalix.family.MyApp
import com.torsalix.family.R
import com.torsalix.family.SchoolNews
import com.torsalix.family.adapter.SchoolNewsAdapter
import com.torsalix.family.ui.WebActivity
import com.quanelia.klib.extension.getKApplication
import com.quanelia.klib.extension.getResColor
import com.quanelia.klib.extension.linearLP

import org.jetbrains.anko.UI
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.listView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.onItemClick
import org.jetbrains.anko.onScrollListener
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.support.v4.onRefresh
import org.jetbrains.anko.support.v4.swipeRefreshLayout
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

import rx.functions.Action1

class NoticeFragment : BaseFragment(), ApiProvider {
    /**
     * Set from inside the layout builder so loadNotices can attach the adapter; reading it before
     * onCreateView has run would throw.
     */
    lateinit var listView: ListView

    /**
     * Stays null until the first refresh result arrives; the load-more check and the item click
     * both read it.
     */
    var msgAdapter: SchoolNewsAdapter? = null
    var requesting = false
    /**
     * Page index sent with each request; a refresh sets it to 1.
     */
    var pageno = 1

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return getKApplication().UI {
            verticalLayout {
                imageView {
                    imageResource = R.mipmap.family_notice_top_bg
                    scaleType = ImageView.ScaleType.FIT_XY
                }.lparams(matchParent, wrapContent)

                // header: title, subtitle and red underline
                ankoView({ LinearLayout(it) }, 0) {
                    orientation = LinearLayout.VERTICAL
                    setPadding(dip(20), dip(17), dip(20), 0)

                    linearLayout {
                        textView {
                            setTextColor(context.getResColor(R.color.personal_black))
                            text = "校园通知"
                        }

                        textView {
                            textSize = 11f
                            setTextColor(context.getResColor(R.color.main_timecolor))
                            text = "NOTICE"
                        }.lparams {
                            marginStart = dip(15)
                            bottomMargin = dip(3)
                            gravity = Gravity.BOTTOM
                        }
                    }

                    view {
                        setBackgroundColor(context.getResColor(R.color.app_red))
                        layoutParams = linearLP(dip(150), dip(2)) {
                            topMargin = dip(4)
                            bottomMargin = dip(13)
                        }
                    }
                }

                // Clears the spinner as soon as refresh() returns, without waiting for the result
                // callback.
                swipeRefreshLayout {
                    onRefresh {
                        refresh()
                        this@swipeRefreshLayout.isRefreshing = false
                    }

                    listView {
                        overScrollMode = View.OVER_SCROLL_NEVER
                        selector = ColorDrawable(Color.TRANSPARENT)

                        // The title and the guid used in the URL's id parameter are both read by
                        // position from the adapter's current list.
                        onItemClick { parent, view, position, id ->
                            activity.startActivity<WebActivity>("title" to (msgAdapter?.getNewsAt(position)?.title as String), "url" to "http://notice-server.example:9208/display-rest/safework/getSafeWork.json?id=${msgAdapter?.getNewsAt(position)?.guid}")
                        }

                        onScrollListener {
                            onScrollStateChanged { view, scrollState ->
                                when (scrollState) {
                                    // Only the idle state is handled, so the check runs once per
                                    // stopped scroll, not on every scroll step.
                                    AbsListView.OnScrollListener.SCROLL_STATE_IDLE -> {
                                        // Loads more only when the list stops scrolling with its
                                        // last row in view, once a refresh has brought the first
                                        // page.
                                        if (msgAdapter != null && this@listView.lastVisiblePosition == this@listView.count - 1) {
                                            //加载更多功能的代码
                                            if (!requesting) {
                                                requesting = true
                                                loadNotices(false)
                                            }

                                        }
                                    }
                                }
                            }
                        }

                        listView = this
                    }

                }.lparams(matchParent, matchParent) {
                    topMargin = dip(8)
                }
            }
        }.view
    }

    /**
     * Fetches one page of notices for the current student's school. For example, after a refresh
     * pageno is 1; two load-mores raise it to 2 and then 3, and each appends its page to the list.
     */
    fun loadNotices(refresh: Boolean) {
        // Requires the application object to be MyApp; otherwise it throws a ClassCastException
        // naming MyApp.
        if (!(activity.application is MyApp)) {
            throw ClassCastException("application not [ ${MyApp::class.simpleName} ]")
        }
        // With no student set, no request is made and pageno is left unchanged.
        if ((activity.application as MyApp).student != null) {
            if (refresh) {
                pageno = 1
            } else {
                pageno++
            }
            // The request carries unionid, the student's schoolid and the page index; the Action1
            // receives the result once excute() has run it.
            restDao.getSafetyNews(unionid, (activity.application as MyApp).student!!.schoolid, pageIndex = pageno).post(Action1<BaseObjResult<List<SchoolNews>>> { result ->
                if (refresh) {
                    // The first refresh creates the adapter and attaches it to listView; later
                    // refreshes swap in the new list and notify the adapter.
                    if (msgAdapter == null) {
                        msgAdapter = SchoolNewsAdapter(result.data)
                        listView.adapter = msgAdapter
                    } else {
                        msgAdapter!!.newsList = result.data
                        msgAdapter!!.notifyDataSetChanged()
                    }
                } else {
                    if (msgAdapter != null)
                        // plus builds a new list with the old rows first and the new page after
                        // them; 10 rows plus a page of 10 gives 20.
                        msgAdapter!!.newsList = msgAdapter!!.newsList.plus(result.data)
                    msgAdapter?.notifyDataSetChanged()
                }
                // Cleared on both the refresh and load-more paths, which lets the next load-more
                // through.
                requesting = false
            }).excute()
        }
    }

    /**
     * Called by the swipe gesture to reload from the first page.
     */
    fun refresh() {
        loadNotices(true)
    }
}
