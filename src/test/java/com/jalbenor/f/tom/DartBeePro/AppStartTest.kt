/*
 * Checks the app's first start and the start screen's navigation under Robolectric. The first test
 * queries Realm for bot variants before and after a second call to the application's onCreate. It
 * expects exactly one bot named DartBot and the Realm file in the app's files directory. The
 * second test builds the start screen and clicks each card and each options-menu item. After each
 * click it compares the class of the next started activity with the expected screen.
 */
package com.jalbenor.f.tom.DartBeePro

import android.view.View
import com.jalbenor.f.tom.DartBeePro.Activity.*
import com.jalbenor.f.tom.DartBeePro.model.GameVariant
import com.jalbenor.f.tom.DartsBee.R
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    private fun bots(): List<GameVariant> {
        // Opens the default Realm only for this query and closes it in finally, even when the
        // query throws.
        val realm = Realm.getDefaultInstance()
        try {
            return realm.where(GameVariant::class.java).equalTo("bot", true).findAll().toList()
        } finally {
            realm.close()
        }
    }

    @Test
    fun startMakesOneBotAndASecondStartKeepsIt() {
        val app = RuntimeEnvironment.getApplication() as DartBeeApplication
        // Robolectric has already run the application's onCreate before the test body, so the bot
        // and the file must already exist; the extra onCreate call below checks that a second
        // start adds no duplicate bot.
        assertEquals(1, bots().size)
        assertEquals("DartBot", bots()[0].displayName)
        assertTrue(File(app.filesDir, "dartBeeData.realm").exists())
        app.onCreate()
        assertEquals(1, bots().size)
    }

    @Test
    fun eachCardAndMenuItemOpensItsScreen() {
        val start = Robolectric.buildActivity(StartScreenActivity::class.java).setup().get()
        shadowOf(start).nextStartedActivity // the intro of the first launch (SettingsTest follows it)
        val cards = mapOf(
            R.id.startscreen_x01_button to NewGamePopupX01::class.java,
            R.id.startscreen_cricket_button to NewGamePopupCricket::class.java,
            R.id.startscreen_tactics_button to NewGamePopupTactics::class.java,
            R.id.startscreen_checkout_button to Checkout_activity::class.java,
            R.id.startscreen_profiles_button to ProfilesActivity::class.java,
            R.id.startscreen_stats_button to StatisticsActivity::class.java,
            R.id.startscreen_settings_button to SettingsActivity::class.java,
            R.id.startscreen_propromo_button to ProPromoActivity::class.java)
        for ((id, screen) in cards) {
            val card = start.findViewById<View>(id)
            assertEquals(View.VISIBLE, card.visibility)
            card.performClick()
            // nextStartedActivity takes the oldest unread intent, so each click must start exactly
            // one activity or every later comparison is shifted by one.
            assertEquals(screen.name, shadowOf(start).nextStartedActivity.component!!.className)
        }
        val items = mapOf(R.id.action_help to IntroDartBeeActivity::class.java, R.id.action_about to AboutDartbeeActivity::class.java,
            R.id.action_settings to SettingsActivity::class.java, R.id.action_backup to RestBackupActivity::class.java)
        for ((id, screen) in items) {
            // clickMenuItem goes through the activity's options-item handling, the same path a tap
            // in the toolbar menu takes.
            shadowOf(start).clickMenuItem(id)
            assertEquals(screen.name, shadowOf(start).nextStartedActivity.component!!.className)
        }
    }
}
