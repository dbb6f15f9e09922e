// Stand-in for Google Mobile Ads (com.google.android.gms.ads), which is not served: only the members
// that it.rcs.adv.AdView calls. No ad ever loads; loads end in onAdFailedToLoad.
package com.google.android.gms.ads

open class AdListener {
    open fun onAdLoaded() {}

    open fun onAdFailedToLoad(adError: LoadAdError) {}
}

class LoadAdError(val code: Int)

class AdSize private constructor() {
    companion object {
        @JvmField val BANNER = AdSize()
        @JvmField val LARGE_BANNER = AdSize()
        @JvmField val LEADERBOARD = AdSize()
    }
}

open class FullScreenContentCallback {
    open fun onAdDismissedFullScreenContent() {}
}
