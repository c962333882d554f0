/*
 * Plays an audio file once its download finishes, through the fragment of the click handler that
 * started the download. It passes that handler's completion listener along, so the icons reset
 * when playback ends. Pending, progress, pause, warning and error events are all ignored.
 */
package com.torsalix.famliy.ui.fragment

import android.media.MediaPlayer
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener

class MediaDownloadListener internal constructor(private val handler: PlayClickHandler, private val path: String, private val listener: MediaPlayer.OnCompletionListener) : FileDownloadListener() {
	override fun warn(task: BaseDownloadTask) {}

	override fun pending(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {}

	override fun error(task: BaseDownloadTask, throwable: Throwable) {}

	override fun paused(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {}

	override fun completed(task: BaseDownloadTask) {
		handler.fragment.playAudio(path, listener)
	}

	override fun progress(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {}
}
