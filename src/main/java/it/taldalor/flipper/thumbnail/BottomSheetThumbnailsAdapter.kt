package it.taldalor.flipper.thumbnail

import android.graphics.BitmapFactory
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import it.taldalor.models.timone.Page
import it.taldalor.sfogliatore.R
import it.rcs.utility.DSLog
import it.rcs.utility.extensions.inflate

/**
 * The adapter for [BottomSheetThumbnails]
 *
 * Required:
 *  - Pages
 *  - selected_page
 *  - bookmark_page
 *  - pathFolderVersion
 */
internal class BottomSheetThumbnailsAdapter(private val pages: ArrayList<Page>,
                                            selected_page: Int = 0,
                                            bookmark_page: Int = -1,
                                            private val pathFolderVersion: String) : RecyclerView.Adapter<BottomSheetThumbnailsAdapter.ThumbHolder>()
{
	/** This is the page you have selected */
	var selected_page: Int = selected_page
		set(value)
		{
			field = value
			// A new selection must redraw all rows so the old selector is hidden and the new one
			// shown.
			notifyDataSetChanged()
		}

	/** This is the page you have already bookmarked */
	var bookmark_page: Int = bookmark_page
		set(value)
		{
			// No redraw here: a new bookmark shows only when rows are bound again.
			field = value
		}

	/** This is used to get the item requested */
	fun getItem(i: Int): Any
	{
		// The index wraps around: with 10 pages, 12 returns pages[2]. An empty list throws
		// ArithmeticException.
		return pages[i % pages.size]
	}

	/** This is used to create the ViewHolder for the RecyclerView */
	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThumbHolder
	{
		val c: View = parent.inflate(R.layout.bottom_sheet_thumbnails_item, false)
		return ThumbHolder(c)
	}

	/** This counts the pages */
	override fun getItemCount() = pages.size

	/** This gives the params to the ViewHolder for binding */
	override fun onBindViewHolder(holder: ThumbHolder, position: Int)
	{
		// selected_page and bookmark_page are compared with the zero-based position, not with the
		// page number.
		holder.bindItem(pages[position], position, selected_page, bookmark_page, pathFolderVersion)
	}

	/** The ViewHolder for the RecyclerView */
	class ThumbHolder(private val view: View) : RecyclerView.ViewHolder(view)
	{
		/** Used for binding data to the item view */
		fun bindItem(pagina: Page, position: Int, selected_page: Int, bookmark_page: Int, pathFolderVersion: String)
		{
			// The page number must not be null here.
			view.findViewById<TextView>(R.id.thumbnail_text).text = pagina.page!!.toString() // Set Page number value
			val pathThumbnail = pagina.getPathThumbnail(pathFolderVersion) // Get Bitmap path
			DSLog.v("NetworkUtility: ------", "Thumb $position PATH: $pathThumbnail")
			// decodeFile returns null for a missing or unreadable file, which leaves the image
			// empty instead of showing a recycled bitmap.
			val fileBitmap = BitmapFactory.decodeFile(pathThumbnail)
			view.findViewById<ImageView>(R.id.thumbnail_image).setImageBitmap(fileBitmap) // Set Bitmap to the ViewHolder

			// Both branches set visibility because holders are recycled and keep the previous
			// row's state.
			if (selected_page == position)
			{ // If this is true so you selected the page
				view.findViewById<View>(R.id.selector_view).visibility = View.VISIBLE
			}
			else
			{ // Else you perhaps haven't selected this page
				// INVISIBLE keeps the selector's space so thumbnails do not shift.
				view.findViewById<View>(R.id.selector_view).visibility = View.INVISIBLE
			}

			if (position == bookmark_page)
			{ // This is the page you have already bookmarked
				view.findViewById<ImageView>(R.id.image_bookmark).visibility = View.VISIBLE
			}
			else
			{ // No, it's not a bookmarked page
				view.findViewById<ImageView>(R.id.image_bookmark).visibility = View.GONE
			}
		}
	}

}
