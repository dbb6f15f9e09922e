/*
 * Shows a fixed FAQ screen about the subscription as a DialogFragment. onCreateView inflates the
 * layout, then onViewCreated records a page view in analytics, sets the top bar title from a
 * string resource and wires the top bar's back arrow. The arrow closes the parent fragment when
 * that parent is shown as a dialog; otherwise it hands the back action to MainActivity.
 * newInstance builds a bare instance with no arguments.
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

class FAQAbbonamentoFragment : DialogFragment() {

  companion object {

    @JvmStatic
    fun newInstance() = FAQAbbonamentoFragment()
  }

  var backArrow: ImageView by AutoClearedValue(this)
  var expand1: ToggleButton by AutoClearedValue(this)
  var expand2: ToggleButton by AutoClearedValue(this)
  lateinit var expand3: ToggleButton
  lateinit var expand4: ToggleButton
  lateinit var expand5: ToggleButton
  lateinit var expand6: ToggleButton
  lateinit var expand7: ToggleButton

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.fragment_faq_abbonamento, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // The page name is a fixed literal, and it is sent on every onViewCreated, so recreating the
    // view records the page again.
    CallAnalytics.getInstance(myApplicationContext).callTracciamentoPaginaGenericaAnalytics("FAQ Abbonnamento")

    backArrow = view.findViewById(it.rcs.lalettura.R.id.menu_return) as ImageView

    // Both ids are looked up inside the topbar_child_menu sub-view, not across the whole layout.
    view.findViewById<View>(R.id.topbar_child_menu).findViewById<TextView>(R.id.tv_topbar_title).setText(resources.getString(R.string.drawer_menu_assistenza_faq_abbonamento_title))

    view.findViewById<View>(R.id.topbar_child_menu).findViewById<ImageView>(R.id.menu_return).setOnClickListener {
      // showsDialog is read when the arrow is clicked, not when the listener is set. The parent
      // fragment is cast to DialogFragment, so the screen has to be nested in one.
      if ((parentFragment as DialogFragment).showsDialog) (parentFragment as DialogFragment).dismiss()
      else (activity as MainActivity).onBackClick()
    }
  }
}
