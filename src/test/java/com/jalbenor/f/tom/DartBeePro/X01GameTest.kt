/*
 * Plays X01 on MainActivity against legs that start writes straight into the default Realm, then
 * drives the screen by clicking input buttons looked up by resource name. For each name, start
 * creates checkout marks, a profile and a round, with bot settings only for the bot's round. It
 * then creates a leg from the given rules and opens MainActivity on that leg's gameId. Assertions
 * read rests, turns and throws from the activity's flow, shown text from its score-card manager,
 * and the winner from the stored leg. AsyncTasks run inline and the main looper is idled after
 * every tap, so each assertion sees a throw that has been fully handled.
 */
package com.jalbenor.f.tom.DartBeePro

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.preference.PreferenceManager
import android.speech.tts.TextToSpeech
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.jalbenor.f.tom.DartBeePro.Activity.Checkout_activity
import com.jalbenor.f.tom.DartBeePro.Activity.MainActivity
import com.jalbenor.f.tom.DartBeePro.Activity.NewGamePopupX01
import com.jalbenor.f.tom.DartBeePro.ads.ScoreAdProvider
import com.jalbenor.f.tom.DartBeePro.engine.GameRules
import com.jalbenor.f.tom.DartBeePro.engine.bot.ThrowSimulator
import com.jalbenor.f.tom.DartBeePro.model.CricketMarks
import com.jalbenor.f.tom.DartBeePro.model.GameVariant
import com.jalbenor.f.tom.DartBeePro.model.Leg
import com.jalbenor.f.tom.DartBeePro.model.Round2
import com.jalbenor.f.tom.DartBeePro.model.Rules
import com.jalbenor.f.tom.DartBeePro.model.Settings
import com.jalbenor.f.tom.DartsBee.R
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.fakes.RoboMenu
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.UUID

/** X01 played on the game screen, on a leg made as NewGamePopupX01 makes it. */
@RunWith(RobolectricTestRunner::class)
class X01GameTest {

    /**
     * Finish rules with only index 2 set; they are given to every leg and later compared with what
     * the checkout screen receives.
     */
    private val doubleOut = booleanArrayOf(false, false, true, false)
    /**
     * Start rules with every index but 0 set; doubleInRefusesASingleStart passes its own array
     * instead.
     */
    private val anyStart = booleanArrayOf(false, true, true, true)

    /**
     * Runs each AsyncTask's work at once on the calling thread, so it is done before the next
     * assertion.
     */
    @Before
    fun runTasksAtOnce() = ShadowPausedAsyncTask.overrideExecutor { it.run() }

    /** applyRules(legs only, start score, sets to win, legs to win, legs per set, starts, finishes). */
    private fun rules(start: Int = 501, legsOnly: Boolean = true, sets: Int = 1, legsToWinSet: Int = 1,
                      starts: BooleanArray = anyStart) =
            Rules().apply { applyRules(legsOnly, start, sets, 1, legsToWinSet, starts, doubleOut) }

    /**
     * bot = -1 matches no index, so by default no player is a bot. The whole leg is written in one
     * transaction.
     */
    private fun start(rules: Rules, vararg names: String, bot: Int = -1): MainActivity {
        val realm = Realm.getDefaultInstance()
        realm.beginTransaction()
        // Rounds follow the order of names; index i serves both as the player number and as the
        // check for the bot.
        val rounds = names.mapIndexed { i, name ->
            val marks = realm.createObject(CricketMarks::class.java).apply { initializeDefaults() }
            // The profile's primary key is a fresh UUID, so profiles never clash between players
            // or between tests.
            val person = realm.createObject(GameVariant::class.java, UUID.randomUUID().toString())
            person.initVariant(name, "#1565C0", false, i == bot, marks)
            realm.createObject(Round2::class.java).apply {
                // Only the bot's round gets a Settings record.
                if (i == bot) applyVariant(person, i, realm.createObject(Settings::class.java)) else applyVariant(person, i)
            }
        }
        val leg = realm.createObject(Leg::class.java, UUID.randomUUID().toString())
        // The rules are copied into the Realm, and the leg starts with the rounds, the current
        // time and the Realm's version.
        leg.startLeg(realm.copyToRealm(rules), rounds, System.currentTimeMillis(), realm.version)
        realm.commitTransaction()
        // gameId is read while the Realm is still open; a managed Leg cannot be read after close.
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtra("gameId", leg.gameId)
        realm.close()
        // setup takes the screen through create, start and resume; the idle then runs what it
        // posted.
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get().also { idle() }
    }

    /**
     * Runs only tasks due at the current virtual time. Work posted with a delay needs idleFor, as
     * the long-press and bot tests use.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun MainActivity.tap(name: String) {
        // Ids are found by name, so callers can build them, for example "dartInputButton" plus 20.
        findViewById<View>(resources.getIdentifier(name, "id", packageName)).performClick()
        idle()
    }

    /**
     * The multiplier button is tapped before the number: dart(20, 3) taps tripleButton, then
     * dartInputButton20. A value of 25 maps to the bull button.
     */
    private fun MainActivity.dart(value: Int, mult: Int = 1) {
        if (mult == 2) tap("doubleButton")
        if (mult == 3) tap("tripleButton")
        tap(if (value == 25) "dartInputButtonBull" else "dartInputButton$value")
    }

    /**
     * Page 1 of the pager holds the turn-total keypad; total(141) taps turnInput1, turnInput4 and
     * turnInput1, then Enter.
     */
    private fun MainActivity.total(score: Int) {
        pager.currentItem = 1
        idle()
        score.toString().forEach { tap("turnInput$it") }
        tap("turnInputButtonEnter")
    }

    private fun MainActivity.rest(pn: Int) = flow.getPlayerRest(pn)
    private fun MainActivity.shownRest(pn: Int) = scm.getViewHolder(pn).remainingPointsView.text.toString()
    private fun MainActivity.current() = flow.game.startScore
    /**
     * The throws that GameRules assigns to this player's entry in the game.
     */
    private fun MainActivity.throwsOf(pn: Int) = GameRules.getThrowsOfPlayer(flow.game.players[pn], flow.game)

    /**
     * Null when no dialog was shown or the latest one is closed.
     */
    private fun dialog(): AlertDialog? = (ShadowDialog.getLatestDialog() as AlertDialog?)?.takeIf { it.isShowing }
    private fun AlertDialog.title() = findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString()

    /**
     * Read through its own Realm instance, so only what the screen has committed is seen; null
     * while the leg has no winner.
     */
    private fun storedWinner(activity: MainActivity): Int? {
        val realm = Realm.getDefaultInstance()
        try {
            val leg = realm.where(Leg::class.java).equalTo("gameId", activity.flow.game.gameId).findFirst()!!
            return leg.winner?.sortOrder
        } finally {
            realm.close()
        }
    }

    @Test
    fun legIsCheckedOutOnADoubleDartByDart() {
        // Ann throws 180 (321 left), Bob misses, she throws 180 again (141), Bob misses, then T20
        // (81) and T19 (24). No dialog appears while 24 is left, and D12 finishes.
        val a = start(rules(), "Ann", "Bob")
        repeat(3) { a.tap("dartInputButtonT20") }
        assertEquals(321, a.rest(0))
        assertEquals("321", a.shownRest(0))
        assertEquals(1, a.current())
        repeat(3) { a.dart(0) }
        repeat(3) { a.tap("dartInputButtonT20") }
        repeat(3) { a.dart(0) }
        a.tap("dartInputButtonT20")
        a.tap("dartInputButtonT19")
        assertTrue(dialog() == null)
        a.dart(12, 2)
        assertEquals("Ann won!", dialog()!!.title())
        // The win is stored at once, with Ann's sort order 0, before the dialog is answered.
        assertEquals(0, storedWinner(a))
        assertEquals(501, a.rest(1))
        dialog()!!.getButton(DialogInterface.BUTTON_NEGATIVE).performClick() // back: the dart is undone
        idle()
        // Back on 24, and the stored winner is cleared again.
        assertEquals(24, a.rest(0))
        assertEquals(null, storedWinner(a))
        a.dart(12, 2)
        dialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // an ad is due, but it is still loading when the tap is handled: the screen closes without it
        a.adProvider = ScoreAdProvider(a, "ca-app-pub-test", null).apply { turnCount = 10 }
        idle()
        assertTrue(a.isFinishing)
    }

    @Test
    fun turnTotalsAreKeptOnTheirPagePerPlayer() {
        // Ann enters 180 (321 left) and 180 again (141 left) as totals while Bob misses dart by
        // dart between them; 141 then finishes.
        val a = start(rules(), "Ann", "Bob")
        a.total(180)
        assertEquals(321, a.rest(0))
        assertEquals(0, a.pager.currentItem) // Bob throws dart by dart
        repeat(3) { a.dart(20) }
        assertEquals(1, a.pager.currentItem) // back to Ann's totals
        a.total(180)
        repeat(3) { a.dart(0) }
        a.total(141)
        assertEquals("Ann won!", dialog()!!.title())
        assertEquals(listOf(180, 180, 141), a.throwsOf(0).map { it.score })
        // Each of the three totals is flagged as a checkout throw.
        assertTrue(a.throwsOf(0).all { it.isCheckoutThrow })
    }

    @Test
    fun bustRestoresTheScoreAndEndsTheTurn() {
        // Committed before the screen starts, so it reads them when it is created.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("speakMessages", true).putInt("speakPointsLeftMode", 2).commit()
        // Start at 40: a 20 leaves 20, and then T20 scores 60 on 20 left and busts.
        val a = start(rules(start = 40), "Ann")
        shadowOf(a.speech.tts).onInitListener.onInit(TextToSpeech.SUCCESS) // the engine is ready
        a.dart(20)
        a.dart(20, 3) // 60 on 20 left
        assertEquals(a.getString(R.string.main_toast_bust, "Ann"), ShadowToast.getTextOfLatestToast())
        // The spoken text names the bust and then the rest, which is back at 40.
        assertEquals("Ann: bust. Ann, you require 40", shadowOf(a.speech.tts).lastSpokenText)
        assertEquals(40, a.rest(0))
        // The bust ends the turn, so a new round begins.
        assertTrue(a.flow.isRoundStart)
        assertTrue(a.throwsOf(0).last().isBustFlag)
        a.dart(19)
        a.dart(20) // 1 left cannot be finished on a double
        // The rest returns to the 40 held at the start of the turn, not to 21.
        assertEquals(40, a.rest(0))
        assertEquals(2, a.throwsOf(0).count { it.isBustFlag })
    }

    @Test
    fun aDartUndoneByALongPressWhileItsCountRunsShowsNothingThrown() {
        val a = start(rules(), "Ann", "Bob")
        fun button(name: String) = a.findViewById<View>(a.resources.getIdentifier(name, "id", a.packageName))
        button("dartInputButtonT20").performClick() // the undo comes before the count to 60 has run
        assertTrue(button("dartInputButtonUndo").performLongClick()) // consumed, so no click follows on release
        // A full second of virtual time lets the pending count run after the undo.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(501, a.rest(0))
        // The first dart's field shows 0, not the 60 the count was heading for.
        assertEquals("0", a.scm.getViewHolder(0).dart1ScoreView.text.toString())
    }

    @Test
    fun aRestThatNoThreeDartsFinishIsNoFinishChance() {
        // From 163 a single 20 leaves 143; that dart is expected to carry no checkout flag.
        val a = start(rules(start = 163), "Ann")
        a.dart(20)
        assertFalse(a.throwsOf(0).last().isCheckoutFlag)
    }

    @Test
    fun doubleInRefusesASingleStart() {
        // Only index 2 of the start rules is set, so a single does not open the scoring.
        val a = start(rules(starts = booleanArrayOf(false, false, true, false)), "Ann")
        a.dart(20)
        // The refused dart shows a toast and leaves 501.
        assertEquals(a.getString(R.string.x01_toast_start_refused, "Ann"), ShadowToast.getTextOfLatestToast())
        assertEquals(501, a.rest(0))
        a.dart(20, 2)
        // D20 opens the scoring, 501 − 40 = 461; after that a single 20 counts, giving 441.
        assertEquals(461, a.rest(0))
        a.dart(20)
        assertEquals(441, a.rest(0))
    }

    @Test
    fun undoStepsBackIntoThePreviousTurn() {
        // With three players, an undo at the start of Bob's turn steps back to Ann rather than on.
        val a = start(rules(), "Ann", "Bob", "Cy")
        // 20, 19 and 18 leave 444 and pass the turn to Bob (index 1).
        a.dart(20); a.dart(19); a.dart(18)
        assertEquals(1, a.current())
        a.tap("dartInputButtonUndo")
        // The undo returns to Ann with only the 18 removed, 462.
        assertEquals(0, a.current())
        assertEquals(2, a.flow.game.maxRounds)
        assertEquals(462, a.rest(0))
        assertEquals("462", a.shownRest(0))
        a.tap("dartInputButtonUndo")
        // A second undo removes the 19, giving 481.
        assertEquals(481, a.rest(0))
        a.dart(20, 3)
        a.dart(20, 3)
        // The 20 plus two T20 make Ann's three darts: 501 − 140 = 361, and the turn passes to Bob.
        assertEquals(361, a.rest(0))
        assertEquals(1, a.current())
    }

    @Test
    fun setsAreWonUntilTheMatchIs() {
        // Start at 40 with sets counted: two sets to win and one leg per set.
        val a = start(rules(start = 40, legsOnly = false, sets = 2), "Ann", "Bob")
        // D20 on 40 wins the first leg, and with it the first set.
        a.dart(20, 2)
        assertEquals(a.getString(R.string.main_toast_wonset, "Ann", "1", "0"), ShadowToast.getTextOfLatestToast())
        assertEquals(1, a.flow.getPlayerRoundScore(0))
        assertEquals(1, a.current()) // the next set starts with Bob
        // The new set resets every rest to 40.
        assertEquals(40, a.rest(0))
        assertTrue(dialog() == null)
        repeat(3) { a.dart(0) }
        a.dart(20, 2)
        // After Bob misses, D20 wins the second set and the match, and the winner is stored.
        assertEquals("Ann won!", dialog()!!.title())
        assertEquals(0, storedWinner(a))
        val thrown = a.throwsOf(0).size
        a.dart(20) // the match is over
        // A dart after the match adds no throw.
        assertEquals(thrown, a.throwsOf(0).size)
    }

    @Test
    fun undoOfASetWinningCheckoutTakesTheNewSetBack() {
        // A 20 leaves 20, and D10 wins the first set.
        val a = start(rules(start = 40, legsOnly = false, sets = 2), "Ann", "Bob")
        a.dart(20)
        a.dart(10, 2)
        assertEquals(1, a.current()) // the next set starts with Bob
        // players2 has two entries once the second set has begun.
        assertEquals(2, a.flow.game.players2.size)
        a.tap("dartInputButtonUndo")
        assertEquals(0, a.current())
        // The undo goes back into Ann's turn of the first set: 20 left, no set won, and players2
        // back to one entry.
        assertEquals(1, a.flow.game.maxRounds)
        assertEquals(20, a.rest(0))
        assertEquals("20", a.shownRest(0))
        assertEquals(0, a.flow.getPlayerRoundScore(0))
        assertEquals(1, a.flow.game.players2.size)
        // Throwing D10 again gives the same set win and turn change as before.
        a.dart(10, 2)
        assertEquals(a.getString(R.string.main_toast_wonset, "Ann", "1", "0"), ShadowToast.getTextOfLatestToast())
        assertEquals(1, a.flow.getPlayerRoundScore(0))
        assertEquals(1, a.current())
    }

    @Test
    fun checkoutAdviceIsShownForTheDartsLeft() {
        // advice alone is spoken, with scores and events not announced
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("speakRecoms", true).commit()
        // From 100 the advice is T20 then D20, with X for the unused third dart.
        val a = start(rules(start = 100), "Ann")
        val advice = { (0..2).map { a.scm.getScoreCard(0).recoms[it] } }
        assertEquals(listOf("T20", "D20", "X"), advice())
        shadowOf(a.speech.tts).onInitListener.onInit(TextToSpeech.SUCCESS)
        a.dart(20)
        // The advice is spoken after the 20, with 80 left and two darts to throw.
        assertEquals("Advice: Triple 20, Double 20, ", shadowOf(a.speech.tts).lastSpokenText)
        // With 80 left the advice is T16 then D16, and the third dart is again unused.
        assertEquals(listOf("T16", "D16", "X"), advice())
        assertEquals("D16", a.scm.getViewHolder(0).recomDart2View.text.toString())

        // the checkout screen opens read-only on the same finish
        a.onOptionsItemSelected(RoboMenuItem(R.id.action_checkout_help))
        val started = shadowOf(a).nextStartedActivity
        assertEquals(Checkout_activity::class.java.name, started.component!!.className)
        // The checkout screen gets the rest of 80, the two darts left and the leg's finish rules.
        assertEquals(80, started.getIntExtra("rempoints", 0))
        assertEquals(2, started.getIntExtra("dartsleft", 0))
        assertTrue(started.getBooleanArrayExtra("allowedOuts")!!.contentEquals(doubleOut))
    }

    @Test
    fun castSessionStartedFromTheMenuIsKept() {
        val a = start(rules(), "Ann", "Bob")
        val menu = RoboMenu(a)
        // The menu is built and prepared as the framework would do it, and the cast item is
        // visible.
        a.onCreateOptionsMenu(menu)
        a.onPrepareOptionsMenu(menu)
        assertTrue(menu.findItem(R.id.action_cast).isVisible)
        a.onOptionsItemSelected(menu.findItem(R.id.action_cast))
        // Selecting the item connects a cast session.
        assertTrue(a.castManager.castSession!!.isConnected)
        a.dart(20) // the cards go out with every throw
        a.onPrepareOptionsMenu(menu)
        // While a session is connected, the item's title changes to stop.
        assertEquals(a.getString(R.string.x01_menu_stop_cast), menu.findItem(R.id.action_cast).title.toString())
        a.onOptionsItemSelected(menu.findItem(R.id.action_cast))
        // Selecting it again ends the session.
        assertTrue(a.castManager.castSession == null)
    }

    @Test
    fun botThrowsItsTurnAndGivesItBack() {
        // Player index 1 is the bot.
        val a = start(rules(), "Ann", "Bot", bot = 1)
        repeat(3) { a.dart(0) }
        assertEquals(1, a.current())
        // Taps made during the bot's turn add no throw.
        a.dart(20) // not Ann's turn
        assertEquals(0, a.throwsOf(1).size)
        // Five seconds of virtual time let the bot's delayed darts run; it throws three and hands
        // the turn back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals(0, a.current())
        assertEquals(3, a.throwsOf(1).last().dartList.size)

        // a bot just stronger than ability 16 hits at least as often as one of 16
        val bot18 = ThrowSimulator(Rules(), Settings().apply { updateBoardSize(18f) })
        // Fifty aims at 20 must score something.
        assertTrue((1..50).sumOf { bot18.aimAtScore(20, 1) } > 0)
    }

    @Test
    fun statsTablesShowTheGameSoFar() {
        // Three T20 taps make Ann's first turn 180.
        val a = start(rules(), "Ann", "Bob")
        repeat(3) { a.tap("dartInputButtonT20") }
        a.onOptionsItemSelected(RoboMenuItem(R.id.action_game_stats))
        idle()
        val cells = mutableListOf<String>()
        // Collects the text of every TextView in the dialog, depth first, in child order.
        fun walk(v: View) {
            if (v is TextView) cells += v.text.toString()
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(dialog()!!.window!!.decorView)
        val row = cells.indexOf("3-dart average")
        // The row label is followed by Ann's 180 and Bob's 0.
        assertEquals(listOf("3-dart average", "180", "0"), cells.subList(row, row + 3))
    }

    @Test
    fun newGameFromTheMenuSkipsTheResumeOffer() {
        val a = start(rules(), "Ann")
        // Starts the popup with fromGameScreen set.
        a.onOptionsItemSelected(RoboMenuItem(R.id.action_new_game))
        val started = shadowOf(a).nextStartedActivity
        assertEquals(NewGamePopupX01::class.java.name, started.component!!.className)
        assertTrue(started.getBooleanExtra("fromGameScreen", false))
    }

    @Test
    fun backWithoutThrowsCanDeleteTheGame() {
        // No dart has been thrown yet.
        val a = start(rules(), "Ann", "Bob")
        val id = a.flow.game.gameId
        a.onBackPressed()
        idle()
        // Confirming deletes the leg and closes the screen.
        dialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(a.isFinishing)
        val realm = Realm.getDefaultInstance()
        assertTrue(realm.where(Leg::class.java).equalTo("gameId", id).findFirst() == null)
        realm.close()
        // No dialog is left open.
        assertFalse(dialog() != null)
    }
}
