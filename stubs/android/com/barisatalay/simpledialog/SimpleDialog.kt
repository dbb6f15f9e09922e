// Stand-in for the SimpleDialog library (com.barisatalay.simpledialog), which is not served: only the
// members that MenuItemFilterAdapter calls. It shows a plain AlertDialog.
package com.barisatalay.simpledialog

import android.app.Activity
import android.app.AlertDialog
import com.barisatalay.simpledialog.model.mdlStyle

class SimpleDialog(private val activity: Activity) {
    fun style(style: mdlStyle): SimpleDialog = this

    fun show(title: String, message: String, button: String) {
        AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton(button, null).show()
    }
}
