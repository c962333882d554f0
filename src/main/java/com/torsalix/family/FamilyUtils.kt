/*
 * Shared helpers for the app: a lazily built presenter, string checks and conversions, Anko DSL
 * builders for custom views, and helpers for downloads and progress notifications. The view
 * builders attach a new view to the receiving ViewManager and then run the caller's init block on
 * it. The helpers keep no shared state apart from restDao.
 */
package com.torsalix.family

import android.app.NotificationManager
import android.content.Context
import android.graphics.BitmapFactory
import android.support.v7.app.NotificationCompat
import android.text.TextUtils
import android.view.ViewManager
import android.widget.LinearLayout
import com.torsalix.family.api.FamilyApi
import com.torsalix.family.custom.CircleImageView
import com.torsalix.family.custom.PageScrollView
import com.torsalix.family.custom.SquareImageView
import com.torsalix.family.custom.SurfaceVideoView
import com.torsalix.family.custom.TitleBar
import com.torsalix.rest.impl.FamilyPresenter
import com.liaoinstan.springview.widget.SpringView
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloader
import com.quanelia.klib.colligate.ReflectUtils
import com.quanelia.klib.extension.get
import com.quanelia.klib.extension.getResColor
import com.quanelia.klib.extension.linearLP
import com.quanelia.klib.extension.minus
import io.github.rockerhieu.emojicon.EmojiconEditText
import io.github.rockerhieu.emojicon.EmojiconTextView
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.GregorianCalendar
import java.util.regex.Pattern
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.view

/**
 * Built on first access and then reused by every caller; Kotlin's default lazy is synchronized, so
 * concurrent first reads still build only one instance.
 */
val restDao: FamilyPresenter by lazy { FamilyPresenter(FamilyApi::class) }



fun String.isValidPhone(): Boolean {
    // This matches exactly 11 characters: a 1, then one of 3, 7, 5 or 8, then nine digits. For
    // example, "13812345678" passes, while "12812345678" or a 12-digit string fails.
    val regExp = "[1][3758]\\d{9}"
    val pattern = Pattern.compile(regExp)
    // An empty string returns false before any matching is attempted.
    if (TextUtils.isEmpty(this))
        return false
    else return pattern.matcher(this).matches()
}

/**
 * 格式化相对日期
 */
fun String.formatRelativeDate(formatType: String): String {
    // This uses the default locale and throws ParseException when the text does not fit
    // formatType.
    val date = SimpleDateFormat(formatType).parse(this)
    val todayDate = GregorianCalendar().time
    // Fields 0, 1 and 2 are read through the klib get extension, and a result is returned only
    // when all three are equal.
    if (date[0] == todayDate[0] && date[1] == todayDate[1] && date[2] == todayDate[2]) {
        return "今天"
    } else {
        // The minus extension derives each earlier comparison date from the one before it.
        val yesterdayDate = todayDate - 1
        if (date[0] == yesterdayDate[0] && date[1] == yesterdayDate[1] && date[2] == yesterdayDate[2]) {
            return "昨天"
        } else {
            val beforYesterdayDate = yesterdayDate - 1
            if (date[0] == beforYesterdayDate[0] && date[1] == beforYesterdayDate[1] && date[2] == beforYesterdayDate[2]) {
                return "前天"
            } else {
                return "更早些"
            }
        }
    }
}

fun String.decodeUrl(): String {
    // Plus signs become spaces, and a malformed percent sequence throws IllegalArgumentException.
    return URLDecoder.decode(this, "UTF-8")
}

/****************************************************************************
 *************************************自定义控件***************************
 */
inline fun ViewManager.pageScrollView(theme: Int = 0, init: PageScrollView.() -> Unit) = ankoView(::PageScrollView, theme, init)

/**
 * Like its neighbours, this creates the view through its context constructor, adds it to the
 * receiver and then applies init.
 */
inline fun ViewManager.squareImageView(theme: Int = 0, init: SquareImageView.() -> Unit) = ankoView(::SquareImageView, theme, init)


inline fun ViewManager.circleImageView(theme: Int = 0, init: CircleImageView.() -> Unit) = ankoView(::CircleImageView, theme, init)


inline fun ViewManager.emojiconTextView(theme: Int = 0, init: EmojiconTextView.() -> Unit) = ankoView(::EmojiconTextView, theme, init)


inline fun ViewManager.emojiconEditText(theme: Int = 0, init: EmojiconEditText.() -> Unit) = ankoView(::EmojiconEditText, theme, init)

fun ViewManager.titleBarView(title: String, bgColor: Int, theme: Int = 0, init: TitleBar.() -> Unit): TitleBar {
    // The title and background are applied before init runs, so init can still change them.
    return ankoView(::TitleBar, theme) {
        addTitleView(title)
        setBgColor(bgColor)
        init()
    }
}

inline fun ViewManager.surfaceVideoView(theme: Int = 0, init: SurfaceVideoView.() -> Unit) = ankoView(::SurfaceVideoView, theme, init)




/**
 * 代码动态创建时手动反射调用 onFinishInflate 完成初始化
 */
fun ViewManager.springView(header: SpringView.DragHander? = null, footer: SpringView.DragHander? = null, init: SpringView.() -> Unit): SpringView {
    // The attribute set passed is null because no XML inflation happens here.
    return ankoView({ SpringView(it, null) }, theme = 0) {
        init()
        // This runs after init, so onFinishInflate sees whatever children init has added.
        val onViewInflated = ReflectUtils.getMethodByName(SpringView::class.java, "onFinishInflate")
        onViewInflated.isAccessible = true
        onViewInflated.invoke(this)
        // The header and footer are passed through exactly as given, including null.
        setHeader(header)
        setFooter(footer)

    }



}


fun Any.showProgressNotification(context: Context, manager: NotificationManager, progress: Int, id: Int) {
    // The maximum is 100, so progress is a percentage. For example, 42 gives the title
    // "下载中...42%".
    val builder = NotificationCompat.Builder(context)
    builder.setSmallIcon(R.mipmap.ic_launcher)
    builder.setLargeIcon(BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher))
    builder.setAutoCancel(true)
    builder.setOngoing(false);
    builder.setShowWhen(false)
    builder.setContentTitle("下载中..." + progress + "%")
    //通知栏进度条
    builder.setProgress(100, progress, false)

    // Reusing the same id updates the existing notification instead of stacking new ones.
    manager.notify(id, builder.build())
}


fun Any.createDownloadTask(url: String, path: String, listener: FileDownloadListener): BaseDownloadTask {
    // The task is only configured here, and the caller must start it. Passing false means path
    // names the target file rather than a directory. Progress callbacks are limited to 300 in
    // total, with at least 30 ms between them, and speed is recalculated at most every 400 ms.
    return FileDownloader.getImpl().create(url)
            .setPath(path, false)
            .setCallbackProgressMinInterval(30)
            .setCallbackProgressTimes(300)
            .setMinIntervalUpdateSpeed(400)
            .setListener(listener)
}






inline fun ViewManager.schoolTip(title: String, theme: Int = 0, init: LinearLayout.() -> Unit) = ankoView({ LinearLayout(it) }, theme) {

    // Bottom padding is 0, so any content added by init sits directly under the red bar.
    orientation = LinearLayout.VERTICAL
    setPadding(dip(20), dip(17), dip(20), 0)

    linearLayout {
        textView(title) {
            textColor = context.getResColor(R.color.personal_black)
        }
        textView("NOTICE") {
            setTextSize(11f)
            textColor = context.getResColor(R.color.main_timecolor)
        }.lparams {
            leftMargin = dip(15)
        }
    }

    // This draws a fixed 150×2 dp accent bar 5 dp below the title row.
    view {
        backgroundColor = context.getResColor(R.color.app_red)
        layoutParams = linearLP(dip(150), dip(2)) {
            topMargin = dip(5)
        }
    }

    // Because init runs last, anything it adds appears after the title row and the bar.
    init()
}
