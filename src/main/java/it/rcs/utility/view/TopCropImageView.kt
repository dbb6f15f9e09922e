/*
 * Builds its own image matrix in setFrame, each time the view is laid out, using the scale that
 * covers the padded area.
 */
package it.rcs.utility.view

import android.content.Context
import android.graphics.Matrix
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * An image scaled to fill the view, like centerCrop, but cropped from the bottom only: its top
 * edge stays in view.
 */
class TopCropImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    init {
        scaleType = ScaleType.MATRIX
    }

    override fun setFrame(l: Int, t: Int, r: Int, b: Int): Boolean {
        val changed = super.setFrame(l, t, r, b)
        drawable?.let {
            val viewWidth = (r - l - paddingLeft - paddingRight).toFloat()
            val viewHeight = (b - t - paddingTop - paddingBottom).toFloat()
            if (it.intrinsicWidth > 0 && it.intrinsicHeight > 0) {
                // The larger ratio makes the image cover both sides. For example, a 100x200 image
                // in 300x300 gives scales 3 and 1.5; 3 wins, making it 300x600, and the lower 300
                // px are cut.
                val scale = maxOf(viewWidth / it.intrinsicWidth, viewHeight / it.intrinsicHeight)
                val matrix = Matrix()
                matrix.setScale(scale, scale)
                // Width overflow is split between left and right; height overflow all falls below,
                // since the top stays at 0.
                matrix.postTranslate((viewWidth - it.intrinsicWidth * scale) / 2f, 0f)
                imageMatrix = matrix
            }
        }
        return changed
    }
}
