/*
 * Robolectric tests of the helper library the app builds on: the disk cache with lifetimes, styled
 * text pieces joined into one TextView, date operators, the string log operators, tag-based event
 * delivery on the main thread, a SharedPreferences-backed property, the request runner with its
 * progress dialog, the crash handler, and the app's phone, URL and file-name helpers. Only the
 * request-runner test waits through Host.until, which steps the main looper while the observable's
 * work completes.
 */
package com.torsalix.family

import android.app.Activity
import android.graphics.*
import android.os.Looper
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.*
import android.view.View
import android.widget.TextView
import com.alibaba.fastjson.TypeReference
import com.quanelia.klib.colligate.cahce.KCache
import com.quanelia.klib.colligate.span.*
import com.quanelia.klib.event.annotation.Subscribe
import com.quanelia.klib.exception.ZAppException
import com.quanelia.klib.extension.*
import com.quanelia.klib.presenter.StringPreDelegate
import com.quanelia.klib.retrofit.RestExcuter
import com.quanelia.klib.retrofit.handler.DialogHandler
import com.torsalix.family.url.CommonUtils
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.shadows.*
import rx.Observable
import rx.functions.Action1
import java.io.*
import java.util.*

@RunWith(RobolectricTestRunner::class)
class LibraryTest {
    // A Serializable data class, so getAsObject can round-trip it and equals compares the result
    // by value.
    data class Pupil(val name: String, val grade: Int) : Serializable
    // Records one entry per delivery: for lib.a, whether it ran on the main thread; lib.b is never
    // posted, so any false entry would show a wrong-tag delivery.
    class Sub {
        val calls = mutableListOf<Boolean>()
        @Subscribe(tag = "lib.a") fun onA() { calls += Thread.currentThread() == Looper.getMainLooper().thread }
        @Subscribe(tag = "lib.b") fun onB() { calls += false }
    }
    // The delegated property is stored under its own name, unionid, and reads as "none" while that
    // key is absent.
    class Profile(prefs: android.content.SharedPreferences) { var unionid by StringPreDelegate(prefs, "none") }

    private val app = getKApplication()
    private val onMain get() = Looper.myLooper() == Looper.getMainLooper()

    @Test
    fun kcacheRoundTripsWithLifetimeRemoveAndClear() {
        // One value of each kind goes in: string, bytes, org.json object, Serializable object,
        // fastjson-serialized object and a 4x3 bitmap with one red pixel.
        val cache = KCache.instance()
        cache.put("s", "你好")
        cache.put("b", byteArrayOf(1, 2, 3))
        cache.put("j", JSONObject().put("id", 7))
        cache.put("o", Pupil("Li", 3))
        cache.putJson("m", Pupil("Wang", 4))
        cache.put("p", Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).apply { setPixel(1, 1, Color.RED) })
        assertEquals("你好", cache.getAsString("s"))
        assertArrayEquals(byteArrayOf(1, 2, 3), cache.getAsBinary("b"))
        assertEquals(7, cache.getAsJSONObject("j")!!.getInt("id"))
        assertEquals(Pupil("Li", 3), cache.getAsObject("o"))
        // The putJson object comes back as a map through the TypeReference, with grade kept as the
        // number 4.
        assertEquals(mapOf("name" to "Wang", "grade" to 4), cache.getAsJsonObject("m", object : TypeReference<HashMap<String, Any>>() {}))
        val bm = cache.getAsBitmap("p")!!
        assertEquals(listOf(4, 3, Color.RED), listOf(bm.width, bm.height, bm.getPixel(1, 1)))
        // An entry given a lifetime of 1 is readable at once but reads as absent after the 1.2 s
        // sleep.
        cache.put("t", "short", 1)
        assertEquals("short", cache.getAsString("t"))
        Thread.sleep(1200)
        assertNull(cache.getAsString("t"))
        // remove reports true only when something was removed, so the second remove of "s" gives
        // false.
        assertEquals(listOf(true, null, false), listOf(cache.remove("s"), cache.getAsString("s"), cache.remove("s")))
        cache.clear()
        // assertNull over ?: fails if either the bytes or the object is still readable after
        // clear.
        assertNull(cache.getAsBinary("b") ?: cache.getAsObject("o"))
    }

    @Test
    fun textSpanPiecesKeepTheirOwnSpans() {
        val red = ForegroundColorSpan(Color.RED)
        val under = UnderlineSpan()
        val click = object : ClickableSpan() { override fun onClick(widget: View) {} }
        // Each style{} piece keeps its spans on its own range after +: "x: " covers 0..3, "ab"
        // 3..5, "cde" 5..8.
        val joined = "x: ".style {} + "ab".style { span(red) } + "cde".style { span(under); span(click) }
        val view = TextView(app)
        view.setText(joined)
        val text = view.text as Spanned
        assertEquals("x: abcde", text.toString())
        assertEquals(listOf(3, 5, 5, 8, 5, 8), listOf(red, under, click).flatMap { listOf(text.getSpanStart(it), text.getSpanEnd(it)) })
        // Text with a ClickableSpan leaves the view with LinkMovementMethod, so the span can
        // receive clicks.
        assertTrue(view.movementMethod is LinkMovementMethod)
    }

    @Test
    fun dateOperators() {
        // A fixed time of day 15:20:30 that every operator must carry through; m is 1-based and
        // turned into GregorianCalendar's 0-based month.
        fun date(y: Int, m: Int, d: Int) = GregorianCalendar(y, m - 1, d, 15, 20, 30).time
        val d = date(2024, 1, 31)
        // Month steps clamp to the month's last day: the 31st plus one month gives the 29th of a
        // leap February; plain integers count days.
        assertEquals(listOf(date(2024, 2, 1), date(2024, 2, 29), date(2025, 1, 31), date(2023, 12, 31), date(2024, 1, 30)),
                listOf(d + day(1), d + month(1), d + year(1), d - month(1), d - 1))
        assertEquals(d + day(1), d + 1)
        var x = date(2024, 2, 10)
        // ++ jumps to the month's last day and -- to its first: the 10th of February becomes the
        // 29th, then the 1st.
        x++
        assertEquals(date(2024, 2, 29), x)
        x--
        assertEquals(date(2024, 2, 1), x)
        // Indexing reads fields: 0..5 give year, 1-based month, day, hour, minute, second.
        assertEquals(listOf(2024, 1, 31, 15, 20, 30), (0..5).map { d[it] })
        assertTrue(d < d + day(1) && d > d - 1)
    }

    @Test
    fun stringLogOperatorsWriteLocalAndConsoleAsAsked() {
        val file = File(app.filesDir, "klib.log")
        // Deleted first so the file holds only this test's lines.
        file.delete()
        "to-local"..LogType.LOCAL
        "to-both"..LogType.BOTH
        "to-console"..LogType.CONSOLE
        // LOCAL and BOTH append tab-separated lines to klib.log, the message after level INFO and
        // tag String; CONSOLE and BOTH reach Logcat under tag String.
        assertEquals(listOf("to-local", "to-both"), file.readLines().map { it.substringAfter("\tINFO\tString\t") })
        assertEquals(listOf("to-both", "to-console"), ShadowLog.getLogsForTag("String").map { it.msg })
    }

    @Test
    fun eventBusCallsOnlyTaggedSubscribersOnTheMainThread() {
        val sub = Sub()
        val main = Shadows.shadowOf(Looper.getMainLooper())
        // Registering twice still gives one delivery per post, as the single entry shows.
        eventBus.register(sub); eventBus.register(sub)
        // Posted on the main thread, the subscriber runs before post returns.
        eventBus.post("lib.a")
        assertEquals(listOf(true), sub.calls)
        // Posted from another thread, delivery waits in the main looper's queue until idle() runs
        // it.
        Thread { eventBus.post("lib.a") }.apply { start(); join() }
        assertEquals(1, sub.calls.size)
        main.idle()
        assertEquals(listOf(true, true), sub.calls)
        Thread { eventBus.post("lib.a") }.apply { start(); join() }
        eventBus.unregister(sub)   // an event already queued no longer reaches it
        main.idle()
        // A post after unregister reaches nothing, so the count stays at two.
        eventBus.post("lib.a")
        assertEquals(2, sub.calls.size)
    }

    @Test
    fun stringPreDelegateStoresUnderThePropertyName() {
        val prefs = app.getSharedPreferences("librarytest", 0)
        val profile = Profile(prefs)
        assertEquals("none", profile.unionid)
        profile.unionid = "u-42"
        assertEquals("u-42", prefs.getString("unionid", null))
    }

    @Test
    fun restExcuterSendsNothingWithoutObservableAndClosesItsDialog() {
        // A resumed plain Activity hosts the dialog, since DialogHandler.show returns early for a
        // finishing one.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val got = mutableListOf<Any>()
        // Each run builds a runner with its own dialog and records every result or error message
        // with whether its callback ran on the main thread.
        fun run(o: Observable<String>?) = RestExcuter.create(o).handler(DialogHandler(activity, "t", "m"))
                .post(Action1 { got += "$it $onMain" }).error(Action1 { got += "${it.message} $onMain" }).excute()
        // A null observable sends nothing and never shows a dialog.
        run(null)
        assertNull(ShadowDialog.getLatestDialog())
        run(Observable.just("ok"))
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // Waits until the result has arrived and the dialog has been dismissed.
        Host.until("result") { got.isNotEmpty() && !dialog.isShowing }
        run(Observable.error(IOException("down")))
        Host.until("error") { got.size == 2 }
        // Both callbacks ran on the main thread, the error carrying the exception's message.
        assertEquals(listOf("ok true", "down true"), got)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun kappInstallsZAppExceptionAsCrashHandler() {
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() is ZAppException)
    }

    @Test
    fun familyUtilsRules() {
        // Valid phones have 11 digits, starting with 1 and then 3, 5, 7 or 8; the loop builds
        // strings such as "13012345678".
        assertTrue("3578".all { "1${it}012345678".isValidPhone() })
        // Rejected in turn: empty, second digit 2, first digit 2, ten digits, twelve digits, and a
        // letter.
        listOf("", "12800000000", "23800000000", "1380000000", "138000000001", "1380000000a").forEach { assertFalse(it, it.isValidPhone()) }
        assertEquals("你好 a&b", "%E4%BD%A0%E5%A5%BD+a%26b".decodeUrl())
        // Key order and the percent-decoded name are kept; edited values are encoded again on
        // append, the space becoming +.
        val url = "http://h/menu.html?schoolid=#&name=%E6%9D%8E&classid=#"
        val params = CommonUtils.parseUrlParams(url)
        assertEquals(linkedMapOf("schoolid" to "#", "name" to "李", "classid" to "#"), params)
        params["schoolid"] = "s1"; params["classid"] = "c 2"
        assertEquals("http://h/menu.html?schoolid=s1&name=%E6%9D%8E&classid=c+2", CommonUtils.appendUrlParams(url, params))
        // getFileName drops the query and gives an empty string for null.
        assertEquals(listOf("v.mp4", ""), listOf(CommonUtils.getFileName("http://h/m/v.mp4?t=1"), CommonUtils.getFileName(null)))
    }
}
