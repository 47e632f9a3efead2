/*
 * Click handler that opens the profiles screen from the start screen activity passed in.
 */
package com.jalbenor.f.tom.DartBeePro.Activity

import android.content.Intent
import android.view.View

internal class ProfilesClickListener(private val startScreen: StartScreenActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        startScreen.startActivity(Intent(startScreen, ProfilesActivity::class.java))
    }
}
