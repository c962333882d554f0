/*
 * Robolectric tests of the class, campus and notice tabs, the video screen and relative date
 * labels, run against the server behind Host. openMain binds a fresh parent to a student through
 * restDao and waits until the class tab has loaded, so most tests start from the same fourteen
 * notice rows. Taps, pulls and scrolls are driven by hand, including by reading private listener
 * fields through reflection. Started activities are checked through the intents Robolectric
 * queues. Media tests register ShadowMediaPlayer clip info for local paths and compare downloaded
 * files byte for byte with the server's bundled media.
 */
package com.torsalix.family

import android.app.Activity
import android.content.Intent
import android.media.MediaPlayer
import android.support.v4.widget.SwipeRefreshLayout
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.torsalix.family.custom.PageScrollView
import com.torsalix.family.custom.SquareImageView
import com.torsalix.family.custom.SurfaceVideoView
import com.torsalix.family.ui.ImagePagerActivity
import com.torsalix.family.ui.MainActivity
import com.torsalix.family.ui.VideoPlayActivity
import com.torsalix.family.ui.WebActivity
import com.torsalix.family.ui.fragment.MsgFragment
import com.torsalix.famliy.ui.fragment.IndexFragment
import com.torsalix.famliy.ui.fragment.NoticeFragment
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import schoolserver.SchoolServer
import java.io.File
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.util.Date
import java.util.UUID

/** The class, campus and notice tabs and the video screen. */
@RunWith(RobolectricTestRunner::class)
class TabsTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            Host.server
        }
    }

    private val app get() = RuntimeEnvironment.getApplication() as MyApp
    /**
     * Any trailing "display-rest/" is cut off the base URL before "media/" is appended;
     * removeSuffix leaves the URL unchanged when it is absent.
     */
    private val media get() = Host.server.baseUrl().removeSuffix("display-rest/") + "media/"
    private val built = mutableListOf<ActivityController<out Activity>>()

    @After
    fun destroyActivities() {
        // There is no runCatching here, so an exception during teardown fails the test.
        built.reversed().forEach { it.pause().stop().destroy() }
    }

    private fun <T : Activity> build(type: Class<T>, path: String? = null): T {
        val intent = Intent(app, type)
        // The path extra is added only when one is given, which lets a video test build the screen
        // with no path at all.
        if (path != null) intent.putExtra("path", path)
        return Robolectric.buildActivity(type, intent).also { built += it }.setup().get()
    }

    /** Signs in a fresh parent bound to 张小明 (一年级1班) and opens Main until the class tab is loaded. */
    private fun openMain(): MainActivity {
        // A random unionid means the server holds no earlier relation for this parent.
        val unionid = "tabs-" + UUID.randomUUID()
        app.getSharedPreferences("family", 0).edit().putString("unionid", unionid).commit()
        var bound = false
        // The call is asynchronous, so bound is set in its callback and the test waits on it
        // below.
        restDao.addStudentRelation(unionid, "张小明", "c77-101", "g77-1", "77", "爸爸", "13800000000")
                .post { r: BaseObjResult<String> -> bound = r.success }.excute()
        Host.until("student bound") { bound }
        val main = build(MainActivity::class.java)
        Host.until("class tab loaded") {
            val index = main.indexFrag as IndexFragment
            // The tab counts as loaded only once it has both the student and its first notice page
            // (14 rows) and gallery (1 child).
            app.student != null && index.noticeLayout.childCount == 14 && index.galleryLayout.childCount == 1
        }
        return main
    }

    /**
     * Views are listed in pre-order and include the ViewGroups themselves, so texts come out in
     * on-screen tree order.
     */
    private fun views(v: View): List<View> =
            if (v is ViewGroup) listOf(v) + (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else listOf(v)

    private fun texts(v: View) = views(v).filterIsInstance<TextView>().map { it.text.toString() }

    /**
     * first throws NoSuchElementException when no TextView shows the text.
     */
    private fun viewWithText(v: View, text: String) = views(v).filterIsInstance<TextView>().first { it.text.toString() == text }

    /**
     * This consumes the next started intent and fails unless it targets the given class; it also
     * fails when nothing was started.
     */
    private fun started(a: Activity, type: Class<*>): Intent =
            shadowOf(a).nextStartedActivity.also { assertEquals(type.name, it.component!!.className) }

    /**
     * Play and pause icons are compared by the resource id their drawable was created from.
     */
    private fun resId(v: ImageView) = shadowOf(v.drawable).createdFromResId

    /**
     * The bytes come from the resource bundled beside SchoolServer, resolved relative to its
     * package, and serve as the expected content of downloaded files.
     */
    private fun served(name: String) = SchoolServer::class.java.getResourceAsStream("media/$name")!!.readBytes()

    /**
     * getDeclaredField looks only at the exact class given, so the owner must be the declaring
     * class, such as AbsListView for a ListView's scroll listener.
     */
    private fun field(owner: Class<*>, target: Any, name: String): Any? =
            owner.getDeclaredField(name).apply { isAccessible = true }.get(target)

    /** Pull to refresh, as SwipeRefreshLayout ends a pull: spinner on, then its listener; the tab must stop it. */
    private fun pull(root: View) {
        val swipe = views(root).filterIsInstance<SwipeRefreshLayout>().single()
        swipe.isRefreshing = true
        (field(SwipeRefreshLayout::class.java, swipe, "mListener") as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // The tab's listener must turn the spinner off before it returns.
        assertFalse(swipe.isRefreshing)
    }

    /** Scrolls the list to its last row and lets it come to rest there. */
    private fun scrollToEnd(list: ListView) {
        list.setSelection(list.count - 1)
        // setSelection reports no scroll-state change, so after 100 ms of layout the idle state is
        // handed to the list's own listener, as if a fling had ended.
        Host.run(100)
        (field(AbsListView::class.java, list, "mOnScrollListener") as AbsListView.OnScrollListener)
                .onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
    }

    private fun scrollToBottom(page: PageScrollView) {
        Host.run(100)
        // The page is scrolled by the full height of its content child, which reaches the bottom
        // whatever the viewport height is.
        page.scrollTo(0, page.getChildAt(0).height)
    }

    /**
     * The day group headers, in the order they must appear; formatRelativeDate yields these
     * labels, as the last test checks.
     */
    private val headers = listOf("今天", "昨天", "前天", "更早些")

    @Test
    fun classTabShowsStudentNoticesPicturesVideoAndGallery() {
        val main = openMain()
        val index = main.indexFrag as IndexFragment
        assertEquals("一年级1班", index.classView.text.toString())
        assertEquals("张小明", index.nameView.text.toString())

        val notices = index.noticeLayout
        assertEquals(headers, texts(notices).filter { it in headers })
        // The first row is the 今天 header followed by today's date in MM/dd form.
        assertEquals(listOf("今天", SimpleDateFormat("MM/dd").format(Date())), texts(notices.getChildAt(0)))
        assertEquals(listOf("16:20", "王老师", "今天的数学作业：练习册第12页，请家长签字。"), texts(notices.getChildAt(1)))
        assertTrue(texts(notices).contains("语文单元测验成绩已发放，平均分 92+ 分。"))
        Host.run(100)
        // After 100 ms of layout the notice text has a measured width.
        assertTrue(viewWithText(notices, "今天的数学作业：练习册第12页，请家长签字。").width > 0)

        // Row 1's only clickable image opens the pager at index 0 with just that notice's picture.
        views(notices.getChildAt(1)).filterIsInstance<ImageView>().single { it.hasOnClickListeners() }.performClick()
        val pager = started(main, ImagePagerActivity::class.java)
        assertEquals(0, pager.getIntExtra("index", -1))
        assertEquals(arrayListOf(media + "pic.png"), pager.getStringArrayListExtra("urls"))

        val videoRow = (0 until notices.childCount).map { notices.getChildAt(it) }.first { "运动会开幕式排练视频，欢迎观看！" in texts(it) }
        // The video row is found by its text, and its single clickable view opens the player with
        // the clip URL as path.
        views(videoRow).single { it.hasOnClickListeners() }.performClick()
        assertEquals(media + "clip.mp4", started(main, VideoPlayActivity::class.java).getStringExtra("path"))

        assertEquals("班级相册", texts(index.galleryLayout).first())
        val tiles = views(index.galleryLayout).filterIsInstance<SquareImageView>()
        assertEquals(4, tiles.size)
        // The 4 tiles share a parent that holds one more child besides them.
        assertEquals(5, (tiles[0].parent as ViewGroup).childCount)
        tiles[2].performClick()
        val gallery = started(main, ImagePagerActivity::class.java)
        assertEquals(2, gallery.getIntExtra("index", -1))
        // Tile 2 opens index 2 in a list that holds pic.png twice, so the pager is aimed by
        // position, not by looking up the URL.
        assertEquals(listOf("pic.png", "avatar.png", "pic.png", "icon.png").map { media + it }, gallery.getStringArrayListExtra("urls"))
    }

    @Test
    fun voiceClipIsDownloadedPlayedSwitchedAndStopped() {
        Host.bindDownloadService()
        val path = AppConfig.audioDirectory + "voice.wav"
        // The file is deleted first, so the first tap has to download it.
        File(path).delete()
        // A 1000 ms clip with no preparation delay is registered for the local path, so the shadow
        // player can prepare and start it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), ShadowMediaPlayer.MediaInfo(1000, 0))
        val index = openMain().indexFrag as IndexFragment
        // Destructuring takes the first two rows that are clickable and show "1 S"; child 2 of
        // each row is its play or pause icon.
        val (first, second) = views(index.noticeLayout).filter { it.hasOnClickListeners() && "1 S" in texts(it) }.map { it as ViewGroup }
        fun state(row: ViewGroup) = resId(row.getChildAt(2) as ImageView)

        first.performClick()
        // The icon switches to pause on the tap itself, before the download has finished.
        assertEquals(R.mipmap.icon_pause, state(first))
        Host.until("clip downloaded and playing") { index.player?.let { shadowOf(it).state } == ShadowMediaPlayer.State.STARTED }
        assertArrayEquals(served("voice.wav"), File(path).readBytes())
        assertEquals(DataSource.toDataSource(path), shadowOf(index.player).dataSource)

        second.performClick()
        // Tapping another row resets the first row's icon to play and leaves the player started
        // for the second.
        assertEquals(R.mipmap.icon_play, state(first))
        assertEquals(R.mipmap.icon_pause, state(second))
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(index.player).state)

        // Tapping the playing row again stops the player and restores its play icon.
        second.performClick()
        assertEquals(R.mipmap.icon_play, state(second))
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(index.player).state)
    }

    @Test
    fun classTabLoadsNextPageAtBottomAndPullReloadsFirstPage() {
        val index = openMain().indexFrag as IndexFragment
        // After the first page has loaded, pageNo already names the next page to ask for.
        assertEquals(2, index.pageNo)

        scrollToBottom(index.pageView)
        Host.until("page 2") { index.pageNo == 3 }
        // Page 2 adds a single row to the 14; that row falls under an existing header, so the
        // header list is unchanged.
        assertEquals(15, index.noticeLayout.childCount)
        assertEquals(headers, texts(index.noticeLayout).filter { it in headers })
        assertEquals("暑期安全提示：注意防溺水。", texts(index.noticeLayout).last())

        // An empty page (3) keeps the page number, so the next scroll asks for it again.
        scrollToBottom(index.pageView)
        // refreshing is true while the page request is pending and false once it has been
        // answered.
        assertTrue(field(PageScrollView::class.java, index.pageView, "refreshing") as Boolean)
        Host.until("empty page answered") { !(field(PageScrollView::class.java, index.pageView, "refreshing") as Boolean) }
        assertEquals(3, index.pageNo)
        assertEquals(15, index.noticeLayout.childCount)

        index.pageView.scrollTo(0, 0) // a pull starts at the top
        pull(index.view!!)
        // A pull resets pageNo to 1 at once; the reload then reaches 2 again and restores the
        // first 14 rows and the gallery.
        assertEquals(1, index.pageNo)
        Host.until("page 1 reloaded") { index.pageNo == 2 }
        assertEquals(14, index.noticeLayout.childCount)
        Host.until("gallery reloaded") { index.galleryLayout.childCount == 1 }
    }

    @Test
    fun campusAndNoticeTabsWithoutStudentRequestNothing() {
        // This parent has no bound student.
        app.getSharedPreferences("family", 0).edit().putString("unionid", "tabs-" + UUID.randomUUID()).commit()
        val main = build(MainActivity::class.java)
        // The test gives Main 500 ms to settle before checking for requests.
        Host.run(500)
        val msg = main.msgFrag as MsgFragment
        val notice = main.noticeFrag as NoticeFragment
        pull(msg.view!!)
        scrollToEnd(msg.listView)
        scrollToEnd(notice.listView)
        // Neither a pull nor a scroll to the end may start a request while no student is set.
        assertFalse(msg.requesting || notice.requesting)
    }

    @Test
    fun campusTabShowsMenusAndPagedNews() {
        val main = openMain()
        val msg = main.msgFrag as MsgFragment
        main.tabsLayout.getChildAt(1).performClick()
        // Tab 1 is the campus tab; it counts as shown once it is visible with 4 menu items and the
        // first 10 news items.
        Host.until("campus tab shown") { msg.isVisible && msg.gridLayout.childCount == 4 && msg.msgAdapter?.count == 10 }
        assertEquals("一年级1班", msg.classView.text.toString())
        assertEquals("张小明", msg.nameView.text.toString())
        assertEquals(listOf("课程表", "成绩查询", "作业", "校园活动"), texts(msg.gridLayout))

        (viewWithText(msg.gridLayout, "课程表").parent as View).performClick()
        val web = started(main, WebActivity::class.java)
        // The menu URL carries the page key, the schoolid, the URL-encoded name and the classid,
        // and the menu label becomes the title.
        assertEquals(media + "menu.html?page=timetable&schoolid=77&name=" + URLEncoder.encode("张小明", "UTF-8") + "&classid=c77-101",
                web.getStringExtra("url"))
        assertEquals("课程表", web.getStringExtra("title"))

        (viewWithText(msg.gridLayout, "校园活动").parent as View).performClick()
        // This menu item only shows a dialog and starts no activity.
        assertTrue(ShadowDialog.getShownDialogs().any { it.isShowing && "正在建设中..." in texts(it.window!!.decorView) })
        assertNull(shadowOf(main).nextStartedActivity)

        Host.run(100)
        assertEquals(listOf("我校举行秋季运动会", "来源：阳光实验小学", "10:00"), texts(msg.listView.getChildAt(0)))
        // The school has 12 news: page 2 is appended to the first 10.
        scrollToEnd(msg.listView)
        // pageno moves to 2 as soon as the request is sent; once it is answered, the last 2 of the
        // 12 news items are appended.
        assertEquals(2, msg.pageno)
        Host.until("page 2 answered") { !msg.requesting }
        assertEquals(12, msg.msgAdapter!!.count)
        assertEquals("六一儿童节文艺汇演", msg.msgAdapter!!.getNewsAt(11).title)

        msg.listView.performItemClick(msg.listView.getChildAt(1), 1, 0)
        val news = started(main, WebActivity::class.java)
        // Row 1 opens the school news page for its id.
        assertTrue(news.getStringExtra("url")!!.endsWith("getSchoolNews.json?id=sn-02"))

        val shown = msg.msgAdapter!!.newsList
        pull(msg.view!!)
        assertEquals(1, msg.pageno)
        // The adapter's old list is kept so the wait ends only when a new list object replaces it;
        // comparing counts alone could match before the reload arrives.
        Host.until("page 1 reloaded") { msg.msgAdapter!!.newsList !== shown }
        assertEquals(10, msg.msgAdapter!!.count)
    }

    @Test
    fun noticeTabListsPagesRefreshesAndOpensSafetyNotices() {
        val main = openMain()
        val notice = main.noticeFrag as NoticeFragment
        // Tab 2 is the notice tab.
        main.tabsLayout.getChildAt(2).performClick()
        Host.until("notice tab shown") { notice.isVisible && notice.msgAdapter?.count == 10 }
        Host.run(100)
        assertEquals(listOf("雨天上下学交通安全提示", "来源：阳光实验小学", "07:30"), texts(notice.listView.getChildAt(0)))

        scrollToEnd(notice.listView)
        assertEquals(2, notice.pageno)
        Host.until("page 2 answered") { !notice.requesting }
        // Page 2 adds one notice, giving 11 rows.
        assertEquals(11, notice.msgAdapter!!.count)

        val shown = notice.msgAdapter!!.newsList
        pull(notice.view!!)
        assertEquals(1, notice.pageno)
        Host.until("page 1 reloaded") { notice.msgAdapter!!.newsList !== shown }
        assertEquals(10, notice.msgAdapter!!.count)

        notice.listView.performItemClick(notice.listView.getChildAt(1), 1, 0)
        val web = started(main, WebActivity::class.java)
        assertEquals("消防演练通知", web.getStringExtra("title"))
        // The notice's title and its id in the URL are passed to the web screen.
        assertTrue(web.getStringExtra("url")!!.endsWith("getSafeWork.json?id=sf-02"))
    }

    private fun createSurface(view: SurfaceVideoView) {
        val holder = shadowOf(view).fakeSurfaceHolder
        // The fake holder never creates a surface by itself, so its callbacks are invoked by hand;
        // toList copies them first, in case a callback changes the holder's list.
        holder.callbacks.toList().forEach { it.surfaceCreated(holder) }
    }

    private fun videoPlayers(): MutableList<MediaPlayer> =
            mutableListOf<MediaPlayer>().also { list -> ShadowMediaPlayer.setCreateListener { mp, _ -> list += mp } }

    @Test
    fun videoPlaysCachedCopyAtOnceAndClosesWithoutPathOnBackOrFailedDownload() {
        Host.bindDownloadService()
        val local = AppConfig.getVideoDirectory() + "clip.mp4"
        // A 3-byte file already in the video folder stands as the cached copy.
        File(local).writeBytes(byteArrayOf(1, 2, 3))
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local), ShadowMediaPlayer.MediaInfo(2000, 0))
        val players = videoPlayers()
        val video = build(VideoPlayActivity::class.java, media + "clip.mp4")
        createSurface(video.getVideoView()!!)
        Host.run(100)
        // With a cached copy, playback starts within 100 ms of the surface appearing, on a single
        // player reading the local file, with the loading view hidden.
        assertTrue(video.getVideoView()!!.isPlaying())
        assertEquals(DataSource.toDataSource(local), shadowOf(players.single()).dataSource)
        assertEquals(View.GONE, video.getLoading()!!.visibility)
        Host.run(1000)
        // After another second the file is still 3 bytes long, so the cached copy was not
        // downloaded again.
        assertEquals(3L, File(local).length())

        viewWithText(video.window.decorView, "返回").performClick()
        assertTrue(video.isFinishing)
        // A screen built with no path extra finishes at once.
        assertTrue(build(VideoPlayActivity::class.java).isFinishing)
        val missing = build(VideoPlayActivity::class.java, media + "missing.mp4")
        Host.until("failed download closes the screen") { missing.isFinishing }
        // A URL the server cannot serve ends in the 下载失败 toast and closes the screen.
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun videoIsDownloadedIntoVideoFolderBeforePlaying() {
        Host.bindDownloadService()
        val local = AppConfig.getVideoDirectory() + "clip.mp4"
        File(local).delete()
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local), ShadowMediaPlayer.MediaInfo(2000, 0))
        val players = videoPlayers()
        val video = build(VideoPlayActivity::class.java, media + "clip.mp4")
        createSurface(video.getVideoView()!!)
        // Without a local copy the video cannot play until the download completes.
        assertFalse(video.getVideoView()!!.isPlaying())
        Host.until("video downloaded and playing") { video.getVideoView()!!.isPlaying() }
        // The downloaded file matches the server's clip byte for byte, and a single player plays
        // it from the video folder.
        assertArrayEquals(served("clip.mp4"), File(local).readBytes())
        assertEquals(DataSource.toDataSource(local), shadowOf(players.single()).dataSource)
        assertEquals(View.GONE, video.getLoading()!!.visibility)
    }

    @Test
    fun relativeDateComparesWholeCalendarDays() {
        val today = LocalDate.now()
        fun at(day: LocalDate, time: String) = "$day $time".formatRelativeDate("yyyy-MM-dd HH:mm:ss")
        // Labels follow calendar days, not elapsed hours: at 10:00 today, 23:59:59 tonight is
        // still 今天 although it lies in the future. Yesterday at 00:00:00 is 34 hours back yet is
        // 昨天, and any day three or more days back is 更早些.
        assertEquals("今天", at(today, "00:00:00"))
        assertEquals("今天", at(today, "23:59:59"))
        assertEquals("昨天", at(today.minusDays(1), "00:00:00"))
        assertEquals("前天", at(today.minusDays(2), "23:59:59"))
        assertEquals("更早些", at(today.minusDays(3), "23:59:59"))
        assertEquals("更早些", at(today.minusMonths(1), "12:00:00"))
        assertEquals("更早些", at(today.minusYears(1), "12:00:00"))
    }
}
