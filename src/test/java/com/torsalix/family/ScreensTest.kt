/*
 * Robolectric tests for the splash, login, WeChat entry, main tabs, web page and picture pager
 * screens, run against the server reached through Host. Each test seeds shared preferences or the
 * application's student and opens screens through build, so @After can tear them down newest
 * first. It then waits with Host.run or Host.until and checks three things: what was stored, which
 * activity was started next, and what Host.server recorded. PostRecordingWebView is registered as
 * the WebView shadow for the whole class, so the web test can read the URL and body posted at
 * load.
 */
package com.torsalix.family

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.quanelia.klib.extension.eventBus
import com.tencent.connect.UserInfo
import com.tencent.mm.sdk.modelmsg.SendAuth
import com.tencent.tauth.Tencent
import com.torsalix.family.ui.ImagePagerActivity
import com.torsalix.family.ui.LoginActivity
import com.torsalix.family.ui.MainActivity
import com.torsalix.family.ui.SplashActivity
import com.torsalix.family.ui.WebActivity
import com.torsalix.family.url.CommonUtils
import com.torsalix.family.wxapi.WXEntryActivity
import org.junit.After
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
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWebView

/** Robolectric's WebView shadow keeps no record of postUrl; this one does. */
@Implements(WebView::class)
class PostRecordingWebView : ShadowWebView() {
    /**
     * Holds the last URL and body passed to postUrl, with the body decoded to text; it stays null
     * until the page posts, and each later post overwrites it.
     */
    var posted: Pair<String?, String>? = null

    @Implementation
    protected fun postUrl(url: String?, postData: ByteArray?) {
        // A null body is recorded as an empty string, and String(bytes) decodes with the platform
        // default charset.
        posted = url to String(postData ?: ByteArray(0))
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PostRecordingWebView::class])
class ScreensTest {
    companion object {
        /**
         * The value of Host.server is read only for its getter's side effect, so that work happens
         * once before the first test rather than inside it.
         */
        @JvmStatic
        @BeforeClass
        fun startServer() {
            Host.server
        }
    }

    /**
     * These are getters, so each use looks up the application of the test that is running now,
     * since Robolectric creates a fresh one per test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = app.getSharedPreferences(AppConfig.APP_NAME, 0)
    /**
     * Every controller made by build is kept here so destroyAll can close it.
     */
    private val built = ArrayList<ActivityController<out Activity>>()

    @After
    fun destroyAll() {
        // Screens are closed in reverse build order, and each teardown sits in runCatching, so a
        // screen that is already finished does not stop the rest or fail the test.
        built.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        Host.run(100)
    }

    /**
     * The controller is recorded before setup() runs, so it is still torn down if setup throws.
     */
    private fun <T : Activity> build(cls: Class<T>, intent: Intent? = null): T =
            Robolectric.buildActivity(cls, intent).also { built.add(it) }.setup().get()

    /**
     * commit() writes synchronously, so the activity built next reads these values; the unionid
     * varies by test, while the profile fields are fixed.
     */
    private fun storeLogin(unionid: String) =
            prefs.edit().putString("unionid", unionid).putString("nickname", "家长").putString("sex", "1")
                    .putString("source", "QQ").putString("headurl", "h").commit()

    /**
     * These ids are the ones the web test expects in the posted form body: studentid=s-0001,
     * schoolid=77 and classid=c77-101.
     */
    private fun pupil() = Student().apply {
        guid = "s-0001"; name = "张小明"; schoolid = "77"; classid = "c77-101"; gradename = "一年级"; classname = "1班"
    }

    /**
     * Robolectric removes the intent it returns, so each call consumes one started activity; it
     * returns null when none is queued.
     */
    private fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    private fun awaitStarted(what: String): Intent {
        var intent: Intent? = null
        // The first non-null intent is captured inside the poll, because a second call to
        // nextStarted would already have consumed it.
        Host.until(what) { intent = nextStarted(); intent != null }
        return intent!!
    }

    /**
     * Depth-first and root-first, this collects every view of the given class, the root itself
     * included.
     */
    private fun <T : View> views(root: View, cls: Class<T>): List<T> =
            (if (cls.isInstance(root)) listOf(cls.cast(root)) else emptyList()) +
                    (if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it), cls) } else emptyList())

    /**
     * single throws unless exactly one TextView shows this text, so a lookup also asserts that the
     * text appears once.
     */
    private fun text(activity: Activity, text: String): TextView =
            views(activity.window.decorView, TextView::class.java).single { it.text.toString() == text }

    @Test
    fun startWithoutStoredLoginClearsProfileAndOpensLoginAfterTwoSeconds() {
        // 10 characters is still "no stored login"
        storeLogin("0123456789")
        // Building the splash should wipe the stored profile at once: unionid and nickname become
        // "" and sex becomes "0".
        val splash = build(SplashActivity::class.java)
        assertEquals("", prefs.getString("unionid", null))
        assertEquals("", prefs.getString("nickname", null))
        assertEquals("0", prefs.getString("sex", null))
        // By 1800 ms nothing has started, and by 2200 ms the login screen has, which pins the
        // delay between those two times.
        Host.run(1800)
        assertNull(nextStarted())
        Host.run(400)
        assertEquals(LoginActivity::class.java.name, nextStarted()?.component?.className)
        assertTrue(splash.isFinishing)
        // No user was registered on the server for the rejected id.
        assertNull(Host.server.user("0123456789"))
    }

    @Test
    fun startWithStoredLoginRegistersUserThenOpensMain() {
        // An 11-character id counts as a stored login, unlike the 10-character one above, so the
        // splash registers it with the stored profile before opening Main.
        storeLogin("U0123456789")
        val splash = build(SplashActivity::class.java)
        assertEquals(MainActivity::class.java.name, awaitStarted("Main").component?.className)
        assertTrue(splash.isFinishing)
        val user = Host.server.user("U0123456789")!!
        assertEquals("家长", user["nickname"])
        assertEquals("QQ", user["source"])
    }

    @Test
    fun qqSignInStoresProfileRegistersUserAndOpensMain() {
        val login = build(LoginActivity::class.java)
        // The test expects the click to finish the login screen, open Main and store the openid
        // and nickname constants from the Tencent SDK classes. Sex is stored as "0" and the avatar
        // as a path ending in /media/avatar.png.
        login.qqView.performClick()
        assertEquals(MainActivity::class.java.name, awaitStarted("Main after QQ").component?.className)
        assertTrue(login.isFinishing)
        assertEquals(Tencent.LOCAL_OPENID, prefs.getString("unionid", null))
        assertEquals(UserInfo.LOCAL_NICKNAME, prefs.getString("nickname", null))
        assertEquals("0", prefs.getString("sex", null))
        assertEquals("QQ", prefs.getString("source", null))
        assertTrue(prefs.getString("headurl", "")!!.endsWith("/media/avatar.png"))
        val user = Host.server.user(Tencent.LOCAL_OPENID)!!
        assertEquals(UserInfo.LOCAL_NICKNAME, user["nickname"])
        assertEquals("QQ", user["source"])
    }

    @Test
    fun weChatButtonOpensEntryWithCodeAndFailedEntryCloses() {
        val login = build(LoginActivity::class.java)
        login.wxView.performClick()
        val entry = awaitStarted("WXEntryActivity")
        assertEquals(WXEntryActivity::class.java.name, entry.component?.className)
        // The request the button sent arrives as the extras of the started entry; it must carry
        // errCode 0 and a non-empty code.
        val resp = SendAuth.Resp(entry.extras)
        assertEquals(0, resp.errCode)
        assertFalse(resp.code.isNullOrEmpty())
        // Never run the entry with errCode 0: it would call WeChat's server.
        val cancelled = SendAuth.Resp().apply { errCode = -2 }
        // Only the response with errCode -2 is sent through the real entry screen, which must
        // finish at once.
        val extras = android.os.Bundle().also { cancelled.toBundle(it) }
        val wx = build(WXEntryActivity::class.java, Intent(app, WXEntryActivity::class.java).putExtras(extras))
        assertTrue(wx.isFinishing)
    }

    @Test
    fun pushTokenStoredAtStartIsSentByMain() {
        // The push token is written to preferences independently of any screen, so the test first
        // waits for it to appear.
        Host.until("push token") { !prefs.getString("mipushtoken", "").isNullOrEmpty() }
        val token = prefs.getString("mipushtoken", "")!!
        storeLogin("PUSH0123456789")
        build(MainActivity::class.java)
        // Main must send that token to the server under the stored unionid; a match among any of
        // that user's device tokens is enough.
        Host.until("saveToken") { Host.server.deviceTokens("PUSH0123456789").containsValue(token) }
    }

    @Test
    fun mainTabsShowTheirFragmentAndRefreshEventShowsClass() {
        storeLogin("TABS0123456789")
        val main = build(MainActivity::class.java)
        // The test gives Main 200 ms to add its fragments and tab views before it looks them up by
        // text.
        Host.run(200)
        val names = listOf("班级", "校园", "通知", "个人中心")
        val tabs = names.map { text(main, it) }
        val frags = listOf(main.indexFrag, main.msgFrag, main.noticeFrag, main.personalFrag)
        // Exactly tab i is selected, and only fragment i is not hidden.
        fun assertShown(i: Int) {
            tabs.forEachIndexed { j, tab -> assertEquals("tab ${names[j]} selected", i == j, tab.isSelected) }
            frags.forEachIndexed { j, f -> assertEquals("fragment of ${names[j]} hidden", i != j, f.isHidden) }
        }
        // Main opens on the last tab. The click order 1, 2, 0, 3 ends there again, so the event
        // below must be what moves it to the class tab.
        assertShown(3)
        for (i in listOf(1, 2, 0, 3)) {
            tabs[i].performClick()
            Host.run(100)
            assertShown(i)
        }
        // the app posts the event after choosing a student
        (app as MyApp).student = pupil()
        // After the student is set, this event must switch Main to tab 0.
        eventBus.post("EVENT_MAIN_REFRESH")
        Host.run(100)
        assertShown(0)
    }

    @Test
    fun webPageTitlePostsStudentAndBackWalksHistory() {
        (app as MyApp).student = pupil()
        val url = Host.server.baseUrl() + "media/menu.html"
        val web = build(WebActivity::class.java, Intent(app, WebActivity::class.java)
                .putExtra("url", url).putExtra("title", "成绩查询"))
        // The title extra is shown exactly once as the screen's title text.
        text(web, "成绩查询")
        val shadow = Shadow.extract<PostRecordingWebView>(web.webView)
        // The page is loaded by POST to the given URL, with a form body built from the student's
        // guid, schoolid and classid.
        assertEquals(url to "studentid=s-0001&schoolid=77&classid=c77-101", shadow.posted)

        // Two history entries leave exactly one step back.
        shadow.pushEntryToHistory(url)
        shadow.pushEntryToHistory(url + "?page=2")
        // Back is sent as a DOWN then an UP event, like a real key press.
        fun back() = listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)
                .forEach { web.dispatchKeyEvent(KeyEvent(it, KeyEvent.KEYCODE_BACK)) }
        back()
        // The first back calls goBack once and keeps the screen open; the second finds no earlier
        // entry and finishes it.
        assertEquals(1, shadow.goBackInvocations)
        assertFalse(web.isFinishing)
        back()
        assertTrue(web.isFinishing)

        // Without a title extra, the screen shows 智慧校园 as its title.
        val untitled = build(WebActivity::class.java, Intent(app, WebActivity::class.java).putExtra("url", url))
        text(untitled, "智慧校园")
    }

    @Test
    fun openImagePagerShowsGivenPicturesFromIndex() {
        val base = Host.server.baseUrl() + "media/"
        // 96, 64 and 48 pixels wide: the width tells which picture is shown
        val urls = arrayListOf(base + "pic.png", base + "avatar.png", base + "icon.png")
        // Any plain activity can open the pager; index 1 is passed with three URLs.
        CommonUtils.openImagePager(build(Activity::class.java), 1, urls)
        val intent = awaitStarted("image pager")
        assertEquals(ImagePagerActivity::class.java.name, intent.component?.className)
        val pager = build(ImagePagerActivity::class.java, intent)
        assertEquals(3, pager.pager.adapter!!.count)
        assertEquals(1, pager.pager.currentItem)
        // The shown page is the ImageView whose left edge equals the pager's scrollX and whose
        // width is already laid out; its bitmap width names the picture.
        fun shownWidth(): Int? = views(pager.pager, ImageView::class.java)
                .firstOrNull { it.left == pager.pager.scrollX && it.width > 0 }
                ?.let { (it.drawable as? BitmapDrawable)?.bitmap?.width }
        Host.until("picture shown") { shownWidth() != null }
        // Index 1 is avatar.png, so a width of 64 proves the pager opened on the given index
        // rather than on page 0.
        assertEquals(64, shownWidth())
    }
}
