package com.torsalix.family

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import com.liulishuo.filedownloader.MessageSnapshotGate
import com.liulishuo.filedownloader.message.MessageSnapshotFlow
import com.liulishuo.filedownloader.services.FileDownloadService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import schoolserver.SchoolServer
import java.time.Duration

/**
 * The host's part that Robolectric leaves out, for the tests and the start command: the school's
 * REST replacement on 127.0.0.1 with the app pointed at it, the main looper run as a device runs it
 * while the network answers, and FileDownloader's service bound as Android would bind it.
 */
object Host {
    val server: SchoolServer by lazy {
        SchoolServer.start(0).also { System.setProperty("family.rest", it.baseUrl()) }
    }

    /** Runs the main looper for ms of device time, in small steps of real time. */
    fun run(ms: Long) {
        var left = ms
        while (left > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
            left -= 20
        }
    }

    /** Runs the main looper until the condition holds; fails after 15 s. */
    fun until(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            run(20)
        }
    }

    /**
     * Binds FileDownloader's download service in this process, as Android would. Its handler takes over
     * the process-wide snapshot receiver, so the app side's receiver is put back, as in a process of its own.
     */
    fun bindDownloadService() {
        val service = Robolectric.buildService(FileDownloadService.SeparateProcessService::class.java).create().get()
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).setComponentNameAndServiceForBindService(
                ComponentName(app, FileDownloadService.SeparateProcessService::class.java),
                service.onBind(Intent(app, FileDownloadService.SeparateProcessService::class.java)))
        MessageSnapshotFlow.getImpl().setReceiver(MessageSnapshotGate())
    }

    /** Starts the screen an intent names and brings it up to resumed. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> launch(intent: Intent): T =
            Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()
}
