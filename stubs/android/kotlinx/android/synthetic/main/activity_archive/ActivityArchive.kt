// Stand-in for the accessors that the retired kotlinx.android.synthetic plugin generated for the
// layout activity_archive: the six views that ArchiveActivity uses.
package kotlinx.android.synthetic.main.activity_archive

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import it.rcs.de.R

val Activity.archive_title: TextView get() = findViewById(R.id.archive_title)
val Activity.back_button: View get() = findViewById(R.id.back_button)
val Activity.edit_button: TextView get() = findViewById(R.id.edit_button)
val Activity.archive_recycler_sections: RecyclerView get() = findViewById(R.id.archive_recycler_sections)
val Activity.archive_recycler_items: RecyclerView get() = findViewById(R.id.archive_recycler_items)
val Activity.loader_view: View get() = findViewById(R.id.loader_view)
