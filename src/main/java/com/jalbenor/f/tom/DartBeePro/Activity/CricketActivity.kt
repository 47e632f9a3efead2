/*
 * Opens a stored cricket game and runs its scoring screen. The game is looked up in Realm by id
 * and wrapped in a `GameMode` (`gm`), which every other method reads and changes. A score card
 * manager and a `CricketButtonGrid` are built for that game. `refresh()` copies the game's marks,
 * turn scores and current player into both views, then checks for a finishing turn and opens the
 * win dialog. Back presses and the win dialog decide whether the game is deleted, left open, given
 * a winner or undone. The Realm instance opened in `onCreate` is closed in `onDestroy`.
 */
package com.jalbenor.f.tom.DartBeePro.Activity

import android.content.DialogInterface
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.gridlayout.widget.GridLayout

import com.google.android.material.button.MaterialButton
import com.jalbenor.f.tom.DartBeePro.AppUtils
import com.jalbenor.f.tom.DartBeePro.Activity.game.BaseGameActivity
import com.jalbenor.f.tom.DartBeePro.ads.TurnAdProvider
import com.jalbenor.f.tom.DartBeePro.cricket.buttons.CricketButtonGrid
import com.jalbenor.f.tom.DartBeePro.cricket.buttons.grid.scorecard.CompactScoreCardManager
import com.jalbenor.f.tom.DartBeePro.cricket.buttons.grid.scorecard.ScoreCardManager
import com.jalbenor.f.tom.DartBeePro.cricket.buttons.grid.scorecard.StandardScoreCardManager
import com.jalbenor.f.tom.DartBeePro.model.CricketGame
import com.jalbenor.f.tom.DartBeePro.model.Round2
import com.jalbenor.f.tom.DartBeePro.rules.GameMode
import com.jalbenor.f.tom.DartBeePro.rules.createGameMode
import com.jalbenor.f.tom.DartsBee.R

import io.realm.Realm

class CricketActivity : BaseGameActivity() {

    /**
     * Input grid for marks; `onSaveInstanceState` clears its handler's queued callbacks and saves
     * its multiplier button state.
     */
    lateinit var bm: CricketButtonGrid
    lateinit var scm: ScoreCardManager
    lateinit var gm: GameMode
    lateinit var myAdProvider: TurnAdProvider

    private lateinit var realm: Realm

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cricket)

        // A saved `gameId` wins over the intent extra, so a recreated activity reopens the game
        // stored by `onSaveInstanceState` under the same key.
        val gameId = if (savedInstanceState != null) savedInstanceState.getString("gameId") else this.intent.getStringExtra("gameId")

        realm = Realm.getDefaultInstance()
        var existingGame: CricketGame? = realm.where(CricketGame::class.java)
                .equalTo("gameId", gameId)
                .findFirst()

        // With no matching game the activity finishes before `gm`, `bm`, `scm` and `myAdProvider`
        // are assigned; the early return keeps them untouched, and `onDestroy` only needs `realm`,
        // which is already set.
        if (existingGame == null) {
            finish()
            return
        }

        // The "strictCricket" preference, false when unset, is passed into `createGameMode` as
        // `showNoScore`.
        val showNoScore = defPrefs.getBoolean("strictCricket", false)

        var existingGame2: CricketGame? = realm.where(CricketGame::class.java)
                .equalTo("gameId", gameId!!)
                .findFirst()

        if (existingGame2 != null) {
            gm = createGameMode(existingGame2, showNoScore)
        } else {
            throw IllegalArgumentException("Game does not exist!")
        }


        // The player limit for forcing landscape depends on screen size: 7 or more players on a
        // large screen, 5 or more otherwise; for example, 5 players forces landscape on a phone
        // but not on a large screen.
        val largeScreen = AppUtils.isLargeScreen(this)
        if (largeScreen && gm.game.playerCount > 6) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        } else if (!largeScreen && gm.game.playerCount > 4) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }

        setContentView(R.layout.activity_cricket)

        val scoreCardHolder = findViewById<LinearLayout>(R.id.cricket_scoreCardHolder)

        // game mode 3 uses the compact score card
        scm = if (gm.game.gameMode != 3) {
            StandardScoreCardManager(scoreCardHolder, gm.playerNames(), this)
        } else {
            CompactScoreCardManager(scoreCardHolder, gm.playerNames(), this)
        }

        val gridLayout = findViewById<GridLayout>(R.id.cricket_gridLayout)

        // The grid gets one column set per player and the numbers in play from the stored game; it
        // also receives `savedInstanceState` so it can restore its own state.
        bm = CricketButtonGrid(
                gridLayout,
                gm.game.playerCount,
                existingGame.numbersInPlay,
                this,
                savedInstanceState)

        // Ad state is restored here from `savedInstanceState` and written back by `saveState` in
        // `onSaveInstanceState`.
        myAdProvider = TurnAdProvider(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", savedInstanceState)

        // The first draw can already open the win dialog when the loaded game has a finishing
        // turn.
        refresh()
    }

    override fun onBackPressed() {
        val aheadPlayer = gm.findWinner()

        var dialog: AlertDialog

        // The dialog depends on progress: with no turns the user may delete or keep the game; with
        // turns but no leader from `findWinner` only a tied/save choice is given; otherwise the
        // leader can be declared winner or the game saved as is.
        if (gm.game.turns.isEmpty()) {

            dialog = AlertDialog.Builder(this)
                    .setTitle(R.string.main_dialog_delete_title)
                    .setMessage(R.string.main_dialog_delete_message)
                    .setPositiveButton(R.string.main_dialog_delete_deletebutton, DeleteGameListener())
                    .setNegativeButton(R.string.main_dialog_delete_saveButton, DeleteKeepGameListener())
                    .create()

        } else if (aheadPlayer == null) {

            dialog = AlertDialog.Builder(this)
                    .setTitle(R.string.main_dialog_tied_title)
                    .setMessage(R.string.main_dialog_tied_message)
                    .setPositiveButton(R.string.main_dialog_tied_saveButton, TiedGameListener())
                    .create()

        } else {

            dialog = AlertDialog.Builder(this)
                    .setTitle(R.string.main_dialog_end_game_title)
                    .setMessage(this.getString(R.string.main_dialog_end_game_mes, aheadPlayer.name))
                    .setNegativeButton(R.string.main_dialog_end_game_save_button, EndGameSaveListener())
                    .setPositiveButton(R.string.main_dialog_end_game_end_button, EndGameListener(aheadPlayer))
                    .create()
        }

        dialog.show()
    }

    private inner class DeleteGameListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()

            // Clears the game's data in a Realm transaction before leaving; the keep, tied and
            // save listeners below only dismiss and finish.
            gm.realm.executeTransaction(GameMode.ResetTransaction(gm))

            this@CricketActivity.finish()
        }
    }

    private inner class DeleteKeepGameListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
            this@CricketActivity.finish()
        }
    }

    private inner class TiedGameListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
            this@CricketActivity.finish()
        }
    }

    private inner class EndGameSaveListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
            this@CricketActivity.finish()
        }
    }

    /**
     * Stores the winner by the player's `sortOrder`, shows a toast and opens the win dialog;
     * leaving the screen is left to that dialog's buttons.
     */
    private inner class EndGameListener(private val aheadPlayer: Round2) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            gm.setWinner(aheadPlayer.sortOrder)
            dialog.dismiss()
            Toast.makeText(this@CricketActivity.applicationContext, this@CricketActivity.getString(R.string.main_playerwonToast, aheadPlayer.name), Toast.LENGTH_LONG).show()
            this@CricketActivity.showWinDialog(aheadPlayer.name)
        }
    }

    fun showWinDialog(winnerName: String) {
        // Not cancelable, so the user must either confirm the win or go back, which undoes the
        // last step.
        val dialog = AlertDialog.Builder(this)
                .setTitle(this.getString(R.string.main_dialog_won_title, winnerName))
                .setMessage(R.string.main_dialog_won_message)
                .setCancelable(false)
                .setPositiveButton(R.string.main_dialog_won_confirmButton, object : DialogInterface.OnClickListener {
                    override fun onClick(dialogInterface: DialogInterface, i: Int) {
                        dialogInterface.dismiss()

                        // end game, check to see if we should show an ad
                        val lastOpenTurn = gm.lastOpenTurn()
                        // The ad check receives the winner, the player count and the number of
                        // expanded scores in the last open turn, which is 0 when there is no open
                        // turn.
                        val turns = if (lastOpenTurn != null) lastOpenTurn.expandedScores.size else 0
                        if (myAdProvider.shouldShowAd(gm.game.winner, gm.game.playerCount, turns, true)) {
                            // When an ad is due, `finish()` is handed to the ad provider as
                            // `pendingAction` instead of being called now, so the activity stays
                            // open until the provider runs it.
                            myAdProvider.pendingAction = Runnable { finish() }
                        } else {
                            finish()
                        }
                    }
                })
                .setNegativeButton(R.string.main_dialog_won_backButton, object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        // The undo is written to Realm first, then applied to `gm`, and
                        // `refresh()` redraws both views and checks for a finishing turn again.
                        gm.realm.executeTransaction(GameMode.UndoTransaction(gm))
                        gm.undo()
                        this@CricketActivity.refresh()
                        dialog.dismiss()
                    }
                })
                .create()

        dialog.show()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("gameId", gm.game.gameId)
        // Pending callbacks on the grid's handler are dropped before its multiplier state is
        // saved.
        bm.baseHandler.removeCallbacksAndMessages(null)
        bm.multbuttonMan.saveInstanceState(outState)
        myAdProvider.saveState(outState)
    }

    fun refresh() {

        // For each player index, each mark count in the map from `marksForPlayer` is applied to
        // that player's button for the key, and then that player's buttons are reset.
        for (i in 0 until gm.game.playerCount) {
            val marks = gm.marksForPlayer(i)
            for ((key, value) in marks) {
                bm.setButtonScored(i, key, value)
            }
            bm.resetPlayerButtons(i)
        }

        updateScoreCard()
        if (scm != null) {
            scm.highlightPlayer(gm.game.currentTurn)
        }
        bm.highlightPlayer(gm.game.currentTurn)
        bm.updateTurnScores(gm.lastOpenTurn())

        // check for a winner
        var winner: Round2? = null

        // The first index whose turn is finishing names the winner; later indices are not checked.
        for (i in gm.indices) {
            if (gm.isFinishingTurn(i)) {
                winner = gm.game.players[i]
                break
            }
        }

        if (winner != null) {
            showWinDialog(winner.name)
        }

        updateNextTurnButton()
    }

    fun updateScoreCard() {
        if (scm == null) {
            return
        }

        // Score i from `lastTurnValues` goes to score card row i.
        val newScores = gm.lastTurnValues()
        for ((index, score) in newScores.withIndex()) {
            if (scm != null) {
                scm.setScore(index, score)
            }
        }
    }

    fun updateNextTurnButton() {
        val button = findViewById<MaterialButton>(R.id.cricket_button_bar_next_turn)
        // The next-turn button shakes while `isTurnComplete()` is true and stops as soon as it
        // turns false.
        if (gm.isTurnComplete()) {
            button.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake))
        } else {
            button.clearAnimation()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Also runs after the early `finish()` in `onCreate`, so the Realm instance opened there
        // is closed in both cases.
        realm.close()
    }
}
