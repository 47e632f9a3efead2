/*
 * Snackbar action that runs the correctForUser callback of an invalid setting's PopupOptions.
 */
package com.jalbenor.f.tom.DartBeePro.Activity.game

import android.view.View

internal class InvalidSettingClickListener(private val options: BaseNewGameActivity.PopupOptions) : View.OnClickListener {

    override fun onClick(view: View) {
        options.correctForUser()
    }

}
