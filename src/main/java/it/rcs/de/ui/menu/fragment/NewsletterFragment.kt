/*
 * Shows the session user's newsletters in a list, either as a dialog or inside MainActivity, and
 * turns each switch toggle into a subscribe or unsubscribe call on NewsletterViewModel. onCreate
 * gets the view model. onViewCreated then requests the newsletters for the user id, builds the
 * Moshi list adapter and wires the RecyclerView before setupViewModel starts observing. The
 * observer parses each successful response body, keeps the matching entries in the shared
 * newsletterList, and creates or refreshes the adapter. Parse failures and subscription results
 * come back through onError, which raises an alert.
 */
package it.rcs.de.ui.menu.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import it.rcs.analytics.adobe.CallAnalytics
import it.rcs.database.model.Newsletter
import it.rcs.de.MainActivity
import it.rcs.de.R
import it.rcs.de.core.myApplicationContext
import it.rcs.de.ui.menu.adapter.NewsletterItemAdapter
import it.rcs.de.ui.viewmodel.NewsletterViewModel
import it.rcs.restapi.AppSession
import it.rcs.utility.ClickCallBackInterface
import it.rcs.utility.extensions.alert
import it.rcs.utility.extensions.gone
import it.rcs.utility.extensions.visible
import it.rcs.utility.view.AutoClearedValue

class NewsletterFragment : DialogFragment(), NewsletterItemAdapter.OnClickSwitchListener,
    ClickCallBackInterface<String, Any> {

    private var recyclerView: RecyclerView by AutoClearedValue(this)
    /**
     * Stays null until the first successful response, and setupViewModel uses that null check to
     * choose between creating the adapter and updating it.
     */
    private var viewAdapter: NewsletterItemAdapter? = null
    private var viewManager: RecyclerView.LayoutManager by AutoClearedValue(this)
    private lateinit var newsletterViewModel: NewsletterViewModel
    /**
     * The same list instance is handed to the adapter and is cleared and refilled on every
     * response.
     */
    private lateinit var newsletterList: MutableList<Newsletter>
    private lateinit var adapterMoshi: JsonAdapter<List<Newsletter>>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        newsletterViewModel = ViewModelProviders.of(this)[NewsletterViewModel::class.java]
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_menu_newsletter, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // If there is no session user, the nullable chain yields null, and Kotlin's toString turns
        // it into the text "null", which is what gets sent.
        newsletterViewModel.getNewsletter(
            AppSession.getRunaUserDataResponse(myApplicationContext)?.user?.idUser.toString()
        )

        // Built before setupViewModel because the observer parses with it; the reflection factory
        // lets Moshi map Kotlin data classes.
        adapterMoshi = Moshi.Builder()
            .add(KotlinJsonAdapterFactory())
            .build()
            .adapter(
                Types.newParameterizedType(
                    List::class.java,
                    Newsletter::class.java
                )
            )


        viewManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)

        recyclerView = view.findViewById<RecyclerView>(R.id.rv_newsletter).apply {
            // use this setting to improve performance if you know that changes
            // in content do not change the layout size of the RecyclerView
            setHasFixedSize(true)

            layoutManager = viewManager

            // specify an viewAdapter
            adapter = viewAdapter
        }

        // Must exist before setupViewModel registers the observer, which clears and fills it.
        newsletterList = ArrayList()

        setupViewModel()

        view.findViewById<View>(R.id.topbar_child_menu)
            .findViewById<ImageView>(R.id.img_topbar_title)
            .setImageDrawable(resources.getDrawable(R.drawable.ic_menu_newsletter, null))
        view.findViewById<View>(R.id.topbar_child_menu)
            .findViewById<TextView>(R.id.tv_topbar_title)
            .text = resources.getString(R.string.drawer_menu_newsletter)
        view.findViewById<View>(R.id.topbar_child_menu)
            .findViewById<ImageView>(R.id.menu_return).setOnClickListener {
                // showsDialog is true when the fragment was opened with show(); otherwise it is
                // embedded and the host MainActivity handles going back.
                if (this.showsDialog) {
                    this.dismiss()
                } else {
                    (activity as MainActivity).onBackClick()
                }
            }

        CallAnalytics.getInstance(myApplicationContext)
            .callTracciamentoPaginaGenericaAnalytics("Newsletter")

    }

    private fun setupViewModel() {

        // The bar is shown before observing and hidden after every emission, whether it succeeded
        // or not.
        var progressBar = requireView().findViewById<ProgressBar>(R.id.progress_bar)
        progressBar.visible()
        newsletterViewModel.getNewsletter().observe(viewLifecycleOwner)
        {
            if (it.isSuccessful) {


                val string = it.body()!!.string()
                try {
                    newsletterList.clear()
                    // A JSON null makes fromJson return null, so the cast throws and the catch
                    // below reports it.
                    var list = adapterMoshi.fromJson(string) as ArrayList<Newsletter>
                    // Only entries whose id equals "28" are kept, so a response with ids "12" and
                    // "28" leaves a one-item list.
                    newsletterList.addAll(list.filter { it.id =="28" })
                    // The first success attaches a new adapter to the RecyclerView; later ones
                    // only hand over the list again.
                    if (viewAdapter == null) {
                        viewAdapter = NewsletterItemAdapter(requireActivity(), newsletterList , this)
                        recyclerView.adapter = viewAdapter

                    } else
                        viewAdapter!!.newsletterArrayList = newsletterList


                } catch (e: Exception) {
                    onError(e.localizedMessage ?: e.toString())
                }

            }
            progressBar = requireView().findViewById<ProgressBar>(R.id.progress_bar)
            progressBar.gone()


        }
    }

    override fun onSuccess(value: Any?) {
    }

    /**
     * Empty messages are dropped, and no alert is shown once the fragment has no activity.
     */
    override fun onError(value: String) {
        if (value.isNotEmpty()) {
            activity?.let { alert(it, value) }
        }
    }

    /**
     * The fragment passes itself as the callback, so the outcome of each call returns through
     * onSuccess or onError.
     */
    override fun switchState(id: String, state: Boolean) {
        if (state == true) {
            newsletterViewModel.callSubscribe(
                id,
                AppSession.getRunaUserDataResponse(myApplicationContext)?.user?.idUser.toString(),
                AppSession.getRunaUserDataResponse(myApplicationContext)?.user?.email.toString(),
                this
            )
        } else {
            newsletterViewModel.callUnsubscribe(
                id,
                AppSession.getRunaUserDataResponse(myApplicationContext)?.user?.idUser.toString(),
                this
            )
        }
    }

    companion object {
        @JvmStatic
        fun newInstance() = NewsletterFragment()
    }

}
