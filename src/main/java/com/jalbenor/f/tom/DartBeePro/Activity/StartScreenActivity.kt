/*
 * Runs the app's home screen. On the very first launch it opens the intro, it locks phones to
 * portrait, and it wires each home card to a listener that starts the matching screen. The options
 * menu leads to the help, about, settings and backup screens. exportDatabase writes a copy of the
 * default Realm to a file in app storage and offers it through a share chooser, granting URI
 * access to every app that can receive it.
 */
package com.jalbenor.f.tom.DartBeePro.Activity

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.core.content.FileProvider
import com.jalbenor.f.tom.DartBeePro.AppUtils
import com.jalbenor.f.tom.DartBeePro.Activity.base.BaseActivity
import com.jalbenor.f.tom.DartsBee.R
import io.realm.Realm
import java.io.File

class StartScreenActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val sp = PreferenceManager.getDefaultSharedPreferences(this)
        // firstLaunch is absent on a fresh install, so the default of true triggers the intro
        // once. It is then stored as false, so later starts skip the intro.
        if (sp.getBoolean("firstLaunch", true)) {
            showIntro(true)
            val e = sp.edit()
            e.putBoolean("firstLaunch", false)
            e.apply()
        }
        // Only devices that AppUtils does not treat as tablets are fixed to portrait, so tablets
        // can still rotate.
        if (!AppUtils.isTablet(this)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        setContentView(R.layout.activity_startscreen)
        run {
            // The promo card is made visible unconditionally, whatever its visibility in the
            // layout.
            val dartPlusPlusButton = findViewById(R.id.startscreen_propromo_button) as CardView
            dartPlusPlusButton.visibility = View.VISIBLE
        }
        (findViewById(R.id.startscreen_checkout_button) as CardView).setOnClickListener(CheckoutClickListener(this))
        (findViewById(R.id.startscreen_propromo_button) as CardView).setOnClickListener(ProPromoClickListener(this))
        (findViewById(R.id.startscreen_profiles_button) as CardView).setOnClickListener(ProfilesClickListener(this))
        (findViewById(R.id.startscreen_stats_button) as CardView).setOnClickListener(StatisticsClickListener(this))
        (findViewById(R.id.startscreen_settings_button) as CardView).setOnClickListener(SettingsClickListener(this))
        (findViewById(R.id.startscreen_tactics_button) as CardView).setOnClickListener(TacticsClickListener(this))
        (findViewById(R.id.startscreen_cricket_button) as CardView).setOnClickListener(CricketClickListener(this))
        (findViewById(R.id.startscreen_x01_button) as CardView).setOnClickListener(X01ClickListener(this))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_welcome, menu)
        menu.removeItem(R.id.action_ExportDataBase)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_ExportDataBase -> {
                exportDatabase()
                return true
            }
            R.id.action_help -> {
                showIntro(false)
                return true
            }
            R.id.action_about -> {
                startActivity(Intent(this, AboutDartbeeActivity::class.java))
                return true
            }
            // This branch does not return true, so after starting settings the item is also passed
            // to the superclass handler.
            R.id.action_settings -> {
                startActivity(Intent(this, SettingsActivity::class.java))
            }
            R.id.action_backup -> {
                startActivity(Intent(this, RestBackupActivity::class.java))
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Shows the introduction screen.
     * @param firstLaunch true if this is the first start and false otherwise
     */
    private fun showIntro(firstLaunch: Boolean) {
        val i = Intent(this, IntroDartBeeActivity::class.java)
        // allow going back only if it's not the first start
        i.putExtra("allowBack", !firstLaunch)
        startActivity(i)
    }

    private fun exportDatabase() {
        val context: Context = this
        Toast.makeText(context, "THIS IS FOR TESTING AND DEBUGGING PURPOSES.", Toast.LENGTH_LONG).show()
        // Realm is initialised here before the default instance is fetched. That instance is
        // closed again at the end of the method.
        Realm.init(context)
        val realm = Realm.getDefaultInstance()
        var newFile: File? = null
        try {
            newFile = File(filesDir, "export.realm")
            // Any earlier export is deleted first, so the copy is written to a fresh file.
            if (newFile.exists()) {
                newFile.delete()
            }
            realm.writeCopyTo(newFile)
        } catch (e: Exception) {
            // A failed copy is only logged, and the method still goes on to share the file.
            e.printStackTrace()
        }
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        // The authority string has to match a FileProvider declared for the app, or getUriForFile
        // throws.
        val uri = FileProvider.getUriForFile(context, "com.jalbenor.f.tom.DartsBee", newFile!!)
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
        // Every app that can handle the send intent gets read and write access to the URI, because
        // the chooser may hand the file to any of them.
        val resInfoList = packageManager.queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY)
        for (resolveInfo in resInfoList) {
            val packageName = resolveInfo.activityInfo.packageName
            context.grantUriPermission(packageName, uri,
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        // Replaces any existing flags with read permission only, which is the access the receiving
        // app gets through the intent itself.
        shareIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        startActivity(Intent.createChooser(shareIntent, "Export database for debugging"))
        // The copy is already on disk, so the Realm can be closed while the chooser is still
        // showing.
        realm.close()
    }
}
