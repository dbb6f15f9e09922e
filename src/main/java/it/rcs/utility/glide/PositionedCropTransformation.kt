/*
 * A Glide bitmap transformation. It scales the source to cover the target size, then shifts it so
 * that the given fraction of the overflow is cut from the left or top. The disk cache key and
 * equality both include the two fractions. Images cropped at different points are therefore cached
 * apart.
 */
package it.rcs.utility.glide

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.nio.ByteBuffer
import java.security.MessageDigest

/**
 * A centre crop that keeps the point at (xPercentage, yPercentage) of the image in view: (0, 0)
 * keeps the top-left corner, (1, 0) the top-right one, (0.5, 0.5) is the usual centre crop.
 */
class PositionedCropTransformation(
    private val xPercentage: Float,
    private val yPercentage: Float
) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // Already the target size, so it is returned as it is, without a copy.
        if (toTransform.width == outWidth && toTransform.height == outHeight) return toTransform
        val scale: Float
        var dx = 0f
        var dy = 0f
        // Compares aspect ratios by cross-multiplying. It is true when the source is wider than
        // the target, so height sets the scale and the width overflows. For example, 400x200 into
        // 100x100: 400*100 > 100*200, so the scale is 0.5 and the width is 200. Then dx =
        // (100-200)*x, and x = 1 shifts by -100 to show the right half.
        if (toTransform.width * outHeight > outWidth * toTransform.height) {
            scale = outHeight.toFloat() / toTransform.height
            dx = (outWidth - toTransform.width * scale) * xPercentage
        } else {
            scale = outWidth.toFloat() / toTransform.width
            dy = (outHeight - toTransform.height * scale) * yPercentage
        }
        val matrix = Matrix()
        matrix.setScale(scale, scale)
        matrix.postTranslate(dx + 0.5f, dy + 0.5f)
        // Bitmap.config can be null; the pooled bitmap then uses ARGB_8888.
        val config = toTransform.config ?: Bitmap.Config.ARGB_8888
        val result = pool.get(outWidth, outHeight, config)
        result.setHasAlpha(toTransform.hasAlpha())
        Canvas(result).drawBitmap(toTransform, matrix, Paint(Paint.DITHER_FLAG or Paint.FILTER_BITMAP_FLAG))
        return result
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID.toByteArray(CHARSET))
        // The two floats, 4 bytes each, fill the 8-byte buffer exactly.
        messageDigest.update(ByteBuffer.allocate(8).putFloat(xPercentage).putFloat(yPercentage).array())
    }

    /**
     * Matches the cache key: equal fractions mean the same transformation, so Glide can reuse
     * cached results.
     */
    override fun equals(other: Any?): Boolean =
        other is PositionedCropTransformation && other.xPercentage == xPercentage && other.yPercentage == yPercentage

    override fun hashCode(): Int = (ID.hashCode() * 31 + xPercentage.hashCode()) * 31 + yPercentage.hashCode()

    companion object {
        private const val ID = "it.rcs.utility.glide.PositionedCropTransformation"
    }
}
