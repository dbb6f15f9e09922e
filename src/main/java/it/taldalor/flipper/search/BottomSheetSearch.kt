package it.taldalor.flipper.search

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import it.taldalor.db.models.Favorite
import it.taldalor.utils.ItemClickSupport
import it.taldalor.utils.SQLiteTimoneHelper
import java.util.LinkedList

/**
 * Bottom sheet that searches the issue's articles in its SQLite file. A tapped result goes to the
 * listener with the searched words and its 1-based page.
 *
 * Use the [BottomSheetSearch.newInstance] factory method to create instances of this dialog
 */
class BottomSheetSearch : BottomSheetDialogFragment() {

    /** Receives the searched words and the page of the chosen result */
    interface OnClickItemListener {
        fun clickItem(searchedKey: String, position: Int)
    }

    /**
     * Set by newInstance. A sheet the fragment manager makes again, after a rotation or a restore,
     * has none and tells the reader it is shown in.
     */
    private var listener: OnClickItemListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val sqlitePath = requireArguments().getString(SQLITE_PATH, "")
        val issueCode = requireArguments().getString(ISSUE_CODE, "")
        val searchText = EditText(context).apply { isSingleLine = true }
        val adapter = BottomSheetSearchAdapter(LinkedList(), issueCode)
        val list = RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
        searchAsTyped(searchText, adapter, sqlitePath)
        ItemClickSupport.addTo(list).setOnItemClickListener(object : ItemClickSupport.OnItemClickListener {
            override fun onItemClicked(recyclerView: RecyclerView, position: Int, v: View) {
                (listener ?: activity as? OnClickItemListener)?.clickItem(searchText.text.toString().trim(), adapter.searchList[position].page)
                dismiss()
            }
        })
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(searchText, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            addView(list, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
    }

    companion object {
        private const val MIN_LENGTH = 2
        private const val SQLITE_PATH = "sqlitePath"
        private const val ISSUE_CODE = "issueCode"

        /** Lists the issue's articles that match the typed words, from MIN_LENGTH characters on. */
        @JvmStatic
        fun searchAsTyped(searchText: EditText, adapter: BottomSheetSearchAdapter, sqlitePath: String) {
            searchText.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable) {
                    val key = s.toString().trim()
                    adapter.searchList = if (key.length >= MIN_LENGTH) SQLiteTimoneHelper.search(sqlitePath, key) else LinkedList<Favorite>()
                }
            })
        }

        fun newInstance(sqlitePath: String, issueCode: String, listener: OnClickItemListener): BottomSheetSearch =
            BottomSheetSearch().apply {
                arguments = Bundle().apply {
                    putString(SQLITE_PATH, sqlitePath)
                    putString(ISSUE_CODE, issueCode)
                }
                this.listener = listener
            }
    }
}
