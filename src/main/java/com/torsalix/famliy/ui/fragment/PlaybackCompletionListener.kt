/*
 * When playback ends, restores the play icon on the active item. It also resets that item's
 * animation drawable and stops it. It reads the current views through the handler's fragment, so
 * it acts on whichever item is active at that moment.
 */
package com.torsalix.famliy.ui.fragment

import android.graphics.drawable.AnimationDrawable
import android.media.MediaPlayer
import com.torsalix.family.R
import org.jetbrains.anko.imageResource

internal class PlaybackCompletionListener(private val handler: PlayClickHandler) : MediaPlayer.OnCompletionListener {
    override fun onCompletion(mp: MediaPlayer) {
        handler.fragment.currentStateView!!.imageResource = R.mipmap.icon_play
        handler.fragment.currentPlayView?.imageResource = R.drawable.index_play_anim

        val anim = handler.fragment.currentPlayView!!.drawable as AnimationDrawable
        anim.stop()
    }
}
