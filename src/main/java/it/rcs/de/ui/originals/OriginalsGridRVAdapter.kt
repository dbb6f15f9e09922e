/*
 * Feeds a RecyclerView with content items. The first row uses a large header layout, the rest use
 * a compact card, and a null entry stands for a loading spinner at the end. The list is supplied
 * through setItemsCells and grown page by page through addData, with the spinner slot added and
 * removed around each load. Every change to the list is followed by the matching notify call, so
 * the RecyclerView stays in step with the backing list. getItemViewType derives each row's kind
 * from the list, and view creation and binding switch on that kind.
 */
package it.rcs.de.ui.originals

import android.content.Context
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Build
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView

import it.rcs.database.model.ContentItem
import it.rcs.de.R
import it.rcs.de.core.getTypeFaceBold
import it.rcs.restapi.Params
import it.rcs.utility.Utility

class OriginalsGridRVAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Null entries mark the loading placeholder. setItemsCells must run before any other call,
     * because lateinit access throws otherwise.
     */
    private lateinit var itemsCells: ArrayList<ContentItem?>
    /**
     * Taken from the parent in onCreateViewHolder and used to inflate the loading row.
     */
    lateinit var mcontext: Context

    fun setItemsCells(itemsCells: ArrayList<ContentItem?>) {
        this.itemsCells = itemsCells
        notifyDataSetChanged()
    }

    fun addData(dataViews: ArrayList<ContentItem>) {
        // New items are appended after the current last index: with 10 cells and 5 new items,
        // positions 10 to 14 are reported inserted. A placeholder still at the end would sit
        // before them, so removeLoadingView is expected to run first.
        val position = itemsCells.size
        this.itemsCells.addAll(dataViews)
        notifyItemRangeInserted(position, dataViews.size)
    }

    fun getItemAtPosition(position: Int): ContentItem? {
        // Returns null for the loading slot.
        return itemsCells[position]
    }

    class ItemViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
    }

    class LoadingViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {}

    fun addLoadingView() {
        //add loading item
        Handler().post {
            itemsCells.add(null)
            notifyItemInserted(itemsCells.size - 1)
        }
    }

    fun removeLoadingView() {

        if (itemsCells.size != 0) {
            //remove loading item
            if (getItemViewType(itemsCells.size - 1) == VIEW_TYPE_LOADING) {
                itemsCells.removeAt(itemsCells.size - 1)
                // After the removal the size equals the removed index: 11 cells shrink to 10, and
                // position 10 is reported gone.
                notifyItemRemoved(itemsCells.size)
            }
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        mcontext = (parent.context);
        return if (viewType == VIEW_TYPE_HEADER){
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_recycler_fragment_originals_large, parent, false)
            ItemViewHolder(view)
        } else if (viewType == VIEW_TYPE_ITEM){
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_recycler_fragment_contenuto_main, parent, false)
            ItemViewHolder(view)
        } else {
            val mview = LayoutInflater.from(mcontext).inflate(R.layout.progress_loading, parent, false)
            // Tints the spinner white, using BlendModeColorFilter on API 29 and later and the
            // PorterDuff form on older versions.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                mview.findViewById<ProgressBar>(R.id.progressbar).indeterminateDrawable.colorFilter = BlendModeColorFilter(Color.WHITE, BlendMode.SRC_ATOP)
            } else {
                @Suppress("DEPRECATION")
                mview.findViewById<ProgressBar>(R.id.progressbar).indeterminateDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
            }
            LoadingViewHolder(mview)
        }
    }

    override fun getItemCount(): Int {
        return itemsCells.size
    }

    override fun getItemViewType(position: Int): Int {
        // The order of the checks matters: a null is a loading row even at position 0. For [a, b,
        // null] the types are header, item, loading.
        return when {
            itemsCells[position] == null -> VIEW_TYPE_LOADING
            position != 0 -> VIEW_TYPE_ITEM
            else -> VIEW_TYPE_HEADER
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Header and item rows load the photo, parse the title as HTML and set the date and
        // signature; loading rows bind nothing.
        when (holder.itemViewType) {
            VIEW_TYPE_HEADER -> {
                val cell: ContentItem = itemsCells[position]!!;
                Utility.loadGlideImage(holder.itemView.context, cell.foto?.url, holder.itemView.findViewById(
                    R.id.originals_home_image
                ), Params.getInstance()!!.appId, null, true)
                holder.itemView.findViewById<TextView>(R.id.originals_home_title).text = HtmlCompat.fromHtml(cell.titolo!!, 0);
                holder.itemView.findViewById<TextView>(R.id.originals_home_date).text = cell.data;
                holder.itemView.findViewById<TextView>(R.id.originals_home_firma).text = cell.firma;
            }
            VIEW_TYPE_ITEM -> {
                val cell: ContentItem = itemsCells[position]!!;
                Utility.loadGlideImage(holder.itemView.context, cell.foto?.url, holder.itemView.findViewById(
                    R.id.contenuto_giorno_cover
                ), Params.getInstance()!!.appId, null, true)
                holder.itemView.findViewById<TextView>(R.id.contenuto_giorno_title).text = HtmlCompat.fromHtml(cell.titolo!!, 0);
                holder.itemView.findViewById<TextView>(R.id.contenuto_giorno_title).typeface = getTypeFaceBold()
                holder.itemView.findViewById<TextView>(R.id.contenuto_giorno_date).text = cell.data;
                holder.itemView.findViewById<TextView>(R.id.contenuto_giorno_firma).text = cell.firma;
                holder.itemView.findViewById<TextView>(R.id.contenuto_giorno_firma).typeface = getTypeFaceBold()
            }
            else -> {

            }

        }
    }
}
