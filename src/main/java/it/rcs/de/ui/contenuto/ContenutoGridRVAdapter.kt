/*
 * Feeds a RecyclerView of ContentItem rows that grows page by page. The caller sets the list once,
 * appends pages with addData, and wraps each page load with addLoadingView and removeLoadingView,
 * which add and remove a null placeholder at the end. getItemViewType maps a null entry to a
 * spinner row, the first real entry to a large header layout and every other entry to the regular
 * layout. onBindViewHolder fills only the header and regular rows.
 */
package it.rcs.de.ui.contenuto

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
import it.rcs.de.core.typeFaceBold
import it.rcs.restapi.Params
import it.rcs.utility.Utility
import it.rcs.utility.view.TopCropImageView

class ContenutoGridRVAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The list passed to setItemsCells is kept by reference, not copied, and null entries mark
     * loading rows.
     */
    private lateinit var itemsCells: ArrayList<ContentItem?>
    /**
     * This is set again each time onCreateViewHolder runs, so reading it before the first holder
     * exists throws.
     */
    lateinit var mcontext: Context

    /**
     * This must be called before any other method reads itemsCells, because that field is
     * lateinit.
     */
    fun setItemsCells(itemsCells: ArrayList<ContentItem?>) {
        this.itemsCells = itemsCells
        notifyDataSetChanged()
    }

    fun addData(dataViews : ArrayList<ContentItem>){
        // The old size is read before addAll so it equals the index of the first new row. For
        // example, 10 rows plus 5 new ones notifies positions 10 to 14.
        val size = this.itemsCells.size
        this.itemsCells.addAll(dataViews)
        notifyItemRangeInserted(size, dataViews.size)
    }

    fun getItemAtPosition(position: Int): ContentItem? {
        return itemsCells[position]
    }

    fun addLoadingView() {
        //add loading item
        Handler().post(Runnable {
            itemsCells.add(null)
            notifyItemInserted(itemsCells.size - 1)
        })
    }

    fun removeLoadingView() {
        //Remove loading item
        if (itemsCells.size!= 0) {
            // Only a trailing null is removed, so the list stays unchanged when no loading row is
            // present.
            if(getItemViewType(itemsCells.size - 1) == VIEW_TYPE_LOADING) {
                itemsCells.removeAt(itemsCells.size - 1)
                // After removeAt, the size equals the removed index. With 6 rows, index 5 is
                // removed and the size becomes 5.
                notifyItemRemoved(itemsCells.size)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        mcontext = parent.context
        if(viewType == VIEW_TYPE_HEADER){
            val nitemview = LayoutInflater.from(parent.context).inflate(R.layout.item_recycler_fragment_contenuto_large, parent, false)
            return ItemViewHolder(nitemview)
        }else if(viewType == VIEW_TYPE_ITEM){
            val nitemview = LayoutInflater.from(parent.context).inflate(R.layout.item_recycler_fragment_contenuto_main, parent, false)
            return  ItemViewHolder(nitemview)
        }else{
            val nitemview = LayoutInflater.from(mcontext).inflate(R.layout.progress_loading, parent, false)
            // BlendModeColorFilter exists from API 29 on, so older devices use the PorterDuff
            // overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                nitemview.findViewById<ProgressBar>(R.id.progressbar).indeterminateDrawable.colorFilter = BlendModeColorFilter(Color.WHITE, BlendMode.SRC_ATOP)
            } else {
                //for devices having Android 9 (API 28) or lower
                nitemview.findViewById<ProgressBar>(R.id.progressbar).indeterminateDrawable.setColorFilter(Color.WHITE , PorterDuff.Mode.SRC_ATOP);
            }
            return  LoadingViewHolder(nitemview)
        }
    }

    override fun getItemCount(): Int {
        return itemsCells.size
    }

    /**
     * A null check comes before the position check. [null] gives a loading row even at 0, and [A,
     * B, null] gives header, item, loading.
     */
    override fun getItemViewType(position: Int): Int {
        return if (itemsCells.get(position) == null) VIEW_TYPE_LOADING else
            if (position == 0) {
                VIEW_TYPE_HEADER
            } else {
                VIEW_TYPE_ITEM
            }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Loading holders match neither branch and are left unbound. Real rows need a non-null
        // titolo, or the !! throws.
        if (holder.itemViewType == VIEW_TYPE_HEADER) {
            Utility.loadGlideImage(holder.itemView.context, itemsCells[position]!!.foto?.url, holder.itemView.findViewById<TopCropImageView>(R.id.contenuto_home_image), Params.getInstance()!!.appId, topCrop = true)
            // The title is parsed as HTML in legacy mode, so markup shows as styled text.
            holder.itemView.findViewById<TextView>(R.id.contenuto_home_title).text = HtmlCompat.fromHtml(itemsCells[position]!!.titolo!!, HtmlCompat.FROM_HTML_MODE_LEGACY)
            holder.itemView.findViewById<TextView>(R.id.contenuto_home_date).text = itemsCells[position]!!.data
            holder.itemView.findViewById<TextView>(R.id.contenuto_home_firma).text = itemsCells[position]!!.firma
        } else if (holder.itemViewType == VIEW_TYPE_ITEM) {
            Utility.loadGlideImage(holder.itemView.context, itemsCells[position]!!.foto?.url, holder.itemView.findViewById<TopCropImageView>(R.id.contenuto_giorno_cover), Params.getInstance()!!.appId, topCrop = true)
            holder.itemView.findViewById<TextView>(R.id.contenuto_giorno_title).text = HtmlCompat.fromHtml(itemsCells[position]!!.titolo!!, HtmlCompat.FROM_HTML_MODE_LEGACY)
            // Only regular rows set a bold typeface on the title and firma, while the header keeps
            // its layout's typefaces.
            holder.itemView.findViewById<TextView>(R.id.contenuto_giorno_title).typeface = typeFaceBold
            holder.itemView.findViewById<TextView>(R.id.contenuto_giorno_date).text = itemsCells[position]!!.data
            holder.itemView.findViewById<TextView>(R.id.contenuto_giorno_firma).text = itemsCells[position]!!.firma
            holder.itemView.findViewById<TextView>(R.id.contenuto_giorno_firma).typeface = typeFaceBold
        }
    }

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    class LoadingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
