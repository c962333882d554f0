/*
 * Builds the home screen in code with Anko: a paged timeline of class notices with text, voice,
 * picture and video items, plus a one-row strip of class photos. refresh resets pageNo to 1 and
 * starts two requests, one for notices and one for the gallery. The notice callback clears the
 * timeline when the page is 1 and then hands the rows to addMessages. addMessages advances pageNo
 * only for a non-empty page, so the next loadMessages call fetches the following page.
 * messageTitle remembers which date headers are already on screen across pages, and one lazily
 * created MediaPlayer is shared by every voice item until onDestroy releases it.
 */
package com.torsalix.famliy.ui.fragment

import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.media.MediaPlayer
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.torsalix.family.ApiProvider
import com.torsalix.family.BaseObjResult
import com.torsalix.family.ClassMessage
import com.torsalix.family.ClassPhoto
import com.torsalix.family.decodeUrl
import com.torsalix.family.formatRelativeDate
import com.torsalix.family.MyApp
import com.torsalix.family.R
import com.torsalix.family.custom.PageScrollView
import com.torsalix.family.emojiconTextView
import com.torsalix.family.squareImageView
import com.torsalix.family.ui.VideoPlayActivity
import com.torsalix.family.url.CommonUtils
import com.torsalix.family.url.TimeFormatter
import com.quanelia.klib.colligate.MATCH_PARENT
import com.quanelia.klib.colligate.StringUtils
import com.quanelia.klib.colligate.WRAP_CONTENT
import com.quanelia.klib.extension.getResColor
import com.quanelia.klib.extension.kApplication
import com.quanelia.klib.extension.kIntHeight
import com.quanelia.klib.extension.kIntWidth
import com.quanelia.klib.extension.kRandomId
import com.quanelia.klib.extension.leftDrawable
import com.quanelia.klib.extension.stringFormat
import com.quanelia.klib.extension.toDate
import com.quanelia.klib.extension._urlImg
import java.io.File
import java.io.IOException
import org.jetbrains.anko.*
import org.jetbrains.anko.custom.ankoView

/**
 *
 * 首页
 */
class IndexFragment : MainFragment(), ApiProvider {
    /**
     * Scroll container whose refreshing indicator addMessages turns off. As a lateinit property,
     * reading it before assignment throws UninitializedPropertyAccessException.
     */
    lateinit var pageView: PageScrollView

    /**
     * Receives every date header and notice row. It is emptied only when a page-1 result arrives,
     * so later pages append below earlier ones.
     */
    lateinit var noticeLayout: LinearLayout

    /**
     * Holds the photo strip. The gallery callback in refresh empties it before addImages rebuilds
     * it.
     */
    lateinit var galleryLayout: LinearLayout

    /**
     * Height in dp of the axis segment above each notice's dot. addMessages converts it with
     * dip().
     */
    val lineHeight = 25

    //分页
    var pageNo = 1

    /**
     * Date labels that already have a header on screen. The page-1 branch of loadMessages clears
     * it, including the element it starts with, before any header check runs.
     */
    var messageTitle = mutableListOf("")

    /**
     * Inflates no XML. The whole tree comes from IndexFragmentLayout run through Anko's UI builder
     * on the application context, and its root view is returned.
     */
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return kApplication.UI(IndexFragmentLayout(this)).view
    }


    /**
     * 加载通知
     */
    fun loadMessages() {
        val application = activity.application
        // Fails fast with ClassCastException if the application is not MyApp. The student!! reads
        // on the next line also throw if no student is set, because this method does not check for
        // null the way refresh does.
        if (application !is MyApp) throw ClassCastException("application not [ " + MyApp::class.simpleName + " ]")
        // pageNo is sent as it is at call time. The callback reads pageNo again when the response
        // arrives, to decide whether to wipe the list.
        api.getClassMessages(unionid, application.student!!.classid, application.student!!.name, pageNo).post { result: BaseObjResult<List<ClassMessage>> ->
            if (pageNo == 1) {
                // Clearing the headers together with the views keeps them in step: after a
                // refresh, each day gets a new header instead of being skipped as already seen.
                messageTitle.clear()
                noticeLayout.removeAllViews()
            }
            addMessages(result.data)
        }.excute()

    }

    /**
     *
     * 加载班级通知
     */
    fun addMessages(list: List<ClassMessage>) {
        // The indicator is stopped even for an empty page, so a pull-to-refresh with no results
        // still finishes.
        pageView.setRefreshing(false);
        if (!list.isEmpty()) {
            // An empty page leaves pageNo unchanged, so the next load asks for the same page
            // again.
            pageNo++

            list.forEach { message ->
                val datetime = message.addtime.formatRelativeDate("yyyy-MM-dd HH:mm:ss")
                // Only the first notice for a given relative date creates a header. For example,
                // three notices on the same day give one header followed by three rows, even if
                // they come from different pages.
                if (!messageTitle.contains(datetime)) {
                    messageTitle.add(datetime)
                    //时间
                    noticeLayout.relativeLayout {
                        setPadding(dip(20), dip(8), dip(20), 0)
                        layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
                        (layoutParams as LinearLayout.LayoutParams).topMargin = dip(10)
                        //日期
                        val dateView = textView {
                            // Gives the date view an id so the underline below can be placed with
                            // below(dateView).
                            kRandomId()
                            textSize = 24f
                            textColor = context.getResColor(R.color.personal_black)
                            text = datetime
                        }.lparams() {
                            alignParentLeft()
                        }

                        //小ICON
                        textView {
                            leftDrawable(R.mipmap.icon_time, dip(5))
                            textSize = 10f
                            textColor = context.getResColor(R.color.personal_black)
                            // Parses addtime with the date-only pattern and reformats it as
                            // month/day for the small clock label on the right.
                            text = message.addtime.toDate("yyyy-MM-dd").stringFormat("MM/dd")

                        }.lparams() {
                            alignParentRight()
                        }

                        // Green underline 30% of the screen wide and 2dp tall, placed under the
                        // date text.
                        view {
                            backgroundColor = context.getResColor(R.color.app_green)

                        }.lparams(width = kIntWidth(0.3f), height = dip(2)) {
                            below(dateView)
                        }
                    }
                }
                //正文
                noticeLayout.apply {
                    // Each notice is a horizontal row with a 0.1-weight time column, a wrap-width
                    // axis column and a 0.9-weight body column.
                    linearLayout {
                        //时间，轴线，正文
                        //时间
                        textView {
                            textColor = context.getResColor(R.color.app_green)
                            textSize = 9f
                            gravity = Gravity.RIGHT
                            text = TimeFormatter.formatTime(message.addtime)
                        }.lparams(width = 0, height = wrapContent) {
                            weight = 0.1f
                        }

                        //轴线，图片
                        verticalLayout{
                            // The axis is a lineHeight-tall line, a 5dp dot, then a line set to
                            // match_parent that stretches to the row's height, so consecutive rows
                            // join into one timeline.
                            gravity =Gravity.CENTER_HORIZONTAL


                            //上轴线
                            view{
                                backgroundColor = context.getResColor(R.color.app_green)
                            }.lparams(width = dip(1),height = dip(lineHeight))

                            //图片
                            view{
                                backgroundResource=R.drawable.message_voal
                            }.lparams(width = dip(5),height = dip(5))

                            //下轴线
                            view{
                                backgroundColor = context.getResColor(R.color.app_green)
                            }.lparams(width = dip(1),height = matchParent)


                        }.lparams(width = wrapContent,height = matchParent){
                            rightMargin = dip(5)
                        }



                        //正文
                        verticalLayout {
                            //作者
                            relativeLayout {
                                textView {
                                    // The id lets the author label act as a RelativeLayout anchor;
                                    // "老师" is added after the author name.
                                    kRandomId()
                                    textSize = 12f
                                    textColor = Color.BLACK
                                    gravity = Gravity.CENTER_VERTICAL
                                    text = message.addusername + "老师"
                                }.lparams {
                                    alignParentLeft()
                                }
                            }

                            //通知内容
                            verticalLayout {
                                // Text is shown only when notice is not empty. It is URL-decoded
                                // first and rendered in a view that can display emoji.
                                if (!StringUtils.isEmpty(message.notice)) {
                                    emojiconTextView {
                                        text = message.notice.decodeUrl()
                                        textSize = 15f
                                        textColor = Color.parseColor("#7a000000")
                                        setLineSpacing(dip(6).toFloat(), 1f)
                                    }.lparams(width = matchParent, height = wrapContent)
                                }
                                //音频
                                if (!StringUtils.isEmpty(message.voice)) {
                                    linearLayout {
                                        backgroundResource = R.mipmap.voice_bg
                                        gravity = Gravity.CENTER_VERTICAL
                                        //音频播放
                                        val playView = imageView {
                                            setImageResource(R.drawable.index_play_anim)

                                            //动画
                                            (drawable as AnimationDrawable).stop()


                                        }.lparams(width = 0, height = wrapContent) {
                                            weight = 1f
                                        }

                                        //实际时长
                                        textView {
                                            textColor = Color.WHITE
                                            gravity = Gravity.CENTER
                                            // Shows the message's volicelen value followed by "
                                            // S".
                                            text = "${message.volicelen} S"
                                        }.lparams(width = 0, height = wrapContent) {
                                            weight = 3f
                                        }

                                        //播放状态
                                        val stateView = imageView{
                                            setImageResource(R.mipmap.icon_play)
                                        }.lparams(width = 0, height = wrapContent) {
                                            weight = 1f
                                        }

                                        // The click handler receives the bar, the animation view,
                                        // the state icon, this fragment and the message, so it can
                                        // reach playAudio and the views it changes.
                                        onClick(PlayClickHandler(this, playView, stateView, this@IndexFragment, message))
                                    }.lparams(width = wrapContent, height = wrapContent) {
                                        gravity = Gravity.LEFT
                                    }
                                }

                                //图片
                                //背景
                                linearLayout {

                                    if (!StringUtils.isEmpty(message.picsmall)) {
                                        //父布局->子view
                                        imageView {
                                            scaleType = ImageView.ScaleType.CENTER_CROP
                                            // The thumbnail loads picsmall, but a tap opens
                                            // message.pic in the pager as a one-item list at index
                                            // 0.
                                            _urlImg(message.picsmall)
                                        }.lparams(width = kIntWidth(0.33f), height = kIntWidth(0.33f)) {
                                        }.onClick {
                                            //预览大图

                                            CommonUtils.openImagePager(activity, 0, arrayListOf(message.pic))
                                        }
                                    }

                                    //视频
                                    if (!StringUtils.isEmpty(message.video)) {
                                        // Video tile with a square thumbnail a third of the screen
                                        // wide and a centered 40dp play icon. A tap opens
                                        // VideoPlayActivity with the video passed under the "path"
                                        // key.
                                        relativeLayout {

                                            imageView {
                                                scaleType = ImageView.ScaleType.CENTER_CROP
                                                _urlImg(message.videosmallimg.toString())
                                            }.lparams(width = kIntWidth(0.33f), height = kIntWidth(0.33f))

                                            //播放图标
                                            imageView {
                                                setImageResource(R.mipmap.play_big)
                                            }.lparams(width = dip(40), height = dip(40)) {
                                                centerInParent()
                                            }

                                            onClick {
                                                //播放视频
                                                activity.startActivity<VideoPlayActivity>("path" to message.video.toString())

                                            }
                                        }.lparams {
                                            leftMargin = dip(5)
                                        }
                                    }


                                }


                            }

                            //分隔线
                            view {
                                // Divider 0.5dp tall with 10dp above and below; it closes the body
                                // column of each notice.
                                backgroundColor = context.getResColor(R.color.main_timecolor)
                            }.lparams {
                                width = matchParent
                                height = dip(0.5f)
                                topMargin = dip(10)
                                bottomMargin = dip(10)
                            }


                        }.lparams(width = 0,height = wrapContent){
                            weight = 0.9f
                            leftMargin = dip(5)
                        }

                    }


                }
            }

        }
    }

    /**
     * 添加班级相册
     */
    fun addImages(list: List<ClassPhoto>) {

        // An empty list adds nothing, so after refresh has cleared galleryLayout the gallery
        // section stays empty.
        if (!list.isEmpty()) {
            galleryLayout.apply {
                verticalLayout {
                    leftPadding = dip(20)
                    rightPadding = dip(20)
                    topPadding = dip(10)
                    bottomPadding = dip(10)
                    textView {
                        leftDrawable(R.mipmap.icon_image, dip(10))
                        textSize = 12f
                        textColor = Color.BLACK
                        text = "班级相册"
                    }.lparams {
                        bottomMargin = dip(10)
                    }

                    // Full-size URLs are collected in list order, so the index i handed to the
                    // pager matches the tapped tile.
                    val images = arrayListOf<String>()

                    list.forEach {
                        images.add(it.pic)
                    }
                    //图片加载
                    linearLayout {
                        // Every photo in the list gets an equal-weight tile in this single row.
                        for ((i, photo) in list.withIndex()) {
                            squareImageView {
                                scaleType = ImageView.ScaleType.CENTER_CROP
                                // Falls back to the full picture when no small version is given.
                                if (TextUtils.isEmpty(photo.picsmall)) _urlImg(photo.pic)
                                else _urlImg(photo.picsmall)
                                onClick {
                                    CommonUtils.openImagePager(activity, i, images)
                                }
                            }.lparams(width = 0, height = wrapContent) {
                                margin = dip(4)
                                weight = 1f
                                // The fifth tile (i == 4) drops its right margin.
                                if (i == 4) {
                                    rightMargin = dip(0)
                                }
                            }
                        }
                        // 不足5张时用空白占位
                        if (list.size < 5) {
                            var i = 1
                            while (i <= 5 - list.size) {
                                view {
                                }.lparams(width = 0, height = wrapContent) {
                                    margin = dip(4)
                                    weight = 1f
                                }
                                i++
                            }
                        }
                    }.lparams(width = matchParent, height = wrapContent)
                }
            }

        }
    }

    /**
     * A single player shared by every voice item in the timeline. playAudio creates it on first
     * use, and onDestroy releases it.
     */
    var player: MediaPlayer? = null

    /**
     * 播放录音文件
     */
    fun playAudio(uri: String, completeListener: MediaPlayer.OnCompletionListener) {
        // If the file is missing, nothing plays: the listener gets the current player, which may
        // still be null, so the caller can reset its views.
        if (!File(uri).exists()) {
            completeListener.onCompletion(player)
            return
        }
        if (player == null) player = MediaPlayer()
        try {
            // Acts as a toggle. If any clip is already playing, a tap stops it and reports
            // completion instead of starting the new file.
            if (player?.isPlaying == true) {
                player?.stop()
                completeListener.onCompletion(player)
                return
            }
            // reset returns the player to the idle state so setDataSource is allowed for a new
            // file. prepare is synchronous and blocks until the file is ready.
            player?.setOnCompletionListener(completeListener)
            player?.reset()
            player?.setDataSource(uri)
            player?.prepare()
            player?.start()
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        } catch (e: SecurityException) {
            e.printStackTrace()
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }


    /**
     * 停止播放
     */
    fun stopPlaying() {
        // Stops without calling any completion listener. Because the next playAudio calls reset
        // before setting a new source, the player can be reused afterwards.
        player?.stop()
    }

    override fun onDestroy() {
        // The shared player holds native media resources until it is released.
        player?.release()
        super.onDestroy()
    }


    /**
     * 当前播放控件
     */
    var currentPlayView: ImageView? = null
    /**
     * 暂停，播放
     */
    var currentStateView: ImageView? = null

    /**
     * Does nothing until the application has a student. Otherwise it shows the student info,
     * restarts paging at 1 and fires the notice and gallery requests, whose callbacks may arrive
     * in either order.
     */
    override fun refresh() {
        val application = activity.application
        if (application !is MyApp) throw ClassCastException("application not [ " + MyApp::class.simpleName + " ]")
        val student = application.student
        if (student != null) {
            showStudentInfo()
            //通知
            pageNo = 1

            loadMessages()
            // The gallery is always reloaded in full: its callback empties galleryLayout and then
            // adds the returned photos.
            api.getClassGallery(unionid, student.classid).post { result: BaseObjResult<List<ClassPhoto>> ->
                galleryLayout.removeAllViews()
                addImages(result.data)
            }.excute()
        }
    }
}
