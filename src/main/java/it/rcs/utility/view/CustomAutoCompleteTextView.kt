package it.rcs.utility.view

import android.content.Context
import android.util.AttributeSet
import android.widget.Filterable
import android.widget.ListAdapter
import androidx.appcompat.widget.AppCompatAutoCompleteTextView

/**
 * A field whose suggestions come from the server after the text has changed: the adapter that
 * arrives is shown at once, as it is, while the field has the focus and holds at least threshold
 * characters.
 */
class CustomAutoCompleteTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatAutoCompleteTextView(context, attrs) {

    override fun <T> setAdapter(adapter: T?) where T : ListAdapter?, T : Filterable? {
        super.setAdapter(adapter)
        if (isFocused && enoughToFilter() && adapter != null && !adapter.isEmpty) {
            showDropDown()
        }
    }
}
