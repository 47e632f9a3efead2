/*
 * Snackbar action that resumes the stored game by passing its gameId to the activity's resumeGame.
 */
package com.jalbenor.f.tom.DartBeePro.Activity.game

import android.view.View
import com.jalbenor.f.tom.DartBeePro.model.Game

internal class ResumeClickListener(private val activity: BaseNewGameActivity<*>, private val game: Game) : View.OnClickListener {

    override fun onClick(view: View) {
        activity.resumeGame(game.gameId)
    }

}
