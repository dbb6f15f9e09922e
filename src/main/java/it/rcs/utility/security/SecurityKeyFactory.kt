package it.rcs.utility.security

import android.content.Context
import android.util.Base64
import javax.crypto.KeyGenerator

/**
 * The app's own AES key, made once on the first start and kept in the app's private storage; later
 * calls leave it as it is.
 */
object SecurityKeyFactory {

    private const val PREFS = "security_key"
    private const val KEY_SECRET = "secret_key"

    fun createSecretKey(context: Context) {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        if (prefs.contains(KEY_SECRET)) return
        val key = KeyGenerator.getInstance("AES").apply { init(256) }.generateKey()
        prefs.edit().putString(KEY_SECRET, Base64.encodeToString(key.encoded, Base64.NO_WRAP)).apply()
    }
}
