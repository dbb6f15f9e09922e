package it.rcs.de.core

import android.content.Context
import android.graphics.Typeface

import it.rcs.utility.PrefUtils

// The function forms of the globals in MyApplication.kt, for the callers that use them. They
// stand in their own file, since each would clash with its property's getter in the same one.
fun getMyApplicationContext(): Context = myApplicationContext

fun getPrefs(): PrefUtils = prefs

fun getTypeFaceBold(): Typeface = typeFaceBold
