/*
 * Full-screen photo gallery that receives gallery items and optional content data through intent
 * extras, and closes at once when no item list is supplied. Pages are shown by a ViewPager backed
 * by SliderAdapter. A 1-based currentPosition follows the pager through onPageSelected. Each
 * change redraws the "n/total" label, dims and disables the arrow at either end, and sends an
 * analytics event for the shown photo. Arrow taps only move the pager, so the selection callback
 * does the rest.
 */
package it.rcs.sharedrcs.photogallery

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager

import it.rcs.analytics.adobe.CallAnalytics
import it.rcs.database.model.ContentItem
import it.rcs.restapi.Params
import it.rcs.sharedrcs.R

class GalleryActivity : AppCompatActivity(), View.OnClickListener,
    ViewPager.OnPageChangeListener {

    companion object {
        const val ITEMS = "items"
        const val CONTENT_DATA = "content_data"
    }

    private lateinit var viewPager: ViewPager
    private var items: List<GalleryItem>? = null
    private var contentItem: ContentItem? = null

    /**
     * 1-based index of the shown photo, as used by the label and analytics; the pager itself
     * counts from 0, so 1 matches its first page.
     */
    private var currentPosition = 1

    private lateinit var goLeftButton: ImageView
    private lateinit var goRightButton: ImageView
    private lateinit var itemIndexTextView: TextView

    private var newspaper : String? = ""
    private var date : String? = ""
    private var enrichmentId : String? = ""
    private var enrichmentName : String? = ""
    private var enrichmentUrl : String? = ""
    private var data : HashMap<String, String>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.gallery_layout)

        overridePendingTransition(R.anim.move_in_bottom, R.anim.move_in_bottom)

        viewPager = findViewById(R.id.viewPager)
        goLeftButton = findViewById(R.id.gallery_go_left)
        goRightButton = findViewById(R.id.gallery_go_right)
        itemIndexTextView = findViewById(R.id.item_index)

        items = intent.getSerializableExtra(ITEMS) as List<GalleryItem>?

        contentItem = intent.getSerializableExtra(CONTENT_DATA) as ContentItem?

        if (items != null) {
            // The pager does not report its first page through onPageSelected, so the label,
            // arrows and tracking for the first photo are set here.
            manageNavigationButtons()

            trackCurrentFoto()

            viewPager.adapter = SliderAdapter(this, items!!, Params.getInstance()!!.appId)
            viewPager.addOnPageChangeListener(this)
        } else finish()
    }

    private fun manageNavigationButtons() {
        items?.let {
            // With 5 items on the second photo the label reads 2/5 and both arrows are active; at
            // 5/5 the right arrow drops to half opacity and stops accepting clicks.
            itemIndexTextView.text = "${currentPosition}/${it.size}"

            if (currentPosition > 1) {
                goLeftButton.alpha = 1.0F
                goLeftButton.isClickable = true
            } else {
                goLeftButton.alpha = 0.5F
                goLeftButton.isClickable = false
            }
            if (currentPosition < it.size) {
                goRightButton.alpha = 1.0F
                goRightButton.isClickable = true
            } else {
                goRightButton.alpha = 0.5F
                goRightButton.isClickable = false
            }
        }
    }

    private fun trackCurrentFoto() {
        // Nothing is tracked without content data; the photo number is sent as the 1-based
        // position in text form.
        contentItem?.let {
            CallAnalytics.getInstance(applicationContext).callSpecialiFotoGalleryAnalytics(
                it.type,
                it.uuid!!,
                it.data,
                it.firma,
                currentPosition.toString()
            )
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.close_gallery_button -> closeGallery()
            // Changing currentItem fires onPageSelected, which updates the label, the arrows and
            // tracking.
            R.id.gallery_go_left -> viewPager.currentItem = viewPager.currentItem - 1
            R.id.gallery_go_right -> viewPager.currentItem = viewPager.currentItem + 1
        }
    }

    override fun onBackPressed() {
        closeGallery()
    }

    private fun closeGallery() {
        // The exit animation is set right after finish so that it applies to this activity's
        // closing transition.
        finish()
        overridePendingTransition(R.anim.move_out_bottom, R.anim.move_out_bottom)
    }

    override fun onPageScrollStateChanged(state: Int) { }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) { }

    override fun onPageSelected(position: Int) {
        // Converts the pager's 0-based index, so position 0 becomes 1.
        currentPosition = position + 1
        manageNavigationButtons()
        trackCurrentFoto()
    }
}
