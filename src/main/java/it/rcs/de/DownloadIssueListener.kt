package it.rcs.de

import it.rcs.de.download.IDownloader

import timber.log.Timber

/**
 * Follows the background download of a whole issue started by a silent push. Nothing shows it,
 * so each step is logged.
 */
class DownloadIssueListener(private val issue: String) : IDownloader {

    override fun started() {
        Timber.tag(TAG).d("download of issue %s started", issue)
    }

    override fun progress(progress: Int, maxProgress: Int) {
        Timber.tag(TAG).v("issue %s: %d/%d", issue, progress, maxProgress)
    }

    override fun completed(id: String) {
        Timber.tag(TAG).d("issue %s downloaded (%s)", issue, id)
    }

    override fun error() {
        Timber.tag(TAG).e("download of issue %s failed", issue)
    }

    companion object {
        private const val TAG = "DownloadIssueListener"
    }
}
