/*
 * Turns a RecyclerView view type, which is the layout resource id of the inflated row, into the
 * view holder that fills that layout, and defines every holder. Adapters call create when a row is
 * built, then later call bind through a Binder interface with untyped data and position. Each
 * holder casts these to its model type and an Int, then forwards them to its typed bind. On every
 * bind the holders look up child views by id and set text, typeface, visibility and images,
 * loading remote images through Utility.loadGlideImage with the app id from Params.
 * EdicolaIssueViewHolder reads bookmark state from the shared configurationDB, while
 * ArchiveItemViewHolder sends clicks to an ItemOperationCallBackInterface and has progress methods
 * that an adapter calls during downloads.
 */
package it.rcs.de.ui.adapter

import android.content.res.Configuration.ORIENTATION_PORTRAIT
import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import it.taldalor.db.ConfigurationDB
import it.taldalor.utils.Utility.getOrientation
import it.rcs.database.model.BoxPromoItem
import it.rcs.database.model.ContentItem
import it.rcs.database.model.Edition
import it.rcs.database.model.Issue
import it.rcs.database.model.Notification
import it.rcs.database.model.SavedItem
import it.rcs.database.model.SavedItemType
import it.rcs.de.R
import it.rcs.de.core.getMyApplicationContext
import it.rcs.de.ui.archive.adapter.RecyclerArchiveAdapter
import it.rcs.de.utils.ItemOperationCallBackInterface
import it.rcs.restapi.Params
import it.rcs.restapi.URL_DEPLOY
import it.rcs.utility.Utility
import it.rcs.utility.extensions.gone
import it.rcs.utility.extensions.invisible
import it.rcs.utility.extensions.visible
import it.rcs.utility.view.TopCropImageView

import java.text.SimpleDateFormat

/**
 * Singleton holding the factory method and the holder classes. The holders are nested rather than
 * inner classes, so from the object they can reach only members such as configurationDB.
 */
object ViewHolderFactory {

    /**
     * Created once, on first access to the object, from the application context, so it is shared
     * by all holders and outlives any single view. EdicolaIssueViewHolder uses it for bookmark
     * lookups.
     */
    val configurationDB = ConfigurationDB(getMyApplicationContext())
    /**
     * viewType must be the layout id that view was inflated from, so the holder's findViewById ids
     * exist in it. Two layouts, edicola_speciali and inserti, both map to EdicolaIssueViewHolder,
     * so both must contain its ids. Any other value throws ExceptionInInitializerError.
     */
    fun create(view: View, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            R.layout.item_recycler_fragment_home_top_no_pic -> RassegnaNoPicViewHolder(view)
            R.layout.item_recycler_fragment_home_top -> RassegnaPicViewHolder(view)
            R.layout.item_recycler_fragment_home_bottom -> HomeEvidenzaViewHolder(view)
            R.layout.item_recycler_fragment_edicola_top -> StringEdicolaViewHolder(view)
            R.layout.item_recycler_fragment_edicola_speciali -> EdicolaIssueViewHolder(view)
            R.layout.item_recycler_inserti -> EdicolaIssueViewHolder(view)
            R.layout.item_recycler_fragment_contenuto_index_top -> ContenutoIndexViewHolder(view)
            R.layout.item_recycler_boxpromo -> BoxPromoViewHolder(view)
            R.layout.item_recycler_fragment_notifiche -> NotificheViewHolder(view)
            R.layout.item_recycler_fragment_archive_top -> ArchiveSectionViewHolder(view)
            R.layout.item_recycler_archive_list -> ArchiveItemViewHolder(view)
            else -> throw ExceptionInInitializerError("Failed to inflate correct item layout")
        }
    }

    /**
     * One line of text: an uppercase, bold, accent-colored prefix, then " | " and a title, with no
     * image.
     */
    class RassegnaNoPicViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), RecyclerGenericAdapter.Binder {
        /**
         * data must be a non-null ContentItem and position a Number, or the casts throw
         * ClassCastException or NullPointerException. The same pattern is used by every holder
         * below.
         */
        override fun bind(data: Any?, position: Any?, selectedPosition: Int, description: String) {
            bind(data as ContentItem, (position as Number).toInt(), selectedPosition, description)
        }

        fun bind(data: ContentItem, position: Int, selectedPosition: Int, description: String) {
            // The prefix is prodotto when it has text, otherwise the localized
            // rassegna_stampa_title. toUpperCase uses the default locale.
            val ssb = if (!data.prodotto.isNullOrEmpty())
                SpannableStringBuilder(data.prodotto!!.toUpperCase())
            else
                SpannableStringBuilder(itemView.context.resources.getString(R.string.rassegna_stampa_title).toUpperCase())
            // Both spans are set before anything is appended, so they cover only the prefix.
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps them from extending over text appended at their end.
            ssb.setSpan(StyleSpan(Typeface.BOLD), 0, ssb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            ssb.setSpan(ForegroundColorSpan(itemView.context.resources.getColor(R.color.colorAccent)), 0, ssb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            // In this variant the separator is appended before a title is chosen and without
            // checking it.
            ssb.append(" | ")
            // The title falls back in order: titolo, then titoloMobile, then titoloLandscape. The
            // last one is taken without a check.
            itemView.findViewById<TextView>(R.id.text_description_rassegna_no_pic).text = ssb.append(
                    if (!data.titolo.isNullOrEmpty()) data.titolo
                    else if (!data.titoloMobile.isNullOrEmpty()) data.titoloMobile
                    else data.titoloLandscape)
        }
    }

    /**
     * Uses the same styled prefix as the no-picture variant, plus a top-cropped image. The title
     * is picked by device form and orientation rather than by which field has text.
     */
    class RassegnaPicViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), RecyclerGenericAdapter.Binder {
        override fun bind(data: Any?, position: Any?, selectedPosition: Int, description: String) {
            bind(data as ContentItem, (position as Number).toInt(), selectedPosition, description)
        }

        fun bind(data: ContentItem, position: Int, selectedPosition: Int, description: String) {
            val ssb = if (!data.prodotto.isNullOrEmpty())
                SpannableStringBuilder(data.prodotto!!.toUpperCase())
            else
                SpannableStringBuilder(itemView.context.resources.getString(R.string.rassegna_stampa_title).toUpperCase())
            ssb.setSpan(StyleSpan(Typeface.BOLD), 0, ssb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            ssb.setSpan(ForegroundColorSpan(itemView.context.resources.getColor(R.color.colorAccent)), 0, ssb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            // Tablets use titolo in portrait and titoloLandscape in any other orientation, while
            // phones always use titoloMobile. Params.getInstance() is asserted non-null, so it
            // must be set up before any bind.
            val title = if (Params.getInstance()!!.isTablet) {
                if (getOrientation(itemView.context) == ORIENTATION_PORTRAIT)
                    data.titolo
                else
                    data.titoloLandscape
            } else {
                data.titoloMobile
            }
            // The separator and title are appended only when the chosen title is not empty.
            // Otherwise the TextView shows the prefix alone.
            if (!title.isNullOrEmpty()) {
                ssb.append(" | ")
                ssb.append(title)
            }
            itemView.findViewById<TextView>(R.id.text_description_rassegna).text = ssb
            // When foto is null, a null url is passed. The target is a TopCropImageView, and
            // loading is requested with topCrop = true.
            Utility.loadGlideImage(itemView.context, data.foto?.url, itemView.findViewById<TopCropImageView>(R.id.image_rassegna_stampa), Params.getInstance()!!.appId, topCrop = true)
        }
    }

    /**
     * Notification row showing category, formatted delivery time and message.
     */
    class NotificheViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), RecyclerGenericAdapter.Binder {
        override fun bind(data: Any?, position: Any?, selectedPosition: Int, description: String) {
            bind(data as Notification, (position as Number).toInt(), selectedPosition, description)
        }

        fun bind(data: Notification, position: Int, selectedPosition: Int, description: String) {
            itemView.findViewById<TextView>(R.id.notifiche_category_text).text = data.category
            // deliveryDttm is asserted non-null. It is parsed as a zone-less timestamp with
            // seconds, with timeZone set to UTC, and shown as day, abbreviated month name, then
            // hours and minutes.
            itemView.findViewById<TextView>(R.id.notifiche_category_time).text = Utility.reformatDate(data.deliveryDttm!!, "yyyy-MM-dd'T'HH:mm:ss", "dd MMM - HH:mm", timeZone = "UTC")
            itemView.findViewById<TextView>(R.id.text_notifiche_details).text = data.message
        }
    }

    /**
     * Selector label for a list of strings. The row whose position equals selectedPosition gets
     * bold text and a visible underline view.
     */
    class StringEdicolaViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), RecyclerGenericAdapter.Binder {
        override fun bind(data: Any?, position: Any?, selectedPosition: Int, description: String) {
            bind(data as String, (position as Number).toInt(), selectedPosition, description)
        }

        fun bind(data: String, position: Int, selectedPosition: Int, description: String) {
            itemView.findViewById<TextView>(R.id.name_selector_archivio).text = data
            // Both branches set the typeface and the line visibility, so a recycled holder never
            // keeps the selected styling of its previous row.
            if (selectedPosition == position) {
                itemView.findViewById<TextView>(R.id.name_selector_archivio).typeface = Typeface.DEFAULT_BOLD
                itemView.findViewById<View>(R.id.line_selector).visible()
            } else {
                itemView.findViewById<TextView>(R.id.name_selector_archivio).typeface = Typeface.DEFAULT
                itemView.findViewById<View>(R.id.line_selector).invisible()
            }
        }
    }

    /**
     * Shows one issue of an edition: its cover and its description.
     */
    class HomeEvidenzaViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), RecyclerGenericAdapter.Binder {
        override fun bind(data: Any?, position: Any?, selectedPosition: Int, description: String) {
            bind(data as Edition, (position as Number).toInt(), selectedPosition, description)
        }

        fun bind(data: Edition, position: Int, selectedPosition: Int, description: String) {
            // Picks the issue whose dttm string is greatest. The comparison is lexicographic on
            // toString(), so it follows time order only when all values share one fixed-width
            // format; a null dttm becomes the text "null". With null or empty issues, issue is
            // null.
            val issue = data.issues?.maxByOrNull { it?.dttm.toString() }
            // When issue is null, string concatenation produces URL_DEPLOY followed by "null".
            Utility.loadGlideImage(itemView.context, URL_DEPLOY + issue?.coverHigh, itemView.findViewById<ImageView>(R.id.item_image_inserti), Params.getInstance()!!.appId)
            // A null description gives the TextView null text, which it shows as empty.
            itemView.findViewById<TextView>(R.id.name_inserti).text = issue?.issueDescription
        }
    }

    /**
     * Index entry that shows only the given string.
     */
    class ContenutoIndexViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), RecyclerGenericAdapter.Binder {
        override fun bind(data: Any?, position: Any?, selectedPosition: Int, description: String) {
            bind(data as String, (position as Number).toInt(), selectedPosition, description)
        }

        fun bind(data: String, position: Int, selectedPosition: Int, description: String) {
            itemView.findViewById<TextView>(R.id.index_title).text = data
        }
    }

    /**
     * Promo banner whose background color, title and image all come from the BoxPromoItem.
     */
    class BoxPromoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), RecyclerGenericAdapter.Binder {
        override fun bind(data: Any?, position: Any?, selectedPosition: Int, description: String) {
            bind(data as BoxPromoItem, (position as Number).toInt(), selectedPosition, description)
        }

        fun bind(data: BoxPromoItem, position: Int, selectedPosition: Int, description: String) {
            // Color.parseColor accepts forms such as #RRGGBB, #AARRGGBB or a color name, and
            // throws IllegalArgumentException for anything else.
            itemView.setBackgroundColor(Color.parseColor(data.background_color))
            itemView.findViewById<TextView>(R.id.boxpromo_item_title).text = data.title
            // The tablet check uses a safe call, so a missing Params instance selects the
            // smartphone asset. On tablets, landscape chooses between the two tablet assets.
            val imageToLoad: String? = if (Params.getInstance()?.isTablet == true)
                if (Utility.isLandscape(itemView.context))
                    data.assets?.tablet_landscape
                else
                    data.assets?.tablet_portrait
            else
                data.assets?.smartphone
            // No image is requested when the chosen asset is null. Here appId is asserted non-null
            // through a safe call.
            if (imageToLoad != null) Utility.loadGlideImage(itemView.context, imageToLoad, itemView.findViewById<ImageView>(R.id.boxpromo_item_img), Params.getInstance()?.appId!!)
        }
    }

    /**
     * Issue cover card used by two layouts. Besides the cover, date text and newspaper, it shows a
     * preview badge and a bookmark badge.
     */
    class EdicolaIssueViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), RecyclerGenericAdapter.Binder {
        override fun bind(data: Any?, position: Any?, selectedPosition: Int, description: String) {
            bind(data as Issue, (position as Number).toInt(), selectedPosition, description)
        }

        fun bind(data: Issue, position: Int, selectedPosition: Int, description: String) {
            Utility.loadGlideImage(itemView.context, URL_DEPLOY + data.coverHigh, itemView.findViewById<ImageView>(R.id.item_image_speciali), Params.getInstance()!!.appId)
            // The preview badge is shown only for is_preview issues. Otherwise gone removes it
            // from the layout.
            if (data.is_preview)
                itemView.findViewById<ImageView>(R.id.image_anteprima).visible()
            else
                itemView.findViewById<ImageView>(R.id.image_anteprima).gone()
            itemView.findViewById<TextView>(R.id.data_speciali).text = data.issueDescription
            itemView.findViewById<TextView>(R.id.name_speciali).text = data.fk_newspaper
            // The adapter-supplied description becomes the cover's content description, which
            // accessibility services read aloud.
            itemView.findViewById<ImageView>(R.id.item_image_speciali).contentDescription = description

            //bookmark icon management
            if (configurationDB.loadBookmark(data.fk_newspaper, data.fk_edition, data.issue) != null)
                // The badge is visible only when loadBookmark finds an entry for this newspaper,
                // edition and issue. The lookup runs synchronously on every bind.
                itemView.findViewById<ImageView>(R.id.image_bookmark).visible()
            else
                itemView.findViewById<ImageView>(R.id.image_bookmark).gone()
        }
    }

    /**
     * Same selection styling as StringEdicolaViewHolder, but the label is the SavedItem's
     * description.
     */
    class ArchiveSectionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), RecyclerGenericAdapter.Binder {
        override fun bind(data: Any?, position: Any?, selectedPosition: Int, description: String) {
            bind(data as SavedItem, (position as Number).toInt(), selectedPosition, description)
        }

        fun bind(data: SavedItem, position: Int, selectedPosition: Int, description: String) {
            itemView.findViewById<TextView>(R.id.name_selector_archivio).text = data.description
            if (selectedPosition == position) {
                itemView.findViewById<TextView>(R.id.name_selector_archivio).typeface = Typeface.DEFAULT_BOLD
                itemView.findViewById<View>(R.id.line_selector).visible()
            } else {
                itemView.findViewById<TextView>(R.id.name_selector_archivio).typeface = Typeface.DEFAULT
                itemView.findViewById<View>(R.id.line_selector).invisible()
            }
        }
    }

    /**
     * Implements the archive adapter's Binder, which adds editMode and a nullable callback to the
     * bind arguments.
     */
    class ArchiveItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), RecyclerArchiveAdapter.Binder {
        override fun bind(data: Any?, position: Any?, selectedPosition: Int, editMode: Boolean, itemOperationCallback: ItemOperationCallBackInterface<SavedItem>?) {
            bind(data as SavedItem, (position as Number).toInt(), selectedPosition, editMode, itemOperationCallback)
        }

        /**
         * Every listener below captures position at bind time, so callbacks report the adapter
         * position the row had when it was last bound.
         */
        fun bind(item: SavedItem, position: Int, selectedPosition: Int, editMode: Boolean, itemOperationCallback: ItemOperationCallBackInterface<SavedItem>?) {
            Utility.loadGlideImage(itemView.context, URL_DEPLOY + item.image, itemView.findViewById<ImageView>(R.id.archive_item_img), Params.getInstance()!!.appId)
            if (item.date != null) {
                // date must be in yyyy-MM-dd form, or parse throws ParseException. It is shown as
                // full weekday, day, full month name and year in the default locale. When date is
                // null, the text is left as it was.
                itemView.findViewById<TextView>(R.id.archive_item_date).text = SimpleDateFormat("EEEE d MMMM yyyy").format(SimpleDateFormat("yyyy-MM-dd").parse(item.date!!))
            }
            itemView.findViewById<TextView>(R.id.archive_item_title).text = item.description
            // Edition-type items show "Edizione completa"; any other type shows "Pagina " followed
            // by page. The equals call returns false for a null type.
            itemView.findViewById<TextView>(R.id.archive_item_type).text = if (item.type.equals(SavedItemType.EDITION.type)) "Edizione completa" else "Pagina " + item.page
            // Tapping the progress bar asks the callback to stop this row's download.
            itemView.findViewById<ProgressBar>(R.id.archiveDownloadProgress).setOnClickListener {
                itemOperationCallback?.onStop(position)
            }
            // Both branches hide the progress bar, so a rebind always shows the static icon. The
            // bar reappears only through startDownload or updateItemProgress.
            if (item.downloaded) {
                itemView.findViewById<ProgressBar>(R.id.archiveDownloadProgress).gone()
                itemView.findViewById<ImageView>(R.id.archive_right_icon).setImageResource(R.drawable.ic_phone)
                itemView.findViewById<ImageView>(R.id.archive_right_icon).isClickable = false
            } else {
                itemView.findViewById<ProgressBar>(R.id.archiveDownloadProgress).gone()
                itemView.findViewById<ImageView>(R.id.archive_right_icon).setImageResource(R.drawable.ic_download)
                itemView.findViewById<ImageView>(R.id.archive_right_icon).isClickable = true
                // For items not yet downloaded, tapping the download icon asks the callback to
                // download this position.
                itemView.findViewById<ImageView>(R.id.archive_right_icon).setOnClickListener {
                    itemOperationCallback?.onDownload(position)
                }
            }
            // This step runs after the download branch and overrides the right icon's visibility.
            // It is hidden in edit mode, where only the bin is shown, and visible otherwise,
            // whatever the download state.
            if (editMode) {
                itemView.findViewById<ImageView>(R.id.archive_bin_left_img).visible()
                itemView.findViewById<ImageView>(R.id.archive_right_icon).gone()
                itemView.findViewById<ImageView>(R.id.archive_bin_left_img).setOnClickListener {
                    itemOperationCallback?.onRemove(position)
                }
            } else {
                itemView.findViewById<ImageView>(R.id.archive_bin_left_img).gone()
                itemView.findViewById<ImageView>(R.id.archive_right_icon).visible()
            }
        }

        /**
         * Update the progress bar item status
         */
        fun updateItemProgress(progress: Int) {
            // Values of zero or less are ignored, so the row keeps the state set by bind or
            // startDownload until the first positive progress arrives.
            if (progress > 0) {
                itemView.findViewById<ImageView>(R.id.archive_right_icon).gone()
                itemView.findViewById<ProgressBar>(R.id.archiveDownloadProgress).progress = progress
                itemView.findViewById<ProgressBar>(R.id.archiveDownloadProgress).visible()
            }
        }

        /**
         * Set the status of  progress bar item when the download Start
         */
        fun startDownload() {
            // Switches only the visibility of the icon and the bar. The bar's progress value is
            // left as it was.
            itemView.findViewById<ImageView>(R.id.archive_right_icon).gone()
            itemView.findViewById<ProgressBar>(R.id.archiveDownloadProgress).visible()
        }

        /**
         * Set the status of  progress bar item when the download Stop
         */
        fun stopDownload() {
            // Shows the icon again and hides the bar without resetting its progress value, so the
            // next visible bar keeps its last value until updateItemProgress sets a new one.
            itemView.findViewById<ImageView>(R.id.archive_right_icon).visible()
            itemView.findViewById<ProgressBar>(R.id.archiveDownloadProgress).gone()
        }
    }

}
