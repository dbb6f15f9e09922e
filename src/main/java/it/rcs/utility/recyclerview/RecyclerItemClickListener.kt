package it.rcs.utility.recyclerview

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Gives each attached child the click and long-click listeners, reporting its adapter position.
 */
class RecyclerItemClickListener(
    private val recyclerView: RecyclerView,
    private val onClick: ((Int, View) -> Unit)?,
    private val onLongClick: ((Int, View) -> Unit)?
) : RecyclerView.OnChildAttachStateChangeListener {

    override fun onChildViewAttachedToWindow(view: View) {
        if (onClick != null) {
            view.setOnClickListener { v ->
                val position = recyclerView.getChildAdapterPosition(v)
                if (position != RecyclerView.NO_POSITION) onClick.invoke(position, v)
            }
        }
        if (onLongClick != null) {
            view.setOnLongClickListener { v ->
                val position = recyclerView.getChildAdapterPosition(v)
                if (position != RecyclerView.NO_POSITION) onLongClick.invoke(position, v)
                true
            }
        }
    }

    /**
     * The listeners stay: a row detached to the scrap is attached again without this callback
     * being told (RecyclerView.attachViewToParent), and would lose its clicks.
     */
    override fun onChildViewDetachedFromWindow(view: View) {
    }
}
