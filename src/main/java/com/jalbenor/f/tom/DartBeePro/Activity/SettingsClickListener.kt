/*
 * Click handler that opens the settings screen from the start screen activity passed in.
 */
package com.jalbenor.f.tom.DartBeePro.Activity

import android.content.Intent
import android.view.View

internal class SettingsClickListener(private val startScreen: StartScreenActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        startScreen.startActivity(Intent(startScreen, SettingsActivity::class.java))
    }

}
