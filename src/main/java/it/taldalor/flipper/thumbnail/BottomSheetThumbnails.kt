package it.taldalor.flipper.thumbnail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.tabs.TabLayout
import it.taldalor.db.models.Section
import it.taldalor.flipper.Flipper
import it.taldalor.models.timone.Page
import it.taldalor.sfogliatore.R
import it.taldalor.utils.ClickCallBackInterface
import it.rcs.utility.extensions.recycleOnItemClicks

/**
 * Bottom Sheet for thumbnails
 *
 * Use the [BottomSheetThumbnails.newInstance] factory method to
 * create instances of this dialog
 *
 * Required:
 *  - Pages
 *  - callBack
 */
internal class BottomSheetThumbnails (private val pages: ArrayList<Page>, private val callBack: ClickCallBackInterface<Int>) : BottomSheetDialogFragment()
{
	/** The fragment manager's constructor when it restores the sheet after the process was killed */
	constructor() : this(ArrayList(), ClickCallBackInterface<Int> {})

	/** The reader on screen: after a rotation this retained sheet outlives the reader that made it */
	@Suppress("UNCHECKED_CAST")
	private val host get() = activity as? ClickCallBackInterface<Int> ?: callBack

	/** This is the Local RecyclerView adapter */
	private var viewAdapter: BottomSheetThumbnailsAdapter? = null
	/**This is the Local RecyclerView layout manager */
	private lateinit var viewManager: RecyclerView.LayoutManager
	/** This is the local RecyclerView variable */
	private lateinit var recyclerView: RecyclerView
	/** This is the root view for the Dialog */
	private var dialogView: View? = null
	/** This is the page you have selected */
	private var selectedPage: Int = 0
	/** This is the page you have already bookmarked */
	private var bookmarkedPage: Int = -1
	/** This is the folder path */
	private var pathFolderVersion: String = ""

	/**
	 * When true the section tabs are shown, otherwise they are hidden
	 */
	private var withFabThumbWithSection: Boolean = false

	override fun onCreate(savedInstanceState: Bundle?)
	{
		super.onCreate(savedInstanceState)
		// Keeps this instance across configuration changes, so the pages passed to the constructor
		// and the fields set by newInstance are kept.
		retainInstance = true
		// Restored after the process was killed, the sheet has lost its pages and closes.
		if (pages.isEmpty()) dismiss()
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
	{
		dialogView = inflater.inflate(R.layout.bottom_sheet_thumbnails, container, false)
		return dialogView
	}

	override fun onActivityCreated(savedInstanceState: Bundle?)
	{
		super.onActivityCreated(savedInstanceState)
		// A horizontal strip of thumbnails, scrolled by the seek bar.
		viewManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
		// Reads the fields newInstance set before the fragment was shown.
		viewAdapter = BottomSheetThumbnailsAdapter(pages, selectedPage, bookmarkedPage, pathFolderVersion)

		// Link the RecyclerView to the views and apply the adapter and the manager
		recyclerView = dialogView!!.findViewById<RecyclerView>(R.id.recyclerView).apply {
			// use this setting to improve performance if you know that changes
			// in content do not change the layout size of the RecyclerView
			setHasFixedSize(true)

			// use a linear layout manager
			layoutManager = viewManager

			// specify the adapter
			adapter = viewAdapter
		}

		// Go and see the selectedPage if there is (parameter above)
		if (selectedPage != 0)
		{
			// Position 0 is already at the start, so only a non-zero selection needs a scroll.
			viewManager.smoothScrollToPosition(recyclerView, null, selectedPage)
			// Set before the seek bar listener below is attached, so this does not start a second
			// scroll.
			view!!.findViewById<SeekBar>(R.id.seekbar).progress = selectedPage
		}
		view!!.findViewById<SeekBar>(R.id.seekbar).max = pages.size

		// OnClick on RecyclerView item
		recyclerView.recycleOnItemClicks { i, view ->
			host.onClickCallBack(i+1) // Send the selected page number to the callback
			onDestroyView() // Destroy the dialog view
		}

		// OnSeekBar Change Progress calculate the thumbnail to show (by scrolling)
		view!!.findViewById<SeekBar>(R.id.seekbar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
			override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean)
			{
				// Progress is used directly as the adapter position, whether the change comes from
				// the user or from code.
				viewManager.smoothScrollToPosition(recyclerView, null, progress)
			}

			override fun onStartTrackingTouch(seekBar: SeekBar?)
			{
				// Not used here
			}

			override fun onStopTrackingTouch(seekBar: SeekBar?)
			{
				// Not used here
			}
		})

		// Expand the Bottom Sheet
		BottomSheetBehavior.from(dialogView?.parent as View).state = BottomSheetBehavior.STATE_EXPANDED

		if (withFabThumbWithSection)
		{
			// Make the tabs visible in case the issue has sections

			val headerSection: ArrayList<Section> = ArrayList()
			for (pagina in pages)
			{
				// Only a description of exactly one space counts as a page with no section.
				if (pagina.sectionDescription != " ")
				{
					// The page number, which must not be null, becomes the tab's tag and is sent
					// back on selection.
					headerSection.add(Section(pagina.sectionDescription, pagina.page!!.toInt()))
				}
			}
			// Remove the duplicate
			val uniqueHeaderSections = getUniqueSectionsByName(headerSection)

			for (item in uniqueHeaderSections)
			{
				view!!.findViewById<TabLayout>(R.id.bottom_section_tabs).apply{
					addTab(newTab().setText(item.sectionName).setTag(item.sectionPage))
				}
			}
			// Attached after the tabs are added, so the automatic selection of the first added tab
			// does not send a page to the callback.
			view!!.findViewById<TabLayout>(R.id.bottom_section_tabs).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
				override fun onTabSelected(tab: TabLayout.Tab)
				{
					// The tag is the Int page number stored when the tab was added.
					host.onClickCallBack(tab.tag as Int) // Send the selected page number to the callback
					onDestroyView() // Destroy the dialog view
				}

				override fun onTabReselected(tab: TabLayout.Tab)
				{
					// The first tab starts selected, so a tap on it arrives here.
					host.onClickCallBack(tab.tag as Int) // Send the selected page number to the callback
					onDestroyView() // Destroy the dialog view
				}

				override fun onTabUnselected(tab: TabLayout.Tab)
				{
					// Not used here
				}
			})
			view!!.findViewById<TabLayout>(R.id.bottom_section_tabs).visibility = View.VISIBLE
		}
		else
		{
			// GONE also frees the space the tabs would take.
			view!!.findViewById<TabLayout>(R.id.bottom_section_tabs).visibility = View.GONE
		}
	}

	/** Factory for [BottomSheetThumbnails] */
	companion object
	{
		/**
		 * A factory method for [BottomSheetThumbnails].
		 *
		 * @param pages The pages shown as thumbnails
		 * @param selectedPage This is the page you have selected
		 * @param bookmarkedPage This is the page you have already bookmarked
		 * @param pathFolderVersion This is the folder path
		 * @param withFabThumbWithSection When true the section tabs are shown, otherwise they are hidden
		 * @param callBack This receives the page number selected by the user
		 * @return A created [BottomSheetThumbnails] object
		 */
		fun newInstance(pages: List<Page>,
		                selectedPage: Int = 0,
		                bookmarkedPage: Int = -1,
		                pathFolderVersion: String,
		                withFabThumbWithSection: Boolean = false,
		                callBack: Flipper) : BottomSheetThumbnails
		{
			// The list passed in must be an ArrayList at runtime, otherwise this cast throws
			// ClassCastException.
			val fragment = BottomSheetThumbnails(pages as ArrayList<Page>, callBack)
			fragment.apply {
				// Stored as plain fields, not in the arguments bundle; they are kept together with
				// the retained instance.
				this.selectedPage = selectedPage
				this.bookmarkedPage = bookmarkedPage
				this.pathFolderVersion =pathFolderVersion
				this.withFabThumbWithSection = withFabThumbWithSection
			}

			return fragment
		}
	}

	/** This is used to filter the unique titles of sections in the issue */
	private fun getUniqueSectionsByName(sections: ArrayList<Section>): ArrayList<Section>
	{
		// Keeps the first section of each name, in order, so each tab points at the first page of
		// its section: A(1), A(2), B(5) gives A(1), B(5).
		val uniqueSections : ArrayList<Section> = ArrayList()
		val nameSections : MutableList<String?> = ArrayList()
		var title :String?

		for (section in sections)
		{
			title = section.sectionName
			if (!nameSections.contains(title))
			{
				nameSections.add(title)
				uniqueSections.add(section)
			}
		}
		return uniqueSections
	}
}
