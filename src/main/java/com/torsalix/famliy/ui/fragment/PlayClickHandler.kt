/*
 * Toggles voice-message playback for one list item. The fragment's currentPlayView and
 * currentStateView serve as the shared record of which item is active. A tap first resets the
 * active item's icons and stops its playback. If the tapped item was already active, the tap
 * clears that record. Otherwise the tapped item becomes active, starts its animation and shows the
 * pause icon. Its audio plays from a local file and is downloaded first when that file is absent.
 * PlaybackCompletionListener and MediaDownloadListener reach the fragment back through this
 * handler.
 */
package com.torsalix.famliy.ui.fragment

import android.graphics.drawable.AnimationDrawable
import android.view.View
import android.widget.ImageView
import com.torsalix.family.AppConfig
import com.torsalix.family.ClassMessage
import com.torsalix.family.createDownloadTask
import com.torsalix.family.R
import com.torsalix.family.url.CommonUtils
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.imageResource
import java.io.File

internal class PlayClickHandler(private val layout: _LinearLayout, private val playView: ImageView?,
                               private val stateView: ImageView?, val fragment: IndexFragment, private val message: ClassMessage) : Function1<View, Unit> {

    override fun invoke(it: View) {
        // Stop whatever is playing; tapping the item that is already playing only stops it
        if (fragment.currentPlayView != null && fragment.currentStateView != null) {
            fragment.stopPlaying()
            fragment.currentStateView!!.imageResource = R.mipmap.icon_play
            // Setting the resource again puts a fresh animation drawable in place, so the stop
            // below leaves the icon in its idle state.
            fragment.currentPlayView!!.imageResource  = R.drawable.index_play_anim
            val anim = fragment.currentPlayView!!.drawable as AnimationDrawable
            anim.stop()
        }

        fragment.currentPlayView.let {
            if (it == playView) {
                fragment.currentPlayView = null
                fragment.currentStateView = null
            } else {
                fragment.currentPlayView = playView;
                fragment.currentStateView = stateView
                val anim = fragment.currentPlayView!!.drawable as AnimationDrawable
                anim.start()

                fragment.currentStateView!!.imageResource = R.mipmap.icon_pause

                // The local path is the audio directory plus the file name taken from the voice
                // URL, so later taps on the same message reuse the cached file.
                val path =  AppConfig.audioDirectory + CommonUtils.getFileName(message.voice)
                val listener = PlaybackCompletionListener(this)
                if (File(path).exists()) {
                    fragment.playAudio(path, listener)
                } else {
                    layout.createDownloadTask(message.voice.toString(),  path, MediaDownloadListener(this, path, listener)).start();
                }
            }
        }
    }
}
