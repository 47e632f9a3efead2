/*
 * Checks settings screens against stored state and against the game screens that read it. Games
 * are stored in Realm and opened by id, each through its own screen. Settings are changed on one
 * instance of the settings screen and then read back on a fresh instance, from the default shared
 * preferences, and from what the games do afterwards: how many sound players they create and
 * whether they keep the screen on. Further tests cover the dark theme at the next application
 * start, the voice demo on releasing a bar, first-launch intro slides that survive rotation, and
 * the links on the about and promo screens.
 */
package com.jalbenor.f.tom.DartBeePro

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.preference.PreferenceManager
import android.speech.tts.TextToSpeech
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.SwitchCompat
import com.jalbenor.f.tom.DartBeePro.Activity.AboutDartbeeActivity
import com.jalbenor.f.tom.DartBeePro.Activity.CricketActivity
import com.jalbenor.f.tom.DartBeePro.Activity.IntroDartBeeActivity
import com.jalbenor.f.tom.DartBeePro.Activity.MainActivity
import com.jalbenor.f.tom.DartBeePro.Activity.ProPromoActivity
import com.jalbenor.f.tom.DartBeePro.Activity.SettingsActivity
import com.jalbenor.f.tom.DartBeePro.Activity.StartScreenActivity
import com.jalbenor.f.tom.DartBeePro.model.CricketGame
import com.jalbenor.f.tom.DartBeePro.model.CricketMarks
import com.jalbenor.f.tom.DartBeePro.model.GameVariant
import com.jalbenor.f.tom.DartBeePro.model.Leg
import com.jalbenor.f.tom.DartBeePro.model.Round2
import com.jalbenor.f.tom.DartBeePro.model.Rules
import com.jalbenor.f.tom.DartsBee.R
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.util.DataSource
import org.robolectric.shadows.ShadowToast
import java.util.Locale
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    /**
     * A getter rather than a stored value, so each use returns the application of the test that is
     * running.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The store the settings screen writes to; the first test reads the announcer values from it
     * directly.
     */
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)

    /**
     * Stores a two-player cricket game in one transaction and opens it by id; players get
     * positions 0 and 1 from their list index.
     */
    private fun openCricketGame(): CricketActivity {
        val gameId = Realm.getDefaultInstance().use { realm ->
            realm.beginTransaction()
            val players = listOf("Ann", "Bob").mapIndexed { i, name ->
                val person = GameVariant().apply { initVariant(name, "#FF0000", true, false, null) }
                realm.createObject(Round2::class.java).apply { applyVariant(person, i) }
            }
            val game = realm.createObject(CricketGame::class.java, UUID.randomUUID().toString())
            // The target list is 15, 16, 17, 18, 19, 20 followed by 25, seven numbers in all.
            game.initialize(players, System.currentTimeMillis(), realm.version, 1, (15..20).toList() + 25)
            realm.commitTransaction()
            // Only the id string leaves the use block, because a managed object cannot be read
            // once its Realm instance is closed.
            game.gameId
        }
        // The game screen receives nothing but the id under the "gameId" key and must load the
        // game itself.
        val intent = Intent(app, CricketActivity::class.java).putExtra("gameId", gameId)
        // setup() runs the screen through create, start and resume, so the sound and screen-on
        // settings are already applied when this returns.
        return Robolectric.buildActivity(CricketActivity::class.java, intent).setup().get()
    }

    /**
     * Stores a one-player X01 leg and opens it by id, in the same way as the cricket helper above.
     */
    private fun openX01Game(): MainActivity {
        val gameId = Realm.getDefaultInstance().use { realm ->
            realm.beginTransaction()
            val marks = realm.createObject(CricketMarks::class.java).apply { initializeDefaults() }
            val person = realm.createObject(GameVariant::class.java, UUID.randomUUID().toString())
            person.initVariant("Ann", "#FF0000", false, false, marks)
            val round = realm.createObject(Round2::class.java).apply { applyVariant(person, 0) }
            val rules = Rules().apply { applyRules(true, 501, 1, 1, 1, booleanArrayOf(false, true, true, true), booleanArrayOf(false, false, true, false)) }
            val leg = realm.createObject(Leg::class.java, UUID.randomUUID().toString())
            // The rules object was built outside Realm, so it has to be copied in before the leg
            // can refer to it.
            leg.startLeg(realm.copyToRealm(rules), listOf(round), System.currentTimeMillis(), realm.version)
            realm.commitTransaction()
            leg.gameId
        }
        val intent = Intent(app, MainActivity::class.java).putExtra("gameId", gameId)
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    @Test
    fun settingChangedOnTheScreenIsThereAfterReopeningAndReachesTheGames() {
        // each sound player a game makes opens a media source
        val soundPlayers = mutableListOf<DataSource>()
        // The provider is called once for each media source a player opens, so the list's size
        // counts sound players; MediaInfo(100, 0) lets those players prepare.
        ShadowMediaPlayer.setMediaInfoProvider { soundPlayers += it; ShadowMediaPlayer.MediaInfo(100, 0) }
        openX01Game()
        openCricketGame()
        // One sound player for the X01 game and one for the cricket game.
        assertEquals(2, soundPlayers.size) // sound is on for a new user, as Settings shows it

        val first = Robolectric.buildActivity(SettingsActivity::class.java).setup()
        assertTrue(first.get().findViewById<SwitchCompat>(R.id.soundSwitch).isChecked)
        // Clicking toggles the switch, so this turns sound off.
        first.get().findViewById<SwitchCompat>(R.id.soundSwitch).performClick()
        // The check at 106 shows this click turns keep-screen-on off, so it starts on.
        first.get().findViewById<SwitchCompat>(R.id.keepScreenOnSwitch).performClick()
        first.get().findViewById<View>(R.id.settings_speak_points_option_always).performClick()
        first.get().findViewById<SeekBar>(R.id.settings_voice_speed_bar).progress = 80
        // The first screen is destroyed before the second is built, so the second cannot take its
        // values from the first screen's saved state and has to read them back from storage.
        first.pause().stop().destroy()

        val again = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        assertFalse(again.findViewById<SwitchCompat>(R.id.keepScreenOnSwitch).isChecked)
        assertFalse(again.findViewById<SwitchCompat>(R.id.soundSwitch).isChecked)
        // The radio group must restore the "always" choice by id.
        assertEquals(R.id.settings_speak_points_option_always,
                again.findViewById<RadioGroup>(R.id.settings_speak_points_radiogroup).checkedRadioButtonId)
        assertEquals(80, again.findViewById<SeekBar>(R.id.settings_voice_speed_bar).progress)
        val game = openCricketGame()
        // A zero result means the cricket screen did not set the keep-screen-on flag on its
        // window.
        assertEquals(0, game.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        openX01Game()
        // Still two after opening two more games, so with sound off neither game created a sound
        // player.
        assertEquals(2, soundPlayers.size)
        // what the X01 screen gives its announcer
        assertEquals(2, prefs.getInt("speakPointsLeftMode", 0))
        // A bar position of 80 is stored as 80 / 100 = 0.8; the 0.5 default is only returned if
        // the key is missing.
        assertEquals(0.8f, prefs.getFloat("voiceSpeed", .5f), 0.001f)
    }

    @Test
    fun darkThemeAppliesAtOnceAndAtTheNextStart() {
        // Picking the dark option must change the night mode at once, without restarting the
        // screen.
        val screen = Robolectric.buildActivity(SettingsActivity::class.java).setup()
        screen.get().findViewById<View>(R.id.settings_dark_theme_option_dark).performClick()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        screen.pause()

        // Resets the mode and runs the application's onCreate again, so the assertion after it can
        // only pass if onCreate restores dark mode from storage.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        (app as DartBeeApplication).onCreate()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
    }

    @Test
    fun releasingTheVoiceBarSpeaksTheDemoOnceTheEngineIsReady() {
        // The settings screen creates the speech engine when it starts; the shadow's last instance
        // is that engine.
        val screen = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val bar = screen.findViewById<SeekBar>(R.id.settings_voice_pitch_bar)
        // The listener the screen registered on the bar; calling onStopTrackingTouch on it is the
        // same as lifting a finger off the bar.
        val release = shadowOf(bar).onSeekBarChangeListener
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        release.onStopTrackingTouch(bar)
        // Before the engine reports that it is ready, releasing the bar must not speak.
        assertNull(tts.lastSpokenText)

        ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH) // the engine has English
        // Reports that the engine is ready; only after this does releasing the bar speak the demo
        // text.
        tts.onInitListener.onInit(TextToSpeech.SUCCESS)
        release.onStopTrackingTouch(bar)
        assertEquals(screen.getString(R.string.settings_voice_announcer_demo), tts.lastSpokenText)
    }

    /**
     * Lazily walks the view tree depth-first, yielding each view before its children.
     */
    private fun views(root: View): Sequence<View> = sequenceOf(root) +
            ((root as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().flatMap { views(g.getChildAt(it)) } } ?: emptySequence())

    /**
     * Matches only buttons that are shown, so a button of the same text on a hidden slide is
     * skipped; first throws if no shown button matches.
     */
    private fun IntroDartBeeActivity.button(text: String) =
            views(window.decorView).filterIsInstance<Button>().first { it.text == text && it.isShown }

    /**
     * Names of the stored profiles whose bot field is false.
     */
    private fun profiles(): List<String> = Realm.getDefaultInstance().use { realm ->
        realm.where(GameVariant::class.java).equalTo("bot", false).findAll().map { it.displayName }
    }

    @Test
    fun introOnFirstLaunchOnlyAndItsProfileSlideMakesAProfile() {
        // The first start screen must open the intro.
        val start = Robolectric.buildActivity(StartScreenActivity::class.java).setup().get()
        val introIntent = shadowOf(start).nextStartedActivity
        assertEquals(IntroDartBeeActivity::class.java.name, introIntent.component!!.className)
        val secondStart = Robolectric.buildActivity(StartScreenActivity::class.java).setup().get()
        // A second start does not, so the first launch is remembered in storage and not only in
        // memory.
        assertNull(shadowOf(secondStart).nextStartedActivity)

        val screen = Robolectric.buildActivity(IntroDartBeeActivity::class.java, introIntent).setup()
        var intro = screen.get()
        // turning the phone rebuilds the screen from its saved state
        fun turn(qualifiers: String) {
            RuntimeEnvironment.setQualifiers(qualifiers)
            // A configuration change can create a new activity instance, so intro is reassigned
            // after each turn.
            intro = screen.configurationChange().visible().get()
        }
        intro.onBackPressed()
        // Back on the first slide does not close the intro.
        assertFalse(intro.isFinishing)
        repeat(4) { intro.button("Next").performClick() }
        turn("land")
        // Nine Next taps in all, split by a rotation; the slide position must survive the rebuild.
        repeat(5) { intro.button("Next").performClick() }
        // the profile slide holds the user until a profile is made or the slide is skipped
        intro.button("Next").performClick()
        // The tenth Next tap is refused with a toast while no profile exists.
        assertEquals(intro.getString(R.string.intro_profile_toast_recommend), ShadowToast.getTextOfLatestToast())
        turn("port")
        // The toast record is cleared so the next assertion needs a new toast, shown after
        // rotating.
        ShadowToast.reset()
        intro.button("Next").performClick()
        assertEquals(intro.getString(R.string.intro_profile_toast_recommend), ShadowToast.getTextOfLatestToast())
        intro.findViewById<TextView>(R.id.fakeUsername).text = "Anna"
        // The login button on the profile slide stores the typed name as a non-bot profile, which
        // profiles() then finds.
        intro.findViewById<View>(R.id.fakeLogin).performClick()
        assertEquals(listOf("Anna"), profiles())

        turn("land")
        intro.button("Next").performClick()
        intro.button("Done").performClick()
        // After the profile slide, Next then Done closes the intro.
        assertTrue(intro.isFinishing)
    }

    @Test
    fun aboutAndPromoLinksOpenTheirPages() {
        val about = Robolectric.buildActivity(AboutDartbeeActivity::class.java).setup().get()
        assertTrue(about.findViewById<TextView>(R.id.versionInfoTv).text.contains("Version Name: 6.4.3"))
        fun opened(id: Int, activity: android.app.Activity): Intent {
            activity.findViewById<View>(id).performClick()
            // Clicks may post work to the main looper; idling runs it before the started activity
            // is read.
            shadowOf(Looper.getMainLooper()).idle()
            // nextStartedActivity returns the most recent started intent and removes it, so each
            // call sees only its own click's intent.
            return shadowOf(activity).nextStartedActivity
        }
        assertEquals(Uri.parse(HelpLinks.helpUrl), opened(R.id.about_button_show_privacy_policy, about).data)
        assertEquals(Uri.parse("market://details?id=" + app.packageName), opened(R.id.about_rate_dartbee, about).data)
        // The email button starts a chooser, and the mail intent itself is carried in its
        // EXTRA_INTENT.
        val mail = opened(R.id.about_email_dev, about).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("message/rfc822", mail.type)
        assertEquals("feedback@darts-app.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single())
        assertEquals(Intent.ACTION_VIEW, opened(R.id.about_open_changelog, about).action)

        val promo = Robolectric.buildActivity(ProPromoActivity::class.java).setup().get()
        assertEquals("market://details?id=com.example.DartBeePro", opened(R.id.proPromo_openPlayStore, promo).dataString)
        // Both screens link to the store page of this app's own package.
        assertEquals("market://details?id=" + app.packageName, opened(R.id.proPromo_rateDartBee, promo).dataString)
    }
}
