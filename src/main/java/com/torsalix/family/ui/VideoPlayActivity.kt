/*
 * Plays one video, given as a URL in the "path" extra, in a square view on a black screen.
 * initialize builds the views and then either plays a copy already saved in the app's video
 * directory or downloads it there first. The activity itself listens to every player event:
 * buffering pauses and restarts the view, completion loops by reopening, and errors close the
 * screen. onPause and onResume share needResume, so playback cut off by leaving the foreground
 * continues on return.
 */
package com.torsalix.family.ui

import android.annotation.TargetApi
import android.graphics.Color
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import com.torsalix.family.AppConfig
import com.torsalix.family.createDownloadTask
import com.torsalix.family.R
import com.torsalix.family.custom.SurfaceVideoView
import com.torsalix.family.url.CommonUtils
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.quanelia.klib.extension.getKDisplay
import java.io.File
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.onClick
import org.jetbrains.anko.progressBar
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.toast

class VideoPlayActivity:BaseActivity(),MediaPlayer.OnCompletionListener,MediaPlayer.OnErrorListener,
    MediaPlayer.OnInfoListener,MediaPlayer.OnPreparedListener,SurfaceVideoView.OnPlayStateListener{

    /**
     * Created in initViews and set to null in onDestroy, which is why the download callback
     * reaches it only through safe calls.
     */
    private var videoView:SurfaceVideoView? = null
    private var playerStatus:View? = null
    private var loading:View? = null
    private var path:String? = null
    private var needResume:Boolean = false//屏幕切换时是否需要恢复视频播放

    fun getVideoView() = videoView

    fun setVideoView(videoView: SurfaceVideoView?) {
        this.videoView = videoView
    }

    fun getPlayerStatus() = playerStatus

    fun setPlayerStatus(playerStatus: View?) {
        this.playerStatus = playerStatus
    }

    fun getLoading() = loading

    fun setLoading(loading: View?) {
        this.loading = loading
    }

    fun setPath(path: String?) {
        this.path = path
    }

    fun getPath() = path

    fun setNeedResume(needResume: Boolean) {
        this.needResume = needResume
    }

    fun isNeedResume() = needResume


    override fun onResume() {
        super.onResume()
        // needResume is set only when onPause found the view playing, so a video the user had
        // paused stays paused. An idle view is reopened from its path; any other state just
        // continues with start.
        if (videoView != null && needResume) {
            needResume = false
            if (videoView!!.isIdle()) {
                videoView!!.reopen()
            } else {
                videoView!!.start()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        if (videoView != null && videoView!!.isPlaying()) {
            needResume = true
            videoView!!.pause()
        }
    }

    override fun onDestroy() {
        // Releases the player before super.onDestroy and drops the reference, so later callbacks
        // find null instead of a released view.
        if (videoView != null) {
            videoView!!.release()
            videoView = null
        }
        super.onDestroy()
    }

    override fun onPrepared(mp: MediaPlayer) {
        // Matches the player volume to the current system volume before starting, then hides the
        // spinner shown since initViews.
        videoView!!.setVolume(SurfaceVideoView.getSystemVolume(this))
        videoView!!.start()
        loading!!.visibility = View.GONE
    }


    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        when (event.keyCode) {
            KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN -> {
                // The view sees volume keys first, but the event still goes on to super whatever
                // onVolumeKey does.
                videoView!!.onVolumeKey(this,event)
            }
        }
        return super.dispatchKeyEvent(event)
    }



    override fun onPlayStateChanged(isPlaying: Boolean) {
        // The centered play icon shows whenever playback stops, so it also marks the paused state.
        playerStatus!!.visibility =if (isPlaying)View.GONE else View.VISIBLE
    }

    override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        // Any playback error closes the screen, and returning false reports the error as not
        // handled.
        finish()
        return false
    }

    override fun onCompletion(mp: MediaPlayer) {
        // play the video again from the start
        if (!isFinishing) {
            // The isFinishing check stops a looping restart once finish() has already been
            // requested, for example by onError.
            videoView!!.reopen()
        }
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    override fun onInfo(mp: MediaPlayer, what: Int, extra: Int):Boolean {
        when(what) {
            MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START -> {
                // Clears the background that covered the surface until the first frame; both
                // branches set it to null, using the setter that suits the SDK level.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    videoView!!.background = null
                }else {
                    videoView!!.backgroundDrawable = null
                }
            }

            // Pauses while the player waits for data and starts again at BUFFERING_END; both steps
            // are skipped while the activity is finishing.
            MediaPlayer.MEDIA_INFO_BUFFERING_START -> {
                if (!isFinishing) {
                    videoView!!.pause()
                }
            }


            MediaPlayer.MEDIA_INFO_BUFFERING_END -> {
                if (!isFinishing) {
                    videoView!!.start()
                }
            }
        }
        // Returning false leaves every info event marked as not handled.
        return false
    }

    override fun initialize(savedInstanceState: Bundle?) {
        // initViews must run before the path check because the code below dereferences videoView.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        initViews()
        path = intent.getStringExtra("path")
        // A null or empty path ends the activity before any sizing or download happens.
        if (TextUtils.isEmpty(path)) {
            finish()
            return
        }
        // Replaces the 300dp height from initViews with the display width, making the view square
        // at full width. A 1080px-wide display gives 1080x1080.
        videoView!!.layoutParams.height = getKDisplay(this).widthPixels

        // play the local copy if it was downloaded before, otherwise download it first
        val filePath = AppConfig.getVideoDirectory() +CommonUtils.getFileName(path)
        var file = File(filePath)
        // The cache key is whatever CommonUtils.getFileName returns for the URL, so URLs that map
        // to the same name share one local file.
        if (file.exists()) {
            loading?.visibility = View.GONE
            videoView!!.setVideoPath(filePath)
        }else {
            // Downloads to the same path the cache check reads, so the next visit plays the file
            // directly.
            createDownloadTask(path.toString(),filePath
                , object :FileDownloadListener(){
                    override fun completed(task: BaseDownloadTask?) {
                        // Safe calls cover the case where the activity was destroyed, nulling
                        // videoView, before the download finished.
                        loading?.visibility = View.GONE
                        videoView?.setVideoPath(filePath)
                    }

                    override fun pending(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {

                    }

                    override fun error(task: BaseDownloadTask?, e: Throwable?) {
                        // A failed download shows a toast and closes the screen. The pending,
                        // paused, progress and warn callbacks are empty, so the spinner is the
                        // only progress shown.
                        toast("下载失败")
                        finish()
                    }

                    override fun paused(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {

                    }

                    override fun progress(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {

                    }

                    override fun warn(task: BaseDownloadTask?) {

                    }

                }).start()
        }
    }

    fun initViews() {
        // Anko builds a black RelativeLayout as the content view, with a text view in the top left
        // corner that finishes the activity when tapped.
        relativeLayout {
            backgroundColor = Color.BLACK
            textView {
                text = "返回"
                textColor = Color.WHITE
                textSize = 15f
                onClick { finish()}
            }.lparams {
                addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                addRule(RelativeLayout.ALIGN_PARENT_TOP)
                margin = dip(15)
            }


            videoView = ankoView({ SurfaceVideoView(it) }, theme = 0) {
                isSaveEnabled = true
                fitsSystemWindows = true
                // Tapping the video switches between pause and start.
                onClick {
                    if (isPlaying()) {
                        videoView!!.pause()
                    } else {
                        videoView!!.start()
                    }
                }
                // The activity handles all five listener interfaces itself, so player events reach
                // the callbacks above.
                setOnPreparedListener(this@VideoPlayActivity)
                setOnPlayStateListener(this@VideoPlayActivity)
                setOnErrorListener(this@VideoPlayActivity)
                setOnInfoListener(this@VideoPlayActivity)
                setOnCompletionListener(this@VideoPlayActivity)
            }.lparams(matchParent,dip(300)) {
                addRule(RelativeLayout.CENTER_IN_PARENT)
            }



            // The play icon and the progress bar are both centered over the video. The bar stays
            // visible until onPrepared runs or a cached file is found.
            playerStatus = imageView {
                imageResource = R.mipmap.play_big
            }.lparams {
                addRule(RelativeLayout.CENTER_IN_PARENT)
            }

            loading = progressBar{

            }.lparams {
                addRule(RelativeLayout.CENTER_IN_PARENT)
            }
        }
    }

}
