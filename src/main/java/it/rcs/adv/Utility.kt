/*
 * Standalone helpers that sort a screen as tablet or phone and turn dp into pixels, with no view
 * needed.
 */
package it.rcs.adv

import android.app.Activity
import android.content.Context
import android.util.DisplayMetrics
import android.view.WindowManager
import kotlin.math.pow
import kotlin.math.sqrt

object Utility {
  /**
   * Measures the pixel area from getMetrics rather than the real display size that AdView uses.
   * The check is inclusive, so exactly 7 inches counts as a tablet.
   */
  fun isTablet(activity: Activity): Boolean {
    var tablet = false
    val dm = DisplayMetrics()
    val display = activity.windowManager.defaultDisplay
    display.getMetrics(dm)
    val x = (dm.widthPixels / dm.xdpi).toDouble().pow(2.0)
    val y = (dm.heightPixels / dm.ydpi).toDouble().pow(2.0)
    val screenInches = sqrt(x + y)

    if (screenInches >= 7) {
      tablet = true
    }
    return tablet
  }

  /**
   * Same conversion as AdView.getDPValue, truncating toward zero.
   */
  fun getDPValue(ctx: Context, value: Int): Int {
    val metrics = DisplayMetrics()
    val wm = ctx.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    wm.defaultDisplay.getMetrics(metrics)
    val density = metrics.density
    return (value * density).toInt()
  }
}
