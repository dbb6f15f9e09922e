/*
 * Shows a fixed FAQ screen about access data, built the same way as the subscription FAQ.
 * onCreateView inflates the layout, and onViewCreated finds the back arrow, titles the top bar and
 * sets the arrow's click handler. That handler dismisses the parent dialog when the parent is
 * shown as one; otherwise it calls back into MainActivity. The analytics page view is recorded
 * last, after the handlers are in place.
 */
package it.rcs.de.ui.menu.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.ToggleButton
import androidx.fragment.app.DialogFragment
import it.rcs.analytics.adobe.CallAnalytics
import it.rcs.de.MainActivity
import it.rcs.de.R
import it.rcs.de.core.myApplicationContext
import it.rcs.utility.view.AutoClearedValue

class FAQDatiAccessoFragment : DialogFragment() {

  companion object {

    @JvmStatic
    fun newInstance() = FAQDatiAccessoFragment()
  }

  var backArrow : ImageView by AutoClearedValue(this)
  var expand1: ToggleButton by AutoClearedValue(this)
  var expand2: ToggleButton by AutoClearedValue(this)

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
      return inflater.inflate(R.layout.fragment_faq_dati_accesso, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // This finds menu_return anywhere in the root view. The click listener below is set on the
    // copy found inside topbar_child_menu.
    backArrow = view.findViewById(it.rcs.lalettura.R.id.menu_return) as ImageView

    // The title is built at runtime by putting "FAQ " in front of the access-data menu string. For
    // example, a string "Dati di accesso" gives "FAQ Dati di accesso".
    view.findViewById<View>(R.id.topbar_child_menu).findViewById<TextView>(R.id.tv_topbar_title).setText("FAQ "+resources.getString(R.string.drawer_menu_assistenza_dati_accesso))

    view.findViewById<View>(R.id.topbar_child_menu).findViewById<ImageView>(R.id.menu_return).setOnClickListener {
      if ((parentFragment as DialogFragment).showsDialog) (parentFragment as DialogFragment).dismiss()
      else (activity as MainActivity).onBackClick()
    }

    // Sent on every view creation with a fixed page name.
    CallAnalytics.getInstance(myApplicationContext).callTracciamentoPaginaGenericaAnalytics("FAQ Dati Accesso")
  }
}
