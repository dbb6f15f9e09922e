package it.rcs.de.download

/**
 * What DownloadManager reports about one queued download, from the download's own thread.
 */
interface IDownloader {
    fun started()
    fun progress(progress: Int, maxProgress: Int)
    fun completed(id: String)
    fun error()
}
