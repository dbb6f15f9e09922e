/*
 * Builds the Intent that opens Flipper. getBuilder records the API endpoint and returns a builder.
 * Setters fill optional fields and chain, and build packs every field into extras keyed by
 * SfoglioKeyBundle before starting the activity.
 */
package it.taldalor.flipper

import android.app.Activity
import android.content.Context
import android.content.Intent
import it.taldalor.models.timone.Timone
import it.taldalor.utils.NetworkUtility

/**
 * Opens an issue in Flipper. The reader's bottom menu (read, bookmark, archive, search) and its
 * bookmark and search buttons are on; an opened issue is a full one (not a preview), so it is
 * recorded as downloaded.
 */
class FlipperBuilder private constructor(
    private val endpoint: String,
    private val deploy: String,
    private val params: Map<String, String?>
) {
    /**
     * Issue codes left unset are sent as null extras; build does not check them.
     */
    private var newspaper: String? = null
    private var edition: String? = null
    private var issue: String? = null
    /**
     * These defaults are sent even when their setters are never called: pagina 1 and singlePage 0.
     */
    private var pagina = 1
    private var singlePage = 0
    private var timone: Timone? = null
    private var searchText: String? = null
    private var withBottomSheetThumb = false
    private var withButtonSfoglio = false

    /**
     * Each setter returns the builder through apply, so calls chain, as in getBuilder(e, d,
     * p).setNewspaper(n).setIssue(i).build(ctx).
     */
    fun setNewspaper(newspaper: String) = apply { this.newspaper = newspaper }
    fun setEdition(edition: String) = apply { this.edition = edition }
    fun setIssue(issue: String) = apply { this.issue = issue }
    fun setPagina(pagina: Int) = apply { this.pagina = pagina }
    fun setSinglePage(singlePage: Int) = apply { this.singlePage = singlePage }
    fun setTimone(timone: Timone?) = apply { this.timone = timone }
    fun setSearchText(searchText: String?) = apply { this.searchText = searchText }
    fun withBottomSheetThumb(with: Boolean) = apply { withBottomSheetThumb = with }
    fun withButtonSfoglio(with: Boolean) = apply { withButtonSfoglio = with }

    fun build(context: Context) {
        // HashMap(params) makes a Serializable copy, since putExtra has no overload for a plain
        // Map. Preview, bottom menu, bookmark and search are fixed values; only the last two flags
        // come from the setters.
        val intent = Intent(context, Flipper::class.java)
            .putExtra(SfoglioKeyBundle.INTENT_EXTRA_ENDPOINT.value, endpoint)
            .putExtra(SfoglioKeyBundle.INTENT_EXTRA_DEPLOY.value, deploy)
            .putExtra(SfoglioKeyBundle.INTENT_EXTRA_PARAMS.value, HashMap(params))
            .putExtra(SfoglioKeyBundle.INTENT_EXTRA_NEWSPAPER.value, newspaper)
            .putExtra(SfoglioKeyBundle.INTENT_EXTRA_EDITION.value, edition)
            .putExtra(SfoglioKeyBundle.INTENT_EXTRA_ISSUE.value, issue)
            .putExtra(SfoglioKeyBundle.INTENT_EXTRA_PAGINA.value, pagina)
            .putExtra(SfoglioKeyBundle.INTENT_EXTRA_SINGLE_PAGE.value, singlePage)
            .putExtra(SfoglioKeyBundle.INTENT_EXTRA_PREVIEW.value, false)
            .putExtra(SfoglioKeyBundle.INTENT_EXTRA_SEARCH_TEXT.value, searchText)
            .putExtra(SfoglioKeyBundle.INTENT_EXTRA_APP_TIMONE.value, timone)
            .putExtra(SfoglioKeyBundle.INTENT_EXTRA_WITH_BOTTOM_MENU.value, true)
            .putExtra(SfoglioKeyBundle.INTENT_EXTRA_WITH_BOOKMARK.value, true)
            .putExtra(SfoglioKeyBundle.INTENT_EXTRA_WITH_SEARCH.value, true)
            .putExtra(SfoglioKeyBundle.INTENT_EXTRA_WITH_BUTTONSFOGLIO.value, withButtonSfoglio)
            .putExtra(SfoglioKeyBundle.INTENT_EXTRA_WITH_BOTTOMSHEET_THUMB.value, withBottomSheetThumb)
        // Starting an activity from a non-Activity context, such as the Application, requires
        // FLAG_ACTIVITY_NEW_TASK, or Android throws.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    companion object {
        /** endpoint and deploy are the API and file bases, each ending with "/". */
        fun getBuilder(endpoint: String, deploy: String, params: Map<String, String?>): FlipperBuilder {
            // This global side effect happens as soon as a builder is made, even if build is never
            // called.
            NetworkUtility.setEndpoint(endpoint)
            return FlipperBuilder(endpoint, deploy, params)
        }
    }
}
