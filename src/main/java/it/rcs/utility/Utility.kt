/*
 * Groups stateless helpers on one Kotlin object, so callers need no instance and no state is kept
 * between calls beyond what Android reports. The helpers cover device naming, network and
 * form-factor checks, date parsing and elapsed-time text, and dp/px conversion. The resize helper
 * reports heights through several separate listener calls: some are sent at once and others after
 * a view's next layout. The two Glide loaders each start a spinner placeholder that their request
 * listener stops on success or failure.
 */
package it.rcs.utility

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.os.Build
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.cardview.widget.CardView
import androidx.swiperefreshlayout.widget.CircularProgressDrawable

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target

import it.rcs.utility.glide.GlideApp
import it.rcs.utility.glide.PositionedCropTransformation

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object Utility {

    /**
     * Returns the model alone when it already begins with the manufacturer (a case-sensitive
     * check), so manufacturer "abc" with model "abc x1" gives "Abc x1". Otherwise "abc" and "x1"
     * give "Abc x1", with the model appended unchanged.
     */
    fun getDeviceName(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        return if (model.startsWith(manufacturer)) {
            capitalize(model)
        } else capitalize(manufacturer) + " " + model
    }

    /**
     * Upper-cases the first letter after each run of whitespace and leaves every other character
     * alone. Digits or punctuation before a letter keep the flag set, so "3d view" becomes "3D
     * View". Empty input is returned unchanged.
     */
    private fun capitalize(str: String): String {
        if (TextUtils.isEmpty(str)) {
            return str
        }
        val arr = str.toCharArray()
        var capitalizeNext = true

        val phrase = StringBuilder()
        for (c in arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase.append(Character.toUpperCase(c))
                capitalizeNext = false
                continue
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true
            }
            phrase.append(c)
        }

        return phrase.toString()
    }

    /**
     * Returns false both when there is no active network and when the active one is not connected.
     */
    fun isConnected(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = connectivityManager.activeNetworkInfo
        return activeNetwork != null && activeNetwork.isConnected
    }

    fun isTablet(activity: Activity): Boolean {
        // Reads the boolean resource isTablet, so the answer is whatever value the resource system
        // resolves for the current configuration.
        return activity.resources.getBoolean(R.bool.isTablet)
    }

    /**
     * Parses data with formatIn in the given locale and optional time zone. It then formats the
     * result with formatOut in the device's default locale and default time zone, so a non-empty
     * timeZone shifts the shown time into the device zone. On a ParseException the input string is
     * returned as it was.
     */
    fun reformatDate(
        data: String, formatIn: String, formatOut: String, locale: Locale = Locale.getDefault(),
        timeZone: String? = null
    ): String {
        val dataInput = SimpleDateFormat(formatIn, locale)
        var dataOutput: Date? = null
        var simpleDateFormat: SimpleDateFormat? = null

        try {
            if (!timeZone.isNullOrEmpty())
                dataInput.timeZone = TimeZone.getTimeZone(timeZone)
            dataOutput = dataInput.parse(data)
            simpleDateFormat = SimpleDateFormat(
                formatOut, Locale.getDefault()
            )
        } catch (e: ParseException) {
            e.printStackTrace()
            return data
        }

        // Both values are set on the only path that reaches here, so the non-null assertions hold.
        return simpleDateFormat!!.format(dataOutput!!)
    }

    /**
     * Reads data as a UTC time and splits the milliseconds elapsed since then into days, hours,
     * minutes and seconds, appending only nonzero parts after a leading "-". For 3,725,000 ms this
     * gives hour 1, minutes 2 and seconds 5, so the result is "- 1h  2min  5sec " with double
     * spaces between parts.
     */
    fun differenceDate(data: String, formatIn: String, locale: Locale = Locale.getDefault()): String {
        val date = Date()
        val currentDate = date.time

        val dataInput = SimpleDateFormat(formatIn, locale)
        var diff: Long = 0
        try {
            dataInput.timeZone = TimeZone.getTimeZone("UTC")
            val oldDate = dataInput.parse(data).time
            diff = currentDate - oldDate

        } catch (e: ParseException) {
            // After a parse failure diff stays 0, so the result is just "-".
            e.printStackTrace()
        }

        // Each unit takes the remainder left by the next larger one, so 90,061,000 ms splits into
        // 1 day, 1 hour, 1 minute and 1 second.
        val days = diff / (24 * 60 * 60 * 1000)
        val hour = diff % (24 * 60 * 60 * 1000) / (60 * 60 * 1000)
        val minutes = diff % (60 * 60 * 1000) / (60 * 1000)
        val seconds = diff % (60 * 1000) / 1000
        var result = "-"
        if (days != 0.toLong()) result = "$result ${days}g "
        if (hour != 0.toLong()) result = "$result ${hour}h "
        if (minutes != 0.toLong()) result = "$result ${minutes}min "
        if (seconds != 0.toLong()) result = "$result ${seconds}sec "

        return result
    }

    fun isLandscape(context: Context): Boolean {
        val orientation = context.resources.configuration.orientation
        return orientation == Configuration.ORIENTATION_LANDSCAPE
    }

    fun getMinSize(activity: Activity): Float {

        return if (isTablet(activity)) 11f else 15f
    }

    @SuppressLint("SimpleDateFormat")
    fun getCurrentTimeStamp(): String? {
        return try {
            SimpleDateFormat(
                "yyyyMMddHHmmss", Locale.getDefault()
            ).format(Date())
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Multiplies the dp value by the display density and truncates toward zero, so 3 dp at density
     * 1.5 gives 4.5 and returns 4.
     */
    fun toPx(context: Context, value: Int): Int {
        val metrics = context.resources.displayMetrics
        val px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), metrics)
        return px.toInt()
    }

    /**
     * Divides by the density with the same truncation, so 5 px at density 2.0 returns 2.
     */
    fun toDp(context: Context, value: Int): Int {
        val metrics = context.resources.displayMetrics
        val px = value.toFloat() / metrics.density
        return px.toInt()
    }

    /**
     * Sends separate resize calls to resizeCallBack, each filling only its own argument slot. When
     * tablayout is given, an immediate call carries the display height and tab height. The app bar
     * and the card each report their measured height after their next layout, and an immediate
     * call goes out when anteprima is true. The first argument is true only for the after-layout
     * calls. context must be an Activity, or the cast throws ClassCastException.
     */
    fun resizeHome(
        context: Context,
        tablayout: View?,
        appBar: View?,
        cardviewRassegnaStampa: CardView?,
        anteprima: Boolean = false,
        resizeCallBack: ResizeImageListener
    ) {
        var topBarHeight: Int
        val tabHeight: Int?
        var contenutoDelGiornoHeight: Int
        val viewTreeObserverAppBar = appBar?.viewTreeObserver
        val viewTreeObserverCardview = cardviewRassegnaStampa?.viewTreeObserver
        val displayMetrics = DisplayMetrics()
        (context as Activity).windowManager.defaultDisplay.getMetrics(displayMetrics)
        val heightDisplay = displayMetrics.heightPixels
        if (tablayout != null) {
            // tablayout must have RelativeLayout.LayoutParams. The height read here is the
            // declared one, which can be the negative MATCH_PARENT or WRAP_CONTENT constant rather
            // than a measured size.
            val paramsRel = tablayout.layoutParams as RelativeLayout.LayoutParams
            tabHeight = paramsRel.height
        } else {
            tabHeight = null
        }
        topBarHeight = 0
        contenutoDelGiornoHeight = 0

        if (tablayout != null) {
            resizeCallBack.resize(
                false, heightDisplay, tabHeight, null, null, false
            )
        }
        if (appBar != null && viewTreeObserverAppBar != null) {
            // Waiting for global layout means height is read after the view has been measured;
            // reading it now could give 0 before the first layout.
            viewTreeObserverAppBar.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Removing itself first makes this fire once; otherwise every later layout
                    // pass would send another resize call.
                    appBar.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    topBarHeight = appBar.height
                    resizeCallBack.resize(true, null, null, topBarHeight, null, false)
                }
            })
        }
        if (cardviewRassegnaStampa != null && viewTreeObserverCardview != null) {
            viewTreeObserverCardview.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Uses the same one-shot pattern as the app bar listener, reporting the card
                    // height in the fifth slot.
                    cardviewRassegnaStampa.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    contenutoDelGiornoHeight = cardviewRassegnaStampa.height
                    resizeCallBack.resize(
                        true, null, null, null, contenutoDelGiornoHeight, false
                    )
                }
            })
        }

        if (anteprima) {
            // Only the last slot is filled; the earlier ones are passed as false or null.
            resizeCallBack.resize(false, null, null, null, null, anteprima)
        }
    }

    /**
     * Loads into imageView with a spinner placeholder. It falls back to ic_splash when loading
     * fails, and uses AUTOMATIC disk caching with a PositionedCropTransformation(1.0f, 0.0f).
     */
    fun loadGlideImagePartWithUrl(context: Context, url: String?, imageView: ImageView,
                                  customHeight:Float, header: String) {
        // A non-empty url is wrapped in a GlideUrl that sends header as its User-Agent; an empty
        // or null one becomes a null model.
        val url = if (url.isNullOrEmpty()) null
        else GlideUrl(url, LazyHeaders.Builder().addHeader("User-Agent", header).build())

        // A new spinner is built for each call and started now. Both listener callbacks stop it
        // once the request ends.
        val circularProgressDrawable = CircularProgressDrawable(context)
        circularProgressDrawable.strokeWidth = 5f
        circularProgressDrawable.centerRadius = 30f
        circularProgressDrawable.start()

        // Unlike the other loader, a null or empty URL still goes to Glide, which shows the error image.
        GlideApp.with(context).load(url)
            .placeholder(circularProgressDrawable)
            .listener(object : RequestListener<Drawable> {
                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: com.bumptech.glide.load.DataSource?,
                    isFirstResource: Boolean
                ): Boolean { // do something when picture already loaded
                    circularProgressDrawable.stop()
                    // Returning false lets Glide go on to set the loaded drawable on the view
                    // itself.
                    return false
                }

                override fun onLoadFailed(
                    e: GlideException?, model: Any?, target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {// do something when picture loading has failed
                    circularProgressDrawable.stop()

                    // Returning false lets Glide go on to show the error drawable.
                    return false
                }
            })
            .error(R.drawable.ic_splash)
            .transform(PositionedCropTransformation(1.0f, 0.0f))
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .into(imageView)
    }

    /**
     * Returns without touching imageView when url is null or empty, so whatever the view showed
     * before stays. Otherwise it sends header as the User-Agent and caches both source and
     * transformed data on disk. imageListener is notified only on success, never on failure.
     */
    fun loadGlideImage(
        context: Context, url: String?, imageView: ImageView, header: String,
        imageListener: ImageLoadedListener? = null, override:Boolean = false, topCrop: Boolean = false) {
        if(url.isNullOrEmpty())
            return

        val url = GlideUrl(url, LazyHeaders.Builder().addHeader("User-Agent", header).build())

        val circularProgressDrawable = CircularProgressDrawable(context)
        circularProgressDrawable.strokeWidth = 5f
        circularProgressDrawable.centerRadius = 30f
        circularProgressDrawable.start()
        val options = RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL)

        if(override) {
            // Asks Glide for a 300 by 200 pixel result instead of the view's size.
            options.override(300, 200)
        }
        // Cropped to the view keeping the image's top edge, as TopCropImageView shows it
        if(topCrop) {
            options.transform(PositionedCropTransformation(0.5f, 0.0f))
        }

        GlideApp.with(context).load(url)
            .placeholder(circularProgressDrawable)
            .listener(object : RequestListener<Drawable> {

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: com.bumptech.glide.load.DataSource?,
                    isFirstResource: Boolean
                ): Boolean { // do something when picture already loaded
                    circularProgressDrawable.stop()
                    // Runs before the view receives the drawable, since Glide sets it only after
                    // this listener returns false.
                    imageListener?.onImageLoaded()

                    return false
                }

                override fun onLoadFailed(
                    e: GlideException?, model: Any?, target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {// do something when picture loading has failed
                    circularProgressDrawable.stop()

                    return false
                }
            })
            .error(R.drawable.ic_splash)
            .apply(options)
            .into(imageView)
    }
}
