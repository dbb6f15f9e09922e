/*
 * Binds each list item to its holder by casting the holder to BinderImg, so every holder a
 * subclass creates must implement that interface.
 */
package it.rcs.de.ui.main

import androidx.recyclerview.widget.RecyclerView
import it.rcs.de.ui.adapter.RecyclerGenericAdapter

abstract class RecyclerBoxPromoAdapter<T: Any, P> : RecyclerGenericAdapter<T, P>() {

    interface BinderImg<T, P> {
        fun bind(data: T, position: P)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The Int adapter position is passed where BinderImg expects P, which the cast to
        // BinderImg<T, Any> allows.
        return (holder as BinderImg<T, Any>).bind(listItems[position], position)
    }
}
