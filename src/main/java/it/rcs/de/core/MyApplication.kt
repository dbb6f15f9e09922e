package it.rcs.de.core

import android.app.Application
import android.content.Context
import android.graphics.Typeface

import androidx.lifecycle.ProcessLifecycleOwner

import io.paperdb.Paper

import it.rcs.utility.PrefUtils

import timber.log.Timber

/**
 * App-wide globals, set once in MyApplication.onCreate before any activity starts.
 */
lateinit var myApplicationContext: Context
lateinit var prefs: PrefUtils
lateinit var typeFaceBold: Typeface

/**
 * The Application class named in the manifest.
 */
class MyApplication : Application() {

  override fun onCreate() {
    super.onCreate()
    myApplicationContext = this
    prefs = PrefUtils(this)
    typeFaceBold = Typeface.DEFAULT_BOLD
    // Every Paper.book cache needs this first.
    Paper.init(this)
    if (Timber.forest().isEmpty()) Timber.plant(Timber.DebugTree())
    ProcessLifecycleOwner.get().lifecycle.addObserver(AppLifecycleListener)
  }
}
