package it.taldalor.flipper.search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import it.taldalor.db.models.Favorite
import it.taldalor.sfogliatore.R
import it.rcs.utility.Utility
import java.util.LinkedList
import org.jsoup.Jsoup

/**
 * The adapter for [BottomSheetSearch]
 */
class BottomSheetSearchAdapter(itemArrayList : LinkedList<Favorite>, val issue: String) : RecyclerView.Adapter<BottomSheetSearchAdapter.ViewHolder>()
{
	/** This is the list of [Favorite] results shown by the adapter */
	var searchList : LinkedList<Favorite> = itemArrayList
		set(value)
		{
			field = value
			// Replacing the list redraws every row, since there is no diff between the old and new
			// list.
			notifyDataSetChanged()
		}

	/** This function create the views for the item. It's used by RecyclerView internally */
	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder
	{
		val layoutInflater = LayoutInflater.from(parent.context)
		val itemView = layoutInflater.inflate(R.layout.item_bottom_sheet_search, parent, false)
		return ViewHolder(itemView)
	}

	/** This function loads the data for the 'i' position into the views. It's used by RecyclerView internally */
	override fun onBindViewHolder(holder: ViewHolder, i: Int)
	{
		holder.bind(i)
	}

	/** This function gets the size of items. It's used by RecyclerView internally */
	override fun getItemCount() = searchList.size

	/** The ViewHolder for the RecyclerView */
	inner class ViewHolder(itemView : View) : RecyclerView.ViewHolder(itemView)
	{
		/** The function to loads the data for the 'i' position into the views: the issue date, the headline and the text shortened to 200 characters */
		fun bind(i : Int)
		{
			val favorite = searchList[i]
			// Jsoup keeps only the visible text of the HTML body; a null text gives an empty
			// description.
			val pStr = if (favorite.text != null) Jsoup.parse(favorite.text).text() else ""
			// Only text longer than 200 characters is cut: 250 characters become the first 200
			// plus "...", 203 in all.
			val pDesc: String = if (pStr.length > 200) pStr.substring(0, 200) + "..."
			else pStr
			// Every row shows the same issue date, not a per-result date; issue must be in
			// yyyyMMdd form.
			itemView.findViewById<TextView>(R.id.item_search_data_txt).text = Utility.reformatDate(issue, "yyyyMMdd", "EEEE dd MMMM yyyy")
			itemView.findViewById<TextView>(R.id.item_search_title_txt).text = Jsoup.parse(favorite.headline).text()
			itemView.findViewById<TextView>(R.id.item_search_desc_txt).text = pDesc
		}
	}
}
