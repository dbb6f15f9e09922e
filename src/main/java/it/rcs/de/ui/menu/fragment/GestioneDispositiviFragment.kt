/*
 * Shows how many devices are tied to the user's subscription and lets the user reset those links.
 * onViewCreated takes a snapshot of the device status from AppSession, wires the collapsible
 * section and the back button, and, only when a session id exists, registers an observer on the
 * view model's userdevices data before asking for the device list. The observer fills in the
 * counts and sets canReset and maxDevices, which the reset button and onSuccess read later. The
 * fragment passes itself as the callback, so a reset ends in onSuccess, which asks for the list
 * again, or in onError.
 */
package it.rcs.de.ui.menu.fragment

import android.os.Bundle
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

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import it.rcs.analytics.adobe.CallAnalytics
import it.rcs.database.model.StatusData
import it.rcs.database.model.Subscribed
import it.rcs.de.MainActivity
import it.rcs.de.R
import it.rcs.de.core.getMyApplicationContext
import it.rcs.de.ui.FragmentActivityDialog
import it.rcs.de.ui.viewmodel.StatoAbbonamentoViewModel
import it.rcs.restapi.AppSession
import it.rcs.utility.ClickCallBackInterface
import it.rcs.utility.extensions.gone
import it.rcs.utility.extensions.invisible
import it.rcs.utility.extensions.negativeButton
import it.rcs.utility.extensions.showAlertDialog
import it.rcs.utility.extensions.toast
import it.rcs.utility.extensions.visible
import it.rcs.utility.view.AutoClearedValue

import retrofit2.Response

class GestioneDispositiviFragment : Fragment(), CompoundButton.OnCheckedChangeListener, ClickCallBackInterface<String,Any> {

    /**
     * Snapshot of AppSession.deviceStatusResponse, taken each time the view is created.
     */
    var deviceStatus: StatusData?=null

    private lateinit var statoAbbonamentoViewModel: StatoAbbonamentoViewModel

    private var canReset: Boolean = false
    /**
     * Fallback used by onSuccess when no device response has come in yet; the observer replaces it
     * with the server's maxDevices.
     */
    private var maxDevices: Int = 3

    /**
     * Held through an AutoClearedValue bound to this fragment and assigned in onViewCreated, so it
     * should be read only after the view exists.
     */
    var expand2: ToggleButton by AutoClearedValue<ToggleButton>(this)


    /**
     * Reset succeeded: the count shows 0 and both descriptions use maxDevices as the free slots,
     * for example 3 free of 3, until the new list arrives.
     */
    override fun onSuccess(value: Any?) {
        (activity as? MainActivity)?.hideProgressBar()
        requireView().findViewById<TextView>(R.id.num_dispositivi_associati).text =
                String.format(resources.getString(R.string.drawer_menu_assistenza_stato_abbonamento_devises_title), 0)
        requireView().findViewById<TextView>(R.id.num_dispositivi_associati_desc).text =
                String.format(resources.getString(R.string.drawer_menu_assistenza_stato_abbonamento_devises_descr), maxDevices)
        requireView().findViewById<TextView>(R.id.num_dispositivi_associati_desc2).text =
                String.format(resources.getString(R.string.drawer_menu_assistenza_stato_abbonamento_devises_descr2), maxDevices)
        activity?.toast("Autorizzazioni ai dispositivi rimosse correttamente")

        // Asks for the list again so the observer can replace the assumed zero with the server's
        // counts.
        statoAbbonamentoViewModel.getUserDevices(this)

        val act = activity
        if (act is MainActivity) {
            // Updates the drawer's device status only when the host is MainActivity.
            act.statusViewModel.updateDeviceStatus(act.menuDrawer)
        }
    }

    override fun onError(value: String) {
        (activity as? MainActivity)?.hideProgressBar()
        // Only code "701" gets the connection dialog; any other value is shown to the user as a
        // toast.
        if(value == "701"){
            activity?.showAlertDialog {
                setTitle(resources.getString(R.string.connection_error_title))
                setMessage(resources.getString(R.string.connection_error_msg))
                setCancelable(false)
                // The OK button finishes the host only when it is a FragmentActivityDialog; the
                // onBackClick below runs right away, without waiting for the dialog.
                negativeButton("OK") {
                    (activity as? FragmentActivityDialog)?.finish()
                }

            }
            (activity as? MainActivity)?.onBackClick()
            view?.findViewById<LinearLayout>(R.id.expandable2)?.invisible()
            view?.findViewById<ProgressBar>(R.id.progress_layout_devices)?.invisible()
        }
        else{
            activity?.toast(value)
        }
    }



    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_menu_gestione_dispositivi, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

            deviceStatus = AppSession.deviceStatusResponse

            statoAbbonamentoViewModel = ViewModelProviders.of(this).get(StatoAbbonamentoViewModel::class.java)

            expand2 = view.findViewById<ToggleButton>(R.id.expand2)
            // Tapping the whole row calls performClick, which flips the toggle and so runs
            // onCheckedChanged.
            requireView().findViewById<RelativeLayout>(R.id.layout_dispositivi).setOnClickListener {
                expand2.performClick()
            }
            // Set before the listener is attached, so this starting value triggers no callback.
            expand2.isChecked=false
            expand2.setOnCheckedChangeListener(this)

            view.findViewById<View>(R.id.topbar_child_menu)
                    .findViewById<TextView>(R.id.tv_topbar_title).text =resources.getString(R.string.drawer_menu_impostazione_ripristina_dispositivi)

            view.findViewById<View>(R.id.topbar_child_menu)
                    .findViewById<ImageView>(R.id.menu_return).setOnClickListener {
                        // a subscription forbidden with code 532 forces a logout
                        var subscribed: Subscribed? = null
                        // The first entry with code "532" wins; null entries and a missing list
                        // are skipped.
                        for (item in AppSession.deviceStatusResponse?.subscribedList.orEmpty()) {
                            if (item?.accessforbiddenCode == "532") {
                                subscribed = item
                                break
                            }
                        }
                        subscribed?.let {
                            (activity as? MainActivity)?.menuDrawer?.closeMenu()
                            (activity as? MainActivity)?.callLogout(false)
                        }
                        // Any host that is not a FragmentActivityDialog is cast to MainActivity
                        // here.
                        if (activity is FragmentActivityDialog) {
                            (activity as FragmentActivityDialog).finish()
                        }
                        else {
                            (activity as MainActivity).onBackClick()
                        }
                    }


            // With a blank or missing session id no request is sent, and the section stays
            // invisible with no progress bar shown.
            if (!AppSession.runaUserResponse?.sessionId.isNullOrBlank()) {
                requireView().findViewById<LinearLayout>(R.id.expandable2).invisible()
                requireView().findViewById<ProgressBar>(R.id.progress_layout_devices).visible()
                // Registers the observer before the first request is made.
                setupViewModel()
                statoAbbonamentoViewModel.getUserDevices(this)

                requireView().findViewById<Button>(R.id.btn_ripristina_devices).setOnClickListener {
                    // canReset stays false until the observer gets a response that allows a reset,
                    // so taps before that do nothing.
                    if(canReset) {
                        (activity as? MainActivity)?.showProgressBar()
                        statoAbbonamentoViewModel.resetUserDevices(this)
                    }
                }
            }else{
                requireView().findViewById<LinearLayout>(R.id.expandable2).invisible()
            }


        // Page tracking runs whether or not a session exists.
        CallAnalytics.getInstance(getMyApplicationContext()).callTracciamentoPaginaGenericaAnalytics("Gestione Dispositivi")

    }


    private fun setupViewModel() {
        // Bound to viewLifecycleOwner, so updates stop when the view is destroyed. An unsuccessful
        // response or a status other than "OK" changes nothing, and the progress bar stays up.
        statoAbbonamentoViewModel.userdevices.observe(viewLifecycleOwner, Observer { response ->
            if (response.isSuccessful) {
                if (response.body()?.status == "OK") {
                    val devices = response.body()?.result
                    requireView().findViewById<TextView>(R.id.num_dispositivi_associati).text =
                            String.format(resources.getString(R.string.drawer_menu_assistenza_stato_abbonamento_devises_title), devices?.data?.associatedDevices)

                            maxDevices = devices?.data?.maxDevices!!
                            // Free slots are the limit minus the linked devices: maxDevices 3 and
                            // associatedDevices 1 give 2.
                            val mutedCount = maxDevices -  devices?.data?.associatedDevices!!

                    requireView().findViewById<TextView>(R.id.num_dispositivi_associati_desc).text =
                            String.format(resources.getString(R.string.drawer_menu_assistenza_stato_abbonamento_devises_descr), mutedCount)
                    requireView().findViewById<TextView>(R.id.num_dispositivi_associati_desc2).text =
                            String.format(resources.getString(R.string.drawer_menu_assistenza_stato_abbonamento_devises_descr2), maxDevices)

                    canReset = devices?.data?.canReset!!

                    // When a reset is not allowed, the button is hidden and the date of the last
                    // reset is shown in its place.
                    if(!canReset) {
                        requireView().findViewById<Button>(R.id.btn_ripristina_devices).gone()
                        requireView().findViewById<TextView>(R.id.tv_latest_reset).visible()
                        requireView().findViewById<TextView>(R.id.tv_latest_reset).text = String.format(resources.getString(R.string.drawer_menu_assistenza_stato_abbonamento_devises_tv), devices?.data?.latestReset)
                    }
                    else{
                        requireView().findViewById<TextView>(R.id.tv_latest_reset).gone()
                        requireView().findViewById<Button>(R.id.btn_ripristina_devices).visible()
                    }
                    // The content replaces the progress bar only after every field is filled.
                    requireView().findViewById<ProgressBar>(R.id.progress_layout_devices).gone()
                    requireView().findViewById<LinearLayout>(R.id.expandable2).visible()

                }
            }
        })
    }


    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // Only the expand2 toggle is handled; any other button is ignored.
        when (buttonView?.id) {
            R.id.expand2 -> {
                if (isChecked) {
                    requireView().findViewById<LinearLayout>(R.id.expandable2_container)?.visible()
                } else {
                    requireView().findViewById<LinearLayout>(R.id.expandable2_container)?.gone()
                }
            }
        }
    }


    companion object {
        /**
         * Lets Java callers write GestioneDispositiviFragment.newInstance() without naming
         * Companion.
         */
        @JvmStatic
        fun newInstance()  = GestioneDispositiviFragment()
    }
}
