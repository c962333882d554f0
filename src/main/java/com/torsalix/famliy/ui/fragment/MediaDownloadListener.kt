package com.torsalix.famliy.ui.fragment

import android.media.MediaPlayer
import com.liulishuo.filedownloader.a_2
import com.liulishuo.filedownloader.l

/**
 * Defers playback until the audio file exists at path.
 */
class MediaDownloadListener internal constructor(private val fragment: PlayClickHandler, private val path: String, private val listener: MediaPlayer.OnCompletionListener) : l() {
	/**
	 * The remaining callbacks do nothing.
	 */
	override fun a(a: a_2) {}

	override fun a(a: a_2, i: Int, i2: Int) {}

	override fun a(a: a_2, throwable: Throwable) {}

	override fun b(a: a_2, i: Int, i2: Int) {}

	/**
	 * Only this callback starts playback, using the same path and completion listener as a cached
	 * file would.
	 */
	override fun b(a: a_2) {
		fragment.fragment.playAudio(path, listener)
	}

	override fun c(a: a_2, i: Int, i2: Int) {}
}
