/*
 * Keeps the login session and the server configuration in one process-wide object. The session
 * values are held in fields with private setters and are mirrored into Paper by write, which
 * deletes the key when the value is null. updateRunaUserEncryptionMethod reads them all back after
 * Paper.init. The configuration takes two steps: saveServiceResponse keeps the service list in
 * memory only, then loadServicesValues copies each known service into its own field, so the fields
 * keep their defaults until both have run. The configuration fields are never written to Paper.
 */
package it.rcs.restapi

import android.content.Context
import io.paperdb.Paper
import it.rcs.database.model.Service
import it.rcs.database.model.StatusData
import it.rcs.restapi.data.runa.model.Runa
import it.rcs.restapi.data.runa.model.RunaLinks
import it.rcs.restapi.data.runa.model.UserLinks
import it.rcs.restapi.data.runa.model.request.User

/**
 * The session (login, device status, archive index) and the configuration that the server hands
 * out as a list of services, each a {name, url} pair. The session values are kept in the Paper
 * book "session", so they outlive the process.
 */
object AppSession {

    /**
     * Paper book and keys for the session values; each save writes under its own key, and write
     * deletes the key instead when given null.
     */
    private const val BOOK = "session"
    private const val KEY_RUNA = "runa"
    private const val KEY_RUNA_USER = "runa_user"
    private const val KEY_RUNA_USER_DATA = "runa_user_data"
    private const val KEY_DEVICE_STATUS = "device_status"
    private const val KEY_ARCHIVE_INDEX = "archive_index"

    // The names of the services read by loadServicesValues
    const val SERVICE_CDG_ASSETS_ZIP = "cdgAssetsZip"
    const val SERVICE_URL_FEED = "urlFeed"
    const val SERVICE_BOX_PROMO = "boxPromoLink"
    const val SERVICE_ORIGINALS_INDEX = "urlOriginalsIndex"
    const val SERVICE_CONTENTS_INDEX = "urlContentsIndex"
    const val SERVICE_TERMS = "urlTerms"
    const val SERVICE_PRIVACY = "urlPrivacy"
    const val SERVICE_DELETE_ACCOUNT = "urlDeleteAccount"
    const val SERVICE_RICERCA = "endpointRicerca"
    const val SERVICE_RICERCA_AUTOCOMPLETE = "endpointRicercaAutocomplete"
    const val SERVICE_RICERCA_AUTOCOMPLETE_FIELD = "endpointRicercaAutocompleteField"
    const val SERVICE_RUNA_SSO = "endpointRunaSso"
    const val SERVICE_NEWSLETTER = "endpointNewsletter"
    const val SERVICE_NEWSLETTER_SUBSCRIBE = "endpointNewsletterSubscribe"
    const val SERVICE_NEWSLETTER_UNSUBSCRIBE = "endpointNewsletterUnsubscribe"
    const val SERVICE_COOKIES = "endpointCookies"
    const val SERVICE_AD_UNIT_INTERSTITIAL = "adUnitInterstitial"
    const val SERVICE_AD_UNIT_BANNER = "adUnitBanner"
    const val SERVICE_SHOW_ADV = "showAdv"
    const val SERVICE_OTHER_EDITIONS = "otherEditionsEnabled"
    const val SERVICE_TOOLTIP_TEMI_DAYS = "tooltipTemiShowDaysInterval"
    const val SERVICE_TOOLTIP_ORIGINALS_DAYS = "tooltipOriginalsShowDaysInterval"
    const val SERVICE_HIGHLIGHT_COLOR = "flipperHighlightWordsColor"

    @get:JvmName("runaUserResponseValue")
    var runaUserResponse: Runa<UserLinks>? = null
        private set
    @get:JvmName("runaResponseValue")
    var runaResponse: Runa<RunaLinks>? = null
        private set
    /**
     * No JvmName is needed here, because getRunaUserDataResponse takes a Context and so has a
     * different JVM signature from the property getter.
     */
    var runaUserDataResponse: Runa<User>? = null
        private set
    @get:JvmName("deviceStatusResponseValue")
    var deviceStatusResponse: StatusData? = null
        private set
    @get:JvmName("archiveIndexResponseValue")
    var archiveIndexResponse: Map<String, List<String>>? = null
        private set
    /**
     * Held in memory only: saveServiceResponse sets it and loadServicesValues reads it.
     */
    var serviceResponse: List<Service>? = null
        private set

    /**
     * Configuration values with their defaults; loadServicesValues overwrites them from the
     * services, and the public ones can also be set from outside since their setters are public.
     */
    var endpointRicerca = ""
    var endpointRicercaAutocomplete = ""
    var endpointRicercaAutocompleteField = ""
    var endpointRunaSso = ""
    var endpointNewsletter = ""
    var endpointNewsletterSubscribe = ""
    var endpointNewsletterUnsubscribe = ""
    var endpointCorriereCookies = ""
    var urlTerms: String? = null
    @get:JvmName("urlPrivacyValue")
    var urlPrivacy: String? = null
    var urlDeleteAccount: String? = null
    var urlOriginalsIndex = ""
    var urlContentsIndex = ""
    var urlFeed: String? = null
    var cdgAssetsZip: String? = null
    var boxPromoLink = ""
    var adUnitInterstitial: String? = null
    /**
     * Private, and read through getAdUnitBanner, showAdv() and otherEditionsEnabled(); both flags
     * stay false until a service sets them.
     */
    private var adUnitBanner: String? = null
    private var showAdv = false
    private var otherEditionsEnabled = false
    /**
     * Both intervals are 7 until a service value parses as an Int.
     */
    var tooltipTemiShowDaysInterval = 7
    var tooltipOriginalsShowDaysInterval = 7
    /**
     * Default highlight color as an eight-digit hex string; a service value replaces it as given,
     * with no format check.
     */
    var flipperHighlightWordsColor = "#66FFEB3B"

    fun getRunaUserResponse(): Runa<UserLinks>? = runaUserResponse

    fun saveRunaUserResponse(response: Runa<UserLinks>?) {
        runaUserResponse = response
        write(KEY_RUNA_USER, response)
    }

    fun getRunaResponse(): Runa<RunaLinks>? = runaResponse

    fun saveRunaResponse(response: Runa<RunaLinks>?) {
        runaResponse = response
        write(KEY_RUNA, response)
    }

    /**
     * Lazy: Paper is read only while the in-memory value is null, so when nothing is stored the
     * read runs again on every call.
     */
    fun getRunaUserDataResponse(context: Context): Runa<User>? {
        if (runaUserDataResponse == null) {
            Paper.init(context)
            runaUserDataResponse = read(KEY_RUNA_USER_DATA)
        }
        return runaUserDataResponse
    }

    /**
     * Paper.init comes first so that the write reaches storage and does not end in write's catch.
     */
    fun saveRunaUserDataResponse(context: Context, response: Runa<User>) {
        Paper.init(context)
        runaUserDataResponse = response
        write(KEY_RUNA_USER_DATA, response)
    }

    /**
     * Loads the stored session into memory, from the app's storage.
     */
    fun updateRunaUserEncryptionMethod(context: Context) {
        // Init must come before the reads; read turns any failure into null, so a missing or
        // unreadable key leaves that field null.
        Paper.init(context)
        runaUserResponse = read(KEY_RUNA_USER)
        runaResponse = read(KEY_RUNA)
        runaUserDataResponse = read(KEY_RUNA_USER_DATA)
        deviceStatusResponse = read(KEY_DEVICE_STATUS)
        archiveIndexResponse = read(KEY_ARCHIVE_INDEX)
    }

    /**
     * Logout: the user, the user data and the device status are dropped.
     */
    fun resetLoginStatus(context: Context) {
        // Clears the user, the user data and the device status in memory and in storage;
        // runaResponse and the archive index are kept.
        Paper.init(context)
        saveRunaUserResponse(null)
        runaUserDataResponse = null
        write(KEY_RUNA_USER_DATA, null)
        saveDeviceStatusResponse(null)
    }

    fun getDeviceStatusResponse(): StatusData? = deviceStatusResponse

    fun saveDeviceStatusResponse(status: StatusData?) {
        deviceStatusResponse = status
        write(KEY_DEVICE_STATUS, status)
    }

    /**
     * Subscribed when a subscription gives access and none is forbidden with code 532, as the
     * toolbar icon shows it.
     */
    fun isSubscribed(): Boolean {
        // Example: entries [canaccess=true, code null] give true; add one entry with code "532"
        // and the result is false. A null status or list gives false, an empty list gives false,
        // and null entries count for neither check.
        val list = deviceStatusResponse?.subscribedList ?: return false
        return list.any { it?.canaccess == true } && list.none { it?.accessforbiddenCode == "532" }
    }

    fun getArchiveIndexResponse(): Map<String, List<String>>? = archiveIndexResponse

    /**
     * The in-memory value is the caller's own mutable map, while storage gets a shallow HashMap
     * copy whose inner lists are still shared.
     */
    fun saveArchiveIndexResponse(index: MutableMap<String, MutableList<String>>) {
        archiveIndexResponse = index
        write(KEY_ARCHIVE_INDEX, HashMap(index))
    }

    /**
     * A null URL becomes the empty string, for callers that need a non-null value.
     */
    fun getUrlPrivacy(): String = urlPrivacy ?: ""

    fun getAdUnitBanner(): String? = adUnitBanner

    fun showAdv(): Boolean = showAdv

    fun otherEditionsEnabled(): Boolean = otherEditionsEnabled

    /**
     * This does not apply the values; loadServicesValues has to be called afterwards.
     */
    fun saveServiceResponse(services: List<Service>) {
        serviceResponse = services
    }

    /**
     * Spreads the services over the configuration values; a service that is missing leaves its
     * value as it was.
     */
    fun loadServicesValues() {
        // Entries with a null name or url are dropped, and associate keeps the last url when a
        // name repeats; with no service list it returns and nothing changes.
        val values = serviceResponse?.filter { it.name != null && it.url != null }
            ?.associate { it.name!! to it.url!! } ?: return
        values[SERVICE_CDG_ASSETS_ZIP]?.let { cdgAssetsZip = it }
        values[SERVICE_URL_FEED]?.let { urlFeed = it }
        values[SERVICE_BOX_PROMO]?.let { boxPromoLink = it }
        values[SERVICE_ORIGINALS_INDEX]?.let { urlOriginalsIndex = it }
        values[SERVICE_CONTENTS_INDEX]?.let { urlContentsIndex = it }
        values[SERVICE_TERMS]?.let { urlTerms = it }
        values[SERVICE_PRIVACY]?.let { urlPrivacy = it }
        values[SERVICE_DELETE_ACCOUNT]?.let { urlDeleteAccount = it }
        values[SERVICE_RICERCA]?.let { endpointRicerca = it }
        values[SERVICE_RICERCA_AUTOCOMPLETE]?.let { endpointRicercaAutocomplete = it }
        values[SERVICE_RICERCA_AUTOCOMPLETE_FIELD]?.let { endpointRicercaAutocompleteField = it }
        values[SERVICE_RUNA_SSO]?.let { endpointRunaSso = it }
        values[SERVICE_NEWSLETTER]?.let { endpointNewsletter = it }
        values[SERVICE_NEWSLETTER_SUBSCRIBE]?.let { endpointNewsletterSubscribe = it }
        values[SERVICE_NEWSLETTER_UNSUBSCRIBE]?.let { endpointNewsletterUnsubscribe = it }
        values[SERVICE_COOKIES]?.let { endpointCorriereCookies = it }
        values[SERVICE_AD_UNIT_INTERSTITIAL]?.let { adUnitInterstitial = it }
        values[SERVICE_AD_UNIT_BANNER]?.let { adUnitBanner = it }
        // toBoolean is true only for "true", ignoring case, so any other text, such as "1", sets
        // the flag to false.
        values[SERVICE_SHOW_ADV]?.let { showAdv = it.toBoolean() }
        values[SERVICE_OTHER_EDITIONS]?.let { otherEditionsEnabled = it.toBoolean() }
        // A value that is not a number, such as "abc", gives null and keeps the current interval.
        values[SERVICE_TOOLTIP_TEMI_DAYS]?.toIntOrNull()?.let { tooltipTemiShowDaysInterval = it }
        values[SERVICE_TOOLTIP_ORIGINALS_DAYS]?.toIntOrNull()?.let { tooltipOriginalsShowDaysInterval = it }
        values[SERVICE_HIGHLIGHT_COLOR]?.let { flipperHighlightWordsColor = it }
    }

    /**
     * The cast to T is unchecked, and any exception, such as Paper not being initialised, yields
     * null.
     */
    private fun <T> read(key: String): T? = try {
        Paper.book(BOOK).read<T>(key)
    } catch (e: Exception) {
        null
    }

    private fun write(key: String, value: Any?) {
        try {
            if (value == null) Paper.book(BOOK).delete(key) else Paper.book(BOOK).write(key, value)
        } catch (e: Exception) {
            // Paper not initialised yet: the value stays in memory only
        }
    }
}
