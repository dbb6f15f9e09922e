/*
 * Serves as a base activity that screens extend to share startup, analytics, toolbar, logout,
 * cache-clearing and issue-opening behaviour. onCreate sets up Params and the RunaViewModel, and
 * the other methods rely on both. Coroutines run in the activity's own MainScope, which onDestroy
 * cancels. menuDrawer is assigned only by initMenu, and callLogout, onActivityResult and onClick
 * use it, so initMenu must succeed before any of them runs. Opening an issue tries a remote timone
 * first, then a saved timone.json, and falls back to the paywall web view.
 */
package it.rcs.de.core

import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders

import com.google.gson.Gson

import it.taldalor.api.CallApi
import it.taldalor.db.ConfigurationDB
import it.taldalor.flipper.FlipperBuilder
import it.taldalor.models.timone.Timone
import it.taldalor.models.timone.TimoneResponse
import it.taldalor.utils.FileUtility
import it.rcs.analytics.adobe.CallAnalytics
import it.rcs.database.datasource.SavedItemLocalDataSource
import it.rcs.database.model.Menus
import it.rcs.de.R
import it.rcs.de.ui.SplashScreen
import it.rcs.de.ui.login.LoginActivity
import it.rcs.de.ui.menu.MenuDrawer
import it.rcs.de.ui.viewmodel.RunaViewModel
import it.rcs.restapi.AppSession
import it.rcs.restapi.Params
import it.rcs.restapi.URL_DEPLOY
import it.rcs.restapi.URL_ENDPOINT
import it.rcs.restapi.data.repository.SavedZipEtag
import it.rcs.restapi.data.runa.model.request.RunaRequestBody
import it.rcs.restapi.data.source.api.ApiHandler
import it.rcs.sharedrcs.webview.WebViewActivity
import it.rcs.utility.DSLog
import it.rcs.utility.Utility
import it.rcs.utility.extensions.alert
import it.rcs.utility.extensions.gone
import it.rcs.utility.extensions.invisible
import it.rcs.utility.extensions.visible

import java.io.File

import kotlin.math.roundToInt

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import timber.log.Timber

/**
 * Delegating CoroutineScope to MainScope() makes every launch in this class start on the main
 * dispatcher under a SupervisorJob, so one failing child does not cancel the others.
 */
open class BasicActivity : AppCompatActivity(), View.OnClickListener,
  CoroutineScope by MainScope() {

  /**
   * Stays unassigned unless initMenu finds "menus" in the saved bundle; reading it before then
   * throws UninitializedPropertyAccessException.
   */
  lateinit var menuDrawer: MenuDrawer
  private var menuContent: Menus? = null
  private lateinit var runaViewModel: RunaViewModel
  /**
   * Exposes the model created in onCreate; reading it earlier throws because the backing field is
   * lateinit.
   */
  val viewModel: RunaViewModel
    get() = runaViewModel

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    CallAnalytics.getInstance(applicationContext)
    // Only a SplashScreen subclass passes true to Params.init; every other screen uses the
    // default, so Params is ready before lockOrientation or setDrawerSize call getInstance()!!.
    if (this is SplashScreen) {
      Params.init(this, true)
    } else {
      Params.init(this)
    }
    // ViewModelProviders.of(this) scopes the model to this activity, so the same instance survives
    // configuration changes.
    runaViewModel = ViewModelProviders.of(this).get(RunaViewModel::class.java)
  }

  override fun onResume() {
    super.onResume()
    // localClassName is the screen name sent to analytics on every resume.
    CallAnalytics.getInstance(applicationContext)
      .callStartActivityAnalytics(this, this.localClassName)
  }

  override fun onPause() {
    super.onPause()
    CallAnalytics.getInstance(applicationContext).callPauseActivityAnalytics()
  }

  override fun onDestroy() {
    super.onDestroy()
    // Cancels the MainScope job; a deleteCache coroutine that is still inside its IO block will
    // not reach hideProgressBar after this.
    this.cancel()
  }

  fun lockOrientation() {
    if (!Params.getInstance()!!.isTablet) {
      requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }
  }

  fun callToLogin() {
    val intentToLogin = Intent(this, LoginActivity::class.java)
    intentToLogin.putExtra(
      "loginaction",
      "action.login"
    )
    // Request code 1003 returns through onActivityResult, which forwards it to menuDrawer and then
    // refreshes the toolbar icon.
    startActivityForResult(
      intentToLogin,
      1003
    )
  }

  /**
   * With the default true, only the confirmation dialog appears; false sends the logout at once
   * with the same request body the dialog builds. The !! on the logout href throws if there is no
   * logged-in Runa user or no logout link. This method does not hide the progress bar it shows.
   */
  fun callLogout(withAlert: Boolean = true) {
    if (withAlert) alertLogout()
    else {
      val runaRequestBody = RunaRequestBody()
      runaRequestBody.providerId = Params.getInstance()!!.keyRuna
      runaRequestBody.applicationId = resources.getString(R.string.runa_application_id)
      runaRequestBody.sessionId = AppSession.runaUserResponse?.sessionId

      showProgressBar()
      viewModel.makeRunaCall(
        AppSession.runaUserResponse?.links?.logoutUser?.href!!,
        runaRequestBody, menuDrawer
      )
    }
  }

  private fun alertLogout() {
    val builder = AlertDialog.Builder(this, R.style.AlertDialogTheme)
    builder.setMessage(resources.getString(R.string.alert_logout_msg))
    // Repeats the body of callLogout(false); a change to the logout request must be made in both
    // places.
    builder.setPositiveButton("si") { dialogInterface, i ->
      val runaRequestBody = RunaRequestBody()
      runaRequestBody.providerId = Params.getInstance()!!.keyRuna
      runaRequestBody.applicationId = resources.getString(R.string.runa_application_id)
      runaRequestBody.sessionId = AppSession.runaUserResponse?.sessionId
      showProgressBar()
      viewModel.makeRunaCall(
        AppSession.runaUserResponse?.links?.logoutUser?.href!!,
        runaRequestBody, menuDrawer
      )
    }
    builder.setNegativeButton("no") { dialogInterface, i ->
      dialogInterface.dismiss()
    }
    builder.show()
  }

  fun deleteCache() {
    val builder = AlertDialog.Builder(this, R.style.AlertDialogTheme)
    builder.setTitle("Attenzione")
    builder.setMessage(resources.getString(R.string.alert_delete_cache_msg))

    // Set a positive button and its click listener on alert dialog
    builder.setPositiveButton(android.R.string.yes) { dialog, which ->
      showProgressBar()
      // The file and database work runs on Dispatchers.IO, and hideProgressBar runs back on the
      // main dispatcher once withContext returns.
      launch {
        withContext(Dispatchers.IO) {
          FileUtility.deleteAllIssues(this@BasicActivity)
          val etag = SavedZipEtag.etag
          if (etag != null) {
            // Each saved etag key names a folder under filesDir/CDG/. The etag is removed only
            // when deleting that folder succeeds, so a folder that fails to delete keeps its etag.
            for (entry in etag.entries) {
              val path = filesDir.absolutePath + File.separator + "CDG/"
              val folderPathWithOutExtension =
                FileUtility.getFileNameWithoutExtension(entry.key)
              val resultDeleteFolder =
                FileUtility.deleteFileOrFolder(
                  File(
                    path + folderPathWithOutExtension
                  )
                )
              if (resultDeleteFolder) SavedZipEtag.removeEtag(entry.key)
            }
          }

          // After the folders, saved issues, bookmarks and locally saved items are cleared, all
          // still on the IO thread.
          val db = ConfigurationDB(applicationContext)
          db.deleteAllIssues()
          db.deleteAllBookmarks()

          val localDS = SavedItemLocalDataSource(this@BasicActivity.application)
          localDS.deleteAll()
        }

        hideProgressBar()
      }
    }
    builder.setNegativeButton(android.R.string.no) { dialog, which ->
      dialog.dismiss()
    }

    // Display the alert dialog on app interface
    builder.show()
  }

  fun showProgressBar() {
    // Requires the current layout to contain R.id.progress_layout; without it, findViewById
    // returns null and the extension call fails.
    val progress_layout = findViewById<View>(R.id.progress_layout)
    progress_layout.visible()
  }

  fun hideProgressBar() {
    val progress_layout = findViewById<View>(R.id.progress_layout)
    progress_layout.gone()
  }

  protected fun setDrawerSize(drawer_container: View) {
    if (Params.getInstance()!!.isTablet) {
      // Converts 300 dp to pixels on tablets only. For example, a density of 1.5 gives 450 + 0.5 =
      // 450.5, which roundToInt makes 451.
      val widthPixels = 300 * resources.displayMetrics.density + 0.5f
      val layoutParams = drawer_container.layoutParams
      layoutParams.width = widthPixels.roundToInt()
      drawer_container.layoutParams = layoutParams
    }
  }

  /**
   * Shows the login text when there is no Runa user and the registered image otherwise. The image
   * shows the subscriber drawable only when the device status has a non-empty list, some entry has
   * canaccess true and no entry has code "532". Every other case, including a null device status,
   * shows the registered drawable.
   */
  fun setToolbarIcon() {
    val deviceStatus = AppSession.deviceStatusResponse
    val user = AppSession.getRunaUserDataResponse(this)

    if (user == null) {
      findViewById<TextView>(R.id.img_profilo_login).visibility = View.VISIBLE
      findViewById<ImageView>(R.id.img_profilo_registrato).visibility = View.INVISIBLE
    } else {
      findViewById<ImageView>(R.id.img_profilo_registrato).visibility = View.VISIBLE
      findViewById<TextView>(R.id.img_profilo_login).visibility = View.INVISIBLE
    }

    if (deviceStatus != null) {
      val isSubscribed = deviceStatus.subscribedList?.isNotEmpty()

      // A missing list, entry or access flag counts as no subscription.
      if (isSubscribed == true) {
        val subscribed = deviceStatus.subscribedList?.firstOrNull { it?.canaccess == true }

        if (subscribed != null) {

          // Access code 532 keeps the registered icon
          if (deviceStatus.subscribedList?.firstOrNull { it?.accessforbiddenCode == "532" } != null)
            findViewById<ImageView>(R.id.img_profilo_registrato).setImageDrawable(
              resources.getDrawable(R.drawable.ic_menu_icona_registrato, null)
            )
          else {
            findViewById<ImageView>(R.id.img_profilo_registrato).setImageDrawable(
              resources.getDrawable(R.drawable.ic_menu_abbonato, null)
            )
          }
        } else {
          findViewById<ImageView>(R.id.img_profilo_registrato).setImageDrawable(
            resources.getDrawable(R.drawable.ic_menu_icona_registrato, null)
          )
        }

      } else {
        findViewById<ImageView>(R.id.img_profilo_registrato).setImageDrawable(
          resources.getDrawable(R.drawable.ic_menu_icona_registrato, null)
        )
      }
    } else {
      findViewById<ImageView>(R.id.img_profilo_registrato).setImageDrawable(
        resources.getDrawable(R.drawable.ic_menu_icona_registrato, null)
      )
    }

    // Both views report to onClick in this activity, so subclasses that override onClick take over
    // these two clicks.
    findViewById<TextView>(R.id.img_profilo_login).setOnClickListener(this)
    findViewById<ImageView>(R.id.img_profilo_registrato).setOnClickListener(this)
  }

  /**
   * Hiding uses invisible rather than gone, so the date view keeps its space in the app bar.
   */
  fun showAppBarDate(show: Boolean = false) {
    if (show) {
      val text_today_current_issue = findViewById<TextView>(R.id.text_today_current_issue)
      text_today_current_issue.visible()
    } else if (!show) {
      val text_today_current_issue = findViewById<TextView>(R.id.text_today_current_issue)
      text_today_current_issue.invisible()
    }
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    // The drawer handles the result first, so the icon refresh that follows sees any login or
    // logout it applied.
    menuDrawer.onActivityResult(requestCode, resultCode, data)
    setToolbarIcon()
    super.onActivityResult(requestCode, resultCode, data)
  }

  fun initMenu(savedInstanceState: Bundle?) {
    // The bundle must be non-null or !! throws. If "menus" is absent, menuDrawer stays unassigned.
    menuContent = savedInstanceState!!.getParcelable<Menus>("menus")
    if (menuContent != null) {
      menuDrawer = MenuDrawer(this, supportFragmentManager, menuContent!!)

    }
  }

  /**
   * Online, the timone loads on a coroutine and the flipper opens with it, or the paywall opens
   * when it is null. Offline, a saved issue opens with a null timone. Otherwise an alert is shown.
   * The sfoglio button is enabled only when singlePage is 0.
   */
  protected fun openIssue(
    newspaper: String, edition: String, issue: String, atPage: Int = 1, singlePage: Int = 0
  ) {
    val params = ApiHandler.getInstance(application).buildDefaultParams()
    if (Utility.isConnected(this@BasicActivity)) {
      launch {
        val timone: Timone? = loadTimone(newspaper, edition, issue, params)
        withContext(Dispatchers.Main) {
          if (timone != null) {
            val builder =
              FlipperBuilder.getBuilder(URL_ENDPOINT, URL_DEPLOY, params).setNewspaper(newspaper)
                .setEdition(edition).setIssue(issue).setPagina(atPage).setSinglePage(singlePage)
                .setTimone(timone).withBottomSheetThumb(true).withButtonSfoglio(singlePage == 0)
            builder.build(this@BasicActivity)
          } else openPaywall()
        }
      }
    } else if (FileUtility.issueIsSaved(this, newspaper, edition, issue)) {
      val builder = FlipperBuilder.getBuilder(URL_ENDPOINT, URL_DEPLOY, params).setNewspaper(newspaper)
        .setEdition(edition).setIssue(issue).setPagina(atPage).setSinglePage(singlePage)
        .setTimone(null).withBottomSheetThumb(true).withButtonSfoglio(singlePage == 0)
      builder.build(this)
    } else {
      alert("Connessione assente o servizio momentaneamente non disponibile")
    }
  }

  /**
   * Runs on Dispatchers.Default and never throws: any failure yields null. A null remote JSON
   * string makes Gson return null, which triggers the local read.
   */
  private suspend fun loadTimone(
    newspaper: String, edition: String, issue: String, params: HashMap<String, String?>
  ): Timone? = withContext(Dispatchers.Default) {
    var timone: Timone? = null

    try {
      val timoneJSON = try {
        CallApi.getInstance().getTimone(URL_ENDPOINT, newspaper, edition, issue, params)!!.toString()
      } catch (e: Exception) {
        // A failed remote call is logged and becomes null instead of aborting, so the local
        // fallback still runs.
        DSLog.e("", e.message.toString())
        null
      }
      val timoneResponse: TimoneResponse? = Gson().fromJson(timoneJSON, TimoneResponse::class.java)
      if (timoneResponse != null && timoneResponse.timone != null) {
        timone = timoneResponse.timone
      }
      if (timone == null) {
        try {
          // The folder is created if it is missing, so reading timone.json from a new empty folder
          // fails inside the inner try and timone stays null.
          val folderPath = this@BasicActivity.filesDir.toString() + "/issues/" + newspaper + "/" + edition + "/" + issue
          val folder = File(folderPath)

          if (!folder.exists()) {
            folder.mkdirs()
          }

          val file = File(folderPath + "/timone.json")
          val text: String = FileUtility.readFromFile(file)

          timone = Gson().fromJson(text, Timone::class.java)
        } catch (e: Exception) {
          e.printStackTrace()
        }
      }
    } catch (e: Exception) {
      e.printStackTrace()
    }

    return@withContext timone
  }

  /**
   * Builds the paywall address from URL_ENDPOINT plus "paywall" and device query parameters. The
   * email is appended only when the Runa user has a non-blank one.
   */
  fun openPaywall() {
    val params = Params.getInstance()!!
    val builderPayWallUrl = Uri.Builder()
    builderPayWallUrl.encodedPath(URL_ENDPOINT + "paywall")
    builderPayWallUrl.appendQueryParameter(
      "devicemodel",
      params.deviceName
    )
    builderPayWallUrl.appendQueryParameter(
      "appid",
      params.getAppId()
    )

    builderPayWallUrl.appendQueryParameter(
      "devicetype",
      params.deviceType
    )
    builderPayWallUrl.appendQueryParameter(
      "deviceid",
      params.getDeviceId()
    )
    builderPayWallUrl.appendQueryParameter(
      "deviceplatform",
      params.devicePlatform
    )
    builderPayWallUrl.appendQueryParameter(
      "appversion",
      params.getAppVersion()
    )
    builderPayWallUrl.appendQueryParameter("environment", params.environment)
    if (!AppSession.getRunaUserDataResponse(this).run { this?.user?.email }.isNullOrBlank()) {
      builderPayWallUrl.appendQueryParameter("email",
        AppSession.getRunaUserDataResponse(this)?.user?.email)
    }

    val urlPaywall = builderPayWallUrl.build().toString()

    // openWebChildPaywall makes the same analytics call, so each paywall opened this way reports
    // it twice.
    CallAnalytics.getInstance(myApplicationContext).callPaywallTracciamentoMuroAnalytics()
    Timber.v("urlPaywall:$urlPaywall")

    openWebChildPaywall(urlPaywall)
  }

  private fun openWebChildPaywall(url: String) {
    CallAnalytics.getInstance(myApplicationContext).callPaywallTracciamentoMuroAnalytics()
    val intent = Intent(this, WebViewActivity::class.java)
    intent.putExtra("WEBVIEW_FRAGMENT_EXTRA_URL", url)
    intent.putExtra("POPUP_VIEW", Params.getInstance()!!.isTablet)
    // Request code 1000 also returns through onActivityResult, so the drawer and toolbar icon
    // update after the web view closes.
    startActivityForResult(intent, 1000)
  }

  /**
   * Matches against ids from it.rcs.lalettura.R, while setToolbarIcon looks the views up through
   * it.rcs.de.R.
   */
  override fun onClick(v: View?) {
    when (v?.id) {
      it.rcs.lalettura.R.id.img_profilo_login -> callToLogin()
      // The registered icon opens the drawer and then asks it to handle "open.impostazioni", which
      // uses menuDrawer and so requires initMenu to have succeeded.
      it.rcs.lalettura.R.id.img_profilo_registrato -> {
        menuDrawer.openMenu()
        menuDrawer.onClick("open.impostazioni")
      }
    }
  }
}
