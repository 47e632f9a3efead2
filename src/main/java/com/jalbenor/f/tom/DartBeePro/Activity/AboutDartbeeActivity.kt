/*
 * Shows an about screen with the app name, version and build details, and wires four buttons to
 * actions handled outside this screen. onCreate fills the text view from the lazily built info
 * string and attaches click listeners. Each listener hands off through a view intent, the Play
 * Store helper or an email chooser. The same info string becomes the email body, so reports carry
 * version details.
 */
package com.jalbenor.f.tom.DartBeePro.Activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.app.ShareCompat
import com.jalbenor.f.tom.DartBeePro.AppUtils
import com.jalbenor.f.tom.DartBeePro.HelpLinks
import com.jalbenor.f.tom.DartBeePro.Activity.base.BaseActivity
import com.jalbenor.f.tom.DartBeePro.Helpers.toast.ToastManager
import com.jalbenor.f.tom.DartsBee.R

class AboutDartbeeActivity : BaseActivity() {

    /**
     * Built on first access and reused by both the text view and the email. The version code is a
     * fixed literal, not read from AppUtils.
     */
    private val infoString by lazy {
        "${AppUtils.getAppName()}\nVersion Name: ${AppUtils.getVersion()}\nVersion Code: 84\nBuild Time: ${AppUtils.getBuildDate()}\n\nFound a bug or have a tip for improvement? Send me an email at feedback@darts-app.example!"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_about)

        enableUpNavigation()

        // The layout must be set first, or these lookups find no views.
        val versionTv: TextView = findViewById(R.id.versionInfoTv)
        versionTv.text = this.infoString
        findViewById<View>(R.id.about_button_show_privacy_policy).setOnClickListener {
            this.openPrivacyPolicy()
        }
        findViewById<View>(R.id.about_rate_dartbee).setOnClickListener {
            this.rateDartbee()
        }
        findViewById<View>(R.id.about_email_dev).setOnClickListener {
            this.emailDeveloper()
        }
        findViewById<View>(R.id.about_open_changelog).setOnClickListener {
            this.openChangelog()
        }
    }

    private fun openPrivacyPolicy() {
        val url = HelpLinks.helpUrl
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(url)
        startActivity(intent)
    }

    private fun rateDartbee() {
        // The toast appears before control passes to the store listing.
        toastMan.show("Thanks!", ToastManager.Duration.SHORTEST)
        AppUtils.openOwnPlayStore(this)
    }

    private fun emailDeveloper() {
        // The message/rfc822 type limits the chooser to apps that handle email messages.
        val intentBuilder =
            ShareCompat.IntentBuilder.from(this).setType("message/rfc822").addEmailTo("feedback@darts-app.example")
                .setSubject("bug report/feature request").setText(infoString)
                .setChooserTitle("Send email")

        intentBuilder.startChooser()
    }

    /**
     * Opens the changelog page through a view intent, the same way openPrivacyPolicy opens its
     * link.
     */
    private fun openChangelog() {
        val url =
            "https://docs.example/dartbee/changelog"
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(url)
        startActivity(intent)
    }

}
