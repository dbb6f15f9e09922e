package it.rcs.sharedrcs.photogallery

import java.io.Serializable

/**
 * One picture of a gallery: its url (remote, or "file…" for a local one) and caption.
 */
class GalleryItem : Serializable {
    var url: String? = null
    var description: String? = null
}
