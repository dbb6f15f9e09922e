/*
 * Shows the user's recent notifications in a vertical list and sends each tap to a MainActivity
 * screen chosen by the notification's type. Items come from an activity-scoped
 * NotificationsViewModel. Its LiveData is observed only after the RecyclerView and adapter exist,
 * and each successful non-empty response replaces the adapter's items. onDestroyView drops the
 * view-bound references, while the retained instance keeps the rest.
 */
package it.rcs.de.ui.menu.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import it.rcs.analytics.adobe.CallAnalytics
import it.rcs.database.model.Notification
import it.rcs.database.model.Notifications
import it.rcs.de.MainActivity
import it.rcs.de.R
import it.rcs.de.core.myApplicationContext
import it.rcs.de.ui.adapter.RecyclerGenericAdapter
import it.rcs.de.ui.adapter.ViewHolderFactory
import it.rcs.de.ui.main.activity.NotificheFilter
import it.rcs.de.ui.viewmodel.NotificationsViewModel
import it.rcs.restapi.data.source.api.response.CallResponse
import it.rcs.utility.extensions.recycleOnItemClicks

import timber.log.Timber

/**
 * A simple [Fragment] subclass.
 * Use the [NotificheFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class NotificheFragment : Fragment() {
    private var rvNotifiche : RecyclerView? = null
    private var viewManagerNotifiche: RecyclerView.LayoutManager? = null
    private var viewAdapterNotifiche: RecyclerGenericAdapter<Any, Any>? = null
    /**
     * Assigned in onViewCreated before setupViewModel reads it.
     */
    private lateinit var notificationsViewModel : NotificationsViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Keeps this instance across configuration changes, so fields outlive each view, and the
        // view-bound ones must be released in onDestroyView.
        retainInstance = true

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View =
        inflater.inflate(R.layout.fragment_menu_notifiche, container, false)


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoping the view model to the activity shares it with other fragments of the same
        // activity. With no host activity, the elvis branch throws instead.
        activity?.let { fragmentActivity ->

            notificationsViewModel = ViewModelProviders.of(fragmentActivity)
                                                       .get(NotificationsViewModel::class.java)

            viewManagerNotifiche = LinearLayoutManager(myApplicationContext, LinearLayoutManager.VERTICAL, false)

            // getLayoutId ignores both position and item, so every row uses one layout.
            viewAdapterNotifiche = object: RecyclerGenericAdapter<Any, Any>(){
                override fun getViewHolder(view: View, viewType: Int): RecyclerView.ViewHolder {
                    return ViewHolderFactory.create(view, viewType)
                }

                override fun getLayoutId(position: Int, obj: Any): Int {
                    return R.layout.item_recycler_fragment_notifiche
                }

            }

            view.findViewById<RecyclerView>(R.id.rv_notifiche).apply{
                setHasFixedSize(true)
                layoutManager = viewManagerNotifiche
                adapter = viewAdapterNotifiche
            }.also {
                rvNotifiche = it

                // The index is the tapped adapter position, and the item there must be a
                // Notification or the cast throws.
                it?.recycleOnItemClicks { index, clickedView ->
                    val notification = (viewAdapterNotifiche as RecyclerGenericAdapter<Any, Any>).getItem(index) as Notification

                    Timber.d(((viewAdapterNotifiche as RecyclerGenericAdapter<Any, Any>).getItem(index) as Notification).type)

                    // The payload's newspaper, edition, issue and page are forced non-null, and
                    // page must be numeric text, so "12" becomes 12. Otherwise the tap throws.
                    if (notification.type == "openFlipper"){
                        (it.context as MainActivity)
                                .openSfoglioFromIssue(
                                        "${notification.payload?.newspaper!!}",
                                        "${notification.payload?.edition!!}",
                                        "${notification.payload?.issue!!}",
                                        "${notification.payload?.page!!}".toInt()
                                )
                    }else {

                        // Any type other than openFlipper or editorial, unknown ones included,
                        // falls through to the web view with needCtrl set.
                        if (notification.type == "editorial"){
                            (it.context as MainActivity).openContenuto(
                                    notification.payload?.urlzip
                            )
                        }
                        else (it.context as MainActivity).openWebChild(
                                notification.payload?.url, needCtrl = true
                        )
                    }

                    // The index is sent as text, so a tap on the third row reports "2".
                    CallAnalytics.getInstance(myApplicationContext)
                                 .callNotificheRecentiTapModificaAnalytics("$index")

                }; it.setFocusable(false)

                // Must come after the adapter assignment, because the observer writes into
                // viewAdapterNotifiche.
                this.setupViewModel()
            }


            requireView().findViewById<TextView>(R.id.tv_modifica).setOnClickListener {
                activity?.startActivity(Intent(myApplicationContext, NotificheFilter::class.java))
            }

            CallAnalytics.getInstance(myApplicationContext).callNotificheRecentiAnalytics()

        } ?: throw Exception("Invalid Activity")

        // Runs only when the setup above did not throw.
        CallAnalytics.getInstance(myApplicationContext)
                .callTracciamentoPaginaGenericaAnalytics("Notifiche")

    }

    /**
     * Observing with viewLifecycleOwner removes the observer when the view is destroyed, so the
     * retained instance does not stack observers across rebuilds.
     */
    private fun setupViewModel() {
        notificationsViewModel.notifications.observe(viewLifecycleOwner) { response ->
            val list: MutableList<Notification?> = mutableListOf<Notification?>()

            response.let { res->
                if (res.isSuccessful){
                    // An empty list or a failed response skips the update and leaves the adapter's
                    // previous items visible.
                    if(!(((res.body() as CallResponse?)
                            ?.result?.data as Notifications?)?.notifications?.isEmpty()!!)) {
                        list.clear()
                        viewAdapterNotifiche?.setListItems(
                                (((res.body() as CallResponse?)
                                        ?.result?.data as Notifications?)?.notifications as ArrayList<Notification>).toMutableList()
                        )
                    }
                }
            }
        }
    }

    /**
     * Detaching the adapter and nulling these fields lets the old view hierarchy be released while
     * the fragment instance lives on.
     */
    override fun onDestroyView() {
        rvNotifiche?.run{
            this.adapter = null
        }

        rvNotifiche = null
        viewManagerNotifiche = null

        super.onDestroyView()

    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment.
         *
         * @return A new instance of fragment NotificheFragment.
         */
        @JvmStatic fun newInstance() = NotificheFragment()

    }
}
