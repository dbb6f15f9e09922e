/*
 * Shows a personal archive of saved issues as two lists: sections, with one entry per distinct
 * newspaper, and the saved items of the selected section. Data comes from the personalArchive
 * LiveData of PersonalArchiveViewModel. On success, each item's downloaded flag is set from
 * SavedItemLocalDataSource, the sections are derived, and the filtered items are pushed to the
 * items adapter. Items can be downloaded through DownloadManager with progress shown on their row,
 * removed from the remote archive and local storage, or swiped to drop only the local copy.
 * listItems holds the visible rows, and the click, swipe and removal handlers all index into it.
 */
package it.rcs.de.ui.archive

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import it.rcs.analytics.adobe.CallAnalytics
import it.rcs.database.datasource.SavedItemLocalDataSource
import it.rcs.database.model.SavedItem
import it.rcs.database.model.SavedItemLocal
import it.rcs.de.R
import it.rcs.de.core.BasicActivity
import it.rcs.de.download.DownloadManager
import it.rcs.de.download.IDownloader
import it.rcs.de.ui.adapter.RecyclerDivider
import it.rcs.de.ui.adapter.RecyclerGenericAdapter
import it.rcs.de.ui.adapter.ViewHolderFactory
import it.rcs.de.ui.archive.adapter.RecyclerArchiveAdapter
import it.rcs.de.ui.archive.adapter.SwipeToDeleteCallback
import it.rcs.de.ui.viewmodel.PersonalArchiveViewModel
import it.rcs.de.utils.ItemOperationCallBackInterface
import it.rcs.utility.ClickCallBackInterface
import it.rcs.utility.Utility
import it.rcs.utility.extensions.Status
import it.rcs.utility.extensions.alert
import it.rcs.utility.extensions.gone
import it.rcs.utility.extensions.recycleOnItemClicks
import it.rcs.utility.extensions.toast
import it.rcs.utility.extensions.visible

import kotlinx.android.synthetic.main.activity_archive.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Handles clicks for the back and edit buttons itself, dispatching on the view id in onClick.
 */
class ArchiveActivity : BasicActivity(), View.OnClickListener {

    companion object {
        /**
         * Intent extra key whose string value onCreate shows as the screen title.
         */
        const val TITLE_KEY = "TITLE_KEY"
    }

    /**
     * One SavedItem per distinct newspaper, in first-seen order, so its indexes match the section
     * adapter's positions. Assigned only after a successful, non-empty load, and reading it
     * earlier throws.
     */
    private lateinit var newspapers: MutableList<Any>
    /**
     * Every item from the last successful non-empty load, which setFilteredListItem filters by
     * newspaper.
     */
    private lateinit var savedItems: List<SavedItem>
    private var viewAdapterSections : RecyclerGenericAdapter<Any, Any>? = null
    private var viewAdapterItems : RecyclerArchiveAdapter<Any, Any>? = null
    /**
     * The same instance is passed to the items adapter and to the swipe callback, and it is
     * cleared and refilled rather than replaced, so their positions stay aligned with it.
     */
    private val listItems = mutableListOf<Any>()
    private lateinit var personalArchiveViewModel: PersonalArchiveViewModel

    lateinit var downloadManager: DownloadManager
    lateinit var savedItemLocalDataSource: SavedItemLocalDataSource

    /**
     * Views, data sources and the view model are set up before the recyclers, and the recyclers
     * before the observer, because the observer's success path calls both adapters.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_archive)
        archive_title.text = intent.getStringExtra(TITLE_KEY)

        back_button.setOnClickListener(this)
        edit_button.setOnClickListener(this)

        savedItemLocalDataSource = SavedItemLocalDataSource(application)
        downloadManager = DownloadManager.getInstance(application)
        personalArchiveViewModel = ViewModelProviders.of(this).get(PersonalArchiveViewModel::class.java)

        initSectionsRecycler()
        initSavedItemsRecycler()

        setupItemsViewModel()

        CallAnalytics.getInstance(applicationContext).callArchivioPAnalytics("")
    }

    protected fun onProgressUpdate(position: Int, progress:Int) {
    }

    /**
     * Every section row uses the same layout. A tap stores the tapped position as selectedPosition
     * and then rebuilds the visible items from it.
     */
    private fun initSectionsRecycler() {
        viewAdapterSections = object : RecyclerGenericAdapter<Any, Any>() {
            override fun getViewHolder(view: View, viewType: Int): RecyclerView.ViewHolder {
                return ViewHolderFactory.create(view, viewType)
            }

            override fun getLayoutId(position: Int, obj: Any): Int {
                return R.layout.item_recycler_fragment_archive_top
            }
        }
        archive_recycler_sections.setHasFixedSize(true)
        archive_recycler_sections.adapter = viewAdapterSections
        archive_recycler_sections.recycleOnItemClicks { position, _ ->
            viewAdapterSections?.selectedPosition = position
            setFilteredListItem()
        }
    }

    /**
     * All operations receive an adapter index and first check it against the adapter's list size,
     * so an index past the end does nothing.
     */
    private fun initSavedItemsRecycler() {
        var callbackOperations = object : ItemOperationCallBackInterface<Any> {
            override fun onRemove(index: Int) {
                alertDeleteRemoteItem(index)
            }

            override fun onDownload(index: Int) {
                // Offline, the user gets an alert and nothing is queued or changed on the row.
                if(!Utility.isConnected(this@ArchiveActivity)) {
                    alert(
                        resources.getString(R.string.connection_error_title),
                        resources.getString(R.string.connection_error_msg)
                    )
                    return
                }

                if (viewAdapterItems!!.listItems.size > index) {
                    val item = viewAdapterItems!!.listItems[index] as SavedItem

                    // The row is switched to its downloading state before the item is queued, so
                    // progress updates have a visible target.
                    val holder = archive_recycler_items.findViewHolderForAdapterPosition(index) as ViewHolderFactory.ArchiveItemViewHolder
                    holder.startDownload()

                    downloadManager.addItemToQueue(
                        item.newspaper, item.edition,
                        item.issue, item.page!!.toInt(),
                        object : IDownloader {
                            override fun started() {}

                            override fun progress(progress: Int, maxProgress: Int) {
                                // Scales the download to a 0–100 value. For example, progress 3 of
                                // maxProgress 8 gives 0.375 × 100 = 37.5, which rounds to 38.
                                val percentage = Math.round(progress / maxProgress.toDouble() * 100).toInt()
                                // View work is posted to the main thread. The row is looked up
                                // again with a safe cast, because a recycled or off-screen
                                // position yields no holder and the update is then skipped.
                                runOnUiThread {
                                    item.progress = percentage
                                    (archive_recycler_items.findViewHolderForAdapterPosition(index) as? ViewHolderFactory.ArchiveItemViewHolder)
                                        ?.updateItemProgress(percentage)
                                }
                            }

                            override fun completed(id: String) {
                                // Marks the item downloaded, saves it through the view model, and
                                // inserts a local record with the same four keys that itemExist
                                // checks. The next load therefore reports it as downloaded, and
                                // the row is redrawn on the main thread.
                                item.downloaded = true
                                personalArchiveViewModel.updateItem(item)

                                var itemLocal = SavedItemLocal()
                                itemLocal.newspaper = item.newspaper
                                itemLocal.edition = item.edition
                                itemLocal.issue = item.issue
                                itemLocal.page = item.page!!.toInt()
                                savedItemLocalDataSource.insertItem(itemLocal)

                                runOnUiThread {
                                    viewAdapterItems?.notifyItemChanged(index)
                                }
                            }

                            // On failure the row, if still visible, leaves its downloading state
                            // and a toast is shown.
                            override fun error() {
                                runOnUiThread {
                                    (archive_recycler_items.findViewHolderForAdapterPosition(index) as? ViewHolderFactory.ArchiveItemViewHolder)
                                        ?.stopDownload()
                                    toast("Errore nel download")
                                }
                            }
                        })

                }
            }

            // Cancels by newspaper, edition and issue only; the page is not passed when removing
            // from the queue.
            override fun onStop(index: Int) {
                if (viewAdapterItems!!.listItems.size > index) {
                    val item = viewAdapterItems!!.listItems[index] as SavedItem
                    val holder = archive_recycler_items.findViewHolderForAdapterPosition(index) as ViewHolderFactory.ArchiveItemViewHolder
                    holder.stopDownload()

                    downloadManager.removeItemFromQueue(
                        item.newspaper, item.edition,
                        item.issue
                    )
                }
            }
        }

        viewAdapterItems = object : RecyclerArchiveAdapter<Any, Any>(callbackOperations) {
            override fun getViewHolder(view: View, viewType: Int): RecyclerView.ViewHolder {
                return ViewHolderFactory.create(view, viewType)
            }

            override fun getLayoutId(position: Int, obj: Any): Int {
                return R.layout.item_recycler_archive_list
            }
        }

        archive_recycler_items.setHasFixedSize(true)
        val divider = ContextCompat.getDrawable(
            archive_recycler_items.context,
            R.drawable.archive_recycler_divider
        )
        archive_recycler_items.addItemDecoration(RecyclerDivider(divider))
        archive_recycler_items.adapter = viewAdapterItems

        // Opens an issue only when edit mode is off and the item is already downloaded. A null
        // page is passed as 0.
        archive_recycler_items.recycleOnItemClicks { position, view ->
            var item = listItems[position] as SavedItem
            if (!viewAdapterItems?.getEditMode()!! && item.downloaded) {
                openIssue(
                    item.newspaper, item.edition, item.issue,
                    1, item.page?.toInt() ?: 0
                )
            }
        }

        // A swipe asks for confirmation instead of removing the row; the item stays in listItems
        // whichever button is chosen.
        ItemTouchHelper(object: SwipeToDeleteCallback(this, listItems) {
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                val position = viewHolder.adapterPosition
                val item = listItems[position] as SavedItem
                alertDeleteLocalItem(item, position)
            }
        }).attachToRecyclerView(archive_recycler_items)
    }

    private fun setupStaticSectionsViewModel() {
        viewAdapterSections?.setListItems(
            resources.getStringArray(R.array.archive_sections_array).toMutableList()
        )
    }

    private fun setupStaticItemsViewModel() {
        savedItems = mutableListOf(
            SavedItem(false, "LL", "NZ", "20191020", "", "20 ottobre"),
            SavedItem(false, "LL", "NZ", "20191013", "", "13 ottobre"),
            SavedItem(false, "LL", "NZ", "20191006", "", "6 ottobre"),
            SavedItem(false, "LL", "NZ", "20190929", "", "29 settembre"),
            SavedItem(false, "LL", "NZ", "20190922", "", "22 settembre")
        )
    }

    /**
     * LOADING shows the loader. SUCCESS with a null or empty item list keeps the previous lists
     * and only hides the loader. ERROR hides the loader and shows a toast.
     */
    private fun setupItemsViewModel() {
        personalArchiveViewModel.personalArchive.observe(this) { resource ->
            when (resource.status) {
                Status.SUCCESS -> {
                    var archive = resource.data
                    var items = archive?.savedItems
                    if (!items.isNullOrEmpty()) {
                        savedItems = items
                        setDownloadedItems()
                        // create filtered list for newspapers sections (unique)
                        var seen = HashSet<String>()
                        newspapers = items.filter { seen.add(it.newspaper) }.toMutableList()
                        viewAdapterSections?.setListItems(newspapers)
                        setFilteredListItem()
                    }
                    hideProgress()
                }
                Status.ERROR -> {
                    hideProgress()
                    toast("Errore nel caricamento dell'archivio personale")
                }
                Status.LOADING -> showProgress()
            }
        }
    }

    /**
     * Recomputes each item's downloaded flag from local storage. A null page becomes "0" so it can
     * be passed to itemExist and later converted to an Int.
     */
    private fun setDownloadedItems() {
        for(item in savedItems) {
            if (item.page == null) item.page = "0"
            item.downloaded = savedItemLocalDataSource.itemExist(
                item.newspaper,
                item.edition,
                item.issue,
                item.page!!
            )
        }
    }

    /**
     * selectedPosition indexes newspapers. With sections [A, B] and selection 1, the visible list
     * becomes every saved item whose newspaper is B.
     */
    private fun setFilteredListItem() {
        val item = newspapers[viewAdapterSections!!.selectedPosition] as SavedItem
        listItems.clear()
        var filtered = savedItems.filter { it.newspaper == item.newspaper }
        listItems.addAll(filtered)
        viewAdapterItems?.setListItems(listItems)
    }

    /**
     * Confirming deletes the item remotely through the view model. Only on success is the row at
     * index removed and the matching local record deleted on the IO dispatcher, with a null page
     * mapped to 0.
     */
    private fun alertDeleteRemoteItem(index: Int) {
        val item = listItems[index] as SavedItem
        val builder = AlertDialog.Builder(this, R.style.AlertDialogTheme)
        builder.setMessage(R.string.personal_archive_remove_item_msg)
        builder.setPositiveButton(R.string.personal_archive_remove_item_positive_btn) { _, _ ->
            personalArchiveViewModel.deleteItem(item, object : ClickCallBackInterface<String, Any?> {
                override fun onSuccess(value: Any?) {
                    viewAdapterItems?.removeItem(index)
                    // We also need to remove from local
                    CoroutineScope(Dispatchers.IO).launch {
                        val itemLocal = SavedItemLocal()
                        itemLocal.newspaper = item.newspaper
                        itemLocal.edition = item.edition
                        itemLocal.issue = item.issue
                        itemLocal.page = item.page?.toInt() ?: 0
                        savedItemLocalDataSource.deleteItem(itemLocal)
                    }
                }
                override fun onError(value: String) {
                    toast("Errore nella rimozione dell'elemento")
                }
            })
        }
        builder.setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
        val dialog: AlertDialog = builder.show()
        // The message view is looked up after show(), once the dialog's views exist, so its text
        // can be centred.
        val messageText = dialog.findViewById<TextView>(android.R.id.message)
        messageText?.gravity = Gravity.CENTER
    }

    private fun alertDeleteLocalItem(item: SavedItem, position: Int) {
        val builder = AlertDialog.Builder(this, R.style.AlertDialogTheme)
        builder.setMessage(R.string.personal_archive_remove_item_msg)
        // Confirming clears the downloaded flag, saves it through the view model, redraws the row,
        // and deletes the local record in the background; the saved item itself stays in the
        // archive.
        builder.setPositiveButton(R.string.personal_archive_remove_item_positive_btn) { _, _ ->
            item.downloaded = false
            personalArchiveViewModel.updateItem(item)
            viewAdapterItems?.notifyItemChanged(position)
            CoroutineScope(Dispatchers.IO).launch {
                val itemLocal = SavedItemLocal()
                itemLocal.newspaper = item.newspaper
                itemLocal.edition = item.edition
                itemLocal.issue = item.issue
                itemLocal.page = item.page?.toInt() ?: 0
                savedItemLocalDataSource.deleteItem(itemLocal)
            }
        }
        // Cancelling also redraws the row so the swiped view returns to its place.
        builder.setNegativeButton(R.string.cancel) { dialog, _ ->
            dialog.dismiss()
            viewAdapterItems?.notifyItemChanged(position)
        }
        val dialog: AlertDialog = builder.show()
        val messageText = dialog.findViewById<TextView>(android.R.id.message)
        messageText?.gravity = Gravity.CENTER
    }

    fun showProgress() {
        loader_view.visible()
    }

    fun hideProgress() {
        loader_view.gone()
    }

    /**
     * Only request code 1000 is handled: it shows the loader and asks the view model to reload,
     * and the observer then refreshes both lists.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            1000 -> {
                showProgress()
                personalArchiveViewModel.refreshPersonalArchive()
            }
        }
    }

    override fun onClick(view: View?) {
        when(view?.id) {
            R.id.back_button -> {
                finish()
                overridePendingTransition(0, android.R.anim.fade_out)
            }
            R.id.edit_button -> {
                // Toggles the adapter's edit mode and sets the button label to the opposite
                // action. While edit mode is on, item taps do not open issues.
                if(viewAdapterItems?.getEditMode()!!) {
                    edit_button.text = resources.getString(R.string.edit_start)
                    viewAdapterItems?.setEditMode(false)
                } else {
                    edit_button.text = resources.getString(R.string.edit_done)
                    viewAdapterItems?.setEditMode(true)
                }
            }
        }
    }
}
