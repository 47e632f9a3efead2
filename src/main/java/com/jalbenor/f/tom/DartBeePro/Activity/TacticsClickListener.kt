/*
 * Click handler that opens the new tactics game popup from the start screen activity it was given.
 */
package com.jalbenor.f.tom.DartBeePro.Activity

import android.content.Intent
import android.view.View

internal class TacticsClickListener(private val startScreen: StartScreenActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        startScreen.startActivity(Intent(startScreen, NewGamePopupTactics::class.java))
    }
}
