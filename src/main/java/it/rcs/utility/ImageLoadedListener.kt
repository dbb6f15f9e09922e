/*
 * A single-method callback, told when an image has loaded.
 */
package it.rcs.utility

interface ImageLoadedListener {
    fun onImageLoaded()
}
