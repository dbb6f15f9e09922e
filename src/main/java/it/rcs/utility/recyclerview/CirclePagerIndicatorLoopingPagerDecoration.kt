package it.rcs.utility.recyclerview

import android.content.Context
import androidx.annotation.ColorRes

/**
 * The dots of a looping pager: a position past the last item starts again from the first dot.
 */
class CirclePagerIndicatorLoopingPagerDecoration(
    context: Context,
    @ColorRes activeDotColor: Int,
    @ColorRes dotColor: Int
) : CirclePagerIndicatorDecoration(context, activeDotColor, dotColor) {

    override fun activeDot(position: Int, itemCount: Int): Int = position % itemCount
}
