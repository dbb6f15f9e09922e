/*
 * Keys for the extras and saved state that ContenutoDetailActivity reads.
 */
package it.rcs.de.ui.contenuto

const val EXTRA_CONTENUTO_URL = "content_url"

const val EXTRA_CONTENUTO_FILE_NAME = "content_file_name"

const val EXTRA_CONTENUTO_ITEM = "content_item"

const val EXTRA_CONTENUTO_IS_ORIGINALS = "content_is_originals"
