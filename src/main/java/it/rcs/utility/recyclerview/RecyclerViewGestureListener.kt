package it.rcs.utility.recyclerview

import android.view.GestureDetector
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

/**
 * Touch gestures on a carousel: a finger put down stops the carousel where it is, so that a tap
 * lands on the item under it.
 */
class RecyclerViewGestureListener(private val recyclerView: RecyclerView) : GestureDetector.SimpleOnGestureListener() {

    override fun onDown(e: MotionEvent): Boolean {
        recyclerView.stopScroll()
        return true
    }
}
