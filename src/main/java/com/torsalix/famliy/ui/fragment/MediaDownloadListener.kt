package com.torsalix.famliy.ui.fragment

import android.media.MediaPlayer
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener

/**
 * Defers playback until the audio file exists at path.
 */
class MediaDownloadListener internal constructor(private val fragment: PlayClickHandler, private val path: String, private val listener: MediaPlayer.OnCompletionListener) : FileDownloadListener() {
	/**
	 * The remaining callbacks do nothing.
	 */
	override fun warn(a: BaseDownloadTask) {}

	override fun pending(a: BaseDownloadTask, i: Int, i2: Int) {}

	override fun error(a: BaseDownloadTask, throwable: Throwable) {}

	override fun paused(a: BaseDownloadTask, i: Int, i2: Int) {}

	/**
	 * Only this callback starts playback, using the same path and completion listener as a cached
	 * file would.
	 */
	override fun completed(a: BaseDownloadTask) {
		fragment.fragment.playAudio(path, listener)
	}

	override fun progress(a: BaseDownloadTask, i: Int, i2: Int) {}
}
