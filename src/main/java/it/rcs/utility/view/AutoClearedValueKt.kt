/*
 * Gives a Fragment an AutoClearedValue built with that fragment.
 */
@file:JvmName("AutoClearedValueKt")

package it.rcs.utility.view

import androidx.fragment.app.Fragment

fun <T> Fragment.autoCleared(): AutoClearedValue<T> {
    return AutoClearedValue(this)
}
