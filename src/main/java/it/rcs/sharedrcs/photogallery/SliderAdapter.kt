/*
 * Builds one pager page for each gallery item by inflating the item layout, loading its image with
 * Glide and showing its description. URLs that start with "file" are loaded as local Uris. All
 * other URLs are fetched with a User-Agent header set to the app id and are cached on disk. The
 * inflated view is itself the key object returned to the pager, so isViewFromObject compares by
 * equality and destroyItem removes that same view.
 */
package it.rcs.sharedrcs.photogallery

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.bumptech.glide.request.RequestOptions

import it.rcs.sharedrcs.R

class SliderAdapter(private val context: Context, private val items: List<GalleryItem>, private val appId: String): PagerAdapter() {

    override fun getCount(): Int = items.size

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated without a parent so that it can be added to the container by hand below.
        val view = layoutInflater.inflate(R.layout.gallery_item, null, false)

        val imageView = view.findViewById<ImageView>(R.id.imgView)
        val textView = view.findViewById<TextView>(R.id.item_description)

        // Each item must carry a non-null url, or the page cannot be built.
        val url: String = items.get(position).url!!
        if (url.startsWith("file")){
            Glide.with(context)
                .load(Uri.parse(url))
                .into(imageView)
        }
        else {
            val userAgent = appId
            val glideUrl = GlideUrl(
                url, LazyHeaders.Builder()
                    .addHeader("User-Agent", userAgent)
                    .build()
            )
            // DiskCacheStrategy.ALL stores both the downloaded data and the decoded result, so
            // revisiting a page can skip another download.
            Glide.with(context).load(glideUrl).apply(
                RequestOptions.diskCacheStrategyOf(
                    DiskCacheStrategy.ALL
                )
            ).into(imageView)
        }

        textView.text = items.get(position).description

        (container as ViewPager).addView(view, 0)

        return view
    }

    /**
     * Works because instantiateItem returns the page view itself as the key.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean = view == obj

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        (container as ViewPager).removeView(obj as View)
    }
}
