/*
 * Tests the profiles list and the edit screen under Robolectric against the default Realm. A new
 * profile starts from the list's FAB; since Robolectric only records started activities, the test
 * builds the edit screen itself from the recorded intent with its personId and personIsNew extras.
 * Saving goes through the action_save menu item, and the back and delete confirmations through the
 * latest AlertDialog. Each test then reads the profile back by id to check what was stored or
 * removed.
 */
package com.jalbenor.f.tom.DartBeePro

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.jalbenor.f.tom.DartBeePro.Activity.EditProfileActivity
import com.jalbenor.f.tom.DartBeePro.Activity.ProfilesActivity
import com.jalbenor.f.tom.DartBeePro.model.GameVariant
import com.jalbenor.f.tom.DartBeePro.model.Round2
import com.jalbenor.f.tom.DartsBee.R
import com.thebluealliance.spectrum.SpectrumPalette
import io.realm.Realm
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The Profiles card: the list, a new profile, editing (rename, recolour, empty name) and deleting. */
@RunWith(RobolectricTestRunner::class)
class ProfilesTest {
    private val realm = Realm.getDefaultInstance()

    @After
    fun close() = realm.close()

    /**
     * Moves the main looper clock 50 ms so posted and slightly delayed work runs.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    /**
     * Null when no profile has the id, which the discard and delete checks rely on.
     */
    private fun profile(id: String) = realm.where(GameVariant::class.java).equalTo("id", id).findFirst()

    /** Creates a profile with the FAB and returns the edit screen it opens. */
    private fun createFromList(): EditProfileActivity {
        // The list screen is built and idled so the FAB is ready before it is clicked.
        val list = Robolectric.buildActivity(ProfilesActivity::class.java).setup().get()
        idle()
        list.findViewById<View>(R.id.createProfileFab).performClick()
        val next = shadowOf(list).nextStartedActivity
        assertEquals(EditProfileActivity::class.java.name, next.component!!.className)
        // The default is false, so only an explicit true from the FAB passes.
        assertTrue(next.getBooleanExtra("personIsNew", false))
        return Robolectric.buildActivity(EditProfileActivity::class.java, next).setup().get()
    }

    /**
     * Saves through the options menu item, then lets the screen finish its posted work.
     */
    private fun EditProfileActivity.save() {
        shadowOf(this).clickMenuItem(R.id.action_save)
        idle()
    }

    @Test
    fun createRenameRecolourAndSeeItListed() {
        val edit = createFromList()
        val id = edit.intent.getStringExtra("personId")!!
        // The FAB already stores the profile, with an empty display name, before anything is
        // typed, and a new profile's delete button is GONE.
        assertEquals("", profile(id)!!.displayName)
        assertTrue(edit.findViewById<View>(R.id.deleteProfileButton).visibility == View.GONE)

        // a past game of this person
        realm.executeTransaction { it.createObject(Round2::class.java).apply { applyVariant(profile(id)!!, 0) } }

        // A new name and the third swatch, whose colour is expected to be "#43A047" after saving.
        edit.findViewById<TextView>(R.id.editProfileNameEditText).text = "Ann"
        val palette = edit.findViewById<SpectrumPalette>(R.id.editProfColorPicker)
        palette.getChildAt(2).performClick()
        edit.save()
        assertTrue(edit.isFinishing)

        assertEquals("Ann", profile(id)!!.displayName)
        assertEquals("#43A047", profile(id)!!.color)
        // The past game found by the profile id must show the new name and colour, so saving also
        // updates stored games of that person.
        val game = realm.where(Round2::class.java).equalTo("id", id).findFirst()!!
        assertEquals("Ann", game.name)
        assertEquals("#43A047", game.colorString)

        val list = Robolectric.buildActivity(ProfilesActivity::class.java).setup().get()
        idle()
        val rows = list.findViewById<RecyclerView>(R.id.profilesRecyclerView)
        // Searches the laid-out rows for the one named "Ann"; first() throws if that row is not
        // shown.
        val row = (0 until rows.childCount).map { rows.getChildAt(it) }
                .first { it.findViewById<TextView>(R.id.profileListName).text == "Ann" }
        row.performClick()
        val open = shadowOf(list).nextStartedActivity
        assertEquals(id, open.getStringExtra("personId"))
        // The default is true, so only an explicit false passes for an existing profile.
        assertFalse(open.getBooleanExtra("personIsNew", true))
    }

    @Test
    fun emptyNameIsRefused() {
        val edit = createFromList()
        edit.save()
        // Saving with no name shows this toast and keeps the screen open.
        assertEquals("Please enter a name", ShadowToast.getTextOfLatestToast())
        assertFalse(edit.isFinishing)
        // leaving the new, unnamed profile discards it
        edit.onBackPressed()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(edit.isFinishing)
        // Confirming the back dialog removes the unnamed profile from the Realm.
        assertNull(profile(edit.intent.getStringExtra("personId")!!))
    }

    @Test
    fun deleteAskesThenRemoves() {
        val edit = createFromList()
        val id = edit.intent.getStringExtra("personId")!!
        edit.findViewById<TextView>(R.id.editProfileNameEditText).text = "Bob"
        edit.save()

        // Reopened as an existing profile so the delete button, GONE for a new one, is available.
        val again = Robolectric.buildActivity(EditProfileActivity::class.java,
                Intent(edit, EditProfileActivity::class.java).putExtra("personId", id).putExtra("personIsNew", false)).setup().get()
        assertEquals("Bob", again.findViewById<TextView>(R.id.editProfileNameEditText).text.toString())
        again.findViewById<View>(R.id.deleteProfileButton).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(again.isFinishing)
        // Confirming the delete dialog closes the screen and removes the profile.
        assertNull(profile(id))
    }
}
