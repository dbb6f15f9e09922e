package it.rcs.utility

import timber.log.Timber

/**
 * The app's log: each line goes to Timber under the given tag, so it is written only where a
 * tree is planted.
 */
object DSLog {

    fun d(tag: String, msg: String) {
        Timber.tag(tag).d(msg)
    }

    fun e(tag: String, msg: String) {
        Timber.tag(tag).e(msg)
    }

    fun i(tag: String, msg: String) {
        Timber.tag(tag).i(msg)
    }

    fun v(tag: String, msg: String) {
        Timber.tag(tag).v(msg)
    }
}
