/*
 * Checks that games shared from the statistics screen can be imported back with their players
 * mapped onto local profiles, and that a file which is not an export is refused. The first test
 * records two profiles and one X01 leg plus one cricket game in the default Realm, and exports
 * both games through the share buttons into one file. It then empties the games, adds a local
 * "anna" and imports the file through ImportGamesActivity. A second import of the same file must
 * add nothing. The helpers drain the main looper after each step, because the screens only finish
 * their work once posted tasks have run.
 */
package com.jalbenor.f.tom.DartBeePro

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.jalbenor.f.tom.DartBeePro.Activity.ImportGamesActivity
import com.jalbenor.f.tom.DartBeePro.Activity.StatisticsActivity
import com.jalbenor.f.tom.DartBeePro.adapters.ImportGamesAdapter
import com.jalbenor.f.tom.DartBeePro.dartbot.GameStatsFragment
import com.jalbenor.f.tom.DartBeePro.model.CricketGame
import com.jalbenor.f.tom.DartBeePro.model.GameVariant
import com.jalbenor.f.tom.DartBeePro.model.Leg
import com.jalbenor.f.tom.DartsBee.R
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ExportImportTest {
    /**
     * The Robolectric application; its filesDir is where the export file is looked for, and its
     * shadow grants runtime permissions.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Runs every task already queued on the main looper, so clicks and posted UI work are finished
     * before the next step or assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The read permission is granted before the activity is built, because setup() takes it
     * through create, start and resume in one call; the file reaches it as an ACTION_VIEW file
     * URI.
     */
    private fun import(file: File): ImportGamesActivity {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val intent = Intent(Intent.ACTION_VIEW, Uri.fromFile(file), app, ImportGamesActivity::class.java)
        val activity = Robolectric.buildActivity(ImportGamesActivity::class.java, intent).setup().get()
        idle()
        return activity
    }

    /** Exports both games with the statistics share buttons and returns the written file. */
    private fun exportAll(): File {
        // A fresh statistics screen lists the recorded games; the share FAB switches the list into
        // selection mode before any row is tapped.
        val stats = Robolectric.buildActivity(StatisticsActivity::class.java).setup().get()
        idle()
        stats.onShareFabClicked(stats.findViewById(R.id.shareGamesFab))
        idle()
        // The game list lives in the first GameStatsFragment's child fragment tagged
        // "Retained_LIT"; the !! makes the test fail at once if that fragment or its view is
        // absent.
        val list = stats.supportFragmentManager.fragments.filterIsInstance<GameStatsFragment>().first()
            .childFragmentManager.findFragmentByTag("Retained_LIT")!!.requireView()
            .findViewById<RecyclerView>(R.id.gamelistRecyclerview)
        // Rows 0 and 1 are tapped so that exactly the two recorded games are selected;
        // findViewHolderForAdapterPosition is null for a row not laid out, hence !!.
        for (i in 0..1) list.findViewHolderForAdapterPosition(i)!!.itemView.performClick()
        idle()
        stats.onConfirmShareFabClicked(stats.findViewById(R.id.confirmShareFab))
        idle()
        // Robolectric records started activities instead of launching them, so the share is
        // checked by popping the recorded intent and expecting a chooser.
        val chooser = shadowOf(stats).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // single() fails unless exactly one file exists in shareGames, so the export must write
        // one file for both games.
        return File(app.filesDir, "shareGames").listFiles()!!.single()
    }

    @Test
    fun exportedGamesArriveOnceWithTheirPlayersMappedToTheChosenProfiles() {
        // A var because this instance is closed before the import screen runs and a new one is
        // opened to read the results.
        var realm = Realm.getDefaultInstance()
        realm.beginTransaction()
        val anna = RecordedGames.profile(realm, "Anna", "#FF0000")
        val ben = RecordedGames.profile(realm, "Ben", "#0000FF")
        // The game ids are kept because the import is expected to keep them, so the queries after
        // the import find these same games by gameId.
        val leg = RecordedGames.x01(realm, listOf(anna, ben), 1_000L, 0 to listOf(20, 20, 20)).gameId
        val cricket = RecordedGames.cricket(realm, listOf(anna, ben), 2_000L, 0 to listOf(20, 0)).gameId
        // Ben's exported id, which the new Ben made by the import must carry as its only tag.
        val oldBen = ben.id
        realm.commitTransaction()
        val file = exportAll()

        // the other phone: no games, only its own Anna (matched by name) and the bot
        realm.beginTransaction()
        realm.where(Leg::class.java).findAll().forEach { it.clear() }
        realm.where(CricketGame::class.java).findAll().forEach { it.clear() }
        anna.finishVariant()
        ben.finishVariant()
        // The local name is lower-case on purpose: Anna's row must still match it, and both
        // imported games end up pointing at this profile.
        val localAnna = RecordedGames.profile(realm, "anna", "#00FF00").id
        realm.commitTransaction()
        realm.close()

        val screen = import(file)
        val rows = screen.findViewById<RecyclerView>(R.id.playermatchingrec)
        // One matching row per exported player, Anna first and Ben second.
        assertEquals(2, rows.adapter!!.itemCount)
        // Anna's row is preselected on the local Anna; Ben's row is set to "new profile"
        val benRow = rows.findViewHolderForAdapterPosition(1) as ImportGamesAdapter.ImportGamesViewHolder
        assertEquals("Ben", benRow.playerName.text.toString())
        benRow.spinner.performClick()
        // Position 2 of Ben's spinner is the choice that makes a new profile; the click and focus
        // change around it are done as a user's touch would be.
        benRow.spinner.setSelection(2)
        benRow.spinner.onWindowFocusChanged(true)
        screen.findViewById<View>(R.id.importgames_savebutton).performClick()
        idle()
        assertEquals(StatisticsActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)

        realm = Realm.getDefaultInstance()
        val newBen = realm.where(GameVariant::class.java).equalTo("name", "Ben").findFirst()!!
        // The new Ben has its own id, but its tags hold exactly the exported Ben's id.
        assertEquals(listOf(oldBen), newBen.tags.toList())
        val legPlayers = realm.where(Leg::class.java).equalTo("gameId", leg).findFirst()!!.players
        val cricketPlayers = realm.where(CricketGame::class.java).equalTo("gameId", cricket).findFirst()!!.players
        for (players in listOf(legPlayers, cricketPlayers)) {
            // Both game types map players the same way and in order: Anna to the local profile,
            // Ben to the new one, and each stored name follows the local profile, so "Anna"
            // becomes "anna".
            assertEquals(listOf(localAnna, newBen.id), players.map { it.variantId })
            assertEquals(listOf("anna", "Ben"), players.map { it.name })
        }

        // the same file again: nothing new comes in and the screen closes
        val again = import(file)
        again.findViewById<View>(R.id.importgames_savebutton).performClick()
        idle()
        assertTrue(again.isFinishing)
        assertEquals(1L, realm.where(Leg::class.java).count())
        assertEquals(1L, realm.where(CricketGame::class.java).count())
        assertEquals(1L, realm.where(GameVariant::class.java).equalTo("name", "Ben").count())
        realm.close()
    }

    @Test
    fun aFileThatIsNotAnExportIsRefused() {
        // The content is JSON with an x01Games key, yet the file must still be refused as not
        // being an export.
        val file = File(app.filesDir, "notes.dbg").apply { writeText("{\"x01Games\": []}") }
        val screen = import(file)
        assertEquals(app.getString(R.string.importgames_toast_failed), ShadowToast.getTextOfLatestToast())
        assertTrue(screen.isFinishing)
        // The main layout stays INVISIBLE, so a refused file never shows the matching screen.
        assertEquals(View.INVISIBLE, screen.findViewById<View>(R.id.importgames_mainLayout).visibility)
    }
}
