/*
 * Startup screen that prepares the security key and session encryption, fetches the service
 * configuration, settles the notification permission, then loads the menus and opens MainActivity
 * with them. Control runs from onCreate into a coroutine that awaits callServices, then to
 * subscribeToNotifications, then either through the permission callback or directly to
 * loadMenuData, whose observer calls goToMainActivity. Menus are therefore requested only after
 * service values are in AppSession and the permission question is answered. When the launching
 * intent has extras, managePushNotificationOpening translates them so that a tapped notification
 * reaches MainActivity with the content it points to.
 */
package it.rcs.de.ui

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import it.rcs.analytics.adobe.CallAnalytics
import it.rcs.database.model.Menus
import it.rcs.de.MainActivity
import it.rcs.de.R
import it.rcs.de.core.BasicActivity
import it.rcs.de.core.getMyApplicationContext
import it.rcs.de.core.getPrefs
import it.rcs.de.ui.viewmodel.SplashViewModel
import it.rcs.de.utils.notifications.FirebaseManager
import it.rcs.restapi.AppSession
import it.rcs.restapi.data.repository.ServiceRepository
import it.rcs.utility.DSLog
import it.rcs.utility.extensions.Status
import it.rcs.utility.security.SecurityKeyFactory
import kotlinx.coroutines.launch

@SuppressLint("CustomSplashScreen")
class SplashScreen : BasicActivity() {

    companion object {
        private const val TAG = "SplashScreen"
    }

    /**
     * Registered as a field so it exists before the activity starts, which the Activity Result API
     * requires. Whatever the answer, the choice is stored in notifyMe and startup continues
     * through the same two calls as the already-granted path, so a denial does not stop the app.
     */
    private val pushPermissionResult: ActivityResultLauncher<String> = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted: Boolean ->
        if (isGranted) {
            // FCM SDK (and your app) can post notifications.
            getPrefs().notifyMe = true
            DSLog.i("TAG", "onActivityResult: PUSH NOTIFICATIONS PERMISSION GRANTED")
        } else {
            getPrefs().notifyMe = false
            DSLog.i("TAG", "onActivityResult: PUSH NOTIFICATIONS PERMISSION DENIED")
        }
        FirebaseManager.enabledPushNotificationsReceiving()
        loadMenuData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        lockOrientation()
        SecurityKeyFactory.createSecretKey(getMyApplicationContext())
        AppSession.updateRunaUserEncryptionMethod(getMyApplicationContext())
        // Waits for callServices in a coroutine on the UI thread, which onCreate does not block
        // and which ends if the splash is destroyed first. loadServicesValues runs even when the
        // response is null.
        launch {
            val serviceRepository: ServiceRepository = ServiceRepository(application)
            val servicesCall = serviceRepository.callServices()
            val services = servicesCall.await()
            if (services != null) {
                AppSession.saveServiceResponse(services)
            }
            AppSession.loadServicesValues()
            // Already on the UI thread here, so this runs at once.
            runOnUiThread {
                subscribeToNotifications()
            }
        }
        // Runs while the services request is still pending, because launch returns without waiting
        // for it.
        CallAnalytics.getInstance(getMyApplicationContext()).callPagineProfiloAnalytics("splash")
    }

    private fun subscribeToNotifications() {
        // S_V2 is API 32, so this branch covers Android 13 and later, where POST_NOTIFICATIONS is
        // a runtime permission; earlier versions grant notifications without asking and go
        // straight on.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
            when {
                ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.POST_NOTIFICATIONS
                ) == PackageManager.PERMISSION_GRANTED -> {
                    FirebaseManager.enabledPushNotificationsReceiving()
                    loadMenuData()
                }

                else -> {
                    // directly ask for the permission
                    pushPermissionResult.launch(Manifest.permission.POST_NOTIFICATIONS)
                }
            }
        } else {
            FirebaseManager.enabledPushNotificationsReceiving()
            loadMenuData()
        }
    }

    private fun loadMenuData() {
        // Only SUCCESS moves on; ERROR and LOADING leave the splash shown, with no retry here. The
        // observer is bound to this activity's lifecycle, and the !! throws if a success arrives
        // without data.
        val splashViewModel = ViewModelProviders.of(this)[SplashViewModel::class.java]

        splashViewModel.menuList.observe(this@SplashScreen) { status ->
            when (status.status) {
                Status.SUCCESS -> {
                    goToMainActivity(status.data!!)
                }
                Status.ERROR, Status.LOADING -> {}
            }
        }

        // Called after observing, so the result reaches the observer registered above.
        splashViewModel.refreshMenu()
    }

    private fun goToMainActivity(menus: Menus) {
        val mIntent = Intent(applicationContext, MainActivity::class.java)
        mIntent.putExtra("menus", menus)
        // A launch from a notification tap carries extras, which go through
        // managePushNotificationOpening; finish() then drops the splash so that Back from
        // MainActivity does not return here.
        val extras = intent.extras
        if (extras != null) {
            startActivity(managePushNotificationOpening(extras, mIntent)) // if activity is opened by custom push message, we manage browsing on push click opening
        } else {
            startActivity(mIntent)
        }// normal app startup
        finish()
    }

    /**
     * Adds push routing extras to mIntent and returns it. Example: type "breaking" with a url
     * yields pushId, type and WEBVIEW_FRAGMENT_EXTRA_URL alongside menus, while a missing or
     * unrecognised type returns mIntent with only menus.
     */
    private fun managePushNotificationOpening(bundle: Bundle, mIntent: Intent): Intent {
        // A notification built by the app (MessagingService) already carries MainActivity's extras.
        if (bundle.getBoolean("PUSH_NORMAL_OPENED")) return mIntent.putExtras(bundle)
        val pushType = bundle.getString("type")
        // google.message_id is the key under which Firebase Cloud Messaging puts the message id;
        // getString gives null when it is absent.
        val pushId = bundle.getString("google.message_id")
        if (pushType != null) {
            when (pushType) {
                "editorial" ->                     // clicked on notification with type "editorial", we forward the
                // url param and the zipped version url param
                {
                    mIntent.putExtra("pushId", pushId)
                    mIntent.putExtra("type", pushType)
                    mIntent.putExtra(
                        "WEBVIEW_FRAGMENT_EXTRA_URL",
                        bundle.getString("url")
                    )
                    mIntent.putExtra(
                        "WEBVIEW_FRAGMENT_EXTRA_ZIP_URL",
                        bundle.getString("urlzip")
                    )
                }

                "breaking" -> {
                    mIntent.putExtra("pushId", pushId)
                    mIntent.putExtra("type", pushType)
                    mIntent.putExtra(
                        "WEBVIEW_FRAGMENT_EXTRA_URL",
                        bundle.getString("url")
                    )
                }
                "openFlipper" -> {
                    // Flipper pushes forward newspaper, edition, issue and page as strings, each
                    // null if absent from the bundle.
                    mIntent.putExtra("pushId", pushId)
                    mIntent.putExtra("type", pushType)
                    mIntent.putExtra("newspaper", bundle.getString("newspaper"))
                    mIntent.putExtra("edition", bundle.getString("edition"))
                    mIntent.putExtra("issue", bundle.getString("issue"))
                    mIntent.putExtra("page", bundle.getString("page"))
                }
            }
        }
        return mIntent
    }
}
