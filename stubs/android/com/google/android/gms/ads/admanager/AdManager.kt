// Stand-in for Google Mobile Ads' Ad Manager classes (com.google.android.gms.ads.admanager), which
// are not served: only the members that it.rcs.adv.AdView calls. No ad ever loads: the banner posts
// onAdFailedToLoad on the main looper and the interstitial load calls onAdFailedToLoad.
package com.google.android.gms.ads.admanager

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError

/** The code that the real library gives when no ad is available. */
private const val ERROR_CODE_NO_FILL = 3

class AdManagerAdRequest private constructor() {
    class Builder {
        fun build() = AdManagerAdRequest()
    }
}

class AdManagerAdView(context: Context) : FrameLayout(context) {
    private val mainHandler = Handler(Looper.getMainLooper())
    var adListener: AdListener? = null
    var adUnitId: String? = null

    fun setAdSizes(vararg adSizes: AdSize) {}

    fun loadAd(adRequest: AdManagerAdRequest) {
        mainHandler.post { adListener?.onAdFailedToLoad(LoadAdError(ERROR_CODE_NO_FILL)) }
    }

    fun destroy() {
        mainHandler.removeCallbacksAndMessages(null)
    }
}

class AdManagerInterstitialAd private constructor() {
    var fullScreenContentCallback: FullScreenContentCallback? = null

    fun show(activity: Activity) {}

    companion object {
        @JvmStatic
        fun load(context: Context, adUnitId: String, adRequest: AdManagerAdRequest, loadCallback: AdManagerInterstitialAdLoadCallback) {
            loadCallback.onAdFailedToLoad(LoadAdError(ERROR_CODE_NO_FILL))
        }
    }
}

open class AdManagerInterstitialAdLoadCallback {
    open fun onAdLoaded(interstitialAd: AdManagerInterstitialAd) {}

    open fun onAdFailedToLoad(loadAdError: LoadAdError) {}
}
