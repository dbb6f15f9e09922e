/*
 * Builds a subscription-status screen with two parts: a list of subscribed entries taken from the
 * session's stored device status, and a collapsible section showing associated devices, remaining
 * slots and a reset button. onViewCreated reads the session state, wires the toggle and back
 * button, then fills the list through initView. When the session has a non-blank id, it also
 * registers the userdevices observer and asks the view model for devices, passing this fragment as
 * the callback. The observer and the onSuccess and onError callbacks share maxDevices and
 * canReset, which the reset button reads before calling resetUserDevices.
 */
package it.rcs.de.ui.menu.fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ToggleButton
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import it.rcs.analytics.adobe.CallAnalytics
import it.rcs.database.model.StatusData
import it.rcs.database.model.UserDevices
import it.rcs.de.MainActivity
import it.rcs.de.R
import it.rcs.de.core.myApplicationContext
import it.rcs.de.ui.FragmentActivityDialog
import it.rcs.de.ui.viewmodel.StatoAbbonamentoViewModel
import it.rcs.de.utils.ExpandRecyclerViewAdapter
import it.rcs.restapi.AppSession
import it.rcs.utility.ClickCallBackInterface
import it.rcs.utility.extensions.gone
import it.rcs.utility.extensions.invisible
import it.rcs.utility.extensions.toast
import it.rcs.utility.extensions.visible
import it.rcs.utility.view.AutoClearedValue
import it.rcs.utility.view.expandlinearlayout.ExpandModel

class StatoAbbonamentoFragment : Fragment(), CompoundButton.OnCheckedChangeListener,
    ClickCallBackInterface<String, Any> {

    /**
     * Read from AppSession in onViewCreated before initView runs; initView requires it and its
     * subscribed flag to be non-null.
     */
    var deviceStatus: StatusData? = null
    private lateinit var statoAbbonamentoViewModel: StatoAbbonamentoViewModel
    var recyclerView by AutoClearedValue<RecyclerView>(this)
    var expandAdapter by AutoClearedValue<ExpandRecyclerViewAdapter>(this)
    var viewManager by AutoClearedValue<RecyclerView.LayoutManager>(this)
    var expand2 by AutoClearedValue<ToggleButton>(this)

    /**
     * Default used until the first "OK" response replaces it; onSuccess formats its descriptions
     * with whatever value is current.
     */
    private var maxDevices = 3
    /**
     * Stays false until a response allows resetting, so taps on the reset button before data
     * arrive do nothing.
     */
    private var canReset = false

    /**
     * Hides the progress bar that the reset click showed and writes 0 as the associated count. It
     * then re-requests devices so the observer can overwrite these figures with server values, and
     * asks MainActivity's status view model to refresh the drawer.
     */
    override fun onSuccess(value: Any?) {
        (activity as? MainActivity)?.hideProgressBar()
        view?.findViewById<TextView>(R.id.num_dispositivi_associati)?.text = String.format(
            resources
                .getString(R.string.drawer_menu_assistenza_stato_abbonamento_devises_title), 0
        )
        // With 0 associated, the remaining slots equal maxDevices; for example, a maximum of 3
        // shows 3 remaining.
        view?.findViewById<TextView>(R.id.num_dispositivi_associati_desc)?.text = String.format(
            resources
                .getString(R.string.drawer_menu_assistenza_stato_abbonamento_devises_descr), maxDevices
        )
        view?.findViewById<TextView>(R.id.num_dispositivi_associati_desc2)?.text = String.format(
            resources
                .getString(R.string.drawer_menu_assistenza_stato_abbonamento_devises_descr2), maxDevices
        )
        activity?.toast("Autorizzazioni ai dispositivi rimosse correttamente")
        statoAbbonamentoViewModel.getUserDevices(this)

        (activity as? MainActivity)?.statusViewModel?.updateDeviceStatus((activity as MainActivity).menuDrawer)

    }

    /**
     * Error code "701" hides the devices section and its spinner silently; any other value is
     * shown to the user as a toast.
     */
    override fun onError(value: String) {
        (activity as? MainActivity)?.hideProgressBar()
        when (value) {
            "701" -> {
                view?.findViewById<LinearLayout>(R.id.expandable2)?.invisible()
                view?.findViewById<ProgressBar>(R.id.progress_layout_devices)?.invisible()
            }
            else -> activity?.toast(value)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_stato_abbonamento, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        deviceStatus = AppSession.getDeviceStatusResponse()
        statoAbbonamentoViewModel = ViewModelProviders.of(this).get(
            StatoAbbonamentoViewModel::class.java)
        expand2 = view.findViewById(R.id.expand2)
        // Tapping the header row forwards to the toggle, so both the row and the button expand the
        // section.
        view.findViewById<RelativeLayout>(R.id.layout_dispositivi).setOnClickListener { expand2.performClick() }
        // The toggle is unchecked before the listener is attached, so this initial state triggers
        // no onCheckedChanged call.
        expand2.isChecked = false
        expand2.setOnCheckedChangeListener(this)
        view.findViewById<View>(R.id.topbar_child_menu).findViewById<TextView>(R.id.tv_topbar_title).text = resources
            .getString(R.string.drawer_menu_assistenza_stato_abbonamento_title)
        view.findViewById<View>(R.id.topbar_child_menu).findViewById<ImageView>(R.id.menu_return).setOnClickListener {
            // Closes the dialog activity when hosted there; otherwise it hands back navigation to
            // MainActivity.
            if (activity is FragmentActivityDialog)
                (activity as FragmentActivityDialog).finish()
            else
                (activity as MainActivity).onBackClick()
        }
        recyclerView = view.findViewById(R.id.rv_stato_abbonamento)
        // Must run after recyclerView and deviceStatus are assigned, because initView uses both.
        initView()
        // The devices section is loaded only for a session with a non-blank id; otherwise it stays
        // invisible and no request is made.
        if (!AppSession.getRunaUserResponse()?.sessionId.isNullOrBlank()) {
            view!!.findViewById<LinearLayout>(R.id.expandable2).invisible()
            view!!.findViewById<ProgressBar>(R.id.progress_layout_devices).visible()
            // The observer is registered before the request, and the spinner stays visible until
            // the observer receives an "OK" body.
            setupViewModel()
            statoAbbonamentoViewModel.getUserDevices(this)
            view!!.findViewById<Button>(R.id.btn_ripristina_devices).setOnClickListener {
                // canReset comes from the latest "OK" response; the progress bar shown here is
                // hidden again by onSuccess or onError.
                if (canReset) {
                    (activity as? MainActivity)?.showProgressBar()
                    statoAbbonamentoViewModel.resetUserDevices(this)
                }
            }
        } else {
            view!!.findViewById<LinearLayout>(R.id.expandable2).invisible()
        }

        CallAnalytics.getInstance(myApplicationContext).callTracciamentoPaginaGenericaAnalytics("Stato Abbonnamento")
    }

    /**
     * Init view model and events subscrition
     */
    private fun setupViewModel() {
        // Only responses that are HTTP-successful and carry status "OK" change the UI; anything
        // else leaves the spinner showing and the section invisible. maxDevices, associatedDevices
        // and canReset are dereferenced with !!, so the body must contain them.
        statoAbbonamentoViewModel.userdevices
            .observe(viewLifecycleOwner, androidx.lifecycle.Observer { response ->
                if (response.isSuccessful) {
                    if (response.body()?.status == "OK") {
                        view!!.findViewById<TextView>(R.id.num_dispositivi_associati).text = String.format(
                            resources
                                .getString(R.string.drawer_menu_assistenza_stato_abbonamento_devises_title),
                            response.body()?.result?.data?.associatedDevices
                        )
                        maxDevices = response.body()?.result?.data?.maxDevices!!
                        // Free slots are computed as maximum minus associated; for example, 3
                        // allowed with 1 associated gives 2.
                        val rimasti = maxDevices - response.body()?.result?.data?.associatedDevices!!

                        view!!.findViewById<TextView>(R.id.num_dispositivi_associati_desc).text = String.format(
                            resources
                                .getString(R.string.drawer_menu_assistenza_stato_abbonamento_devises_descr),
                            rimasti
                        )

                        view!!.findViewById<TextView>(R.id.num_dispositivi_associati_desc2).text = String.format(
                            resources
                                .getString(R.string.drawer_menu_assistenza_stato_abbonamento_devises_descr2),
                            maxDevices
                        )

                        canReset = response.body()?.result?.data?.canReset!!

                        // When resetting is not allowed, the button is replaced by a text
                        // formatted with latestReset.
                        if (!canReset) {
                            view!!.findViewById<Button>(R.id.btn_ripristina_devices).gone()
                            view!!.findViewById<TextView>(R.id.tv_latest_reset).visible()
                            view!!.findViewById<TextView>(R.id.tv_latest_reset).text = String.format(
                                resources
                                    .getString(R.string.drawer_menu_assistenza_stato_abbonamento_devises_tv),
                                response.body()?.result?.data?.latestReset
                            )
                        } else {
                            view!!.findViewById<TextView>(R.id.tv_latest_reset).gone()
                            view!!.findViewById<Button>(R.id.btn_ripristina_devices).visible()
                        }

                        // The spinner is swapped for the content only after every field has been
                        // filled.
                        view!!.findViewById<ProgressBar>(R.id.progress_layout_devices).gone()
                        view!!.findViewById<LinearLayout>(R.id.expandable2).visible()
                    }
                }
            })
    }

    private fun initView() {

        // use a linear layout manager
        viewManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        recyclerView.apply {
            setHasFixedSize(true)

            // use a linear layout manager
            layoutManager = viewManager
        }


        // The list is built only when subscribed is true and subscribedList has entries; otherwise
        // the fallback text replaces the list.
        if (deviceStatus?.subscribed!! && !deviceStatus?.subscribedList.isNullOrEmpty()) {
            initAdapter()
        } else {
            showErrorAbbonamento()
        }
    }

    private fun initAdapter() {

        // specify an viewAdapter
        val data = arrayListOf<ExpandModel>()
        // Creates one empty ExpandModel per subscribed entry so both lists passed to setData have
        // the same size; for example, 2 subscriptions give 2 models.
        for (i in deviceStatus?.subscribedList!!.indices) data.add(ExpandModel())

        // The adapter receives the RecyclerView and is attached before setData is called.
        expandAdapter = ExpandRecyclerViewAdapter(recyclerView)

        recyclerView.adapter = expandAdapter

        expandAdapter.setData(data, deviceStatus?.subscribedList!!)
        hideErrorAbbonamento()
    }

    private fun hideErrorAbbonamento() {
        // Uses view!!, so this and showErrorAbbonamento must only run while the fragment's view
        // exists, as it does inside onViewCreated.
        view!!.findViewById<TextView>(R.id.tv_fallback_no_data).gone()
        recyclerView.visible()
    }

    private fun showErrorAbbonamento() {
        recyclerView.gone()
        view!!.findViewById<TextView>(R.id.tv_fallback_no_data).visible()
    }

    /**
     * Only the expand2 toggle is handled here: checked shows expandable2_container and unchecked
     * hides it.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        when (buttonView?.id) {
            R.id.expand2 -> if (isChecked) {
                view!!.findViewById<LinearLayout>(R.id.expandable2_container)?.visible()

            } else {
                view!!.findViewById<LinearLayout>(R.id.expandable2_container)?.gone()
            }
        }
    }

    companion object {
        /**
         * Takes no arguments; all state is loaded from AppSession and the view model once the view
         * is created.
         */
        @JvmStatic
        fun newInstance() = StatoAbbonamentoFragment()
    }
}
