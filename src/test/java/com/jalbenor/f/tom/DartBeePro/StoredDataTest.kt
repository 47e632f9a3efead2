package com.jalbenor.f.tom.DartBeePro

import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.widget.TextView
import com.google.gson.Gson
import com.jalbenor.f.tom.DartBeePro.Activity.EditProfileActivity
import com.jalbenor.f.tom.DartBeePro.Activity.NewGamePopupX01
import com.jalbenor.f.tom.DartBeePro.Activity.ProfilesActivity
import com.jalbenor.f.tom.DartBeePro.model.GameVariant
import com.jalbenor.f.tom.DartBeePro.model.Leg
import com.jalbenor.f.tom.DartsBee.R
import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.Sort
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** What the screens store is in the Realm's file, and the queries the jobs rest on find it there. */
@RunWith(RobolectricTestRunner::class)
class StoredDataTest {
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))

    @Test
    fun aProfileAndAGameMadeOnTheScreensAreReadBackFromTheFile() {
        val app = RuntimeEnvironment.getApplication()
        val list = Robolectric.buildActivity(ProfilesActivity::class.java).setup()
        idle()
        list.get().findViewById<View>(R.id.createProfileFab).performClick()
        val edit = Robolectric.buildActivity(EditProfileActivity::class.java, shadowOf(list.get()).nextStartedActivity).setup()
        val id = edit.get().intent.getStringExtra("personId")!!
        edit.get().findViewById<TextView>(R.id.editProfileNameEditText).text = "Ann"
        shadowOf(edit.get()).clickMenuItem(R.id.action_save)
        idle()
        edit.pause().stop().destroy()
        list.pause().stop().destroy()

        val bot = Realm.getDefaultInstance().use { it.where(GameVariant::class.java).equalTo("bot", true).findFirst()!!.name }
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("playerSelection", Gson().toJson(arrayOf(id, bot))).commit()
        val popup = Robolectric.buildActivity(NewGamePopupX01::class.java).setup()
        idle()
        popup.get().findViewById<View>(R.id.newGamePopupStartButton).performClick()
        idle()
        val gameId = shadowOf(popup.get()).nextStartedActivity.getStringExtra("gameId")
        popup.pause().stop().destroy()

        // A second file, opened by a configuration of its own, holds only what was written to disk.
        val copy = File(app.filesDir, "copy.realm")
        File(Realm.getDefaultConfiguration()!!.path).copyTo(copy)
        val stored = Realm.getInstance(RealmConfiguration.Builder().name("copy.realm").schemaVersion(19).build())
        try {
            assertEquals("Ann", stored.where(GameVariant::class.java).equalTo("id", id).findFirst()!!.label)
            assertEquals(1L, stored.where(GameVariant::class.java).equalTo("bot", true).count())
            assertEquals(1L, stored.where(GameVariant::class.java).equalTo("bot", false).equalTo("guest", false).count())
            val leg = stored.where(Leg::class.java).equalTo("gameId", gameId).findFirst()!!
            assertEquals(listOf("Ann", "DartBot"), leg.players.map { it.name })
            assertEquals(501, leg.rules.targetScore)
            assertEquals(listOf(gameId), stored.where(Leg::class.java).`in`("players.id", arrayOf(id))
                .sort("timeMillis", Sort.DESCENDING).findAll().map { it.name })
            assertEquals(0L, stored.where(Leg::class.java).equalTo("selected", true).count())
        } finally {
            stored.close()
        }
    }
}
