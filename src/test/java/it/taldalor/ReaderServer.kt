package it.taldalor

import android.app.Application
import android.graphics.Bitmap
import android.provider.Settings
import com.google.gson.Gson
import it.rcs.restapi.URL_ENDPOINT
import it.rcs.restapi.data.source.api.ApiHandler
import it.rcs.server.StandIn
import it.taldalor.api.CallApi
import it.taldalor.models.timone.Timone
import it.taldalor.models.timone.TimoneResponse
import java.nio.ByteBuffer

/**
 * Test helper for the reader: the app on the stand-in server (StandIn) with a device id, a
 * subscription for this device, and the sample issue's timone as BasicActivity.loadTimone asks
 * for it.
 */
object ReaderServer {

    const val NEWSPAPER = "LL"
    const val EDITION = "NZ"
    const val ISSUE = "20240512"

    fun app(): Application {
        val app = StandIn.app()
        // a device always has one; the app's analytics read it
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
        // The native graphics look up their java.nio classes once, on first use; done here on the
        // test's thread, a reader thread interrupted mid-lookup can't abort the JVM.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4))
        return app
    }

    fun params(app: Application): HashMap<String, String?> = ApiHandler.getInstance(app).buildDefaultParams()

    /** The timone the server gives to these params, or null when it is withheld. */
    fun timone(params: Map<String, String?>): Timone? = Gson().fromJson(
        CallApi.getInstance().getTimone(URL_ENDPOINT, NEWSPAPER, EDITION, ISSUE, params), TimoneResponse::class.java
    )?.timone

    /** The sample issue's timone for this device, with a subscription added for it. */
    fun subscribedTimone(app: Application): Timone {
        val params = params(app)
        StandIn.serverCall("addSubscription", params["deviceid"]!!)
        return timone(params)!!
    }

    /** Takes back the subscription of subscribedTimone, so that no other test sees it. */
    fun unsubscribe(app: Application) = StandIn.serverCall("removeSubscription", params(app)["deviceid"]!!)
}
