/*
 * Builds the school-information screen in code: a header with the student's grade, class and name,
 * a four-column grid of menu shortcuts, and a pull-to-refresh list of school news. refresh()
 * drives both loads. loadMenus asks the api for the school's menus and hands them to MenuRenderer,
 * which rebuilds the grid. loadNews fetches one page of news and either replaces or extends the
 * adapter's list. The scroll listener and loadNews share pageno and requesting, so a further page
 * is asked for only once the adapter exists and no page request is pending.
 */
package com.torsalix.family.ui.fragment

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.GridLayout
import android.widget.LinearLayout
import android.widget.ListView
import com.torsalix.family.ApiProvider
import com.torsalix.family.MenuInfo
import com.torsalix.family.MyApp
import com.torsalix.family.R
import com.torsalix.family.adapter.SchoolNewsAdapter
import com.torsalix.family.custom.ConfirmDialog
import com.torsalix.family.schoolTip
import com.torsalix.family.ui.WebActivity
import com.torsalix.family.url.CommonUtils
import com.torsalix.famliy.ui.fragment.MainFragment
import com.quanelia.klib.colligate.WRAP_CONTENT
import com.quanelia.klib.extension._urlImg
import com.quanelia.klib.extension.getResColor
import com.quanelia.klib.extension.kApp
import com.quanelia.klib.extension.kApplication
import com.quanelia.klib.extension.kIntWidth
import org.jetbrains.anko.UI
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.dip
import org.jetbrains.anko.gridLayout
import org.jetbrains.anko.imageView
import org.jetbrains.anko.listView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.onClick
import org.jetbrains.anko.onItemClick
import org.jetbrains.anko.onScrollListener
import org.jetbrains.anko.padding
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.support.v4.onRefresh
import org.jetbrains.anko.support.v4.swipeRefreshLayout
import rx.functions.Action1

//校园信息
class MsgFragment : MainFragment(), ApiProvider {
    /**
     * Stays null until the first refreshing news result creates it, and the scroll listener checks
     * it, so no paging happens before that.
     */
    var msgAdapter: SchoolNewsAdapter? = null
    /**
     * Raised by the scroll listener and cleared in loadNews' callback, so reaching the bottom
     * again while a page is pending requests nothing more.
     */
    var requesting = false
    /**
     * Page of the last news request: a refresh sets it to 1 and each further page adds one, so the
     * pages run 1, 2, 3.
     */
    var pageno = 1
    lateinit var gridLayout: GridLayout
    lateinit var listView: ListView

    /**
     * gridLayout and listView are assigned here, so MenuRenderer and loadNews' callback depend on
     * this view having been built first.
     */
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return kApplication.UI {
            verticalLayout {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // Pads the content down by the status bar height.
                    topPadding = getStatusBarHeight()
                }
                backgroundColor = context.getResColor(R.color.main_bg)
                // The title joins grade name and class name, each blank when absent, and the
                // subtitle is the student's name or blank.
                createHeader(this, "${kApp<MyApp>().student?.gradename ?: ""}${kApp<MyApp>().student?.classname ?: ""}", (kApp<MyApp>().student?.name ?: "").toString())
                gridLayout = gridLayout {
                    padding = dip(10)
                    // Four columns, matching the cell width that renderMenus computes as the
                    // padded grid width divided by 4.
                    columnCount = 4
                }.lparams(matchParent, wrapContent) {
                    topMargin = dip(10)
                }
                schoolTip("学校新闻") { }

                swipeRefreshLayout {
                    onRefresh {
                        refresh()
                        // The spinner is hidden straight away; the loads finish later in their
                        // callbacks.
                        isRefreshing = false
                    }
                    listView = listView {
                        overScrollMode = View.OVER_SCROLL_NEVER
                        selector = ColorDrawable(Color.TRANSPARENT)

                        // Opens WebActivity on a URL carrying the guid of the tapped news item,
                        // passed under the key "url".
                        onItemClick { parent, view, position, id ->

                            val url = "http://display.school.example:9208/display-rest/schoolnews/getSchoolNews.json?id=${msgAdapter!!.getNewsAt(position).guid}"
                            activity.startActivity<WebActivity>("url" to url)

                        }

                        onScrollListener {
                            onScrollStateChanged { _, scrollState ->

                                when (scrollState) {
                                    AbsListView.OnScrollListener.SCROLL_STATE_IDLE -> {
                                        // reached the last item: load the next page, once a
                                        // refresh has brought the first one
                                        if (msgAdapter != null && lastVisiblePosition == count - 1 && !requesting) {
                                            // Raised before the call so further idle events at the
                                            // bottom wait for this page.
                                            requesting = true
                                            loadNews(false)
                                        }
                                    }


                                }
                            }
                        }

                    }
                }.lparams {
                    topMargin = dip(8)
                }
            }
        }.view
    }

    /**
     * Callback for the menu request, holding the fragment to reach its grid and activity.
     */
    private class MenuRenderer(private val fragment: MsgFragment) : Action1<List<MenuInfo>> {
        override fun call(list: List<MenuInfo>) {
            renderMenus(list)
        }

        private fun renderMenus(list: List<MenuInfo>) {
            // An empty list leaves the menus already shown in place.
            if (list.isNotEmpty()) {
                fragment.gridLayout.removeAllViews()
                list.forEach { info ->
                    fragment.gridLayout.verticalLayout {
                        gravity = Gravity.CENTER
                        // four menu cells per row
                        layoutParams = LinearLayout.LayoutParams((kIntWidth(1f) - fragment.gridLayout.paddingLeft - fragment.gridLayout.paddingRight) / 4, WRAP_CONTENT)
                        // An empty url only shows a dialog. Otherwise each of schoolid, name and
                        // classid whose value is "#" is replaced from the student. For example, a
                        // url ending in "?schoolid=#&classid=#" gets the student's schoolid and
                        // classid before it opens, with the app name as title.
                        onClick {
                            if (TextUtils.isEmpty(info.url)) {
                                ConfirmDialog(fragment.activity, "正在建设中...", null).show()
                            } else {
                                var urlParams = CommonUtils.parseUrlParams(info.url)
                                if ("#" == urlParams["schoolid"]) {
                                    urlParams.put("schoolid", fragment.kApp<MyApp>().student!!.schoolid)
                                }
                                if ("#" == urlParams["name"]) {
                                    urlParams.put("name", fragment.kApp<MyApp>().student!!.name)
                                }
                                if ("#" == urlParams["classid"]) {
                                    urlParams.put("classid", fragment.kApp<MyApp>().student!!.classid)
                                }
                                fragment.activity.startActivity<WebActivity>("url" to CommonUtils.appendUrlParams(info.url, urlParams), "title" to info.appname.toString())
                            }
                        }
                        imageView { _urlImg(info.logo.toString()) }
                        textView(info.appname) {
                            textSize = 11f
                            gravity = Gravity.CENTER_HORIZONTAL
                            textColor = context.getResColor(R.color.personal_black)

                        }.lparams {
                            topMargin = context.dip(8)
                        }

                    }
                }
            }
        }
    }

    /**
     * Asks for the menus of the student's school; MenuRenderer receives the resulting list.
     */
    fun loadMenus() {
        // With no student there is no school to ask for, so nothing is requested.
        api.getMenuList(kApp<MyApp>().student?.schoolid ?: return)
                .post(MenuRenderer(this))
                .excute()
    }

    /**
     * With refresh true it asks for page 1 and replaces the list; with false it asks for the next
     * page and appends it.
     */
    fun loadNews(refresh: Boolean) {
        if (kApp<MyApp>().student == null) {
            return
        }
        showStudentInfo()

        if (refresh) {
            pageno = 1
        } else {
            // After a refresh pageno is 1, so the first load triggered by scrolling asks for page
            // 2.
            pageno++
        }
        api.getSchoolNews(unionid, kApp<MyApp>().student!!.schoolid, pageno)
                .post(Action1 { result ->
                    if (refresh) {
                        // The first refreshing result creates and attaches the adapter; later ones
                        // only swap its list and notify it.
                        if (msgAdapter==null){
                            msgAdapter = SchoolNewsAdapter(result.data)
                            listView.adapter = msgAdapter
                        }else {
                            msgAdapter!!.newsList = result.data
                            msgAdapter!!.notifyDataSetChanged()
                        }

                    } else {
                        // Appends the new page's items to the end of the existing list.
                        msgAdapter?.newsList = msgAdapter?.newsList?.plus(result.data)!!
                        msgAdapter?.notifyDataSetChanged()
                    }
                    // Cleared only here, in the result callback, which lets the scroll listener
                    // load the next page.
                    requesting = false
                })
                .excute()
    }

    /**
     * Reloads the menus and restarts the news at page 1.
     */
    public override fun refresh() {
        loadMenus()
        loadNews(true)
    }
}
