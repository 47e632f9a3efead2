/*
 * Drives the new-game screens under Robolectric against the default Realm and shared preferences.
 * Each test first seeds profiles, the saved player selection or X01 settings, then opens a screen
 * and taps Start. It then checks either the snackbar the screen refused with or the Leg or
 * CricketGame it stored, found by the gameId extra of the MainActivity or CricketActivity intent.
 * A Realm is opened before each test and closed after it. Every tap is followed by 200 ms of
 * looper time, so delayed work such as snackbars and restored slots has happened before anything
 * is asserted.
 */
package com.jalbenor.f.tom.DartBeePro

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.jalbenor.f.tom.DartBeePro.Activity.CricketActivity
import com.jalbenor.f.tom.DartBeePro.Activity.MainActivity
import com.jalbenor.f.tom.DartBeePro.Activity.NewGamePopupCricket
import com.jalbenor.f.tom.DartBeePro.Activity.NewGamePopupTactics
import com.jalbenor.f.tom.DartBeePro.Activity.NewGamePopupX01
import com.jalbenor.f.tom.DartBeePro.dartbot.DartBotDialogFragment
import com.jalbenor.f.tom.DartBeePro.model.CricketGame
import com.jalbenor.f.tom.DartBeePro.model.CricketMarks
import com.jalbenor.f.tom.DartBeePro.model.GameVariant
import com.jalbenor.f.tom.DartBeePro.model.Leg
import com.jalbenor.f.tom.DartsBee.R
import com.thebluealliance.spectrum.SpectrumPalette
import io.realm.Realm
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.util.UUID

/** The X01 new-game screen: players, settings and their checks, the DartBot level, resuming. */
@RunWith(RobolectricTestRunner::class)
class NewGameTest {

    private lateinit var realm: Realm
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The "X01" preferences file holds the X01 settings keys that the check test clears and
     * overwrites directly.
     */
    private val x01Prefs: SharedPreferences get() = app.getSharedPreferences("X01", Context.MODE_PRIVATE)

    @Before fun openRealm() { realm = Realm.getDefaultInstance() }
    @After fun closeRealm() { realm.close() }

    /**
     * Advances the main looper clock by 200 ms, so delayed tasks run as well as those already due.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))

    /**
     * Stores a profile with a random UUID, the given name and the next colour from IdGenerator; id
     * is set inside the lambda because executeTransaction returns nothing.
     */
    private fun profile(name: String): String {
        var id = ""
        realm.executeTransaction { r ->
            val p = r.createObject(GameVariant::class.java, UUID.randomUUID().toString())
            p.initVariant(name, IdGenerator.nextColor(r), false, false, r.createObject(CricketMarks::class.java))
            id = p.id
        }
        return id
    }

    /** The slots the selector restores on opening, as it saved them. */
    private fun select(vararg ids: String?) =
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("playerSelection", Gson().toJson(ids)).commit()

    /**
     * A null intent lets Robolectric use a default launch intent; the idle afterwards lets the
     * screen restore the saved slots and show any resume offer.
     */
    private fun open(intent: Intent? = null): NewGamePopupX01 =
        Robolectric.buildActivity(NewGamePopupX01::class.java, intent).setup().get().also { idle() }

    /**
     * Every tap is followed by idle(), so callers can assert right after it.
     */
    private fun Activity.tap(id: Int) { findViewById<View>(id).performClick(); idle() }
    /**
     * Null when no snackbar text view exists, which is how a missing resume offer is asserted.
     */
    private fun Activity.snackbar() = findViewById<TextView>(R.id.snackbar_text)?.text?.toString()
    /**
     * The ids in the selector's slots, null for an empty slot.
     */
    private fun NewGamePopupX01.slots() = playerSelectorFrag.adapter.selection.toList()

    @Test
    fun x01GameMadeOnTheScreenHasTheChosenSettingsAndPlayers() {
        profile("Anna"); profile("Ben")
        // The controller is kept, not just the activity, because the lifecycle is cycled later
        // while the DartBot dialog is open.
        val screen = Robolectric.buildActivity(NewGamePopupX01::class.java).setup()
        idle()
        val a = screen.get()
        // After the tap at least three rows must exist, since rows 0 to 2 are filled below.
        a.tap(R.id.buttonAddPlayer)
        val rows = a.findViewById<RecyclerView>(R.id.spinnerList)
        listOf("Anna", "Ben", "DartBot").forEachIndexed { row, name ->
            val spinner = rows.getChildAt(row).findViewById<Spinner>(R.id.playerSelectorSpinner)
            // Picks the position whose item equals the name; first() throws if the spinner does
            // not offer it, which fails the test.
            spinner.setSelection((0 until spinner.count).first { spinner.getItemAtPosition(it) == name })
            idle()
        }
        // Settings are typed and ticked directly: start 301, legs mode with 2 legs to win, one
        // finish box ticked and one start box cleared.
        a.findViewById<EditText>(R.id.startScoreView).setText("301")
        a.findViewById<SwitchCompat>(R.id.OnlyUseLegs).isChecked = true
        a.findViewById<EditText>(R.id.legsToWin).setText("2")
        a.findViewById<CheckBox>(R.id.allow3Finish).isChecked = true
        a.findViewById<CheckBox>(R.id.allow1Start).isChecked = false

        // The bot row's button opens the DartBot dialog; level 5 renames the bot and sets its strength.
        rows.getChildAt(2).findViewById<View>(R.id.playerSelectorBotSettings).performClick()
        idle()
        val dialog = a.supportFragmentManager.findFragmentByTag("dartBotDialog") as DartBotDialogFragment
        // Five pause-and-return cycles with the dialog open; the dialog reference taken before
        // them must still work afterwards.
        repeat(5) { screen.pause().stop().restart().start().resume(); idle() } // the app goes away and comes back
        // Spinner position 5 is the level that must give the name "DartBot (lvl 5)", board size 50
        // and ring width 17.5.
        dialog.requireView().findViewById<Spinner>(R.id.standardSpinner).setSelection(5)
        idle()
        dialog.requireView().findViewById<View>(R.id.okButton).performClick()
        idle()

        a.tap(R.id.newGamePopupStartButton)
        val started = shadowOf(a).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component!!.className)
        // The gameId extra on the started intent is the key of the Leg that was written.
        val leg = realm.where(Leg::class.java).equalTo("gameId", started.getStringExtra("gameId")).findFirst()!!
        val rules = leg.rules
        assertEquals(301, rules.targetScore)
        assertTrue(rules.isLegsMode)
        assertEquals(2, rules.legsToWinGame)
        // Both lists are indexed 1 to 3; only index 1 is expected to be off in each, matching the
        // boxes set above.
        assertEquals(listOf(false, true, true), (1..3).map { rules.isSingleEnabled(it) })
        assertEquals(listOf(false, true, true), (1..3).map { rules.isMultiplierEnabled(it) })
        assertEquals(listOf("Anna", "Ben", "DartBot (lvl 5)"), leg.players.map { it.name })
        // sortOrder follows the row order, 0 to 2.
        assertEquals(listOf(0, 1, 2), leg.players.map { it.sortOrder })
        // A human player has no settings; only the bot's player has them.
        assertNull(leg.players[0]!!.settings)
        assertEquals(50f, leg.players[2]!!.settings.boardSize)
        assertEquals(17.5f, leg.players[2]!!.settings.ringWidth)
    }

    @Test
    fun aSmartBotOfAProfileWithoutLegsGetsTheLowestStrength() {
        val anna = profile("Anna")
        // Anna plus the profile flagged as bot, which the default Realm must already hold because
        // findFirst()!! fails otherwise.
        select(anna, realm.where(GameVariant::class.java).equalTo("bot", true).findFirst()!!.id)
        // DartBot mode 0 with Anna as the smart person; since Anna has no recorded legs the bot
        // must get the lowest strength, board 15 and ring 3.
        app.getSharedPreferences("x01DB", Context.MODE_PRIVATE).edit().putInt(DartBotDialogFragment.getDbModeKey(), 0)
            .putString(DartBotDialogFragment.getSmartPersonKey(), anna).commit()
        open().tap(R.id.newGamePopupStartButton)
        val bot = realm.where(Leg::class.java).findFirst()!!.players[1]!!.settings
        assertEquals(listOf(15f, 3f), listOf(bot.boardSize, bot.ringWidth))
    }

    @Test
    fun eachSettingCheckRefusesItsBadValueAndItsFixRestoresTheDefault() {
        select(profile("Anna"))
        // Each case pairs an editor action writing one bad setting with the snackbar text expected
        // for it, formatted with the bad value where the message takes one.
        val cases: List<Pair<SharedPreferences.Editor.() -> Unit, String>> = listOf(
            Pair({ putInt("setsToWinX01", 0) }, app.getString(R.string.ngp_snack_setsToWinGame_message, "0")),
            Pair({ putBoolean("legSystemX01", true); putInt("legsToWinGameX01", 0) }, app.getString(R.string.ngp_snack_legsToWinGame_message, "0")),
            Pair({ putInt("legsToWinSetX01", 0) }, app.getString(R.string.ngp_snack_legsToWinSet_message, "0")),
            Pair({ putBoolean("allowFinishMultX01_2", false) }, app.getString(R.string.ngp_snack_finish_message)),
            Pair({ (1..3).forEach { putBoolean("allowStartMultX01_$it", false) } }, app.getString(R.string.ngp_snack_start_message)),
            Pair({ putInt("startScoreX01", 9) }, app.getString(R.string.ngp_snack_startScore_message, "9")),
        )
        for ((i, case) in cases.withIndex()) {
            val (bad, message) = case
            // clear() and commit() make each case start from defaults plus only its own bad value,
            // saved before the screen opens.
            x01Prefs.edit().clear().apply(bad).commit()
            // Earlier cases leave unfinished games, so the screen is opened as if from the game
            // screen to keep a resume offer from replacing the check's snackbar.
            val a = open(Intent(app, NewGamePopupX01::class.java).putExtra("fromGameScreen", true)) // no resume offer
            a.tap(R.id.newGamePopupStartButton)
            assertEquals(message, a.snackbar())
            assertNull(shadowOf(a).nextStartedActivity)
            // The Leg count equals i: each earlier case added exactly one game and this refusal
            // added none.
            assertEquals(i.toLong(), realm.where(Leg::class.java).count())
            // Its fix puts the default back, and then the game starts.
            a.tap(R.id.snackbar_action)
            a.tap(R.id.newGamePopupStartButton)
            assertEquals(MainActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
            assertEquals(i + 1L, realm.where(Leg::class.java).count())
        }
    }

    @Test
    fun noPlayersAndDuplicatePlayersAreRefusedAndResetEmptiesTheScreen() {
        // Nothing saved in the selection, so Start must be refused with the no-players message.
        var a = open()
        a.tap(R.id.newGamePopupStartButton)
        assertEquals(app.getString(R.string.ngp_playerSelection_snack_noselection_message), a.snackbar())
        assertNull(shadowOf(a).nextStartedActivity)
        // Its action fills the empty slots with guests.
        a.tap(R.id.snackbar_action)
        val guests = a.slots().map { id -> realm.where(GameVariant::class.java).equalTo("id", id).findFirst()!! }
        assertEquals(listOf("Guest 1 (G)", "Guest 2 (G)"), guests.map { it.displayName })
        assertTrue(guests.all { it.isGuest })

        val anna = profile("Anna")
        // The same id twice; the duplicates action must leave just one slot with Anna.
        select(anna, anna)
        a = open()
        a.tap(R.id.newGamePopupStartButton)
        assertEquals(app.getString(R.string.ngp_playerSelection_snack_duplicates_message), a.snackbar())
        assertNull(shadowOf(a).nextStartedActivity)
        a.tap(R.id.snackbar_action)
        assertEquals(listOf(anna), a.slots())
        // an empty slot and a deleted profile are not restored
        select(null, "deleted", anna)
        a = open()
        assertEquals(listOf(anna), a.slots())

        // Reset defaults empties the slots and the X01 settings.
        a.findViewById<EditText>(R.id.startScoreView).setText("301")
        shadowOf(a).clickMenuItem(R.id.action_reset_defaults)
        idle()
        // One empty slot remains, and the stored start score is back at 501 even though the field
        // shows nothing.
        assertEquals(listOf<String?>(null), a.slots())
        assertEquals("", a.findViewById<EditText>(R.id.startScoreView).text.toString())
        assertEquals(501, x01Prefs.getInt("startScoreX01", 0))
    }

    @Test
    fun anUnfinishedGameIsOfferedForResuming() {
        select(profile("Anna"), profile("Ben"))
        // The first game is started and never finished, so the next open finds it.
        open().also { it.tap(R.id.newGamePopupStartButton) }
        val gameId = realm.where(Leg::class.java).findFirst()!!.gameId

        // A plain open offers that game; its action starts MainActivity with the same gameId.
        val a = open()
        assertEquals(app.getString(R.string.ngp_resume_snackbar_body), a.snackbar())
        a.tap(R.id.snackbar_action)
        val resumed = shadowOf(a).nextStartedActivity
        assertEquals(MainActivity::class.java.name, resumed.component!!.className)
        assertEquals(gameId, resumed.getStringExtra("gameId"))

        // Not offered when the game screen itself opened the new-game screen.
        val fromGame = open(Intent(app, NewGamePopupX01::class.java).putExtra("fromGameScreen", true))
        assertNull(fromGame.snackbar())
    }

    @Test
    fun cricketAndTacticsScreensCreateTheirGameTypeAndNumbers() {
        select(profile("Anna"), profile("Ben"))
        // Opens the given screen, applies setUp, taps Start, expects CricketActivity and returns
        // the stored game by the gameId extra.
        fun startOn(screen: Class<out Activity>, setUp: Activity.() -> Unit = {}): CricketGame {
            val a = Robolectric.buildActivity(screen).setup().get().also { idle() }
            a.setUp()
            a.tap(R.id.newGamePopupStartButton)
            val started = shadowOf(a).nextStartedActivity
            assertEquals(CricketActivity::class.java.name, started.component!!.className)
            return realm.where(CricketGame::class.java).equalTo("gameId", started.getStringExtra("gameId")).findFirst()!!
        }
        // With cut-throat on, cricket must be game type 2 with 15 to 20 plus 25, that is [15, 16,
        // 17, 18, 19, 20, 25].
        val cricket = startOn(NewGamePopupCricket::class.java) { findViewById<SwitchCompat>(R.id.ngpa_cricket_cutthroat).isChecked = true }
        assertEquals(2, cricket.gameType)
        assertEquals((15..20) + 25, cricket.numbersInPlay.toList())
        assertEquals(listOf("Anna", "Ben"), cricket.players.map { it.name })
        // Tactics needs no setup and must be type 3 with the numbers 10 to 20.
        val tactics = startOn(NewGamePopupTactics::class.java)
        assertEquals(3, tactics.gameType)
        assertEquals((10..20).toList(), tactics.numbersInPlay.toList())
    }

    @Test
    fun profilesAndGuestsMadeFromTheSelectorGetTheirNameAndColour() {
        val a = open()
        // One button makes a profile and the other a guest; each opens an AlertDialog with a name
        // field and a palette, where swatch 3 is picked.
        for ((button, name) in listOf(R.id.button_create_profile to "Cleo", R.id.createGuestButton to "Dan")) {
            a.tap(button)
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            dialog.findViewById<EditText>(R.id.createProfNameEd)!!.setText(name)
            dialog.findViewById<SpectrumPalette>(R.id.colorPicker)!!.getChildAt(3).performClick()
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            idle()
        }
        // Only these two non-bot profiles exist in this test; the guest's display name gets the "
        // (G)" suffix.
        val made = realm.where(GameVariant::class.java).equalTo("bot", false).findAll()
        assertEquals(listOf("Cleo", "Dan (G)"), made.map { it.displayName })
        assertEquals(listOf(false, true), made.map { it.isGuest })
        // The mask drops the alpha byte and %06X writes the rest as six upper-case hex digits, for
        // example 0xFF123456 gives "#123456".
        assertTrue(made.all { it.color == String.format("#%06X", 0xFFFFFF and IdGenerator.getPaletteColors(a)[3]) })
        // The selector offers them at once.
        val spinner = a.findViewById<RecyclerView>(R.id.spinnerList).getChildAt(0).findViewById<Spinner>(R.id.playerSelectorSpinner)
        assertTrue((0 until spinner.count).map { spinner.getItemAtPosition(it) }.containsAll(listOf("Cleo", "Dan (G)")))
    }
}
