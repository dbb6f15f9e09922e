/*
 * Gathers static helpers for screen size and orientation locking, display density, date
 * reformatting, MD5 hashing and the app's version name. The orientation helpers work as a pair:
 * lockOrientation pins the current orientation, and releaseOrientation undoes it, returning
 * phone-size screens, as isNormalScreen judges them, to the portrait lock.
 */
package it.taldalor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class Utility {

    /** Phone-size screens: the reader stays in portrait there. */
    public static boolean isNormalScreen(Activity activity) {
        // The mask keeps only the size bits; undefined, small and normal sizes count as
        // phone-size, while large and xlarge do not.
        int size = activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size <= Configuration.SCREENLAYOUT_SIZE_NORMAL;
    }

    public static void lockOrientationPortrait(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public static void lockOrientation(Activity activity) {
        // The sensor variants keep the current orientation but still let the device flip it by 180
        // degrees.
        activity.setRequestedOrientation(getOrientation(activity) == Configuration.ORIENTATION_LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    /** Releases lockOrientation; phones go back to the portrait lock the reader keeps there. */
    public static void releaseOrientation(Activity activity) {
        if (isNormalScreen(activity)) {
            lockOrientationPortrait(activity);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    public static float getDeviceRealDensity(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // density is the scale from dp to pixels, for example 2.0 on an xhdpi screen.
        return metrics.density;
    }

    public static int getOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    /** "yyyy-MM-dd..." to "dd/MM/yyyy"; anything else is returned as it is. */
    public static String convertDate(String date) {
        try {
            // parse reads only the leading yyyy-MM-dd and ignores whatever follows, so a
            // timestamp's time part is dropped.
            return new SimpleDateFormat("dd/MM/yyyy", Locale.ITALY)
                    .format(new SimpleDateFormat("yyyy-MM-dd", Locale.ITALY).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    /** MD5 digest of the UTF-8 text, as 32 lowercase hex digits. */
    public static String MD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            // Signum 1 keeps the number positive, and %032x pads leading zeros, so the result
            // always has 32 digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
