package it.rcs.restapi.data.repository

import io.paperdb.Paper

/**
 * The Etag of each downloaded zip, by file name, kept in the Paper book "zip". A zip whose Etag
 * is stored has been unpacked and can be opened offline.
 */
object SavedZipEtag {

    private const val BOOK = "zip"
    private const val KEY = "etag"

    /**
     * A copy, so that callers can remove entries while they iterate over it.
     */
    @get:JvmName("etagValue")
    val etag: Map<String, String>?
        get() = try {
            Paper.book(BOOK).read<HashMap<String, String>>(KEY)?.let { HashMap(it) }
        } catch (e: Exception) {
            null
        }

    fun getEtag(): Map<String, String>? = etag

    fun saveEtag(fileName: String, etag: String) {
        val map = HashMap(this.etag ?: emptyMap())
        map[fileName] = etag
        Paper.book(BOOK).write(KEY, map)
    }

    fun removeEtag(fileName: String) {
        val map = HashMap(etag ?: return)
        map.remove(fileName)
        Paper.book(BOOK).write(KEY, map)
    }
}
