/*
 * Plays cricket, cut-throat and tactics on CricketActivity by tapping grid cells and the button
 * bar; these modes are game types 1, 2 and 3 in the tests. start writes two players and a
 * CricketGame straight into Realm and opens the screen on that game's id. Helpers read scores,
 * marks, the latest dialog and the views' texts, and count darts through gm.game. Every tap is
 * followed by a main-looper idle so the screen has reacted before an assertion. Several tests
 * recreate the activity or reopen Realm to check what was stored.
 */
package com.jalbenor.f.tom.DartBeePro

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.gridlayout.widget.GridLayout
import com.jalbenor.f.tom.DartBeePro.Activity.CricketActivity
import com.github.johnpersano.supertoasts.library.Style
import com.jalbenor.f.tom.DartBeePro.ads.TurnAdProvider
import com.jalbenor.f.tom.DartBeePro.model.CricketGame
import com.jalbenor.f.tom.DartBeePro.model.GameVariant
import com.jalbenor.f.tom.DartBeePro.model.Round2
import com.jalbenor.f.tom.DartsBee.R
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.util.UUID

/** Cricket, cut-throat and tactics played on the game screen, as the new-game popups set them up. */
@RunWith(RobolectricTestRunner::class)
class CricketGameTest {

    /**
     * Player indexes in turn order: Ann throws first, Bob second. The same indexes pick grid rows
     * and score cards.
     */
    private val ann = 0
    private val bob = 1

    /** Creates the game as NewGamePopupCricket/Tactics do and opens the game screen on it. */
    private fun start(type: Int, numbers: List<Int>): ActivityController<CricketActivity> {
        val realm = Realm.getDefaultInstance()
        // All objects are created in one transaction, so the stored game is never seen without its
        // entries.
        realm.beginTransaction()
        val entries = listOf("Ann", "Bob").mapIndexed { order, name ->
            val person = GameVariant().apply { initVariant(name, "#FF0000", true, false, null) }
            realm.createObject(Round2::class.java).apply { applyVariant(person, order) }
        }
        val game = realm.createObject(CricketGame::class.java, UUID.randomUUID().toString()).apply {
            initialize(entries, System.currentTimeMillis(), realm.version, type, numbers)
        }
        realm.commitTransaction()
        // The game id is read before realm.close, because a managed Realm object cannot be read
        // after its Realm is closed.
        val intent = Intent(RuntimeEnvironment.getApplication(), CricketActivity::class.java).putExtra("gameId", game.gameId)
        realm.close()
        return Robolectric.buildActivity(CricketActivity::class.java, intent).setup()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun CricketActivity.tap(id: Int) {
        findViewById<View>(id).performClick()
        idle()
    }

    /** Taps the cell of player pn and number, after choosing double or triple. */
    private fun CricketActivity.hit(pn: Int, number: Int, mult: Int = 1) {
        // The multiplier is chosen on the button bar before the cell is tapped.
        if (mult == 2) tap(R.id.cricket_button_bar_double)
        if (mult == 3) tap(R.id.cricket_button_bar_triple)
        val grid = findViewById<GridLayout>(R.id.cricket_gridLayout)
        // Cells run row by row, one row per player, at index pn times the size of bm.buttonScores
        // plus the number's position in it. If it holds 6 numbers and 20 sits at position 5, Bob's
        // 20 is cell 1 * 6 + 5 = 11.
        val cell = grid.getChildAt(pn * bm.buttonScores.size + bm.buttonScores.indexOf(number))
        cell.findViewById<View>(R.id.cricket_button_progressBar).performClick()
        idle()
    }

    private fun CricketActivity.next() = tap(R.id.cricket_button_bar_next_turn)

    private fun CricketActivity.card(pn: Int): String =
            findViewById<LinearLayout>(R.id.cricket_scoreCardHolder).getChildAt(pn)
                    .findViewById<TextView>(R.id.cricket_scorecard_score).text.toString()

    private fun CricketActivity.mark(pn: Int, number: Int): String {
        val grid = findViewById<GridLayout>(R.id.cricket_gridLayout)
        return grid.getChildAt(pn * bm.buttonScores.size + bm.buttonScores.indexOf(number))
                .findViewById<TextView>(R.id.cricket_button_score).text.toString()
    }

    /**
     * Sums darts over all stored turns, so a refused tap shows up as a count that does not grow.
     */
    private fun CricketActivity.darts() = gm.game.turns.sumOf { it.darts.size }

    /** The texts shown on the screen, toasts included. */
    private fun CricketActivity.texts(): List<String> {
        val out = mutableListOf<String>()
        // Recursive walk from the window's decor view that collects every TextView's text in tree
        // order.
        fun walk(v: View) {
            if (v is TextView) out += v.text.toString()
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(window.decorView)
        return out
    }

    /**
     * Null when no dialog has been shown or the latest one is no longer showing, so a dismissed
     * dialog reads as none.
     */
    private fun winDialog(): AlertDialog? = (ShadowDialog.getLatestDialog() as AlertDialog?)?.takeIf { it.isShowing }

    /**
     * alertTitle is the id of the title TextView in AppCompat's alert dialog layout.
     */
    private fun AlertDialog.title() = findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString()

    /** Bob throws a triple on each number given, 3 darts a turn; Ann throws nothing. */
    private fun CricketActivity.bobCloses(numbers: List<Int>) {
        for (n in numbers) {
            // Moves on when the current turn already has its darts, and again if Ann is up, so
            // every triple lands in one of Bob's turns; three triples fill a turn.
            if (gm.isTurnComplete()) next()
            if (gm.game.currentTurn == ann) next()
            hit(bob, n, 3)
        }
    }

    @Test
    fun cricketIsWonByTheSecondPlayerAndTheWinnerSurvivesRecreation() {
        val controller = start(1, (15..20).toList())
        var activity = controller.get()
        activity.next()
        activity.hit(bob, 20, 3)
        activity.hit(bob, 20, 3) // Ann has not closed 20: 60 points
        assertEquals("60", activity.card(bob))
        assertEquals("\u2297", activity.mark(bob, 20))
        assertTrue(winDialog() == null)
        // One triple each closes the rest for Bob. All numbers are closed and he leads 60 to 0, so
        // he wins.
        activity.bobCloses(listOf(19, 18, 17, 16, 15))
        assertEquals("Bob won!", winDialog()!!.title())
        assertEquals(bob, activity.gm.game.winner)

        // the screen is rebuilt from the stored game and names the same winner
        winDialog()!!.dismiss()
        // recreate destroys and rebuilds the activity, which must reload the decided game and show
        // the same win dialog.
        activity = controller.recreate().get()
        idle()
        assertEquals("Bob won!", winDialog()!!.title())
        winDialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // an ad is due, but it is still loading when the tap is handled: the screen closes without it
        activity.myAdProvider = TurnAdProvider(activity, "ca-app-pub-test", null).apply { turnCount = 11 }
        idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun cutThroatIsWonByTheLowestPlayerWhoClosedEverything() {
        val controller = start(2, (15..20).toList())
        var activity = controller.get()
        // Ann's first triple closes 20 for her; the second gives 3 x 20 = 60 to Bob, whose 20 is
        // still open.
        activity.hit(ann, 20, 3)
        activity.hit(ann, 20, 3) // Bob takes 60
        // Bob closes all six numbers, while Ann has no marks on 19 down to 15.
        activity.bobCloses(listOf(20, 19, 18, 17, 16, 15))
        assertEquals("0", activity.card(ann))
        assertEquals("60", activity.card(bob))
        // Bob has closed everything but is not lowest; Ann is lowest but has not closed: no winner
        activity = controller.recreate().get()
        idle()
        assertTrue(winDialog() == null)

        // Bob's turn is already full, so the two nexts pass through Ann's empty turn to a new turn
        // for Bob.
        activity.next(); activity.next()
        // 3 x 19 = 57 goes to Ann, who has not closed 19.
        activity.hit(bob, 19, 3) // Ann takes 57
        assertTrue(winDialog() == null)
        activity.hit(bob, 19, 3) // and 57 more: 114
        // At 60 against 114, Bob holds the sole lowest score with every number closed.
        assertEquals("Bob won!", winDialog()!!.title())
        assertEquals(bob, activity.gm.game.winner)
    }

    @Test
    fun tacticsIsPlayedToItsEnd() {
        // Tactics over 10 to 20 is eleven numbers, each closed by one triple from Bob.
        val activity = start(3, (10..20).toList()).get()
        activity.bobCloses((10..20).toList())
        assertEquals("Bob won!", winDialog()!!.title())
        winDialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(activity.isFinishing)
        val realm = Realm.getDefaultInstance()
        val stored = realm.where(CricketGame::class.java).equalTo("gameId", activity.gm.game.gameId).findFirst()!!
        assertEquals(bob, stored.winner)
        // Eleven darts in all, one triple per number; Ann's turns add none.
        assertEquals(11, stored.turns.sumOf { it.darts.size })
        realm.close()
    }

    @Test
    fun undoTakesBackDartsAndTurns() {
        val activity = start(1, (15..20).toList()).get()
        activity.hit(ann, 20, 3)
        activity.hit(ann, 20)
        assertEquals("20", activity.card(ann))
        activity.next()
        assertEquals(bob, activity.gm.game.currentTurn)

        activity.tap(R.id.cricket_button_bar_undo) // reopens Ann's turn
        assertEquals(ann, activity.gm.game.currentTurn)
        // Undoing the turn change keeps both of Ann's darts; each further undo removes the latest
        // dart.
        assertEquals(2, activity.darts())
        activity.tap(R.id.cricket_button_bar_undo)
        assertEquals("0", activity.card(ann))
        assertEquals("\u2297", activity.mark(ann, 20))
        activity.tap(R.id.cricket_button_bar_undo)
        assertEquals("", activity.mark(ann, 20))
        assertTrue(activity.gm.game.turns.isEmpty())
    }

    @Test
    fun backDeletesAnEmptyGameOrEndsItWithTheLeader() {
        val empty = start(1, (15..20).toList()).get()
        val id = empty.gm.game.gameId
        // Back on a game with no darts; confirming deletes the stored game, as the query below
        // checks.
        empty.onBackPressed()
        winDialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(empty.isFinishing)
        val realm = Realm.getDefaultInstance()
        assertTrue(realm.where(CricketGame::class.java).equalTo("gameId", id).findFirst() == null)
        realm.close()

        val activity = start(1, (15..20).toList()).get()
        activity.next()
        activity.hit(bob, 20, 3)
        activity.hit(bob, 20)
        activity.onBackPressed()
        winDialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick() // end the game
        idle()
        // Bob leads 20 to 0, since his single 20 scores while Ann's 20 is open, so ending the game
        // names him the winner.
        assertEquals("Bob won!", winDialog()!!.title())
        assertEquals(bob, activity.gm.game.winner)
    }

    @Test
    fun closedNumberAndFourthDartAreRefused() {
        val screen = start(3, (10..20).toList())
        val activity = screen.get()
        // Tactics caps marks at 3, so after the triple the single on 20 is refused and the turn
        // holds one dart.
        activity.hit(ann, 20, 3)
        activity.hit(ann, 20)
        assertEquals(1, activity.darts())
        assertTrue(activity.getString(R.string.tactics_toast_closed) in activity.texts())

        activity.hit(ann, 19)
        activity.hit(ann, 18)
        activity.hit(ann, 17)
        assertEquals(3, activity.darts())
        // 19 and 18 make three darts, so 17 would be the fourth dart; it is refused and no mark
        // appears.
        assertEquals("", activity.mark(ann, 17))

        // on Bob's turn, a tap on Ann's closed 20 is refused too and does not skip to her
        activity.next()
        activity.hit(ann, 20)
        assertEquals(bob, activity.gm.game.currentTurn)
        assertEquals(3, activity.darts())
        // A refused tap must not decide the game either.
        assertFalse(activity.gm.game.isDecided)

        // the refusals still queued are kept with the screen's saved state
        val saved = Bundle().also { screen.saveInstanceState(it) }
        // The queued toast styles are saved under toastList as parcelable Style objects, the first
        // carrying the closed-number message.
        assertEquals(activity.getString(R.string.tactics_toast_closed),
                saved.getParcelableArrayList<Style>("toastList")!!.first().message)
    }
}
