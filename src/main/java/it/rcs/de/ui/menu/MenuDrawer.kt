/*
 * Drives the navigation drawer. A top-level function shows or hides drawer items by login and
 * subscription state, and MenuDrawer carries out action strings such as "open.impostazioni".
 * onClick starts an activity, asks MainActivity to switch screens, or gets a page from
 * addOrSetFragment and shows it with callFragment, or through modalMode as a dialog on tablets.
 * fragMap caches pages by action key, and currfrag names the visible page, which callFragment
 * hides and onBackPressed uses to choose the parent page. onSuccess, onError and onActivityResult
 * refresh the menus after session changes.
 */
package it.rcs.de.ui.menu

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.view.View
import android.widget.FrameLayout

import androidx.core.app.NotificationManagerCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.navigation.NavigationView

import it.taldalor.utils.Utility
import it.rcs.analytics.adobe.CallAnalytics
import it.rcs.database.model.Menus
import it.rcs.database.model.StatusData
import it.rcs.database.model.Subscribed
import it.rcs.de.MainActivity
import it.rcs.de.core.BasicActivity
import it.rcs.de.core.myApplicationContext
import it.rcs.de.core.prefs
import it.rcs.de.ui.FragmentActivityDialog
import it.rcs.de.ui.archive.ArchiveActivity
import it.rcs.de.ui.login.LoginActivity
import it.rcs.de.ui.menu.fragment.AssistenzaFragment
import it.rcs.de.ui.menu.fragment.ChiamaServizioClienteFragment
import it.rcs.de.ui.menu.fragment.DisattivaAbbonamentoFragment
import it.rcs.de.ui.menu.fragment.GestioneDispositiviFragment
import it.rcs.de.ui.menu.fragment.ImpostazioneFragment
import it.rcs.de.ui.menu.fragment.LocalEditionFragment
import it.rcs.de.ui.menu.fragment.MainFAQFragment
import it.rcs.de.ui.menu.fragment.MenuMainFragment
import it.rcs.de.ui.menu.fragment.NewsletterFragment
import it.rcs.de.ui.menu.fragment.RichiamiFragment
import it.rcs.de.ui.menu.fragment.StatoAbbonamentoFragment
import it.rcs.lalettura.R
import it.rcs.restapi.AppSession
import it.rcs.restapi.Params
import it.rcs.sharedrcs.DimensioneTestoActivity
import it.rcs.sharedrcs.inappbilling.PurchaseActivity
import it.rcs.utility.ClickCallBackInterface
import it.rcs.utility.OnBackPressed
import it.rcs.utility.UUIDHandler
import it.rcs.utility.extensions.alert
import it.rcs.utility.extensions.negativeButton
import it.rcs.utility.extensions.positiveButton
import it.rcs.utility.extensions.showAlertDialog

import java.util.WeakHashMap

/**
 * The branches in onClick and addOrSetFragment compare literal strings rather than these
 * constants, so a value changed here must be changed there as well.
 */
const val ACTION_MAIN_MENU = "main"
/**
 * Used as a prefix: onClick reads the third dot-separated segment of such an action as the URL
 * argument.
 */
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
 * Decides by whether getRunaUserDataResponse returns null for this context. If it does, only login
 * and register are shown. Otherwise the e-mail, logout, delete-account and devices items are shown
 * and login and register are hidden. Both the main menu and the settings menu are refreshed
 * through this function.
 */
fun switchMenuSession(navMenu: NavigationView) {
    val status: StatusData? = AppSession.deviceStatusResponse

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

        // The item title is the user's e-mail; a response with no user leaves the title null.
        navMenu.menu.findItem(R.id.nav_menu_user_state).title = AppSession.getRunaUserDataResponse(navMenu.context)?.user?.email
        navMenu.menu.findItem(R.id.nav_menu_user_state).isVisible = true
        navMenu.menu.findItem(R.id.nav_menu_delete_account).isVisible = true
        navMenu.menu.findItem(R.id.nav_menu_logout).isVisible = true
        navMenu.menu.findItem(R.id.nav_menu_dispositivi).isVisible = true
    }

    // Example: entries [canaccess=true, code null] give the subscriber icon; [canaccess=true] plus
    // [code "532"] do not, because one entry carries "532". A null status or empty list also takes
    // the else branch.
    if (status != null && status.subscribedList?.isEmpty() == false && status.subscribedList?.firstOrNull { it?.canaccess == true } != null
        && status.subscribedList?.firstOrNull { it?.accessforbiddenCode == "532" } == null
    ) {
        // No theme is passed, so theme attributes inside the drawable are not resolved.
        navMenu.menu.findItem(R.id.nav_menu_user_state).icon = navMenu.resources.getDrawable(R.drawable.ic_menu_abbonato, null)
        navMenu.menu.findItem(R.id.nav_menu_abbonati).title = navMenu.resources.getString(R.string.drawer_menu_impostazione_abbonamento)
    } else {
        navMenu.menu.findItem(R.id.nav_menu_user_state).icon = navMenu.resources.getDrawable(R.drawable.ic_menu_icona_registrato, null)
        navMenu.menu.findItem(R.id.nav_menu_abbonati).title = navMenu.resources.getString(R.string.drawer_menu_impostazione_abbonati)
    }

}

/**
 * Needs an activity whose layout contains swipeRefreshLayout, drawer_layout and drawer_container,
 * and most callbacks cast that activity to MainActivity or BasicActivity. As a
 * ClickCallBackInterface it gets String results through onSuccess and onError, and as
 * OnBackPressed it handles back navigation inside the drawer.
 */
class MenuDrawer (val activity: Activity, private val fragmanager: FragmentManager, private val menuContent: Menus) : OnBackPressed, ClickCallBackInterface<String, String> {
    private val mContainer_right: SwipeRefreshLayout
    private val mDrawerLayout: DrawerLayout
    private var drawer_container: FrameLayout


    /**
     * Cache of drawer pages keyed by action string. As a WeakHashMap, an entry can disappear once
     * its key string is no longer strongly referenced. addOrSetFragment then builds a new page,
     * and callFragment removes the older one that the manager still holds under the same tag.
     */
    private var fragMap: WeakHashMap<String, Fragment> = WeakHashMap()

    /**
     * Tag of the page now visible in drawer_container. It is empty until the first callFragment,
     * so that first call hides nothing.
     */
    private var currfrag: String =""

    /**
     * The listener and container lookup come before the main page is built; callFragment then adds
     * it under tag "main", which makes it the current page.
     */
    init {
        mContainer_right = activity.findViewById<View>(R.id.swipeRefreshLayout) as SwipeRefreshLayout
        mDrawerLayout = activity.findViewById<View>(R.id.drawer_layout) as DrawerLayout
        mDrawerLayout.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerClosed(drawerView: View) {
            }

            override fun onDrawerOpened(drawerView: View) {
                // Sends an analytics event each time the drawer finishes opening.
                CallAnalytics.getInstance(myApplicationContext).callMenuHamburgerAnalytics()
            }

            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {}
            override fun onDrawerStateChanged(newState: Int) {}
        })
        drawer_container = activity.findViewById<View>(R.id.drawer_container) as FrameLayout
        // Never null, because addOrSetFragment has a branch for "main".
        val f : Fragment? = addOrSetFragment("main")
        f?.let {
            callFragment(fragmanager, it, "main")
        }
    }

    // On tablets menu pages are shown as dialogs, on phones inside the drawer
    private fun modalMode(f: Fragment, action: String){
        // On tablets, the subscription-status and devices pages open FragmentActivityDialog with
        // the action as DIALOG_ACTION, and the passed fragment is not used. Any other page is
        // shown as a DialogFragment, so it must extend DialogFragment or the cast throws. On
        // phones every page goes into the drawer. Dialogs do not change currfrag, so back
        // navigation still sees the drawer page underneath.
        if(Params.instance!!.isTablet){
            if( action != "open.abbonamento" && action != "open.gestionedispositivi") {
                showDialog(f as DialogFragment, action)
            }else{
                val dialogIntent = Intent(activity.applicationContext, FragmentActivityDialog::class.java)
                dialogIntent.putExtra("DIALOG_ACTION", action)
                activity.startActivity(dialogIntent)
            }
        }else{
            callFragment(fragmanager, f, action)
        }
    }

    private fun showDialog(f: DialogFragment, action: String){
        // The action string doubles as the dialog's fragment tag.
        f.show(fragmanager, action)
    }

    /**
     * Returns the cached page for key s, building it first for the eleven keys listed. Any other
     * key that is not cached returns null, which callers treat as nothing to show. Pages built
     * with a callback send their item clicks back into onClick, so one page can open another.
     */
    private fun addOrSetFragment(s: String) : Fragment? {
        //trovo se c'è la mappatura
        if (fragMap.isEmpty() || !fragMap.containsKey(s)) {
            // The four FAQ keys share MainFAQFragment and differ only in the section string passed
            // to newInstance.
            when (s) {
                "main" -> {
                    // Only the main menu forwards a second value, the item name, which onClick
                    // uses as the archive title.
                    fragMap[s] = MenuMainFragment.newInstance(menuContent, { opt, name -> onClick(opt, name) })
                }
                "open.impostazioni" -> {
                    fragMap[s] = ImpostazioneFragment.newInstance(menuContent, { opt -> onClick(opt) })
                }
                "open.richiama" -> {
                    fragMap[s] = RichiamiFragment.newInstance()
                }
                "open.chiamailservizioclienti" -> {
                    fragMap[s] = ChiamaServizioClienteFragment.newInstance({ opt -> onClick(opt) })
                }
                "open.locali" -> {
                    fragMap[s] = LocalEditionFragment.newInstance()
                }
                "open.gestione" -> {
                    fragMap[s] = MainFAQFragment.newInstance("FAQ_ACTION_GESTIONE")
                }
                "open.disattivaabbonamenti" -> {
                    fragMap[s] = DisattivaAbbonamentoFragment.newInstance({ opt -> onClick(opt) })
                }
                "open.abbonamenti" -> {
                    fragMap[s] = MainFAQFragment.newInstance("FAQ_ACTION_ABBONAMENTO")
                }
                "open.datidiaccessoepagamenti" -> {
                    fragMap[s] = MainFAQFragment.newInstance("FAQ_ACTION_DATI_ACCESSO")
                }
                "open.problemitecnici" -> {
                    fragMap[s] = MainFAQFragment.newInstance("FAQ_ACTION_PROBLEMI")
                }
                "open.assistenza" -> {
                    fragMap[s] = AssistenzaFragment.newInstance({ opt -> onClick(opt) })
                }
            }
        }
        // A key that was never built or was dropped from the weak map yields null, not an
        // exception.
        return fragMap[s]
    }



    /**
     * Runs after a session call succeeds. It hides the progress bar, refreshes the toolbar icon
     * and both menus, then returns the drawer to its parent page. A value that is null or not
     * "true" (toBoolean ignores case) triggers a device-status update. Example: "true" skips the
     * update, while "532" triggers it and also shows a dialog that cannot be cancelled.
     */
    override fun onSuccess(value: String?) {

        (activity as MainActivity).hideProgressBar()
        (activity as MainActivity).setToolbarIcon()

        (fragMap["main"] as MenuMainFragment).let{
            // Requires the main page in fragMap; the settings page below is optional and is
            // skipped if it has not been built.
            switchMenuSession(it.navigation_view)
        }

        (fragMap["open.impostazioni"] as ImpostazioneFragment?)?.let{
            switchMenuSession(it.impostazione_navigation_view)
        }

        // Moves from a sub-page to its parent by the rules in onBackPressed; if main is already
        // showing, nothing changes.
        onBackPressed()

        if(value == null || !value.toBoolean()){
            (activity as MainActivity).statusViewModel.updateDeviceStatus()
        }
        if(value == "532"){
            (activity as MainActivity).showAlertDialog {
                setTitle(activity.getResources().getString(it.rcs.de.R.string.connection_error_title))
                setMessage(activity.getResources().getString(it.rcs.de.R.string.error_device_bind))
                setCancelable(false)
                // "Annulla" logs out with false; "Gestione Dispositivi" opens the drawer and then
                // the devices page.
                positiveButton("Annulla", {
                    (activity as BasicActivity).callLogout(false)
                })
                negativeButton("Gestione Dispositivi", {
                    openMenu()
                    onClick("open.gestionedispositivi")
                })
            }
        }

    }

    /**
     * Refreshes the main menu, toolbar icon and progress bar, then picks an alert by value. "701"
     * and "BINDING_LIMIT_EXCEEDED" map to string resources, and any other value is shown as the
     * alert text. Unlike onSuccess, it leaves the settings menu and the current page as they are.
     */
    override fun onError(value: String) {

        (fragMap["main"] as MenuMainFragment).let{
            switchMenuSession(it.navigation_view)
        }

        (activity as MainActivity).setToolbarIcon()
        (activity as MainActivity).hideProgressBar()
        when(value){
            "701" -> {
                (activity as MainActivity).alert(activity.getResources().getString(it.rcs.de.R.string.connection_error_title), activity.getResources().getString(it.rcs.de.R.string.connection_error_msg));
            }
            "BINDING_LIMIT_EXCEEDED" -> {
                (activity as MainActivity).alert(activity.getResources().getString(it.rcs.de.R.string.connection_error_title), activity.getResources().getString(it.rcs.de.R.string.error_device_bind));
            }
            else -> {
                (activity as MainActivity).alert(value)
            }
        }
    }

    /**
     * Shows replaceFragment in drawer_container in one transaction: it adds the fragment under tag
     * str if needed, hides the page named by currfrag, records str and commits. Example: with
     * currfrag "main" and an unadded settings page, the page is added as "open.impostazioni", main
     * is hidden, and currfrag becomes "open.impostazioni". Pages are hidden rather than removed,
     * so they keep their state. replaceFragment must not be null.
     */
    private fun callFragment(manager: FragmentManager, replaceFragment: Fragment?, str: String) {
        manager?.let {
            val transaction: FragmentTransaction = it.beginTransaction()
            transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)
            // Adding an already added fragment throws, so a page is added once and later calls
            // only show it.
            if (!replaceFragment!!.isAdded) {
                // An earlier page under the same tag, only hidden when it was left, goes.
                manager.findFragmentByTag(str)?.let { transaction.remove(it) }
                transaction.add(R.id.drawer_container, replaceFragment, str)
            }
            if (currfrag != "") {
                var currentFragment: Fragment? = null

                // Prefers the cached page for currfrag; only when the cache yields nothing does
                // the lookup below hide what the manager holds under that tag.
                addOrSetFragment(currfrag)?.let {
                    currentFragment = it.also { f -> transaction.hide(f) }
                }

                // Fall back to the fragment manager when the current page is no longer cached
                 if(currentFragment == null) {
                     manager.findFragmentByTag(currfrag)?.let {
                         transaction.hide(it)
                     }
                }
            }
            // Set before commit, which runs later, so onBackPressed and the next call already see
            // the new page.
            currfrag = str
            transaction.show(replaceFragment)
            transaction.commit()
        }
    }

    /**
     * Returns true only when main is the current page. Otherwise it shows the parent page and
     * returns false. The call page and the four FAQ sections lead to assistance, the callback page
     * leads to the call page, deactivation leads to the management FAQ, and anything else leads to
     * main.
     */
    override fun onBackPressed(): Boolean {
        if("main".equals(currfrag)){
            return true
        }else if(currfrag.equals("open.chiamailservizioclienti") ||
                currfrag.equals("open.abbonamenti") ||
                currfrag.equals("open.gestione") ||
                currfrag.equals("open.problemitecnici") ||
                currfrag.equals("open.datidiaccessoepagamenti")
                ){
            addOrSetFragment("open.assistenza")?.let {
                callFragment(fragmanager, it, "open.assistenza")
            }
        }else if(currfrag.equals("open.richiama")){
            addOrSetFragment("open.chiamailservizioclienti")?.let {
                // Goes through modalMode, so on a tablet the call page reopens as a dialog and
                // currfrag is not changed.
                modalMode(it, "open.chiamailservizioclienti")
            }
        }else if(currfrag.equals("open.disattivaabbonamenti")){
            addOrSetFragment("open.gestione")?.let {
                callFragment(fragmanager, it, "open.gestione")
            }
        }else {
            addOrSetFragment("main")?.let {
                callFragment(this.fragmanager, it, "main")
            }
        }
        return false
    }

    /**
     * Dispatches an action string. "noaction" does nothing, and a webview action opens its URL
     * segment. Listed actions run their branch, and any other key falls through to
     * addOrSetFragment and callFragment. It returns true on every path, even for an unknown key
     * that shows nothing. name is read only for the archive title.
     */
    fun onClick(opt: String, name: String = ""): Boolean {
        if(opt == "noaction")
            return true

        // Takes the second dot-separated segment: "open.home" gives "home". Every opt other than
        // "noaction" must contain a dot.
        val option = opt.split(".")[1]
        if(option == "webview"){
            // Example: "open.webview.page" passes "page" as the URL argument.
            val url : String = opt.split(".")[2]
            (activity as MainActivity).openWebChild(null, url, false)
            return true
        }

        when(opt){
            "open.home"->{
                (activity as MainActivity).moveToHome()
                closeMenu()
                return true
            }

            "open.login"->{
                closeMenu()
                (activity as BasicActivity).callToLogin()
                return true
            }

            "open.registrati" ->{
                closeMenu()
                val registerIntent = Intent(activity.applicationContext, LoginActivity::class.java)
                registerIntent.putExtra("loginaction", "open.registrati")
                // Request code 1 returns to onActivityResult, which refreshes the menus on
                // RESULT_OK.
                activity.startActivityForResult(registerIntent, 1)
                return true
            }

            "open.logout" ->{
                closeMenu()
                (activity as BasicActivity).callLogout()
                return true
            }

            "open.ricerca" ->{
                (activity as MainActivity).moveToSearch()
                closeMenu()
                return true;
            }

            "open.notifiche" ->{
                (activity as MainActivity).moveToNotification()
                closeMenu()
                return true;
            }

            "open.giorno" ->{
                (activity as MainActivity).moveToContenuto()
                closeMenu()
                return true;
            }

            "open.originals" ->{
                (activity as MainActivity).moveToOriginals()
                closeMenu()
                return true;
            }

            "open.edicola" ->{
                (activity as MainActivity).moveToEdicola()
                closeMenu()
                return true;
            }

            "open.abbonati" ->{
                closeMenu()
                CallAnalytics.getInstance(activity.applicationContext).callMenuAbbonatiAnalytics()
                (activity as MainActivity).openPaywall()
                return true;
            }

            "open.abbonamento" -> {
                // A new StatoAbbonamentoFragment is built for each click and not cached. On
                // tablets modalMode opens FragmentActivityDialog instead of using it.
                this.modalMode(StatoAbbonamentoFragment.newInstance(), "open.abbonamento")
                return true
            }

            "open.gestionedispositivi" -> {
                this.modalMode(GestioneDispositiviFragment.newInstance(), "open.gestionedispositivi")
                return true
            }

            "open.ripristinaabbonamento" -> {
                closeMenu()
                val restoreIntent = Intent(activity.applicationContext, PurchaseActivity::class.java)
                restoreIntent.putExtra("RESTORE_KEY", true)
                // The analytics event is sent before the restore screen starts.
                CallAnalytics.getInstance(myApplicationContext).callAzioneRipristinaAbbonamentoAnalytics()
                activity.startActivity(restoreIntent)
                return true;
            }

            "open.archivio" ->{
                closeMenu()
                val archiveIntent = Intent(activity.applicationContext, ArchiveActivity::class.java)
                archiveIntent.putExtra("TITLE_KEY", name)
                // The title comes from the main menu's name callback. Request code 0 also
                // refreshes the menus on RESULT_OK.
                activity.startActivityForResult(archiveIntent, 0)
                return true;
            }

            "open.locali" ->{
                // Uses callFragment directly, so this page and settings always open inside the
                // drawer, even on tablets.
                addOrSetFragment("open.locali")?.let {
                    callFragment(fragmanager, it, "open.locali")
                }
                return true;
            }

            "open.impostazioni"->{
                addOrSetFragment("open.impostazioni")?.let {
                    callFragment(fragmanager, it, "open.impostazioni")
                }
                return true
            }

            "open.attivazionevoiceover"->{
                (activity as MainActivity).alert(activity.getResources().getString(it.rcs.de.R.string.drawer_menu_impostazioni_voiceover))

                // This action and regolazioneschermo only show an explanatory text resource; no
                // setting is changed.
                return true
            }

            "open.dimensionetesto"->{
                val textSizeIntent = Intent(activity.applicationContext, DimensioneTestoActivity::class.java)
                // POPUP_VIEW tells the text-size screen whether the device is a tablet.
                textSizeIntent.putExtra("POPUP_VIEW", Params.instance!!.isTablet)
                activity.startActivity(textSizeIntent)
                return true
            }

            "open.regolazioneschermo"->{
                (activity as MainActivity).alert(activity.getResources().getString(it.rcs.de.R.string.drawer_menu_impostazioni_regola_schermo))

                return true
            }

            "open.eliminadatinellacache" ->{
                (activity as BasicActivity).deleteCache()
                return true
            }

            "open.eliminaaccount" ->{
                (activity as MainActivity).openWebChild(AppSession.urlDeleteAccount, null, true)
                return true
            }

            "open.privacypolicy" ->{
                // ACTION_VIEW lets the system choose a handler for the privacy URL. Request code 0
                // means a RESULT_OK here also refreshes the menus.
                val privacyIntent = Intent(Intent.ACTION_VIEW, Uri.parse(AppSession.urlPrivacy))
                activity.startActivityForResult(privacyIntent, 0)
                return true;
            }

            "open.richiama"->{
                addOrSetFragment("open.richiama")?.let{
                    // Callback requests use modalMode, so they become a dialog on tablets;
                    // onBackPressed maps this page back to the call page.
                    modalMode(it, "open.richiama")
                }
                return true
            }

            "open.chiamailservizioclienti" ->{
                addOrSetFragment("open.chiamailservizioclienti")?.let{
                    modalMode(it, "open.chiamailservizioclienti")
                }
                return true;
            }

            "open.gestione" ->{
                addOrSetFragment("open.gestione")?.let {
                    modalMode(it, "open.gestione")
                }
                return true;
            }

            "open.abbonamenti" ->{
                addOrSetFragment("open.abbonamenti")?.let {
                    modalMode(it, "open.abbonamenti")
                }
                return true
            }

            "open.datidiaccessoepagamenti" ->{
                addOrSetFragment("open.datidiaccessoepagamenti")?.let {
                    modalMode(it, "open.datidiaccessoepagamenti")
                }
                return true
            }

            "open.problemitecnici" ->{
                addOrSetFragment("open.problemitecnici")?.let {
                    modalMode(it, "open.problemitecnici")
                }
                return true
            }

            "open.scrivialservizioclienti" ->{
                val pinfo: PackageInfo? = activity.getPackageManager()?.getPackageInfo(activity.getPackageName(), 1)

                // API 28 and later read the long version code, and older versions read the int
                // one. Both are null if package info is missing, and the value is printed in
                // brackets after the version name.
                val version:Any? = if (Build.VERSION.SDK_INT >= 28) { // Build.VERSION_CODES.P
                                        pinfo?.longVersionCode
                                    } else { pinfo?.versionCode }


                // Diagnostic data appended to the support e-mail body
                val content = "\n\n\nCode: " +  UUIDHandler.getDeviceId(activity.applicationContext) + "\nRuna: " + (AppSession.runaUserResponse?.user?.idUser ?: "No Login") +  "\nOS Version: " + Build.VERSION.RELEASE + "\nDevice Type: " + it.rcs.utility.Utility.getDeviceName() + "\nApp Version: " +  Utility.getAppVersion(activity.applicationContext) + " (" + version + ") "+ "\nFCM State: "+ (if (NotificationManagerCompat.from(activity.applicationContext).areNotificationsEnabled()) "ON" else "OFF") + "\nFCM Token: " + prefs.fcmToken
                // ACTION_SEND with type message/rfc822 asks for an e-mail handler. The intent
                // starts only if queryIntentActivities finds at least one; otherwise the click
                // does nothing.
                val intent = Intent(Intent.ACTION_SEND)
                intent.putExtra(Intent.EXTRA_EMAIL, arrayOf("assistenza@mail.example"))
                intent.putExtra(Intent.EXTRA_SUBJECT, "Richiesta assistenza La Lettura")
                intent.putExtra(Intent.EXTRA_TEXT, content)
                intent.type = "message/rfc822"
                val pm = activity.packageManager
                val matches = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
                if (!matches.isEmpty()) {
                    activity.startActivity(intent)
                }
                return true;
            }

            "open.newsletter" ->{
                // A non-empty session id counts as logged in; without one, the login flow starts
                // instead of the newsletter page.
                if(!AppSession.runaUserResponse?.sessionId.isNullOrEmpty()){
                    modalMode(NewsletterFragment.newInstance(), "open.newsletter")
                }else {
                    (activity as BasicActivity).callToLogin()
                }
                return true
            }

        }

        // Fallback for keys with no branch above: addOrSetFragment builds pages such as
        // "open.assistenza" or "open.disattivaabbonamenti", and returns null for other keys, so
        // nothing is shown.
        addOrSetFragment(opt)?.let {
            callFragment(fragmanager, it, opt)
        }
        return true
    }

    /**
     * Must be called by the hosting activity, since this class is not an Activity. For request
     * codes 0, 1 and 1003, RESULT_OK refreshes the main and settings menus. For 1003, whatever the
     * result, a device-status entry with accessforbiddenCode "532" shows the same
     * logout-or-devices dialog as onSuccess. Here the devices button goes through the activity's
     * menuDrawer property.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if(requestCode == 0 || requestCode == 1 || requestCode == 1003) {
            if(resultCode == Activity.RESULT_OK) {
                (fragMap["main"] as MenuMainFragment).let {
                    switchMenuSession(it.navigation_view)
                }

                (fragMap["open.impostazioni"] as ImpostazioneFragment?)?.let{
                    switchMenuSession(it.impostazione_navigation_view)
                }
            }

            if(requestCode == 1003) {
                val subscrib : Subscribed? = AppSession.deviceStatusResponse?.subscribedList?.firstOrNull() { it?.accessforbiddenCode == "532" }
                if (subscrib != null) {
                    (activity as BasicActivity).showAlertDialog {
                        setTitle(activity.getResources().getString(it.rcs.de.R.string.connection_error_title))
                        setMessage(activity.getResources().getString(it.rcs.de.R.string.error_device_bind))
                        setCancelable(false)
                        positiveButton("Annulla", {
                            (activity as BasicActivity).callLogout(false)
                        })
                        negativeButton("Gestione Dispositivi", {
                            (activity as BasicActivity).menuDrawer.openMenu()
                            (activity as BasicActivity).menuDrawer.onClick("open.gestionedispositivi")
                        })
                    }
                }
            }
        }
    }

    fun openMenu() {
        // START is the left edge in left-to-right layouts and the right edge in right-to-left
        // ones.
        mDrawerLayout.openDrawer(GravityCompat.START)
    }

    fun closeMenu() {
        mDrawerLayout.closeDrawer(GravityCompat.START)
    }
}
