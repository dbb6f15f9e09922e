// Stand-in for the pager snap helper of co.sodalabs (not served): only what HomeFragment calls.
// It snaps one page at a time, as RecyclerView's PagerSnapHelper does, with flings capped at
// maxFlingVelocity dp per second.
package co.sodalabs.pager

import androidx.recyclerview.widget.RecyclerView

class PagerSnapHelper(private val density: Float, private val maxFlingVelocity: Int) :
    androidx.recyclerview.widget.PagerSnapHelper() {

    override fun findTargetSnapPosition(layoutManager: RecyclerView.LayoutManager, velocityX: Int, velocityY: Int): Int {
        val max = (maxFlingVelocity * density).toInt()
        return super.findTargetSnapPosition(layoutManager, velocityX.coerceIn(-max, max), velocityY.coerceIn(-max, max))
    }
}
