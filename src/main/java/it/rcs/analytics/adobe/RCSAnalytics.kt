package it.rcs.analytics.adobe

import android.app.Activity
import android.content.Context

import com.adobe.mobile.Analytics
import com.adobe.mobile.Config

/**
 * Hands CallAnalytics' calls to Adobe's mobile library. The context-data pairs go to the SDK as a
 * map; where a key appears twice, the later value is sent.
 */
object RCSAnalytics {

    fun setContext(context: Context) {
        Config.setContext(context)
    }

    fun startLifecycleCollection(activity: Activity, contextData: List<Pair<String, String>>) {
        Config.collectLifecycleData(activity, contextData.toMap())
    }

    fun pauseLifecycleCollection() {
        Config.pauseCollectingLifecycleData()
    }

    fun sendTrackState(state: String, contextData: List<Pair<String, String?>>) {
        Analytics.trackState(state, contextData.toMap())
    }

    fun sendTrackAction(action: String, contextData: List<Pair<String, String?>>) {
        Analytics.trackAction(action, contextData.toMap())
    }
}
