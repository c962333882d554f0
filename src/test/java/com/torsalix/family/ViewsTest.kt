/*
 * Robolectric tests of the app's custom widgets: a round bordered image, a scroll view that fires
 * at its bottom, a square image, a surface-backed video player, a title bar and a confirm dialog.
 * Each test builds its widget on the application context (the dialog on a started Activity). It
 * drives the widget through measure, layout, draw, listener calls or the shadow main looper, then
 * checks what results. Timed behaviour advances the paused main looper with idle instead of
 * waiting. Media comes from fake sources registered with ShadowMediaPlayer.
 */
package com.torsalix.family

import android.app.Activity
import android.graphics.*
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.View.MeasureSpec
import android.widget.*
import com.torsalix.family.custom.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.IOException
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ViewsTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Runs the main-looper tasks due within the next ms milliseconds of the shadow clock;
     * preparation delays, pauseDelayed and the range loop advance only through this.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    /**
     * A spec that dictates px pixels; squareImageViewIsAsTallAsWide uses it to show a dictated 40
     * px height being overridden.
     */
    private fun exactly(px: Int) = MeasureSpec.makeMeasureSpec(px, MeasureSpec.EXACTLY)

    @Test
    fun circleImageViewReadsXmlAttributesAndOnlyCentreCrops() {
        // Raw strings as XML would give them; px units avoid density scaling, so 3px reads back as
        // 3.
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.border_width, "3px")
                .addAttribute(R.attr.border_color, "#ff0000").addAttribute(R.attr.shadow_padding, "10px").build()
        val view = CircleImageView(app, attrs)
        assertEquals(3 to Color.RED, view.borderWidth to view.borderColor)
        CircleImageView(app, Robolectric.buildAttributeSet().build()).run { assertEquals(0 to Color.BLACK, borderWidth to borderColor) }
        view.setImageBitmap(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888))
        view.layout(0, 0, 100, 100)
        // Each entry holds x, y, radius, paint colour and stroke width of one drawCircle call, in
        // drawing order.
        val circles = mutableListOf<List<Any>>()
        // Every circle whose paint has a shader overwrites this, so it ends with the last such
        // circle's local matrix.
        val shift = Matrix()
        // The border radius 43.5 is the picture's 42 plus half the 3 px stroke, so the stroke's
        // inner edge meets the picture's rim.
        view.draw(object : Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)) {
            override fun drawCircle(x: Float, y: Float, r: Float, p: Paint) { circles += listOf(x, y, r, p.color, p.strokeWidth); p.shader?.getLocalMatrix(shift) }
        })
        // shadow over the view, then the picture (100 - shadow - 2 border)/2 on it, border stroke
        assertEquals(listOf(listOf(50f, 50f, 50f, 0x20000000, 0f), listOf(50f, 50f, 42f), listOf(50f, 50f, 43.5f, Color.RED, 3f)),
                listOf(circles[0], circles[1].take(3), circles[2]))
        // the picture lies in that circle: 3 border + 5 (half the shadow) from the left and the top
        val values = FloatArray(9).also { shift.getValues(it) }
        assertEquals(listOf(8f, 8f), listOf(values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y]))
        view.scaleType = ImageView.ScaleType.CENTER_CROP
        // fail throws AssertionError, which this catch does not take, so the test fails unless
        // FIT_XY is refused with IllegalArgumentException.
        try {
            view.scaleType = ImageView.ScaleType.FIT_XY; fail("FIT_XY accepted")
        } catch (e: IllegalArgumentException) {
        }
        assertEquals(ImageView.ScaleType.CENTER_CROP, view.scaleType)
    }

    @Test
    fun pageScrollViewFiresOnceAtTheBottomUntilRearmed() {
        val scroll = PageScrollView(app)
        // 1000 px of content in a 300 px viewport puts the bottom at scrollY 700.
        scroll.addView(View(app).apply { minimumHeight = 1000 })
        val fired = mutableListOf<Int>()
        scroll.setOnRefreshListener { fired += scroll.scrollY }
        scroll.measure(exactly(100), exactly(300))
        scroll.layout(0, 0, 100, 300)
        for (y in listOf(400, 5000, 600, 700)) scroll.scrollTo(0, y)   // 5000 is clamped to the bottom, 700
        // 400 is short of the bottom; the later 600 and 700 do not fire again, since the first
        // firing disarmed the listener.
        assertEquals(listOf(700), fired)
        // Rearms the trigger, so reaching 700 again fires a second time.
        scroll.setRefreshing(false)
        scroll.scrollTo(0, 600); scroll.scrollTo(0, 700)
        assertEquals(listOf(700, 700), fired)
    }

    @Test
    fun squareImageViewIsAsTallAsWide() {
        val view = SquareImageView(app)
        view.measure(exactly(120), exactly(40))
        assertEquals(120 to 120, view.measuredWidth to view.measuredHeight)
    }

    @Test
    fun surfaceVideoViewPlaysPausesReopensAndLoopsARange() {
        fun source(path: String) = DataSource.toDataSource(app, Uri.parse(path))
        // A 10000 ms duration and a 100 ms preparation delay, hence idle(100) after each prepare.
        ShadowMediaPlayer.addMediaInfo(source("http://h/v.mp4"), ShadowMediaPlayer.MediaInfo(10000, 100))
        ShadowMediaPlayer.addException(source("http://h/bad.mp4"), IOException("gone"))
        val video = SurfaceVideoView(app)
        val events = mutableListOf<Any>()
        video.setOnPreparedListener { events += "prepared" }
        video.setOnPlayStateListener { events += it }
        video.setOnErrorListener { _, what, _ -> events += "error $what"; true }
        video.setVideoPath("http://h/v.mp4")   // no surface yet: opened once it comes
        video.start()   // asked to play before that: it plays once prepared
        video.surfaceCreated(video.holder)   // Robolectric creates none; the host's call
        idle(100)
        assertEquals(listOf(true, 10000), listOf(video.isPlaying, video.duration))
        video.pause(); assertFalse(video.isPlaying)
        video.start()
        video.pauseDelayed(200); video.pauseDelayed(500)   // the later one replaces the first
        // Had the 200 ms pause not been replaced, it would have run by now; the 500 ms one runs
        // within the next 100 ms.
        idle(400); assertTrue(video.isPlaying)
        idle(100); assertFalse(video.isPlaying)
        // The play-state listener gets true on each start and false on each pause, in order.
        assertEquals(listOf(true, false, true, false), events)
        // Robolectric gives the old position until a seek ends: the loop goes back to the range's start all the same
        video.playRange(2000, 3000)
        idle(1500)   // back to 2000 at 1000 ms
        assertEquals(listOf(true, 2500), listOf(video.isPlaying, video.currentPosition))
        events.clear()
        // Drops the prepared player: neither playing nor prepared until it prepares again.
        video.reopen()
        assertFalse(video.isPlaying || video.isPrepared)
        idle(100)
        video.reopen(); video.start()   // asked to play while preparing: it starts once prepared
        idle(100)
        assertEquals(listOf("prepared", true), events)
        video.surfaceDestroyed(video.holder)
        assertTrue(video.isIdle)
        video.surfaceCreated(video.holder)
        // Setting this source throws IOException in the shadow player; the view reports what = 1
        // (MediaPlayer.MEDIA_ERROR_UNKNOWN) and stays idle.
        video.setVideoPath("http://h/bad.mp4")
        assertEquals("error 1", events.last()); assertTrue(video.isIdle)
    }

    @Test
    fun titleBarShowsTitleAndLeftButtonRunsCallback() {
        val bar = TitleBar(app)
        bar.addTitleView("智慧校园")
        var back = 0
        bar.addLeftBtn(R.mipmap.ic_launcher) { back++ }
        assertEquals("智慧校园", bar.titleView.text.toString())
        (bar.getChildAt(1) as ImageButton).performClick()
        assertEquals(1, back)
    }

    @Test
    fun confirmDialogOkConfirmsThenDismissesCancelOnlyDismisses() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val seen = mutableListOf<Boolean>()
        lateinit var dialog: ConfirmDialog
        // lateinit lets the callback read its own dialog; recording isShowing then shows the OK
        // callback runs before dismissal.
        dialog = ConfirmDialog(activity, "确认绑定?") { seen += dialog.isShowing }
        dialog.show()
        assertEquals("确认绑定?", dialog.findViewById<TextView>(R.id.dc_contentView).text.toString())
        dialog.findViewById<Button>(R.id.dc_okBtn).performClick()
        assertEquals(listOf(true), seen)
        assertFalse(dialog.isShowing)
        dialog.show()
        dialog.findViewById<Button>(R.id.dc_cancelBtn).performClick()
        assertFalse(dialog.isShowing)
        // Cancel added nothing to seen: the callback ran only for OK.
        assertEquals(1, seen.size)
    }
}
