/*
 * Lays a centred progress bar over a full-size list. showState switches between the two: only
 * LOADING shows the bar, and SUCCESS and ERROR both show the list.
 */
package it.rcs.utility.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import it.rcs.utility.extensions.Status

/**
 * A list with its loading state: the progress bar shows while loading, the list otherwise.
 */
class CompleteRecyclerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    val recyclerView = RecyclerView(context)
    private val progressBar = ProgressBar(context)

    init {
        addView(recyclerView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(progressBar, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
            android.view.Gravity.CENTER))
        progressBar.visibility = View.GONE
    }

    fun showState(status: Status) {
        progressBar.visibility = if (status.isLoading()) View.VISIBLE else View.GONE
        // INVISIBLE rather than GONE keeps the list laid out, so it comes back at the same size.
        recyclerView.visibility = if (status.isLoading()) View.INVISIBLE else View.VISIBLE
    }
}
