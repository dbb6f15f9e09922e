/*
 * Wraps one private SharedPreferences file in typed Kotlin properties, each bound to its own key.
 * Every getter reads straight from the file with a fixed default, so the class caches nothing.
 * Every setter opens an editor, writes one value and saves it with apply(). Instances built from
 * the same app open the same file, so a value written through one instance is seen by any other.
 */
package it.rcs.utility

import android.content.Context
import android.content.SharedPreferences

class PrefUtils(context: Context) {
    val prefs: SharedPreferences
    /**
     * The name is the package name with "prefs" appended and no separator, so a package
     * "com.example" gives the file "com.exampleprefs".
     */
    private val PREFS_FILENAME = context.packageName + "prefs"
    private val PREF_FIRST_RUN = "PrefUtil.FIRST_RUN"
    private val PREF_NOTIFICATIONS = "PrefUtil.NOTIFICATIONS"
    private val PREF_LOCAL_NOTIFICATIONS = "PrefUtil.LOCAL_NOTIFICATIONS"
    private val PREF_IS_AWAKE = "PrefUtil.IS_AWAKE"
    private val PREF_FROM_SPLASH = "PrefUtil.FROM_SPLASH"
    private val PREF_LOCAL_EDITION_FILTER = "PrefUtil.LOCAL_EDITION_FILTER"
    private val PREF_SETTINGS_TEXT_DIMENSION = "PrefUtil.SETTINGS_TEXT_DIMENSION"
    private val PREF_NOTIFY_ME = "PrefUtil.PREF_NOTIFY_ME"
    private val PREF_PUSH_TOKEN = "PrefUtil.PREF_PUSH_TOKEN"
    private val PREF_REFERENCE_ID = "PrefUtil.PREF_REFERENCE_ID"
    private val PREF_NEED_READ = "PrefUtil.PREF_NEED_READ"
    private val PREF_ENV = "PrefUtil.PREF_ENV"
    private val PREF_TOOLTIP_TEMI_LAST_DAY_SHOWED = "PrefUtil.PREF_TOOLTIP_TEMI_LAST_DAY_SHOWED"
    private val PREF_TOOLTIP_ORIGINALS_LAST_DAY_SHOWED = "PrefUtil.PREF_TOOLTIP_ORIGINALS_LAST_DAY_SHOWED"

    init {
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        prefs = context.getSharedPreferences(PREFS_FILENAME, 0)
    }

    /**
     * Defaults to true, so it reads true until something stores false.
     */
    var isFirstRun: Boolean
        get() = prefs.getBoolean(PREF_FIRST_RUN, true)
        set(value) {
            val ed = prefs.edit()
            ed.putBoolean(PREF_FIRST_RUN, value)
            // apply() updates the in-memory values at once and writes to disk in the background,
            // so a read right after the setter already sees the new value; every setter below
            // follows the same pattern.
            ed.apply()
        }

    var isAwake: Boolean
        get() = prefs.getBoolean(PREF_IS_AWAKE, false)
        set(value) {
            val ed = prefs.edit()
            ed.putBoolean(PREF_IS_AWAKE, value)
            ed.apply()
        }

    var isFromSplash: Boolean
        get() = prefs.getBoolean(PREF_FROM_SPLASH, false)
        set(value) {
            val ed = prefs.edit()
            ed.putBoolean(PREF_FROM_SPLASH, value)
            ed.apply()
        }

    /**
     * Falls back to a new empty HashSet when the key is absent; the type is nullable because
     * getStringSet is declared that way.
     */
    var localEditionFilters: MutableSet<String>?
        get() = prefs.getStringSet(PREF_LOCAL_EDITION_FILTER, HashSet())
        set(value) {
            val ed = prefs.edit()
            ed.putStringSet(PREF_LOCAL_EDITION_FILTER, value)
            ed.apply()
        }

    var listActiveNotifiche: MutableSet<String>?
        get() = prefs.getStringSet(PREF_NOTIFICATIONS, HashSet())
        set(value) {
            val ed = prefs.edit()
            ed.putStringSet(PREF_NOTIFICATIONS, value)
            ed.apply()
        }

    var listActiveNotificheLocalEdition: MutableSet<String>?
        get() = prefs.getStringSet(PREF_LOCAL_NOTIFICATIONS, HashSet())
        set(value) {
            val ed = prefs.edit()
            ed.putStringSet(PREF_LOCAL_NOTIFICATIONS, value)
            ed.apply()
        }

    /**
     * Reads 5 when no size has ever been saved.
     */
    var fontSize: Int
        get() = prefs.getInt(PREF_SETTINGS_TEXT_DIMENSION, 5)
        set(value) {
            val ed = prefs.edit()
            ed.putInt(PREF_SETTINGS_TEXT_DIMENSION, value)
            ed.apply()
        }

    var notifyMe: Boolean
        get() = prefs.getBoolean(PREF_NOTIFY_ME, true)
        set(value) {
            val ed = prefs.edit()
            ed.putBoolean(PREF_NOTIFY_ME, value)
            ed.apply()
        }

    /**
     * A missing key returns the non-null default, so !! does not throw for an unset token.
     */
    var fcmToken: String
        get() = prefs.getString(PREF_PUSH_TOKEN, "")!!
        set(value) {
            val ed = prefs.edit()
            ed.putString(PREF_PUSH_TOKEN, value)
            ed.apply()
        }

    /**
     * Reads -1 until a value is stored.
     */
    var referenceId: Long
        get() = prefs.getLong(PREF_REFERENCE_ID, -1)
        set(value) {
            val ed = prefs.edit()
            ed.putLong(PREF_REFERENCE_ID, value)
            ed.apply()
        }

    var needRead: Boolean
        get() = prefs.getBoolean(PREF_NEED_READ, false)
        set(value) {
            val ed = prefs.edit()
            ed.putBoolean(PREF_NEED_READ, value)
            ed.apply()
        }

    /**
     * Reads -1 until a value is stored, as does the originals tooltip property below.
     */
    var tooltipTemiLastDayShowed: Int
        get() = prefs.getInt(PREF_TOOLTIP_TEMI_LAST_DAY_SHOWED, -1)
        set(value) {
            val ed = prefs.edit()
            ed.putInt(PREF_TOOLTIP_TEMI_LAST_DAY_SHOWED, value)
            ed.apply()
        }


    var tooltipOriginalsLastDayShowed: Int
        get() = prefs.getInt(PREF_TOOLTIP_ORIGINALS_LAST_DAY_SHOWED, -1)
        set(value) {
            val ed = prefs.edit()
            ed.putInt(PREF_TOOLTIP_ORIGINALS_LAST_DAY_SHOWED, value)
            ed.apply()
        }

    /**
     * Reads 1 when nothing is stored.
     */
    var env: Int
        get() = prefs.getInt(PREF_ENV, 1)
        set(value) {
            val ed = prefs.edit()
            ed.putInt(PREF_ENV, value)
            ed.apply()
        }
}
