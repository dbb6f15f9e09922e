/*
 * Shows the FAQ on cancelling a subscription. It has two collapsible answer sections and a button
 * that passes an action string to a callback supplied by the caller. Instances must come from
 * newInstance, because that is the only place onClick is set; the button's click reads it. The
 * fragment is its own checked-change listener for both toggles and shows each toggle's container
 * or takes it out of the layout. It also meets ClickCallBackInterface: errors appear as an alert
 * and successes are ignored.
 */
package it.rcs.de.ui.menu.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ToggleButton
import it.rcs.analytics.adobe.CallAnalytics
import it.rcs.de.R
import it.rcs.de.core.myApplicationContext
import it.rcs.utility.ClickCallBackInterface
import it.rcs.utility.extensions.alert

/**
 * use the [FAQDisattivaAbbonamentoFragment.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class FAQDisattivaAbbonamentoFragment
    : MenuFragment(),
        ClickCallBackInterface<String, Any>,
        CompoundButton.OnCheckedChangeListener {

  override fun onSuccess(value: Any?) {
    //nothing
  }

  // The alert appears only while the fragment is attached; if activity is null, the message is
  // dropped.
  override fun onError(value: String) {
    activity?.run {
      alert(this, value)
    }
  }

  lateinit var btnAbbonamentoDisattiva: TextView
  lateinit var expand1: ToggleButton
  lateinit var expand2: ToggleButton

  companion object {

      @JvmStatic
      fun newInstance(function: (String) -> Boolean
    ): FAQDisattivaAbbonamentoFragment {
          // The callback is kept in an instance field. The arguments Bundle is set but stays
          // empty.
          val fragment = FAQDisattivaAbbonamentoFragment()
          val args = Bundle()
          fragment.onClick = function
          fragment.arguments = args
          return fragment
      }
  }

  // The Boolean the callback returns is never read by this class.
  private lateinit var onClick: (String) -> Boolean

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
      return inflater.inflate(R.layout.fragment_faq_disattiva_abbonamento, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    btnAbbonamentoDisattiva = view.findViewById(R.id.assistenza_faq_disattiva_abbonamento_attivo_btn)

    expand1 = view.findViewById(R.id.expand1)
    expand2 = view.findViewById(R.id.expand2)

    // The unchecked state is set before the listener is attached, so it fires no onCheckedChanged.
    // Each container's first visibility comes from the layout.
    expand1.isChecked = false
    expand1.setOnCheckedChangeListener(this)

    expand2.isChecked = false
    expand2.setOnCheckedChangeListener(this)

    view.findViewById<View>(R.id.topbar_child_menu).findViewById<TextView>(R.id.tv_topbar_title).setText(resources.getString(R.string.drawer_menu_assistenza_faq_disattiva_abbonamento_header))

    view.findViewById<View>(R.id.topbar_child_menu).findViewById<ImageView>(R.id.menu_return).setOnClickListener {
      // Back navigation is left to MenuFragment's onBackPressedClick.
      onBackPressedClick()
    }

    // Action on click
    btnAbbonamentoDisattiva.setOnClickListener {
      // The callback gets the fixed action "open.disattivaabbonamenti" on every tap.
      onClick.invoke("open.disattivaabbonamenti")
    }

    CallAnalytics.getInstance(myApplicationContext).callTracciamentoPaginaGenericaAnalytics("FAQ Disattiva Abbonnamento")
  }

  // Dispatches on the view id. expand1 drives expandable1_container, and any other id, null
  // included, drives expandable2_container. For example, checking expand2 sets that container to
  // VISIBLE, and unchecking sets it to GONE, which removes it from layout.
  override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
    when(buttonView?.id) {
      R.id.expand1 -> {
        if (isChecked) {
          // view!! expects the fragment's view to exist. That holds because only toggles inside
          // that view call this listener.
          view!!.findViewById<LinearLayout>(R.id.expandable1_container)?.let {
            it.visibility = View.VISIBLE
          }
        } else {
          view!!.findViewById<LinearLayout>(R.id.expandable1_container)?.let {
            it.visibility = View.GONE
          }
        }
      }
      else -> {
        if (isChecked) {
          view!!.findViewById<LinearLayout>(R.id.expandable2_container)?.let {
            it.visibility = View.VISIBLE
          }
        } else {
          view!!.findViewById<LinearLayout>(R.id.expandable2_container)?.let {
            it.visibility = View.GONE
          }
        }
      }
    }
  }

}
