package it.rcs.de.download

import android.app.Application

import it.rcs.restapi.URL_DEPLOY
import it.rcs.restapi.URL_ENDPOINT
import it.rcs.utility.SingletonHolder
import it.taldalor.flipper.download.Downloader
import it.taldalor.flipper.download.OnDownload
import it.taldalor.models.timone.Page
import it.taldalor.models.timone.Timone

/**
 * The app's queue of issues to keep on the device for offline reading. One issue downloads at a
 * time, through the reader's Downloader, which brings the whole issue (so page, 0 for the whole
 * issue, only names the item in completed). Progress is reported to each item's IDownloader.
 */
class DownloadManager private constructor(private val application: Application) {

    private class QueueItem(
        val newspaper: String, val edition: String, val issue: String, val page: Int,
        val listener: IDownloader
    ) {
        fun isIssue(newspaper: String, edition: String, issue: String) =
            this.newspaper == newspaper && this.edition == edition && this.issue == issue
    }

    private val queue = ArrayDeque<QueueItem>()
    private var current: QueueItem? = null
    private var downloader: Downloader? = null

    @Synchronized
    fun addItemToQueue(newspaper: String, edition: String, issue: String, page: Int, listener: IDownloader) {
        queue.addLast(QueueItem(newspaper, edition, issue, page, listener))
        startNext()
    }

    /**
     * Drops the issue from the queue and stops it if it is downloading. The files already on the
     * device stay, so a later download goes on from there.
     */
    @Synchronized
    fun removeItemFromQueue(newspaper: String, edition: String, issue: String) {
        queue.removeAll { it.isIssue(newspaper, edition, issue) }
        if (current?.isIssue(newspaper, edition, issue) == true) {
            downloader?.destroyDownloader()
            finished()
        }
    }

    @Synchronized
    private fun finished() {
        current = null
        downloader = null
        startNext()
    }

    private fun startNext() {
        if (current != null) return
        val item = queue.removeFirstOrNull() ?: return
        current = item
        val newDownloader = Downloader(application, item.newspaper, item.edition, item.issue, URL_ENDPOINT, URL_DEPLOY, null)
        newDownloader.setOnDownloadListener(object : OnDownload {
            override fun started(progress: Int, maxProgress: Int) = item.listener.started()

            override fun timoneCompleted(timoneLight: Timone) {}

            override fun timoneError(message: String) {
                item.listener.error()
                finished()
            }

            override fun sqlCompleted() {}

            override fun coverCompleted(progress: Int, maxProgress: Int) =
                item.listener.progress(progress, maxProgress)

            override fun thumbCompleted(progress: Int, maxProgress: Int, page: Page) =
                item.listener.progress(progress, maxProgress)

            override fun pageCompleted(progress: Int, maxProgress: Int, page: Page) =
                item.listener.progress(progress, maxProgress)

            override fun pdfCompleted(progress: Int, maxProgress: Int, page: Page) =
                item.listener.progress(progress, maxProgress)

            override fun completed(timone: Timone, message: String) {
                item.listener.completed("${item.newspaper}/${item.edition}/${item.issue}/${item.page}")
                finished()
            }
        })
        downloader = newDownloader
        newDownloader.start()
    }

    companion object : SingletonHolder<DownloadManager, Application>(::DownloadManager)
}
