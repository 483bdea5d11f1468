/*
 * Dismisses the given clear-confirmation dialog when its cancel view is clicked.
 */
package com.eltefen.codebhak.activities

import android.view.View
import androidx.appcompat.app.AlertDialog

class ClearAlertCancelListener(private val dialog: AlertDialog) : View.OnClickListener {

    override fun onClick(view: View) {
        dialog.dismiss()
    }
}
