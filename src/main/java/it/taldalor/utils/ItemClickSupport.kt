/*
 * Wraps a RecyclerView so that row clicks reach one replaceable listener, together with the
 * position that the app's RecyclerItemClickListener reports.
 */
package it.taldalor.utils

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import it.rcs.utility.recyclerview.RecyclerItemClickListener

/**
 * Item clicks for a RecyclerView, through the app's RecyclerItemClickListener: each attached row
 * reports its adapter position.
 */
class ItemClickSupport private constructor(private val recyclerView: RecyclerView) {

    private var onItemClickListener: OnItemClickListener? = null

    /**
     * Registered once, at construction. The lambda reads onItemClickListener at each click, so
     * setting or clearing it later takes effect, and a null listener drops clicks. Each addTo call
     * adds another registration.
     */
    init {
        recyclerView.addOnChildAttachStateChangeListener(RecyclerItemClickListener(recyclerView,
            { position, v -> onItemClickListener?.onItemClicked(recyclerView, position, v) }, null))
    }

    fun setOnItemClickListener(listener: OnItemClickListener?): ItemClickSupport {
        onItemClickListener = listener
        return this
    }

    interface OnItemClickListener {
        fun onItemClicked(recyclerView: RecyclerView, position: Int, v: View)
    }

    companion object {
        fun addTo(view: RecyclerView): ItemClickSupport = ItemClickSupport(view)
    }
}
