/*
 * Hosts a Google Ad Manager banner inside a RelativeLayout, with a close button placed over its
 * corner, and also offers a static loader for interstitial ads. The constructors build the banner
 * and the button through init. loadADV then sets the unit ID, picks sizes from the screen diagonal
 * and requests an ad. The listener shows the button on load and calls the host's
 * AdvLoadedInterface. reloadView throws away the banner and builds a fresh one, so loadADV must be
 * called again after it.
 */
package it.rcs.adv

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback
import kotlin.math.sqrt

class AdView : RelativeLayout {

  /**
   * Each constructor skips init in the layout editor preview, so no ad views are created there.
   */
  constructor(context: Context) : super(context) {
    if (!isInEditMode) {
      init(context)
    }
  }

  constructor(
    context: Context,
    attrs: AttributeSet,
  ) : super(context, attrs) {
    if (!isInEditMode) {
      init(context)
    }
  }

  constructor(
    context: Context,
    attrs: AttributeSet,
    defStyle: Int,
  ) : super(context, attrs, defStyle) {
    if (!isInEditMode) {
      init(context)
    }
  }

  /**
   * Side length in dp, turned into pixels by getDPValue.
   */
  private val BUTTON_CLOSE_SIZE = 30

  private var closeButton: ImageView? = null

  private var mPublisherAdView: AdManagerAdView? = null

  /**
   * Optional; each callback skips the notification while this is null.
   */
  private var advLoadedInterface: AdvLoadedInterface? = null

  /**
   * onShowAdv fires after a banner loads; onHideAdv fires on a load failure or a tap on the close
   * button.
   */
  interface AdvLoadedInterface {
    fun onHideAdv()
    fun onShowAdv()
  }

  fun setAdvLoadedInterface(advLoadedInterface: AdvLoadedInterface) {
    this.advLoadedInterface = advLoadedInterface
  }

  private fun init() {
    init(context)
  }

  private fun init(context: Context) {
    if (!isInEditMode) {
      setBackgroundColor(Color.TRANSPARENT)

      // On a repeat call from reloadView, the old banner and button are removed and the banner
      // destroyed before new ones are made.
      if (mPublisherAdView != null) {
        removeView(mPublisherAdView)
        removeView(closeButton)
        mPublisherAdView!!.destroy()
      }
      mPublisherAdView = AdManagerAdView(this.context)
      mPublisherAdView!!.layoutParams =
              LayoutParams(
                      LayoutParams.WRAP_CONTENT,
                      LayoutParams.WRAP_CONTENT
              )
      // The generated id lets the close button's RIGHT_OF rule refer to the banner.
      mPublisherAdView!!.id = View.generateViewId()
      mPublisherAdView!!.adListener =
              object : AdListener() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                  super.onAdFailedToLoad(adError)
                  Log.e("ADV", "errorCode=" + adError.code)
                  if (advLoadedInterface != null) advLoadedInterface!!.onHideAdv()
                }

                override fun onAdLoaded() {
                  super.onAdLoaded()
                  // Shows the layout again, for example after a close tap made it INVISIBLE.
                  setVisibility(View.VISIBLE)
                  // init assigns closeButton before loadADV can start a load, so it is set by the
                  // time this runs.
                  closeButton!!.visibility = View.VISIBLE
                  if (advLoadedInterface != null) advLoadedInterface!!.onShowAdv()
                }
              }

      addView(mPublisherAdView)

      closeButton = ImageView(this.context)
      val dim = getDPValue(context, BUTTON_CLOSE_SIZE)
      val params =
              LayoutParams(
                      dim,
                      dim
              )
      // Place the close button at the ad's top-right corner, half overlapping it
      params.addRule(RIGHT_OF, mPublisherAdView!!.id)
      // Example: 30 dp at density 2.0 gives dim 60 px and margins of -30 px.
      params.leftMargin = -(dim / 2)
      params.topMargin = -(dim / 2)

      closeButton!!.layoutParams = params
      closeButton!!.setImageResource(R.drawable.close_button)
      // Stays hidden until a banner loads, so the button never floats over empty space.
      closeButton!!.visibility = View.INVISIBLE
      closeButton!!.setOnClickListener(
              object : OnClickListener {
                override fun onClick(v: View) {
                  // Hides the whole layout, but the banner is not destroyed.
                  visibility = View.INVISIBLE
                  if (advLoadedInterface != null) advLoadedInterface!!.onHideAdv()
                }
              }
      )
      addView(closeButton)
    }
  }

  /**
   * Needs init to have run first, because mPublisherAdView is force-unwrapped.
   */
  fun loadADV(
    activity: Activity,
    bannerUnitId: String,
  ) {
    
    // Any failure while setting the ID is logged, and the request still goes ahead.
    try{
      mPublisherAdView!!.adUnitId = bannerUnitId
    }catch (E:Exception){
      Log.e("ADV Exception",E.message?:"")
    }

    // Tablets get the 728x90 leaderboard; phones let the server choose between 320x50 and 320x100.
    if (isTablet(activity)){
      mPublisherAdView!!.setAdSizes(AdSize.LEADERBOARD)
    }else {
      mPublisherAdView!!.setAdSizes(AdSize.BANNER, AdSize.LARGE_BANNER)
    }

    val builder = AdManagerAdRequest.Builder()

    mPublisherAdView!!.loadAd(builder.build())

    Log.i("ADV ","adUnit "+bannerUnitId)
  }

  fun reloadView() {
    init()
  }

  /**
   * The check is strictly greater than 7, so a diagonal of exactly 7.0 inches counts as a phone
   * here.
   */
  private fun isTablet(c: Context): Boolean {
    val size = getScreenSizeInches(c)
    return size > 7.0
  }

  // Diagonal of the physical screen, in inches
  fun getScreenSizeInches(context: Context): Double {
    // Divides the real pixel size, system bars included, by the dpi of each axis. Example:
    // 1080x1920 at 400 dpi gives 2.7 and 4.8 inches, about 5.5 diagonal.
    val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val display = wm.getDefaultDisplay()
    val realMetrics = DisplayMetrics()
    display.getMetrics(realMetrics)
    val realSize = Point()
    display.getRealSize(realSize)
    val heightInches = realSize.y / realMetrics.ydpi
    val widthInches = realSize.x / realMetrics.xdpi
    return sqrt((widthInches * widthInches + heightInches * heightInches).toDouble())
  }

  /**
   * Multiplies by the display density and truncates. Example: 30 dp at 2.75 gives 82 px.
   */
  fun getDPValue(
    ctx: Context,
    value: Int,
  ): Int {
    val metrics = DisplayMetrics()
    val wm = ctx.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    wm.defaultDisplay.getMetrics(metrics)
    val density = metrics.density
    return (value * density).toInt()
  }

  companion object {
    /**
     * Shared by every AdView; holds the interstitial from load until it is dismissed.
     */
    internal var adManagerInterstitialAd: AdManagerInterstitialAd? = null

    /**
     * Needs no AdView instance; each call makes a new request and shows the result on the given
     * activity as soon as it loads.
     */
    fun loadInterstitial(
      activity: Activity,
      adUnit: String,
    ) {
      val adRequest = AdManagerAdRequest.Builder().build()

      val fullScreenContentCallback: FullScreenContentCallback =
              object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                  // Clears the shared reference so a dismissed ad is not kept.
                  adManagerInterstitialAd = null
                }
              }

      AdManagerInterstitialAd.load(
              activity,
              adUnit,
              adRequest,
              object : AdManagerInterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd: AdManagerInterstitialAd) {
                  adManagerInterstitialAd = interstitialAd
                  if (adManagerInterstitialAd != null) {
                    adManagerInterstitialAd!!.fullScreenContentCallback = fullScreenContentCallback
                  }
                  if (adManagerInterstitialAd != null) {
                    adManagerInterstitialAd!!.show(activity)
                  } else {
                    Log.i("ADV", "No Interstitial to show")
                  }
                }

                // A failure is only logged; nothing retries.
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                  Log.i("ADV", "Interstitial ERROR:" + loadAdError.code)
                }
              }
      )
    }
  }
}
