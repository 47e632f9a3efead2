/*
 * Click handler that opens the new X01 game popup from the start screen activity it was given.
 */
package com.jalbenor.f.tom.DartBeePro.Activity

import android.content.Intent
import android.view.View

internal class X01ClickListener(private val startScreen: StartScreenActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        startScreen.startActivity(Intent(startScreen, NewGamePopupX01::class.java))
    }
}
