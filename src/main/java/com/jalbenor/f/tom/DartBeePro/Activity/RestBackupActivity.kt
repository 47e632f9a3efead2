/*
 * Backs up and restores the app's Realm database file through a Google Drive folder. On creation
 * the screen reuses the last signed-in Google account, or asks permission and starts a sign-in
 * whose result returns through onActivityResult. Once an account is known, initDrive builds a
 * Drive client, wraps it in DriveService, lists existing ".realm" backups and finds or creates the
 * "DartBeeBackup" folder, whose id is stored for uploads. Uploading sends the local Realm file
 * into that folder and closes the screen. Restoring overwrites the local Realm file with a chosen
 * backup and then restarts the app in a fresh process.
 */
package com.jalbenor.f.tom.DartBeePro.Activity

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.format.Formatter
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.Scope
import com.google.api.client.extensions.android.http.AndroidHttp
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.drive.Drive
import com.google.api.services.drive.model.FileList
import com.jalbenor.f.tom.DartBeePro.AppUtils
import com.jalbenor.f.tom.DartBeePro.Activity.base.BaseActivity
import com.jalbenor.f.tom.DartBeePro.Helpers.DriveService
import com.jalbenor.f.tom.DartBeePro.Helpers.ItemClickSupport
import com.jalbenor.f.tom.DartBeePro.adapters.BackupRestoreAdapter
import com.jalbenor.f.tom.DartsBee.R
import io.realm.Realm
import java.io.File
import java.util.Date
import kotlin.system.exitProcess

class RestBackupActivity : BaseActivity() {
    /**
     * Opens the default Realm only to read its on-disk path, closes it at once, and caches the
     * string so later calls to getRealmPath skip the Realm lookup.
     */
    private val realmPathLazy: Lazy<String> = lazy {
        val realm = Realm.getDefaultInstance()
        val path = realm.path
        realm.close()
        path
    }
    /**
     * Null until initDrive runs; every Drive call goes through the safe-call operator, so actions
     * taken before sign-in do nothing.
     */
    private var driveHelper: DriveService? = null
    /**
     * Despite its name this holds the Drive id of the backup folder, set by findBackupFolder or
     * createBackupFolder; null means the folder is not yet known.
     */
    private var fileName: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rest_backup)
        enableUpNavigation()

        //Backup Button
        findViewById<Button>(R.id.activity_backup_drive_button_backup).setOnClickListener {
            // Both the Drive helper and the folder id must be ready, because uploadBackup needs a
            // target folder; tapping too early only shows a toast.
            if (fileName == null || driveHelper == null) {
                Toast.makeText(this, getString(R.string.backup_backup_impossible_toast), Toast.LENGTH_SHORT).show()
            } else {
                uploadBackup()
            }
        }

        // A previously signed-in account skips the permission dialog and connects straight away.
        val acct = GoogleSignIn.getLastSignedInAccount(this)
        if (acct != null) {
            initDrive(acct)
            Toast.makeText(this, R.string.backup_contacting_drive, Toast.LENGTH_SHORT).show()
        } else {
            // Accepting starts the Google sign-in flow; declining closes the screen, since nothing
            // here works without Drive access.
            AlertDialog.Builder(this)
                    .setTitle(getString(R.string.backup_permissionDialog_title))
                    .setMessage(R.string.backup_permissionDialog_message)
                    .setPositiveButton(R.string.backup_permissionDialog_positiveButton) { dialog, _ ->
                        Toast.makeText(this, R.string.backup_permissionDialog_positiveToast,
                                Toast.LENGTH_LONG).show()
                        dialog.dismiss()
                        startSignIn()
                    }
                    .setNegativeButton(R.string.backup_permissionDialog_negativeButton) { dialog, _ ->
                        Toast.makeText(this, R.string.backup_permissionDialog_negativeToast,
                                Toast.LENGTH_LONG).show()
                        dialog.dismiss()
                        finish()
                    }
                    .show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Request code 1 matches the one passed to startActivityForResult in startSignIn.
            1 -> {
                // A cancelled sign-in or missing data is reported as a connection failure rather
                // than a sign-in failure.
                if (resultCode == RESULT_OK && data != null) {
                    val task = GoogleSignIn.getSignedInAccountFromIntent(data)

                    task.addOnSuccessListener { account ->
                                initDrive(account)
                            }
                            .addOnFailureListener { showSignInFailedToast() }
                } else {
                    showConnectionFailedToast()
                }
            }
        }
        // Called for every request code, so results meant for the base class still reach it.
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun startSignIn() {
        val signInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestScopes(Scope("https://www.googleapis.com/auth/drive.file"))
                .build()
        val client = GoogleSignIn.getClient(this, signInOptions)

        startActivityForResult(client.signInIntent, 1)
    }

    private fun initDrive(account: GoogleSignInAccount) {
        StringBuilder("Signed in as ").append(account.email!!)

        //Use the selected account to make queries to Drive:
        val credential = GoogleAccountCredential.usingOAuth2(this,
                setOf("https://www.googleapis.com/auth/drive.file"))
        // Binds the credential to the signed-in account so Drive requests are authorised as that
        // user.
        credential.selectedAccount = account.account

        val googleDriveService = Drive.Builder(
                AndroidHttp.newCompatibleTransport(),
                GsonFactory(),
                credential)
                .setRootUrl(System.getProperty("driveRootUrl", Drive.DEFAULT_ROOT_URL))
                .setApplicationName("DartBee").build()

        driveHelper = DriveService(googleDriveService)
        // Runs as soon as the client exists, so the backup list and folder id load without further
        // user action.
        findBackupFolder()
    }

    private fun findBackupFolder() {
        // The listing and the folder lookup are both started without waiting for each other; a
        // failed listing leaves the list empty with no message.
        driveHelper?.listFiles()
                ?.addOnSuccessListener { result -> showBackupList(result) }
                ?.addOnFailureListener { }
        driveHelper?.findFolder("DartBeeBackup")
                ?.addOnSuccessListener { result ->
                    if (result == null) {
                        createBackupFolder()
                    } else {
                        fileName = result
                    }
                }
                ?.addOnFailureListener { showConnectionFailedToast() }
    }

    private fun createBackupFolder() {
        Toast.makeText(this, getString(R.string.backup_toast_creating_folder),
                Toast.LENGTH_SHORT).show()

        driveHelper?.createFolder("DartBeeBackup")
                ?.addOnSuccessListener { result ->
                    if (result == null) {
                        Toast.makeText(this, getString(R.string.backup_toast_folder_creation_failed),
                                Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(this, getString(R.string.backup_created_folder, result),
                                Toast.LENGTH_SHORT).show()
                        fileName = result
                    }
                }
                ?.addOnFailureListener { showConnectionFailedToast() }
    }

    private fun uploadBackup() {
        // With no folder id there is nowhere to upload, so the call returns silently.
        val folderId = fileName ?: return

        val localFile = File(getRealmPath())
        Toast.makeText(this, R.string.backup_toast_trying, Toast.LENGTH_SHORT).show()

        driveHelper?.uploadFile(
                localFile,
                "text/plain",
                folderId
        )
                ?.addOnSuccessListener {
                    Toast.makeText(this, R.string.backup_drive_success, Toast.LENGTH_SHORT).show()
                    // Closes the screen only after a successful upload; on failure the user stays
                    // to retry.
                    finish()
                }
                ?.addOnFailureListener { showConnectionFailedToast() }
    }

    private fun restoreBackup(backupId: String) {
        val localFile = File(getRealmPath())
        Toast.makeText(this, R.string.backup_drive_message_will_restart,
                Toast.LENGTH_LONG).show()

        // The download writes over the live Realm file path, which is why the app restarts on
        // success instead of continuing with the old database.
        driveHelper?.downloadFile(localFile, backupId)
                ?.addOnSuccessListener {
                    restartApp()
                }
                ?.addOnFailureListener { showConnectionFailedToast() }
    }

    private fun restartApp() {
        val intent = packageManager.getLaunchIntentForPackage(packageName)
        // The "restored" extra is carried into the relaunched activity through putExtras.
        intent!!.putExtra("restored", true)
        // makeRestartActivityTask clears the existing task and starts the launcher activity as its
        // new root.
        startActivity(Intent.makeRestartActivityTask(intent.component).putExtras(intent))
        // Ends this process so nothing from it keeps using the replaced file; the restarted
        // activity comes up in a new process.
        exitProcess(0)
    }

    private fun showBackupList(result: FileList) {
        // Keeps only files with a known size whose name ends in ".realm"; for example
        // "backup.realm" with a size is kept, while "notes.txt" or a sizeless entry is dropped.
        val fileList = result.files
                .filter { it.getSize() != null && it.name.endsWith(".realm") }
                .map {
                    BackupListItem(
                            it.id,
                            Date(it.createdTime.value),
                            it.getSize()
                    )
                }
        val recyclerView = findViewById<RecyclerView>(R.id.backupActivity_rec)
        val backupListAdapter = BackupRestoreAdapter(fileList, this)
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.addItemDecoration(DividerItemDecoration(recyclerView.context,
                DividerItemDecoration.VERTICAL))
        recyclerView.adapter = backupListAdapter
        backupListAdapter.refreshItems()
        // The click position indexes fileList directly, so it assumes the adapter shows fileList
        // in the same order.
        ItemClickSupport.get(recyclerView).setOnItemClickListener(object : ItemClickSupport.OnItemClickListener{
            override fun onItemClick(position: Int) {
                showRestoreDialog(fileList[position])
            }
        })
    }

    private fun showRestoreDialog(backupItem: BackupListItem) {
        // Inside apply, findViewById resolves against the dialog's own layout, not the activity's.
        Dialog(this).apply {
            setContentView(R.layout.dialog_backup_restore)

            val createdTextView = findViewById<TextView>(R.id.dialog_backup_restore_created)
            val sizeTextView = findViewById<TextView>(R.id.dialog_backup_restore_size)
            val restoreButton = findViewById<Button>(R.id.dialog_backup_restore_button_restore)
            val cancelButton = findViewById<Button>(R.id.dialog_backup_restore_button_cancel)

            createdTextView.text = AppUtils.formatLongDate(backupItem.date)
            // The activity is named explicitly because this inside apply is the Dialog; the byte
            // count is shown in readable units such as kB or MB.
            sizeTextView.text = Formatter.formatFileSize(this@RestBackupActivity, backupItem.fileSize)

            // The dialog is not dismissed here; a successful restore ends the process, and a
            // failure leaves it open to retry.
            restoreButton.setOnClickListener {
                restoreBackup(backupItem.id)
            }

            cancelButton.setOnClickListener { dismiss() }
            show()
        }
    }

    private fun showSignInFailedToast() {
        Toast.makeText(this, getString(R.string.backup_toast_signin_failed),
                Toast.LENGTH_SHORT).show()
    }

    private fun showConnectionFailedToast() {
        Toast.makeText(this, getString(R.string.backup_toast_connection_failed),
                Toast.LENGTH_SHORT).show()
    }

    /**
     * The first call triggers the Realm lookup in realmPathLazy; later calls return the cached
     * path.
     */
    private fun getRealmPath() = realmPathLazy.value
}
