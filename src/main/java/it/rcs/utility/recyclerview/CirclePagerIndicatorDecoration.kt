/*
 * Reserves a strip of indicatorHeight below each item and draws a centred row of dots after the
 * items are drawn. Sizes come from the system display density, not from the given context.
 * Subclasses choose the active dot by overriding activeDot.
 */
package it.rcs.utility.recyclerview

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws one dot per item under a horizontal pager, the dot of the first visible item in
 * activeDotColor and the others in dotColor.
 */
open class CirclePagerIndicatorDecoration(
    context: Context,
    @ColorRes activeDotColor: Int,
    @ColorRes dotColor: Int
) : RecyclerView.ItemDecoration() {

    private val density = Resources.getSystem().displayMetrics.density
    private val indicatorHeight = (density * 16).toInt()
    private val indicatorStrokeWidth = density * 2
    private val indicatorItemLength = density * 8
    private val indicatorItemPadding = density * 8
    private val colorActive = ContextCompat.getColor(context, activeDotColor)
    private val colorInactive = ContextCompat.getColor(context, dotColor)
    private val paint = Paint().apply {
        strokeWidth = indicatorStrokeWidth
        style = Paint.Style.FILL
        isAntiAlias = true
    }

    /** The dot of the page shown first. */
    protected open fun activeDot(position: Int, itemCount: Int): Int = position

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)
        // With no adapter nothing is drawn; one item or none also gets no dots.
        val itemCount = parent.adapter?.itemCount ?: return
        val dots = itemCount
        if (dots <= 1) return

        // For example, 3 dots at density 2 are each 16 px wide with 16 px gaps: 3*16 + 2*16 = 80
        // px, centred by startX.
        val totalLength = indicatorItemLength * dots + indicatorItemPadding * (dots - 1)
        val startX = (parent.width - totalLength) / 2f
        // The dots sit at mid-height of the strip kept free by getItemOffsets.
        val y = parent.height - indicatorHeight / 2f

        // Only a LinearLayoutManager reports a first visible item; with any other manager every
        // dot is drawn inactive.
        val position = (parent.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition()
            ?: RecyclerView.NO_POSITION
        val active = if (position == RecyclerView.NO_POSITION) -1 else activeDot(position, itemCount)

        val radius = indicatorItemLength / 2f
        for (i in 0 until dots) {
            paint.color = if (i == active) colorActive else colorInactive
            // Each dot centre lies one dot length plus one gap after the previous one.
            c.drawCircle(startX + radius + i * (indicatorItemLength + indicatorItemPadding), y, radius, paint)
        }
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        // Leaves room under each item for the dot row.
        outRect.bottom = indicatorHeight
    }
}
