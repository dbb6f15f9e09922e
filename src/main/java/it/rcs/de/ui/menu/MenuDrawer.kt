package it.rcs.de.ui.menu

import com.google.android.material.navigation.NavigationView
import it.rcs.database.model.StatusData
import it.rcs.de.R
import it.rcs.restapi.AppSession

const val ACTION_MAIN_MENU = "main"
const val ACTION_WEBVIEW_MENU = "open.webview"
const val ACTION_HOME_MENU = "open.home"
const val ACTION_CONTENUTO_GIORNO_MENU = "open.giorno"
const val ACTION_NEWSLETTER_MENU = "open.newsletter"
const val ACTION_ARCHIVIO_MENU = "open.archivio"
const val ACTION_IMPOSTAZIONE_MENU = "open.impostazioni"
const val ACTION_RICERCA_MENU = "open.ricerca"
const val ACTION_NOTIFICATION_MENU = "open.notifiche"
const val ACTION_EDICOLA_MENU = "open.edicola"
const val ACTION_LOCAL_EDITION_MENU = "open.locali"
const val ACTION_ABBONATI_MENU = "open.abbonati"
const val ACTION_STATO_ABBONAMENTO_MENU = "open.abbonamento"
const val ACTION_LOGIN_MENU = "open.login"
const val ACTION_LOGOUT_MENU = "open.logout"
const val ACTION_REGISTRATION_MENU = "open.registrati"
const val ACTION_NOTIFICATION_FILTER_MENU = "open.filter"
const val ACTION_PRIVACY_MENU = "open.privacypolicy"
const val ACTION_ASSISTENZA_MENU = "open.assistenza"
const val ACTION_RIPRISTINA_ABBONAMENTO_MENU = "open.ripristinaabbonamento"
const val ACTION_DISATTIVA_ABBONAMENTO_MENU = "open.disattivaabbonamenti"
const val ACTION_ORIGINALS_MENU = "open.originals"
const val ACTION_DELETE_ACCOUNT = "open.eliminaaccount"
const val ACTION_REGOLAZIONE_SCHERMO_MENU = "open.regolazioneschermo"
const val ACTION_ATTIVAZIONE_VOICEOVER_MENU = "open.attivazionevoiceover"
const val ACTION_DIMENSIONE_TESTO_MENU = "open.dimensionetesto"
const val ACTION_ASSISTENZA_RICHIAMA_MENU = "open.richiama"
const val ACTION_ASSISTENZA_CHIAMA_MENU = "open.chiamailservizioclienti"
const val ACTION_ASSISTENZA_SCRIVI_MENU = "open.scrivialservizioclienti"
const val ACTION_FAQ_ABBONAMENTO_MENU = "open.abbonamenti"
const val ACTION_FAQ_PROBLEMI_MENU = "open.problemitecnici"
const val ACTION_FAQ_DATI_ACCESSO_PAGAMENTI = "open.datidiaccessoepagamenti"
const val ACTION_FAQ_DISATTIVA_ABBONAMENTO_MENU = "open.gestione"
const val ACTION_DELETE_CACHE = "open.eliminadatinellacache"
const val ACTION_GESTIONE_DISPOSITIVI = "open.gestionedispositivi"

private const val SAVED_POSITION = "SAVED_POSITION"

/**
 * Shows login and registration items to signed-out users, and the account, logout, delete-account
 * and devices items to signed-in users. Then it chooses the state icon and subscription title from
 * the device status.
 */
fun switchMenuSession(navMenu: NavigationView) {
    // Read once, so both the sign-in and subscription checks below use the same status.
    val status: StatusData? = AppSession.deviceStatusResponse

    // A null user data response means no user is signed in.
    if (AppSession.getRunaUserDataResponse(navMenu.context) == null) {

        navMenu.menu.findItem(R.id.nav_menu_login).isVisible = true
        navMenu.menu.findItem(R.id.nav_menu_registrati).isVisible = true

        navMenu.menu.findItem(R.id.nav_menu_user_state).isVisible = false
        navMenu.menu.findItem(R.id.nav_menu_logout).isVisible = false
        navMenu.menu.findItem(R.id.nav_menu_delete_account).isVisible = false
        navMenu.menu.findItem(R.id.nav_menu_dispositivi).isVisible = false

    } else {

        navMenu.menu.findItem(R.id.nav_menu_login).isVisible = false
        navMenu.menu.findItem(R.id.nav_menu_registrati).isVisible = false

        // The state item's title is the user's email, or null when the response has no user.
        navMenu.menu.findItem(R.id.nav_menu_user_state).title = AppSession.getRunaUserDataResponse(navMenu.context)?.user?.email
        navMenu.menu.findItem(R.id.nav_menu_user_state).isVisible = true
        navMenu.menu.findItem(R.id.nav_menu_delete_account).isVisible = true
        navMenu.menu.findItem(R.id.nav_menu_logout).isVisible = true
        navMenu.menu.findItem(R.id.nav_menu_dispositivi).isVisible = true
    }

    // Subscriber icon and title only when the status exists, its list is non-empty, some entry has
    // canaccess, and no entry has forbidden code "532". Any other case gets the registered-user
    // icon and title.
    if (status != null && !status.subscribedList?.isEmpty()!! && status.subscribedList?.firstOrNull { it?.canaccess!! } != null
        && status.subscribedList?.firstOrNull { it?.accessforbiddenCode == "532" } == null
    ) {
        navMenu.menu.findItem(R.id.nav_menu_user_state).icon = navMenu.resources.getDrawable(R.drawable.ic_menu_abbonato, null)
        navMenu.menu.findItem(R.id.nav_menu_abbonati).title = navMenu.resources.getString(R.string.drawer_menu_impostazione_abbonamento)
    } else {
        navMenu.menu.findItem(R.id.nav_menu_user_state).icon = navMenu.resources.getDrawable(R.drawable.ic_menu_icona_registrato, null)
        navMenu.menu.findItem(R.id.nav_menu_abbonati).title = navMenu.resources.getString(R.string.drawer_menu_impostazione_abbonati)
    }

}
