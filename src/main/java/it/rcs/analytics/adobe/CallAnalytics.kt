/*
 * Keeps user, paywall and video state for the app and attaches it to analytics events sent through
 * RCSAnalytics. setStandardParameters, or setUserParameters, which reads the user data from
 * AppSession, fills the standard fields. setPaywallParameters and setVideoParameters merge
 * non-null values into their own groups of fields. Most call* methods build a list of key/value
 * pairs for one event and pass it through getStandardCodeInfo or its paywall or video variant.
 * That helper appends the stored fields plus device, connectivity and accessibility readings taken
 * at call time, and the result goes to sendTrackState or sendTrackAction with a page or action
 * name. Until a setter runs, the stored fields are null, so events sent earlier carry null values
 * for them.
 */
package it.rcs.analytics.adobe

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.provider.Settings
import android.view.accessibility.AccessibilityManager

import it.rcs.restapi.AppSession
import it.rcs.restapi.Params
import it.rcs.restapi.data.runa.model.Runa
import it.rcs.restapi.data.runa.model.UserLinks
import it.rcs.restapi.data.runa.model.request.User
import it.rcs.utility.SingletonHolder
import it.rcs.utility.Utility

import java.sql.Timestamp
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import timber.log.Timber

/**
 * The constructor is private, so instances are created only through the companion. The context it
 * receives is kept for the whole life of the instance and is read on every event for resources,
 * connectivity, accessibility and secure settings.
 */
class CallAnalytics private constructor(private val context: Context) {

    /**
     * The private constructor is passed to SingletonHolder as its factory by function reference,
     * and callers reach the class through the companion's getInstance(context), as
     * setUserParameters does.
     */
    companion object : SingletonHolder<CallAnalytics, Context>(::CallAnalytics)

//region variables
    /*region private standard parameters*/
    private var standardIdRuna : String? = null
    /**
     * Rewritten on every setStandardParameters call from AppSession.isSubscribed, to "attivo" or
     * "non attivo", whatever user data is passed.
     */
    private var standardAbbonamentoStatus : String? = null
    /**
     * Age in whole years as text, computed by getNumberAge from the dd/MM/yyyy birth date; it is
     * only written when the user has a birth date.
     */
    private var standardEta: String? = null
    private var standardGenere : String? = null
    private var standardProvincia : String? = null
    private var standardStato : String? = null
    /**
     * Starts null and becomes "logged in" or "not logged" on the first setStandardParameters call;
     * every later call sets it again.
     */
    private var standardLoginStatus: String? = null
    /**
     * Copy of standardIdRuna made only when a user id is present and the user's privacy tracking
     * flag is true; nothing in this class sets it back to null afterwards.
     */
    private var standardRunaIdForAnalytics:String? = null
    /**
     * Set to "inapp", and standardActiveProductId is set to the application id, only when the user
     * has at least one subscription.
     */
    private var standardActiveProductType:String? = null
    private var standardActiveProductId:String? = null
    //endregion

    //region private PAYWALL variables
    private var paywallTipoPagina: String? = null
    /**
     * The paywall fields are written only by setPaywallParameters, which skips null arguments, so
     * a stored value stays until a later non-null value replaces it and cannot be cleared from
     * this class.
     */
    private var paywallNumeroCrediti: String? = null
    private var paywallProdottoCPlus: String? = null
    private var paywallVas: String? = null
    //endregion

    //region private VIDEO variables
    private var videoVideoChannel: String? = null
    /**
     * Each video field is sent under one rcs.video.* key by getStandardVideoCodeInfo.
     * videoMetodoDiCaricamento goes out as rcs.video.autoplay, videoLinkFoglia as rcs.video.page
     * and videoUrlContenitore as rcs.video.container. Like the paywall fields, they are only
     * replaced by non-null values.
     */
    private var videoVideoSection: String? = null
    private var videoVideoSubsection: String? = null
    private var videoNomePlayer: String? = null
    private var videoVideoProvider: String? = null
    private var videoVideoFeed: String? = null
    private var videoDataPubblicazioneVideo: String? = null
    private var videoVideoPlaylist: String? = null
    private var videoMetodoDiCaricamento: String? = null
    private var videoNewspaper: String? = null
    private var videoTipoVideo: String? = null
    private var videoLinkFoglia: String? = null
    private var videoUrlContenitore: String? = null
    //endregion

//endregion

//region Initialization

/**
 * Imposta il contesto dell'SDK alla creazione dell'istanza.
 */
    init {
        // Runs on each construction, so RCSAnalytics holds this context before the new instance
        // sends any event.
        setAppContext(context)
    }
//endregion

//region Standard e PayWall e VideoAnalytics Gestion

/**
 * Setta tutti i campi standard che dovranno essere aggiunti alla [ContextData] che si produrrà.
 * I valori vengono copiati dalle variabili standard presenti nel SDK Runa.
 */
    fun setStandardParameters(
        userLinksRuna: Runa<UserLinks>? = null,
        userRuna: Runa<User>? = null
    ) {
        // Defaults to "not logged" so that a call without user data reports a logged-out state.
        // setUserParameters makes such a call when the session has links but no user details.
        standardLoginStatus = "not logged"
        if (userRuna != null) {
            // Only status 0 counts as logged in; any other code, for example 1 or -1, gives "not
            // logged".
            standardLoginStatus = if (userRuna.status == 0) {
                "logged in"
            } else {
                "not logged"
            }
            // Gender, province, country, age and product are overwritten only when present. Values
            // stored from an earlier user therefore remain when the new user data lacks them.
            userRuna.user?.let { user ->
                user.userDetails?.let { userDetails ->
                    standardGenere = userDetails.gender
                    // Province and country both come from the same address object; without an
                    // address neither is updated.
                    userDetails.address?.let {
                        standardProvincia = it.provinceId
                        standardStato = it.countryId
                    }
                }

                user.birthDate?.let {
                    // A birth date that is not in dd/MM/yyyy form makes getNumberAge throw
                    // ParseException. Nothing here catches it, so the exception reaches the caller
                    // and the subscription, status and id steps below are skipped for this call.
                    standardEta = getNumberAge(it)
                }
                user.subscriptions?.let {
                    // Only the first subscription is read. An empty or null list leaves product
                    // type and id as they were.
                    it.firstOrNull()?.let {
                        standardActiveProductType = "inapp"
                        standardActiveProductId = it.applicationId
                    }
                }
            }
        }
        // Subscription status comes from AppSession and not from the Runa arguments, so it is
        // refreshed even when both arguments are null.
        if (AppSession.isSubscribed()) {
            standardAbbonamentoStatus = "attivo"
        } else {
            standardAbbonamentoStatus = "non attivo"
        }
        if (userLinksRuna != null) {
            // The session id is stored as the user id first. If a numeric user id is present, the
            // block below replaces it with that number as text, for example 12345 becomes "12345".
            userLinksRuna.sessionId?.let {
                standardIdRuna = it
            }
            userLinksRuna.user?.idUser?.let {
                standardIdRuna = it.toString()
                // The privacy flag is read from userRuna. When only userLinksRuna is given, the
                // flag stays null and the analytics id is not set.
                var trackingPrivacy: Boolean? = null;
                userRuna?.user?.let {
                    trackingPrivacy = it.privacy?.tracking;
                }
                // Comparing with true treats a null flag the same as false: missing privacy data,
                // a missing user or no userRuna all leave standardRunaIdForAnalytics unchanged.
                if (trackingPrivacy == true ) {
                    standardRunaIdForAnalytics = standardIdRuna;
                }
            }
        }
    }

    /**
     * Imposta i parametri di PayWall; i valori null non sovrascrivono quelli già presenti.
     *
     * @param numeroCrediti
     * @param prodottoCPlus
     */
    fun setPaywallParameters(numeroCrediti:String?=null, prodottoCPlus: String?=null, vas:String?=null, tipoPagina:String?=null){
        // Each argument writes only its own field. For example, setPaywallParameters(vas = "x")
        // changes only paywallVas, and the other three keep what earlier calls stored.
        if(numeroCrediti!=null)paywallNumeroCrediti=numeroCrediti
        if(prodottoCPlus!=null)paywallProdottoCPlus=prodottoCPlus
        if(vas!=null)paywallVas=vas
        if(tipoPagina!=null)paywallTipoPagina=tipoPagina
    }

    /**
     * Imposta i parametri di VideoAnalytics; i valori null non sovrascrivono quelli già presenti.
     */
    fun setVideoParameters(
        videoChannel: String? = null,
        videoSection: String? = null,
        videoSubsection: String? = null,
        nomePlayer: String? = null,
        videoProvider: String? = null,
        videoFeed: String? = null,
        dataPubblicazioneVideo: String? = null,
        videoPlaylist: String? = null,
        metodoDiCaricamento: String? = null,
        newspaper: String? = null,
        tipoVideo: String? = null,
        linkFoglia: String? = null,
        urlContenitore: String? = null
    ){
        // Argument and field pairs are checked one by one, so their order is irrelevant. A call
        // with no arguments leaves every video field as it was.
        if(videoChannel!=null)videoVideoChannel=videoChannel
        if(videoSection!=null)videoVideoSection=videoSection
        if(videoSubsection!=null)videoVideoSubsection=videoSubsection
        if(nomePlayer!=null)videoNomePlayer=nomePlayer
        if(videoFeed!=null)videoVideoFeed=videoFeed
        if(videoPlaylist!=null)videoVideoPlaylist=videoPlaylist
        if(videoProvider!=null)videoVideoProvider=videoProvider
        if(dataPubblicazioneVideo!=null)videoDataPubblicazioneVideo=dataPubblicazioneVideo
        if(metodoDiCaricamento!=null)videoMetodoDiCaricamento=metodoDiCaricamento
        if(newspaper!=null)videoNewspaper=newspaper
        if(tipoVideo!=null)videoTipoVideo=tipoVideo
        if(linkFoglia!=null)videoLinkFoglia=linkFoglia
        if(urlContenitore!=null)videoUrlContenitore=urlContenitore
    }

//endregion

//region Method
    /**
     * Setta il context dell'app all'interno dell'SDK. Viene richiamato automaticamente dal costruttore della classe.
     */
    fun setAppContext( context: Context ){
        // Also public, so a caller can give RCSAnalytics another context later. The context this
        // instance reads in getStandardCodeInfo stays the one passed to the constructor.
        RCSAnalytics.setContext(context)
    }

    /**
     * Avvia la raccolta dei dati di lifecycle per l'activity indicata.
     */
    fun callStartActivityAnalytics(activity : Activity, mClass: String)  {
        // Sends only the activity name pair, without the standard fields that the other tracking
        // methods append.
        RCSAnalytics.startLifecycleCollection(activity, listOf("activity" to mClass))
    }

    /**
     * Mette in pausa la raccolta dei dati di lifecycle.
     */
    fun callPauseActivityAnalytics(){
        RCSAnalytics.pauseLifecycleCollection()
    }

    /**
     * Traccia lo stato relativo all'utente.
     */
    fun callUserStatusAnalytics(status:String){
        // The status argument is sent under myapp.login.LoginStatus next to login_status from
        // standardLoginStatus, so the event carries both values even if they disagree.
        RCSAnalytics.sendTrackState("Main Activity", getStandardCodeInfo(listOf("myapp.login.LoginStatus" to status)))
    }

    /**
     * Traccia l'azione relativa all'evento di click sul menu di navigazione principale (Hamburger Menu).
     */
    fun callMenuHamburgerAnalytics() {
        // Button events send one flag set to "1" under a key named after the button, together with
        // a let/ action name; the methods that follow use the same pattern.
        RCSAnalytics.sendTrackAction("let/menu", getStandardCodeInfo(listOf("pulsante_menu" to "1")))
    }

    /**
     * Traccia l'azione relativa all'evento di click del bottone di condivisione.
     */
    fun callShareBtnAnalytics(sharing_platform : String){
        RCSAnalytics.sendTrackAction("let/pulsante share", getStandardCodeInfo(listOf(
            "pulsante_share" to "1",
            "tipo_share" to sharing_platform
        )))
    }

    /**
     * Traccia l'azione relativa all'evento di click sul pulsante 'abbonati' del menu.
     */
    fun callMenuAbbonatiAnalytics() {
        RCSAnalytics.sendTrackAction("let/menu/abbonati", getStandardCodeInfo(listOf("pulsante_abbonati" to "1")))
    }

    /**
     * Traccia l'azione relativa all'evento di click sul pulsante 'abbonamento sospeso'.
     */
    fun callBannerAbbonamentoSospesoAnalytics(){
        // Uses the same action name as callMenuAbbonatiAnalytics; only the flag key
        // pulsante_abbonamento_sospeso tells the two events apart.
        RCSAnalytics.sendTrackAction("let/menu/abbonati", getStandardCodeInfo(listOf("pulsante_abbonamento_sospeso" to "1")))
    }

    /**
     * Traccia l'azione relativa all'evento di click sul pulsante 'carta scaduta'.
     */
    fun callBannerCartaScadutaAnalytics(){
        RCSAnalytics.sendTrackAction("let/carta scaduta", getStandardCodeInfo(listOf("pulsante_carta_scaduta" to "1")))
    }

    /**
     * Traccia l'azione relativa all'evento di click sul pulsante 'home'.
     */
    fun callBtnHomeAnalytics(){
        RCSAnalytics.sendTrackAction("let/pulsante home", getStandardCodeInfo(listOf("pulsante_home" to "1")))
    }

    /**
     * Traccia l'azione relativa all'evento di click sul pulsante 'edicola'.
     */
    fun callBtnEdicolaAnalytics(){
        RCSAnalytics.sendTrackAction("let/pulsante edicola", getStandardCodeInfo(listOf("pulsante_edicola" to "1")))
    }

    /**
     * Traccia l'azione relativa all'evento di click sul pulsante 'ricerca'.
     */
    fun callBtnRicercaAnalytics(){
        RCSAnalytics.sendTrackAction("let/pulsante ricerca", getStandardCodeInfo(listOf("pulsante_ricerca" to "1")))
    }

    /**
     * Traccia l'azione relativa all'evento di click sul pulsante 'notifiche'.
     */
    fun callBtnNotificheAnalytics(){
        RCSAnalytics.sendTrackAction("let/pulsante notifiche", getStandardCodeInfo(listOf("pulsante_notifiche" to "1")))
    }

    /**
     * Traccia l'azione relativa all'evento di click sul pulsante 'corriere'.
     */
    fun callBtnCorriereAnalytics(){
        RCSAnalytics.sendTrackAction("let/pulsante corriere", getStandardCodeInfo(listOf("pulsante_corriere" to "1")))
    }

    /**
     * Traccia l'azione relativa all'evento di click sul pulsante 'lalettura'.
     */
    fun callBtnLaletturaAnalytics(){
        RCSAnalytics.sendTrackAction("let/pulsante lalettura", getStandardCodeInfo(listOf("pulsante_lalettura" to "1")))
    }

    /**
     * Traccia l'azione relativa all'evento di click sul pulsante 'nuovi contenuti'.
     */
    fun callNuoviContenutiAnalytics(){
        RCSAnalytics.sendTrackAction("let/pulsante nuovi contenuti", getStandardCodeInfo(listOf("pulsante_nuovi_contenuti" to "1")))
    }

    /**
     * Traccia l'azione relativa all'evento di click sul pulsante 'altri contenuti'.
     */
    fun callCaricaAltriContenutiAnalytics(){
        RCSAnalytics.sendTrackAction("let/pulsante altri contenuti", getStandardCodeInfo(listOf("pulsante_altri_contenuti" to "1")))
    }

    /**
     * Traccia l'intenzione di aprire un contenuto con un link esterno.
     */
    fun callOpenExternalLinkAnalytics(destination_url : String, hostname : String){
        // The host and the full URL are sent as two separate keys, both as the caller passed them.
        RCSAnalytics.sendTrackAction("let/link esterno", getStandardCodeInfo(listOf(
            "pulsante_link" to "1",
            "external_link_host" to hostname,
            "external_link_url" to destination_url
        )))
    }

    fun callOpenExternalTypeTapAnalytics(destination_url: String) {
        // Sent as a state, while the external link event above is sent as an action.
        RCSAnalytics.sendTrackState("let/tappo", getStandardCodeInfo(listOf(
            "pulsante_tappo" to "1",
            "external_link_url" to destination_url
        )))
    }

    /**
     * Traccia l'evidenza degli adv
     */
    fun callTrackADVAnalytics() {
        RCSAnalytics.sendTrackAction(
            "let/adv",
            getStandardCodeInfo(listOf("contenuto_tipo" to "adv"))
        )
    }

    /**
     * Traccia lo stato relativo alla copertina principale.
     */
    fun callCopertinaPrincipaleAnalytics(){
        // Cover events all set sezione to "copertina"; the cover actions below add their own flag
        // or value next to it.
        RCSAnalytics.sendTrackState("let/copertina",getStandardCodeInfo(listOf("sezione" to "copertina")))
    }

    fun callCopertinaContenutiGiornoAnalytics(i: String) {
        // The i argument is forwarded unchanged as the contenuti_giorno value.
        RCSAnalytics.sendTrackAction("let/copertina/contenuti giorno",getStandardCodeInfo(listOf(
            "sezione" to "copertina",
            "contenuti_giorno" to i
        )))
    }

    fun callCopertinaAbbonatiAnalytics(){
        RCSAnalytics.sendTrackAction("let/menu/abbonati",getStandardCodeInfo(listOf(
            "sezione" to "copertina",
            "pulsante_abbonati" to "1")))
    }

    fun callCopertinaPerTeAnalytics(){
        RCSAnalytics.sendTrackAction("let/copertina/contenuti perte",getStandardCodeInfo(listOf(
            "sezione" to "copertina",
            "contenuti_perte" to "1")))
    }

    fun callCopertinaBestsellerAnalytics(){
        RCSAnalytics.sendTrackAction("let/copertina/best seller",getStandardCodeInfo(listOf(
            "sezione" to "copertina",
            "best_seller" to "1")))
    }

    fun callCopertinaSfogliatoreAnalytics(){
        RCSAnalytics.sendTrackAction("let/copertina/sfogliatore",getStandardCodeInfo(listOf(
            "sezione" to "copertina",
            "sfogliatore" to "1")))
    }

    fun callCopertinaArchivioAnalytics(){
        RCSAnalytics.sendTrackAction("let/copertina/archivio",getStandardCodeInfo(listOf(
            "sezione" to "copertina",
            "archivio" to "1")))
    }

    fun callEdicolaEdizioniAnalytics(nome_tab:String){
        // The tab name fills both the state name and sotto_sezione. For example, nome_tab
        // "quotidiani" gives state "let/edicola/quotidiani" and sotto_sezione
        // "edicola/quotidiani".
        RCSAnalytics.sendTrackState("let/edicola/"+nome_tab,getStandardCodeInfo(listOf(
            "sezione" to "edicola",
            "sotto_sezione" to "edicola/"+nome_tab
        )))
    }

    fun callEdicolaEdizioneLvl2Analytics(nome_tab:String,nome_sotto_tab:String){
        // The sub-tab name appears only in the state name; sotto_sezione carries only the first
        // level, as in callEdicolaEdizioniAnalytics.
        RCSAnalytics.sendTrackState("let/edicola/"+nome_tab+"/"+nome_sotto_tab,getStandardCodeInfo(listOf(
            "sezione" to "edicola",
            "sotto_sezione" to "edicola/"+nome_tab
        )))
    }

    fun callSpecialiAnalytics(){
        RCSAnalytics.sendTrackState("let/speciali",getStandardCodeInfo(listOf("sezione" to "speciali")))
    }

    fun callSpecialiDettaglioAnalytics(data_contenuto:String,id_contenuto:String,autore_contenuto:String){
        // data_contenuto is used three times: as the last path segment, inside contenuto_nome as
        // "speciali/" plus the date, and as contenuto_data.
        RCSAnalytics.sendTrackState("let/speciali/"+data_contenuto,getStandardCodeInfo(listOf(
            "sezione" to "speciali",
            "contenuto_tipo" to "articolo",
            "contenuto_id" to id_contenuto,
            "contenuto_nome" to "speciali/"+data_contenuto,
            "contenuto_data" to data_contenuto,
            "contenuto_firma" to autore_contenuto
        )))
    }

    fun callSpecialiFotoGalleryAnalytics(nome_contenuto:String?,id_contenuto:String,data_contenuto:String?, autore_contenuto:String?, numero_foto:String){
        // In the state name, a null name or date is concatenated as the text "null", while the
        // pairs below replace them with empty strings.
        RCSAnalytics.sendTrackState("let/speciali/"+data_contenuto+"/"+nome_contenuto+"/foto/"+numero_foto,getStandardCodeInfo(listOf(
            "sezione" to "speciali",
            "contenuto_tipo" to "foto",
            "contenuto_id" to id_contenuto,
            "contenuto_nome" to (nome_contenuto?:""),
            "contenuto_data" to (data_contenuto?:""),
            "contenuto_firma" to (autore_contenuto?:"")
        )))
    }

    fun callSpecialiVideoAnalytics(nome_contenuto:String, data: String, id_contenuto: String, data_contenuto: String, autore_contenuto: String){
        // The path is built from data, while contenuto_data comes from data_contenuto, so the two
        // can differ.
        RCSAnalytics.sendTrackState("let/speciali/"+data+"/"+nome_contenuto+"/video",getStandardCodeInfo(listOf(
            "sezione" to "speciali",
            "contenuto_tipo" to "video",
            "contenuto_id" to id_contenuto,
            "contenuto_nome" to nome_contenuto,
            "contenuto_data" to data_contenuto,
            "contenuto_firma" to autore_contenuto
        )))
    }

    fun callSpecialiAudioAnalytics(data_contenuto:String){
        // The path ends in "/audio" after the content date; the only event key is pulsante_audio.
        RCSAnalytics.sendTrackAction("let/speciali/"+data_contenuto+"/audio",
            getStandardCodeInfo(listOf("pulsante_audio" to "1")))
    }

    fun callArchivioPAnalytics(nome_tab:String){
        // The tab name appears only in the state name; the pairs carry the section alone.
        RCSAnalytics.sendTrackState("let/archivio personale/"+nome_tab,getStandardCodeInfo(listOf(
            "sezione" to "archivio personale"
        )))
    }

    fun callArchivioPArticoloDigitaleArchiviatoAnalytics(nome_contenuto:String, data: String, nome_periodico: String){
        // Example: nome_periodico "P", data "d" and nome_contenuto "n" give "let/archivio
        // personale/P/d/articoli/n" with archiviazione_tipo "articolo".
        RCSAnalytics.sendTrackState("let/archivio personale/"+nome_periodico+"/"+data+"/articoli/"+nome_contenuto,getStandardCodeInfo(listOf(
            "sezione" to "archivio personale",
            "archiviazione_tipo" to "articolo"
        )))
    }

    fun callArchivioPPaginaSingolaArchivioAnalytics(nome_periodico: String, data: String, numero_pagina:String){
        // The same path shape as the edition event below, with "/pagina/" and the page number
        // appended and archiviazione_tipo "pagina".
        RCSAnalytics.sendTrackState("let/archivio personale/"+nome_periodico+"/"+data+"/pagina/"+numero_pagina,getStandardCodeInfo(listOf(
            "sezione" to "archivio personale",
            "archiviazione_tipo" to "pagina"
        )))
    }

    fun callArchivioPEdizioneCompletaArchAnalytics(nome_periodico: String, data: String){
        RCSAnalytics.sendTrackState("let/archivio personale/"+nome_periodico+"/"+data,getStandardCodeInfo(listOf(
            "sezione" to "archivio personale",
            "archiviazione_tipo" to "edizione"
        )))
    }

    fun callNotificheRecentiAnalytics(){
        RCSAnalytics.sendTrackState("let/notifiche recenti",getStandardCodeInfo(listOf("sezione" to "notifiche recenti")))
    }

    fun callNotificheRecentiTapModificaAnalytics(i: String){
        // The i argument is forwarded unchanged as azione_notifica_recente.
        RCSAnalytics.sendTrackAction("let/notifiche recenti/notifica",getStandardCodeInfo(listOf(
            "sezione" to "notifiche recenti",
            "azione_notifica_recente" to i
        )))
    }

    fun callRicercaAnalytics(){
        RCSAnalytics.sendTrackState("let/ricerca",getStandardCodeInfo(listOf("sezione" to "ricerca")))
    }

    fun callRicercaActionAnalytics(keyboard_ricerca:String){
        // The search text is sent as keyword_ricerca, together with the azione_ricerca flag for a
        // simple search.
        RCSAnalytics.sendTrackAction("let/ricerca/semplice",getStandardCodeInfo(listOf(
            "sezione" to "ricerca",
            "azione_ricerca" to "1",
            "keyword_ricerca" to keyboard_ricerca
        )))
    }

    fun callRicercaAvanzataAnalytics(keyboard_ricerca:String){
        RCSAnalytics.sendTrackAction("let/ricerca/avanzata",getStandardCodeInfo(listOf(
            "sezione" to "ricerca",
            "azione_ricerca_avanzata" to "1",
            "keyword_ricerca" to keyboard_ricerca
        )))
    }

    fun callRicercaRisultatiAnalytics(){
        RCSAnalytics.sendTrackState("let/risultati ricerca",getStandardCodeInfo(listOf("sezione" to "risultati ricerca")))
    }

    fun callRicercaRisultatiClickAnalytics(keyboard_ricerca:String,i: String){
        // i is sent as azione_ricerca_successo, next to the keyword that produced the results.
        RCSAnalytics.sendTrackAction("let/risultati ricerca/articolo",getStandardCodeInfo(listOf(
            "sezione" to "ricerca",
            "azione_ricerca_successo" to i,
            "keyword_ricerca" to keyboard_ricerca
        )))
    }

    fun callRicercaSalvataggioAnalytics(){
        RCSAnalytics.sendTrackAction("let/pulsante corriere",getStandardCodeInfo(listOf(
            "sezione" to "ricerca",
            "azione_ricerca_salva" to "1",
            "azione_ricerca_salva" to "1"
        )))
    }

    fun callBtnRichercheSalvateAnalytics() {
        RCSAnalytics.sendTrackState("let/ricerche salvate",getStandardCodeInfo(listOf("sezione" to "ricerche salvate")))
    }

    fun callRicercheSalvateClickAnalytics(i: String){
        RCSAnalytics.sendTrackAction("let/ricerche salvate/dettaglio",getStandardCodeInfo(listOf(
            "sezione" to "ricerche salvate",
            "ricerca_salvata" to i
        )))
    }

    fun callRicercheSalvataStateAnalytics(){
        RCSAnalytics.sendTrackState("let/ricerca salvata",getStandardCodeInfo(listOf("sezione" to "ricerca salvata")))
    }

    fun callRicercheSalvateEliminaAnalytics(i: String) {
        RCSAnalytics.sendTrackAction("let/ricerca salvata/elimina", getStandardCodeInfo(listOf(
            "sezione" to "ricerca salvata",
            "ricerca_salvata_elimina" to i
        )))
    }

    fun callRichercheSalvateTabArticoloAnalytics(i: String){
        RCSAnalytics.sendTrackAction("let/ricerca salvata/articolo", getStandardCodeInfo(listOf(
            "sezione" to "ricerca salvata",
            "ricerca_salvata_articolo" to i
        )))
    }

    fun callSfogliatoreAnalytics(nome_periodico:String,data:String,numero_pagina:String){
        // Built with arrayListOf where the other methods use listOf; getStandardCodeInfo only
        // needs a List, so both behave the same.
        RCSAnalytics.sendTrackState("let/sfogliatore/"+nome_periodico+"/"+data+"/pagina/"+numero_pagina,getStandardCodeInfo(arrayListOf(
            "sezione" to "sfogliatore",
            "sotto_sezione" to "sfogliatore/"+nome_periodico,
            "contenuto_tipo" to "pagina",
            "periodico_nome" to nome_periodico,
            "periodico_data" to data,
            "azione_pagina" to "1"
        )))
    }

    fun callSfogliatoreAIAnalytics(nome_periodico:String,data:String,numero_pagina:String){
        // Same name and pairs as callSfogliatoreAnalytics, but sent as an action, with
        // azione_pagina_ai in place of azione_pagina.
        RCSAnalytics.sendTrackAction("let/sfogliatore/"+nome_periodico+"/"+data+"/pagina/"+numero_pagina,getStandardCodeInfo(listOf(
            "sezione" to "sfogliatore",
            "sotto_sezione" to "sfogliatore/"+nome_periodico,
            "contenuto_tipo" to "pagina",
            "periodico_nome" to nome_periodico,
            "periodico_data" to data,
            "azione_pagina_ai" to "1"
        )))
    }

    fun callSfogliatoreBookMarkAnalytics(nome_periodico:String,data:String,numero_pagina:String){
        RCSAnalytics.sendTrackAction("let/sfogliatore/"+nome_periodico+"/"+data+"/pagina/"+numero_pagina,getStandardCodeInfo(listOf(
            "sezione" to "sfogliatore",
            "sotto_sezione" to "sfogliatore/"+nome_periodico,
            "contenuto_tipo" to "pagina",
            "periodico_nome" to nome_periodico,
            "periodico_data" to data,
            "azione_bookmark" to "1"
        )))
    }

    fun callSfogliatoreBtnContinuaPaginaAnalytics(){
        RCSAnalytics.sendTrackAction("let/pulsante continua a pagina",getStandardCodeInfo(listOf(
            "pulsante_continua_a_pagina" to "1"
        )))
    }

    fun callSfogliatoreArchiviaPaginaAnalytics(nome_periodico:String,data:String,numero_pagina:String){
        RCSAnalytics.sendTrackAction("let/sfogliatore/"+nome_periodico+"/"+data+"/pagina/"+numero_pagina,getStandardCodeInfo(listOf(
            "sezione" to "sfogliatore",
            "sotto_sezione" to "sfogliatore/"+nome_periodico,
            "periodico_nome" to nome_periodico,
            "periodico_data" to data,
            "azione_archivia_pagina" to "1"
        )))
    }

    fun callSfogliatoreArchiviaEdizioneAnalytics(nome_periodico:String,data:String){
        RCSAnalytics.sendTrackAction("let/sfogliatore/"+nome_periodico+"/"+data,getStandardCodeInfo(listOf(
            "sezione" to "sfogliatore",
            "sotto_sezione" to "sfogliatore/"+nome_periodico,
            "periodico_nome" to nome_periodico,
            "periodico_data" to data,
            "azione_archivia_edizione" to "1"
        )))
    }

    fun callSfogliatoreArticoloDigitaleAnalytics(nome_periodico:String,data:String,nome_contenuto:String,id_contenuto:String,tipo_articolo:String,data_contenuto:String,luogo_contenuto:String,autore_contenuto:String){
        // tipo_articolo is prefixed with "sfogliatore:" in contenuto_tipo; for example, "testo"
        // becomes "sfogliatore:testo".
        RCSAnalytics.sendTrackState("let/sfogliatore/"+nome_periodico+"/"+data+"/articoli/"+nome_contenuto,getStandardCodeInfo(listOf(
            "sezione" to "sfogliatore",
            "sotto_sezione" to "sfogliatore/"+nome_periodico,
            "periodico_nome" to nome_periodico,
            "periodico_data" to data,
            "contenuto_tipo" to "sfogliatore:"+tipo_articolo,
            "contenuto_nome" to nome_contenuto,
            "contenuto_data" to data_contenuto,
            "contenuto_luogo" to luogo_contenuto,
            "contenuto_id" to id_contenuto,
            "contenuto_firma" to autore_contenuto
        )))
    }

    fun callSfogliatoreArticoloDigitaleArchivioAnalytics(nome_periodico:String,data:String,nome_contenuto:String,id_contenuto:String,tipo_articolo:String,data_contenuto:String,luogo_contenuto:String,autore_contenuto:String){
        // Same pairs as callSfogliatoreArticoloDigitaleAnalytics plus azione_archivia_articolo,
        // sent as an action whose name ends in "/archivia".
        RCSAnalytics.sendTrackAction("let/sfogliatore/"+nome_periodico+"/"+data+"/articoli/"+nome_contenuto+"/archivia",getStandardCodeInfo(listOf(
            "sezione" to "sfogliatore",
            "sotto_sezione" to "sfogliatore/"+nome_periodico,
            "periodico_nome" to nome_periodico,
            "periodico_data" to data,
            "contenuto_tipo" to "sfogliatore:"+tipo_articolo,
            "contenuto_nome" to nome_contenuto,
            "contenuto_data" to data_contenuto,
            "contenuto_luogo" to luogo_contenuto,
            "contenuto_id" to id_contenuto,
            "contenuto_firma" to autore_contenuto,
            "azione_archivia_articolo" to "1"
        )))
    }

    fun callSfogliatoreFotoGalleryAnalytics(nome_periodico:String,data:String, nome_contenuto:String, id_contenuto:String, data_contenuto:String, luogo_contenuto:String, autore_contenuto:String, numero_foto:String){
        RCSAnalytics.sendTrackState("let/sfogliatore/"+nome_periodico+"/"+data+"/foto/"+nome_contenuto+"/"+numero_foto,getStandardCodeInfo(listOf(
            "sezione" to "sfogliatore",
            "sotto_sezione" to "sfogliatore/"+nome_periodico,
            "periodico_nome" to nome_periodico,
            "periodico_data" to data,
            "contenuto_tipo" to "sfogliatore:foto",
            "contenuto_nome" to nome_contenuto,
            "contenuto_data" to data_contenuto,
            "contenuto_luogo" to luogo_contenuto,
            "contenuto_id" to id_contenuto,
            "contenuto_firma" to autore_contenuto
        )))
    }

    fun callSfogliatoreWebViewAnalytics(nome_periodico:String, data:String, nome_contenuto:String, id_contenuto: String, hostname: String ){
        // The state name starts with "cor/", as does the one in callSfogliatoreOpenVideoAnalytics;
        // the other page-viewer events use "let/".
        RCSAnalytics.sendTrackState("cor/sfogliatore/"+nome_periodico+"/"+data+"/web/"+nome_contenuto,
            getStandardCodeInfo(listOf(
                "sezione" to "sfogliatore",
                "sotto_sezione" to "sfogliatore/"+nome_periodico,
                "periodico_nome" to nome_periodico,
                "periodico_data" to data,
                "contenuto_tipo" to "sfogliatore:web",
                "contenuto_nome" to nome_contenuto,
                "dominio_webview" to hostname,
                "contenuto_id" to id_contenuto
            ))
        )
        // Debug log under the tag CallAnalytics that repeats the tracked values. Timber outputs it
        // only if a tree has been planted.
        Timber.tag("CallAnalytics").d("sfogliatore web "+nome_periodico+" "+data+" "+nome_contenuto+" "+id_contenuto+" "+hostname)
    }

    fun callSfogliatoreOpenVideoAnalytics(nome_periodico: String, data: String, nome_contenuto: String, id_contenuto: String, hostname: String){
        RCSAnalytics.sendTrackState("cor/sfogliatore/"+nome_periodico+"/"+data+"/video/"+nome_contenuto,
            getStandardCodeInfo(listOf(
                "sezione" to "sfogliatore",
                "sotto_sezione" to "sfogliatore/"+nome_periodico,
                "periodico_nome" to nome_periodico,
                "periodico_data" to data,
                "contenuto_id" to id_contenuto,
                "contenuto_tipo" to "sfogliatore:video",
                "contenuto_nome" to nome_contenuto,
                "dominio_webview" to hostname
            ))
        )
        Timber.tag("CallAnalytics").d("sfogliatore video "+nome_periodico+" "+data+" "+nome_contenuto+" "+id_contenuto+" "+hostname)
    }

    fun callSfogliatoreADVAnalytics(nome_periodico: String, data: String, id_contenuto: String, tipo_articolo: String){
        RCSAnalytics.sendTrackState("let/sfogliatore/"+nome_periodico+"/"+data+"/adv",
            getStandardCodeInfo(listOf(
                "sezione" to "sfogliatore",
                "sotto_sezione" to "sfogliatore/"+nome_periodico,
                "periodico_nome" to nome_periodico,
                "periodico_data" to data,
                "contenuto_id" to id_contenuto,
                "contenuto_tipo" to "sfogliatore:"+tipo_articolo
            ))
        )
    }

    fun callSfogliatoreLetturaVocaleAnalytics(nome_periodico:String, data:String,numero_pagina:String ){
        RCSAnalytics.sendTrackAction("let/sfogliatore/"+nome_periodico+"/"+data+"/pagina/"+numero_pagina+"/audio",
            getStandardCodeInfo(listOf(
                "sezione" to "sfogliatore",
                "pulsante_audio_sfogliatore" to "1"
            ))
        )
    }

    fun callSfogliatoreTastoModificaAnalytics(nome_periodico:String, data:String,numero_pagina:String ){
        // Uses numero_pagina as the articoli segment and ends in "/notifica".
        // callSfogliatoreCambioSezioneAnalytics sends the same name, and only the flag key
        // separates them.
        RCSAnalytics.sendTrackAction("let/sfogliatore/"+nome_periodico+"/"+data+"/articoli/"+numero_pagina+"/notifica",
            getStandardCodeInfo(listOf(
                "sezione" to "sfogliatore",
                "pulsante_notifica_sfogliatore" to "1"
            ))
        )
    }

    fun callSfogliatoreCambioSezioneAnalytics(nome_periodico:String, data:String,numero_pagina:String ){
        RCSAnalytics.sendTrackAction("let/sfogliatore/"+nome_periodico+"/"+data+"/articoli/"+numero_pagina+"/notifica",
            getStandardCodeInfo(listOf(
                "sezione" to "sfogliatore",
                "righello_sezione" to "1"
            ))
        )
    }

    fun callSfogliatoreCambioPaginaAnalytics(nome_periodico:String, data:String){
        // The name has no page number; it ends in "/righello pagina" after the edition date.
        RCSAnalytics.sendTrackAction("let/sfogliatore/"+nome_periodico+"/"+data+"/righello pagina",
            getStandardCodeInfo(listOf(
                "sezione" to "sfogliatore",
                "righello_pagina" to "1"
            ))
        )
    }

    fun callSfogliatoreIntenzioneCondivisioneSocialAnalytics(nome_periodico:String, data:String, sharing_platform: String){
        RCSAnalytics.sendTrackAction("let/sfogliatore/"+nome_periodico+"/"+data+"/pulsante share",
            getStandardCodeInfo(listOf(
                "sezione" to "sfogliatore",
                "pulsante_share" to "1",
                "tipo_share" to sharing_platform
            ))
        )
    }

    fun callSfogliatoreRaccomandatiTapAnalytics(nome_periodico:String, data:String){
        RCSAnalytics.sendTrackAction("let/sfogliatore/"+nome_periodico+"/"+data+"/contenuti perte",
            getStandardCodeInfo(listOf(
                "sezione" to "sfogliatore",
                "contenuti_perte" to "1"))
        )
    }

    fun callPagineProfiloAnalytics(nome_pagina: String) {
        RCSAnalytics.sendTrackState(
            "let/profilo/" + nome_pagina,
            getStandardCodeInfo(
                listOf(
                    "sezione" to "profilo",
                    "sotto_sezione" to "profilo/$nome_pagina"
                )
            )
        )
    }

    fun callEventoLoginAnalytics(metodo_login: String) {
        RCSAnalytics.sendTrackAction(
            "let/profilo/accedi", getStandardCodeInfo(
                listOf(
                    "sezione" to "profilo",
                    "sotto_sezione" to "profilo/accedi",
                    "metodo_login" to metodo_login,
                    "azione_login" to "1"
                )
            )
        )
    }

    fun callEventoRegisterAnalytics(metodo_registrazione: String) {
        RCSAnalytics.sendTrackAction(
            "let/profilo/registrazione", getStandardCodeInfo(
                listOf(
                    "sezione" to "profilo",
                    "sotto_sezione" to "profilo/registrazione",
                    "metodo_login" to metodo_registrazione,
                    "azione_login" to "1"
                )
            )
        )
    }

    fun callFlussoAcquistoAbbonamentoAnalytics(numero_step: String, active_product_id: String ) {
        // The step number fills both the state name and a key. For example, numero_step "2" gives
        // "let/profilo/abbonamento/step 2" and the key azione_acquisto_2.
        RCSAnalytics.sendTrackState(
            "let/profilo/abbonamento/step "+numero_step, getStandardCodeInfo(
                listOf(
                    "sezione" to "profilo",
                    "sotto_sezione" to "profilo/abbonamento",
                    "azione_acquisto_"+numero_step to "1",
                    "&&products" to ";"+active_product_id
                )
            )
        )
    }

    fun callConfermaAcquistoAbbonamentoAnalytics(valore_abbonamento: String, active_product_id: String ) {
        // The product string is assembled here. For example, id "abc" and value "9.99" give
        // ";abc;1;9.99" under &&products.
        RCSAnalytics.sendTrackState(
            "let/profilo/abbonamento/complete", getStandardCodeInfo(
                listOf(
                    "sezione" to "profilo",
                    "sotto_sezione" to "profilo/abbonamento",
                    "azione_acquisto_complete" to "1",
                    "&&products" to ";"+active_product_id+";1;"+valore_abbonamento
                )
            )
        )
    }

    fun callPaywallTracciamentoMuroAnalytics() {
        // Goes through getStandardPaywallCodeInfo, so the four stored paywall fields are added
        // before the standard ones.
        RCSAnalytics.sendTrackState(
            "let/paywall/muro", getStandardPaywallCodeInfo(
                listOf(
                    "sezione" to "paywall",
                    "sotto_sezione" to "paywall/muro"
                )
            )
        )
    }

    fun callPaywallIntenzioneAcquistoAnalytics(identificativo_prodotto: String) {
        // The resulting list holds paywall_prodotto twice: first this argument, then
        // paywallProdottoCPlus added by getStandardPaywallCodeInfo.
        RCSAnalytics.sendTrackState(
            "let/paywall/acquisto", getStandardPaywallCodeInfo(
                listOf(
                    "sezione" to "paywall",
                    "sotto_sezione" to "paywall/acquisto",
                    "paywall_prodotto" to identificativo_prodotto
                )
            )
        )
    }

    fun callConfermaAcquistoAnalytics(stringa_prodotto: String) {
        // stringa_prodotto is sent under &&products exactly as given. The subscription methods
        // above build that string themselves instead.
        RCSAnalytics.sendTrackState(
            "let/paywall/acquisto/thank you page", getStandardPaywallCodeInfo(
                listOf(
                    "sezione" to "paywall",
                    "sotto_sezione" to "paywall/acquisto",
                    "&&products" to stringa_prodotto
                )
            )
        )
    }

    fun callPaywallAcquistoKOAnalytics(identificativo_prodotto: String) {
        RCSAnalytics.sendTrackState(
            "let/paywall/acquisto/ko", getStandardPaywallCodeInfo(
                listOf(
                    "sezione" to "paywall",
                    "sotto_sezione" to "paywall/acquisto",
                    "paywall_prodotto" to identificativo_prodotto
                )
            )
        )
    }

    fun callVideoInizioRiproduzioneAnalytics() {
        // Video events go through getStandardVideoCodeInfo, so the rcs.video.* values stored by
        // setVideoParameters are attached to each event.
        RCSAnalytics.sendTrackAction("video_start", getStandardVideoCodeInfo(listOf("rcs.video.event" to "start")))
    }

    fun callVideoMillestoneAnalytics(nome_segmento: String, secondi: String) {
        RCSAnalytics.sendTrackAction("video_milestone", getStandardVideoCodeInfo(listOf(
            "rcs.video.event" to "milestone",
            "rcs.video.segment" to nome_segmento,
            "rcs.video.timespent" to secondi
        )))
    }

    fun callVideoCompletatoAnalytics(secondi: String) {
        // The segment is always "75-100" here; only the time spent comes from the caller.
        RCSAnalytics.sendTrackAction("video_complete", getStandardVideoCodeInfo(listOf(
            "rcs.video.event" to "complete",
            "rcs.video.segment" to "75-100",
            "rcs.video.timespent" to secondi
        )))
    }

    fun callTracciamentoPaginaGenericaAnalytics(nome_pagina: String) {
        // The page name is used both after "let/" in the state name and as the sezione value.
        RCSAnalytics.sendTrackState("let/"+nome_pagina, getStandardCodeInfo(listOf("sezione" to nome_pagina)))
    }

    fun callAzioneRipristinaAbbonamentoAnalytics(){
        RCSAnalytics.sendTrackAction("let/ripristina", getStandardCodeInfo(listOf(
            "sezione" to "ripristina",
            "azione_ripristina" to "1"
        )))
    }

    fun callAzioneContattaciAnalytics(){
        RCSAnalytics.sendTrackAction("let/contattaci", getStandardCodeInfo(listOf(
            "sezione" to "contattaci",
            "azione_contattaci" to "1"
        )))
    }
//endregion

//region Helper

    // PayWall Interface
    fun getStandardPaywallCodeInfo(list: List<Pair<String, String?>>): List<Pair<String, String?>> {
        // The result is ordered as event pairs, then paywall pairs, then standard pairs. Paywall
        // fields never set are passed along as null values.
        return list + getStandardCodeInfo(arrayListOf(
            "paywall_crediti" to paywallNumeroCrediti,
            "paywall_prodotto" to paywallProdottoCPlus,
            "paywallVas" to paywallVas,
            "paywallTipoPagina" to paywallTipoPagina
        ))
    }

    // VideoAnalytics Interface
    fun getStandardVideoCodeInfo(list: List<Pair<String, String?>>): List<Pair<String, String?>> {
        // The result is ordered as event pairs, then video pairs, then standard pairs. Video
        // fields never set are passed along with null values.
        return list + getStandardCodeInfo(arrayListOf(
            "rcs.video.channel" to videoVideoChannel,
            "rcs.video.section" to videoVideoSection,
            "rcs.video.subsection" to videoVideoSubsection,
            "rcs.video.player" to videoNomePlayer,
            "rcs.video.provider" to videoVideoProvider,
            "rcs.video.feed" to videoVideoFeed,
            "rcs.video.date" to videoDataPubblicazioneVideo,
            "rcs.video.playlist" to videoVideoPlaylist,
            "rcs.video.autoplay" to videoMetodoDiCaricamento,
            "rcs.video.newspaper" to videoNewspaper,
            "rcs.video.type" to videoTipoVideo,
            "rcs.video.page" to videoLinkFoglia,
            "rcs.video.container" to videoUrlContenitore
        ))
    }

    /**
     * Metodo implementato per automatizzare l'aggiunta dei parametri standard all'interno di una specifica [contextData].
     *
     * @param list lista di dati
     */
    private fun getStandardCodeInfo(list: List<Pair<String, String?>>): List<Pair<String, String?>>{
        // Device type, orientation, connectivity, timestamp, accessibility and the Android id are
        // read on every call; the user fields are whatever setStandardParameters last stored.
        // Params.getInstance() must already exist, or the !! throws NullPointerException. Any
        // orientation other than landscape, including undefined, reports "portrait". voice_over is
        // ON whenever AccessibilityManager reports accessibility enabled. dl_timestamp uses
        // Timestamp.toString, in the form yyyy-mm-dd hh:mm:ss.fffffffff in the default time zone.
        return list + arrayListOf(
            "dispositivo_tipo" to (if (Params.getInstance()!!.isTablet) "tablet" else "smartphone"),
            "dispositivo_orientamento" to (if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) "landscape" else "portrait"),
            "online_status" to (if (Utility.isConnected(
                    context
                )) "online" else "offline"),
            "login_status" to standardLoginStatus,
            "utente_abbonato" to standardAbbonamentoStatus,
            "utente_genere" to standardGenere,
            "utente_eta" to standardEta,
            "utente_provincia" to standardProvincia,
            "utente_stato" to standardStato,
            "utente_id" to standardIdRuna,
            "utente_id_statistico" to standardRunaIdForAnalytics,
            "prodotto_tipo" to standardActiveProductType,
            "prodotto_id" to standardActiveProductId,
            "dl_timestamp" to Timestamp(System.currentTimeMillis()).toString(),
            "voice_over" to (if ((context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager).isEnabled) "ON" else "OFF"),
            "sito_nome" to "magazine.example/supplemento",
            "android_id" to Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID).toString()
        )
    }
//endregion

//region Old Method Utility
    /**
     * legacy age computation from milliseconds: the years are read but the result is always "0"
     */
    private fun getAge(date: Long): String {
        try {
            // utils for date manipulation
            val cal = Calendar.getInstance()
            // The Timestamp serves only as a Date for the Calendar; the year is then read from the
            // calendar's default time zone.
            cal.time = Timestamp(date)
            // year of the given date
            val currYear = cal.get(Calendar.YEAR)

            cal.time = Timestamp(System.currentTimeMillis())
            val now = cal.get(Calendar.YEAR)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return "0"
    }

    /**
     * fetching the age when input birthdate is in this format
     * (DD/MM/YYYY) e.g., 10/04/1965
     */
    @Throws(ParseException::class)
    private fun getNumberAge(birthDate: String): String {
        // SimpleDateFormat is lenient by default, so out-of-range parts roll over; for example,
        // day 32 of a month is read as day 1 of the following month.
        val dateFormat: DateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
        val date = dateFormat.parse(birthDate)
        val dob = Calendar.getInstance()
        // If date is null, dob keeps the current time from getInstance and the computed age is
        // "0".
        if (date != null) {
            dob.time = date
        }
        val today = Calendar.getInstance()
        // Starts from the plain year difference and subtracts one if this year's birthday has not
        // come yet. For example, a difference of 40 with today's month before the birth month, or
        // the same month and an earlier day, gives 39; otherwise it gives 40.
        var age: Int = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR)
        if (today.get(Calendar.MONTH) < dob.get(Calendar.MONTH)) {
            age--
        } else if (today.get(Calendar.MONTH) == dob.get(Calendar.MONTH)
            && today.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH)
        ) {
            age--
        }
        return age.toString() // input date format (DD/MM/YYYY) e.g., 10/04/1965
    }
//endregion

    /**
     * Aggiorna i parametri standard dell'istanza condivisa con i dati utente Runa presenti in sessione.
     */
    fun setUserParameters() {
        // Nothing happens when the session has no user links response, so every standard field
        // keeps its previous value.
        val runaUserResponse: Runa<UserLinks>? = AppSession.getRunaUserResponse()
        if (runaUserResponse != null) {
            AppSession.getRunaUserDataResponse(context)?.let {
                // Writes into the instance that getInstance(context) returns, passing both the
                // links and the user data read from AppSession.
                getInstance(context).setStandardParameters(runaUserResponse, it)
            } ?: run {
                // Without user data, the links response is not passed on either. Only login
                // status, reset to "not logged", and subscription status are refreshed, and the
                // stored ids stay as they were.
                getInstance(context).setStandardParameters()
            }
        }
    }

}
