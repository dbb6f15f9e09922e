/*
 * Shows one content page in a web view fragment, preferring an unpacked local copy of its zip
 * archive over the remote page. onCreate reads the page URL and file name from saved state or the
 * launching intent, sends a detail analytics call, wires the top-bar buttons and then calls
 * localOrWeb. When online, the zip repository is asked for the archive and answers through
 * onSuccess or onError. When offline, a name already recorded in SavedZipEtag leads straight to
 * onSuccess. onSuccess builds the WebViewFragment, and the text-to-speech and share buttons act
 * only once that fragment is visible and loaded.
 */
package it.rcs.de.ui.contenuto

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.URLUtil
import android.widget.ImageView

import it.taldalor.utils.FileUtility
import it.rcs.analytics.adobe.CallAnalytics
import it.rcs.database.model.ContentItem
import it.rcs.de.R
import it.rcs.de.core.BasicActivity
import it.rcs.de.core.myApplicationContext
import it.rcs.restapi.Params
import it.rcs.restapi.data.repository.SavedZipEtag
import it.rcs.restapi.data.repository.ZipRepository
import it.rcs.sharedrcs.DimensioneTestoActivity
import it.rcs.sharedrcs.webview.WebViewFragment
import it.rcs.utility.ClickCallBackInterface
import it.rcs.utility.Utility
import it.rcs.utility.extensions.gone
import it.rcs.utility.extensions.replaceFragment
import it.rcs.utility.extensions.visible

import java.io.File

import timber.log.Timber

class ContenutoDetailActivity : BasicActivity(), View.OnClickListener, ClickCallBackInterface<String, String> {

    /**
     * Set from the intent or saved state; onSuccess derives the local folder and page path from
     * it.
     */
    private var fileName: String? = null
    private lateinit var url: String
    /**
     * Stays null until onSuccess runs, so the toolbar actions do nothing while the download is
     * pending or after onError.
     */
    private var wvFragment: WebViewFragment? = null

    private lateinit var zipRepository: ZipRepository

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contenuto_detail)

        lockOrientation()

        findViewById<View>(R.id.progress_layout).visible()

        zipRepository = ZipRepository(application)

        // Restored values take priority over the intent, so a recreated activity keeps what
        // onSaveInstanceState stored; a missing key falls back to an empty string.
        if (savedInstanceState != null) {
            url = savedInstanceState.getString(EXTRA_CONTENUTO_URL,"")
            fileName = savedInstanceState.getString(EXTRA_CONTENUTO_FILE_NAME,"")

        } else {
            // On a first launch without the URL extra, the non-null assertion throws here.
            url = intent?.getStringExtra(EXTRA_CONTENUTO_URL)!!
            fileName = intent?.getStringExtra(EXTRA_CONTENUTO_FILE_NAME)

        }

        if (intent?.getSerializableExtra(EXTRA_CONTENUTO_ITEM) != null) {
            val item: ContentItem = intent?.getSerializableExtra(EXTRA_CONTENUTO_ITEM) as ContentItem
            // The analytics call needs all three fields, so an item missing any of them is shown
            // without it.
            if (item.data!=null && item.uuid!=null && item.firma!=null) {
                CallAnalytics.getInstance(myApplicationContext).callSpecialiDettaglioAnalytics(item.data!!, item.uuid!!, item.firma!!)
            }
        }


        // The text-to-speech button is shown only when the originals flag is absent or false,
        // though its click listener is attached either way.
        if (intent?.getBooleanExtra(EXTRA_CONTENUTO_IS_ORIGINALS, false) == false) {
            findViewById<ImageView>(R.id.menu_tts).visible()
        }
        findViewById<ImageView>(R.id.menu_share).visible()
        findViewById<ImageView>(R.id.menu_font_size).visible()

        //set click listeners
        findViewById<ImageView>(R.id.menu_tts).setOnClickListener(this)
        findViewById<ImageView>(R.id.menu_share).setOnClickListener(this)
        findViewById<ImageView>(R.id.menu_font_size).setOnClickListener(this)
        findViewById<View>(R.id.topbar_child_menu).findViewById<ImageView>(R.id.menu_return).setOnClickListener {
            finish()
        }

        localOrWeb(url)

    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.menu_font_size -> {
                val intent = Intent(this, DimensioneTestoActivity::class.java)
                // Request code 311 must match the branch in onActivityResult that forwards the
                // result to the web view.
                intent.putExtra("POPUP_VIEW", Params.instance!!.isTablet)
                startActivityForResult(intent, 311)
            }
            R.id.menu_tts -> {
                // Both checks keep the action from running when no fragment exists or before its
                // page has finished loading.
                if (wvFragment?.isVisible == true) {
                    if (wvFragment?.loaded == true) {
                        wvFragment?.startTTS()
                    }
                }
            }
            R.id.menu_share -> {
                if (wvFragment?.isVisible == true) {
                    if (wvFragment?.loaded == true) {
                        wvFragment?.share()
                    }
                }
            }
        }
    }

    /**
     * Stores the two values read in onCreate so that a recreated activity does not read them from
     * the intent again.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString(EXTRA_CONTENUTO_URL, this.url)
        outState.putString(EXTRA_CONTENUTO_FILE_NAME, fileName)
        super.onSaveInstanceState(outState)
    }

    private fun localOrWeb(url: String) {
        // Only the offline branch uses this guessed name, as a key into the saved ETag map; it is
        // separate from the fileName field.
        val fileName = URLUtil.guessFileName(url, null, "application/zip")

        if (Utility.isConnected(this)) {
            // Passing this makes the repository report back through onSuccess or onError.
            zipRepository.zipCall(url, false, this)
        } else {

            if (SavedZipEtag.etag?.containsKey(fileName) == true) {
                onSuccess(fileName)
            } else {
                // With neither a network nor a saved archive, the progress overlay is hidden and
                // no page is shown.
                onError("")
            }
        }
    }

    /**
     * The value argument is not read; both paths are built from the fileName field.
     */
    override fun onSuccess(value: String?) {
        var url: String? = null
        var pageUrl: String = this.url
        findViewById<View>(R.id.progress_layout).gone()
        // A null or blank fileName leaves localPath null and pageUrl as the remote URL.
        fileName.let {
            if (!it.isNullOrBlank()) {
                val CDGDirectory = filesDir.absolutePath + File.separator + "CDG/"
                url = "file://" + CDGDirectory + FileUtility.getFileNameWithoutExtension(fileName!!) + "/"
                // The local page URL is used for display only; the field keeps the remote one.
                pageUrl = "file://" + CDGDirectory + FileUtility.getFileNameWithoutExtension(fileName!!) + "/index.html"
            }
        }

        val item = intent?.getSerializableExtra(EXTRA_CONTENUTO_ITEM) as ContentItem?
        wvFragment =
                WebViewFragment.newInstance(pageUrl,
                        localPath = url,
                        contentItem = item)

        replaceFragment(R.id.container_fragment_webview, wvFragment!!, "WEBVIEW_FRAGMENT")
    }

    /**
     * Called by the repository on failure, and by localOrWeb with an empty message when offline;
     * that message is what gets logged.
     */
    override fun onError(value: String) {
        Timber.e(value)
        findViewById<View>(R.id.progress_layout).gone()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    /**
     * Results with any other request code are not forwarded.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when(requestCode) {
            // The result is passed to the web view fragment, if one is attached.
            311 -> {
                supportFragmentManager
                        .findFragmentById(R.id.container_fragment_webview)
                        ?.onActivityResult(requestCode, resultCode, data)

            }
        }
    }
}
