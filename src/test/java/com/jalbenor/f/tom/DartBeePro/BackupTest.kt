/*
 * Tests backup to Drive and restore from it through the backup screen, against a LocalDriveServer
 * that keeps its items in a temporary folder. Before each test the server starts with port 0 and
 * its root URL goes into the driveRootUrl system property; after each test the server stops and
 * the property is cleared. One helper drives a first visit: permission dialog, sign-in, folder
 * creation and upload. Another opens a later visit showing the list of backups. Each helper polls
 * the main looper through waitFor until the screen reaches the awaited state.
 */
package com.jalbenor.f.tom.DartBeePro

import android.content.DialogInterface
import android.os.Looper
import android.text.format.Formatter
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity
import com.jalbenor.f.tom.DartBeePro.Activity.RestBackupActivity
import com.jalbenor.f.tom.DartBeePro.model.CricketMarks
import com.jalbenor.f.tom.DartBeePro.model.GameVariant
import com.jalbenor.f.tom.DartsBee.R
import drivestandin.LocalDriveServer
import io.realm.Realm
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.security.Permission

/** Backup to the Drive stand-in server from the backup screen, and restore over the app's Realm file. */
@RunWith(RobolectricTestRunner::class)
class BackupTest {
    /**
     * TemporaryFolder gives each test a fresh directory and deletes it afterwards, so Drive
     * contents never carry over from one test to the next.
     */
    @get:Rule
    val tmp = TemporaryFolder()
    private lateinit var drive: LocalDriveServer
    private lateinit var driveDir: File
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startDrive() {
        driveDir = tmp.newFolder("drive")
        drive = LocalDriveServer(0, driveDir)
        drive.start()
        System.setProperty("driveRootUrl", drive.rootUrl)
    }

    @After
    fun stopDrive() {
        drive.stop()
        System.clearProperty("driveRootUrl")
    }

    /**
     * Polls for up to 15 seconds: each pass runs the work queued on the main looper, checks the
     * condition, then sleeps 20 ms so background threads can progress. On timeout the failure
     * message carries the latest toast, which shows what the screen reported last.
     */
    private fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out waiting for $what; last toast: ${ShadowToast.getTextOfLatestToast()}" }
            Thread.sleep(20)
        }
    }

    private fun realmFile(): File {
        // The instance is opened only to read the default configuration's file path and is closed
        // at once.
        val realm = Realm.getDefaultInstance()
        try {
            return File(realm.path)
        } finally {
            realm.close()
        }
    }

    /**
     * The server keeps each item's metadata in a .json file named after its id. A folder is
     * recognised by the Drive folder MIME type in that metadata, and its id is the file name
     * without the suffix.
     */
    private fun folderIds() = driveDir.listFiles()!!
            .filter { it.name.endsWith(".json") && it.readText().contains("vnd.google-apps.folder") }
            .map { it.name.removeSuffix(".json") }

    /** First visit: accept the permission dialog, sign in, wait for the folder, tap Backup. */
    private fun backUpFromScreen(): ByteArray {
        val screen = Robolectric.buildActivity(RestBackupActivity::class.java).setup().get()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Lets the permission dialog's click handler run, so the sign-in request has been started
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        // Running SignInHubActivity on the sign-in intent and handing its result code and data
        // back to the screen completes the sign-in round trip.
        val signIn = shadowOf(screen).nextStartedActivityForResult
        val hub = Robolectric.buildActivity(SignInHubActivity::class.java, signIn.intent).setup().get()
        shadowOf(screen).receiveResult(signIn.intent, shadowOf(hub).resultCode, shadowOf(hub).resultIntent)
        // Ready only when exactly one folder exists and the toast naming that folder's id has been
        // shown; singleOrNull keeps the wait going while there are none or several.
        waitFor("the backup folder") {
            folderIds().singleOrNull()?.let { ShadowToast.showedToast(app.getString(R.string.backup_created_folder, it)) } == true
        }
        // Snapshot taken before the tap, so it is exactly what the upload should contain; both
        // tests compare against it later.
        val uploaded = realmFile().readBytes()
        screen.findViewById<Button>(R.id.activity_backup_drive_button_backup).performClick()
        // The screen finishing itself marks the end of the upload here.
        waitFor("the upload") { screen.isFinishing }
        assertEquals(app.getString(R.string.backup_drive_success), ShadowToast.getTextOfLatestToast())
        return uploaded
    }

    /** A later visit: the list of backups on Drive. */
    private fun openBackupList(): Pair<RestBackupActivity, RecyclerView> {
        val screen = Robolectric.buildActivity(RestBackupActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.backupActivity_rec)
        waitFor("the backup list") { (list.adapter?.itemCount ?: 0) > 0 }
        // RecyclerView creates child rows only during layout, so it is measured and laid out at
        // 480 by 800 before getChildAt(0) can return a row.
        list.measure(0, 0)
        list.layout(0, 0, 480, 800)
        return screen to list
    }

    @Test
    fun backupMadeOnTheScreenIsListedOnTheNextVisitWithItsSize() {
        val uploaded = backUpFromScreen()

        val (screen, list) = openBackupList()
        assertEquals(1, list.adapter!!.itemCount)
        val row = list.getChildAt(0)
        // The size shown must equal Android's own Formatter output for the uploaded byte count.
        assertEquals(Formatter.formatFileSize(screen, uploaded.size.toLong()),
                row.findViewById<TextView>(R.id.backup_item_size).text.toString())
        // the one folder made on the first visit is found again, not made twice
        assertEquals(1, folderIds().size)
    }

    /**
     * Thrown from checkExit, so the exit call unwinds as an exception instead of ending the JVM
     * that runs the tests.
     */
    private class ExitCalled : SecurityException()

    @Test
    fun restoringPutsTheBackupInPlaceOfTheAppsFile() {
        val backup = backUpFromScreen()
        // a profile made after the backup changes the live file
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction {
                val marks = realm.createObject(CricketMarks::class.java).apply { initializeDefaults() }
                realm.createObject(GameVariant::class.java, "after-backup").initVariant("Later", "#123456", false, false, marks)
            }
        }
        /**
         * The live file must differ before the restore, so the final byte equality proves the
         * restore replaced it.
         */
        assertFalse(backup.contentEquals(realmFile().readBytes()))

        val (screen, list) = openBackupList()
        list.getChildAt(0).performClick()
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.dialog_backup_restore_button_restore).performClick()
        // the restore ends in a restart of the app (exitProcess): catch the exit
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) = throw ExitCalled()
        })
        try {
            // The condition never holds, so this ends only by an exception: ExitCalled, possibly
            // wrapped as a cause, or the timeout's IllegalStateException.
            waitFor("the restart") { false }
        } catch (e: Throwable) {
            // Walks the cause chain; anything that did not come from the exit is rethrown as a
            // real failure.
            if (generateSequence(e) { it.cause }.none { it is ExitCalled }) throw e
        } finally {
            // Removed in finally, so later tests run without the manager.
            System.setSecurityManager(null)
        }
        assertArrayEquals(backup, realmFile().readBytes())
        val restart = shadowOf(screen).nextStartedActivity
        /**
         * The restart must be the package's launch intent, started from the backup screen.
         */
        assertEquals(app.packageManager.getLaunchIntentForPackage(app.packageName)!!.component, restart.component)
    }
}
