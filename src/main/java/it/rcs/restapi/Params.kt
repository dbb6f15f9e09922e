/*
 * Builds process-wide request parameters: device and app identity read once at construction, plus
 * an environment (1 production, 2 staging) that sets the API endpoint, deploy URL and Runa
 * endpoint and key in file-level variables. Call init from an activity first; it loads the saved
 * environment from preferences, lets a deep link's stage query parameter override it, and on later
 * starter calls re-applies the choice to the existing instance. Getters read the shared variables,
 * so callers see the latest switch.
 */
package it.rcs.restapi

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import it.rcs.utility.PrefUtils
import it.rcs.utility.UUIDHandler
import it.rcs.utility.Utility

private const val DEVICE_TYPE_PHONE = "MOBILE"
private const val DEVICE_TYPE_TABLET = "TABLET"
/**
 * Name of the deep-link query parameter that picks the environment.
 */
private const val ENVIRONMENT_URL = "stage"

/**
 * Written only by the environment setters; empty until the first Params is built.
 */
private var RUNA_ENDPOINT = ""
private var RUNA_KEY = ""

/**
 * Public and mutable; refilled from the chosen environment's string resources each time an
 * environment setter runs.
 */
var URL_DEPLOY = ""
var URL_ENDPOINT = ""

class Params(activity: Activity) {

    /**
     * The renamed getter keeps the JVM signature from clashing with the explicit isTablet() below;
     * the other renamed getters work the same way.
     */
    @get:JvmName("isTabletValue")
    var isTablet = false
        private set
    @get:JvmName("appIdValue")
    var appId: String = ""
        private set
    var deviceType: String = ""
        private set
    var deviceName: String = ""
        private set
    @get:JvmName("appVersionValue")
    var appVersion: String = ""
        private set
    @get:JvmName("deviceIdValue")
    var deviceId: String = ""
        private set

    fun isTablet() = isTablet

    fun getAppId() = appId

    fun getAppVersion() = appVersion

    fun getDeviceId() = deviceId

    init {

        if (activity.intent.data != null) {

            val data: Uri = activity.intent.data!!

            val mode: String? = data.getQueryParameter(ENVIRONMENT_URL)

            if (mode != null) {
                // toBoolean is true only for "true" in any letter case, so stage=1 or stage=yes
                // selects production.
                if (mode.toBoolean()) {
                    setStageEnvironment(activity)
                } else {
                    setProdEnvironment(activity)
                }
            } else if (ENVIRONMENT == 1) {
                setProdEnvironment(activity)
            } else {
                setStageEnvironment(activity)
            }

        } else {

            // No deep link: apply the current environment
            if (ENVIRONMENT == 1) {
                setProdEnvironment(activity)
            } else {
                setStageEnvironment(activity)
            }
        }

        isTablet = Utility.isTablet(activity)
        appId = activity.packageName
        deviceType = if (isTablet) DEVICE_TYPE_TABLET else DEVICE_TYPE_PHONE
        deviceName = Utility.getDeviceName().toString()
        appVersion = activity.packageManager.getPackageInfo(
            activity.packageName,
            PackageManager.GET_ACTIVITIES
        ).versionName
        deviceId = UUIDHandler.getDeviceId(activity)
    }

    private fun setProdEnvironment(context: Context) {

        // The companion's ENVIRONMENT backs getEnvironment and isProdEnvironment, so switching
        // here changes what every caller reads.
        ENVIRONMENT = 1

        URL_ENDPOINT = context.resources.getString(R.string.prod_url_endpoint)
        URL_DEPLOY = context.resources.getString(R.string.prod_url_deploy)

        RUNA_ENDPOINT = endpointRunaProd
        RUNA_KEY = keyProdRuna
    }

    private fun setStageEnvironment(context: Context) {

        ENVIRONMENT = 2

        URL_ENDPOINT = context.resources.getString(R.string.stage_url_endpoint)
        URL_DEPLOY = context.resources.getString(R.string.stage_url_deploy)

        RUNA_ENDPOINT = endpointRunaStage
        RUNA_KEY = keyStageRuna

    }

    companion object {

        @JvmField
        @Volatile
        var instance:Params? = null

        @JvmStatic
        fun getInstance(): Params? = instance

        /**
         * Loads the native library that getRunaKeyProd and getRunaKeyStage depend on, before any
         * instance can call them.
         */
        init {
            // Used to load the 'native-lib' library on application startup.
            System.loadLibrary("native-lib")
        }

        /**
         * Overwritten from preferences before the first construction; otherwise production.
         */
        private var ENVIRONMENT = 1

        fun init(activity: Activity, starter: Boolean = false) {

            if (instance == null) {

                // Load environment pref from local one
                ENVIRONMENT = PrefUtils(activity).env
                instance = Params(activity)

            } else {

                // Only starter calls may switch an existing instance's environment; other calls
                // leave it as it is.
                if (starter) {

                    if (activity.intent.data != null) {

                        val data: Uri = activity.intent.data!!

                        val mode: String? = data.getQueryParameter(ENVIRONMENT_URL)

                        // A deep link without the stage parameter changes nothing here.
                        if (mode != null) {

                            if (mode.toBoolean()) {
                                instance?.setStageEnvironment(activity)
                            } else {
                                instance?.setProdEnvironment(activity)
                            }
                        }

                    } else {

                        // Without a deep link, re-read the preference so a saved change reaches
                        // the existing instance.
                        ENVIRONMENT = PrefUtils(activity).env
                        if (ENVIRONMENT == 1) instance?.setProdEnvironment(activity) else instance?.setStageEnvironment(activity)
                    }
                }
            }
        }
    }

    /**
     * Fetched from native code on every access, not cached.
     */
    private val keyStageRuna: String
        get() = getRunaKeyStage()

    private val keyProdRuna: String
        get() = getRunaKeyProd()

    fun getEndpointRuna() = RUNA_ENDPOINT

    fun getKeyRuna() = RUNA_KEY

    fun getEnvironment() = ENVIRONMENT.toString()

    fun isProdEnvironment() = ENVIRONMENT == 1

    private val endpointRunaProd: String 
        get() = "https://sslweb.publisher.example/rsle/idmgmt/"
    private val endpointRunaStage: String
        get() = "https://staging-sslweb.publisher.example/rsle/idmgmt/"

    private external fun getRunaKeyProd(): String
    private external fun getRunaKeyStage(): String

    fun getDevicePlatform() = "android"

    fun getMarketPlace() = "google"

    /**
     * Properties mirroring the get functions; renaming their getters avoids duplicate JVM
     * signatures with getKeyRuna and the others.
     */
    val keyRuna: String
        @JvmName("keyRunaValue") get() = getKeyRuna()

    val endpointRuna: String
        @JvmName("endpointRunaValue") get() = getEndpointRuna()

    val environment: String
        @JvmName("environmentValue") get() = getEnvironment()

    val devicePlatform: String
        @JvmName("devicePlatformValue") get() = getDevicePlatform()

    val marketPlace: String
        @JvmName("marketPlaceValue") get() = getMarketPlace()
}
