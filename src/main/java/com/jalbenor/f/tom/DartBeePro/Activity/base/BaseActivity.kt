/*
 * Abstract activity base: subclasses get lazily loaded default preferences and a toast manager
 * restored from saved state in onCreate and saved again in onSaveInstanceState, and the action
 * bar's home item is routed to handleHomeUp.
 */
package com.jalbenor.f.tom.DartBeePro.Activity.base

import android.os.Bundle
import android.preference.PreferenceManager
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.jalbenor.f.tom.DartBeePro.AppUtils
import com.jalbenor.f.tom.DartBeePro.Helpers.toast.ToastManager

abstract class BaseActivity: AppCompatActivity() {

    val defPrefs by lazy { PreferenceManager.getDefaultSharedPreferences(this) }
    /**
     * Set only in onCreate, so subclasses must call super.onCreate before using it.
     */
    lateinit var toastMan: ToastManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toastMan = AppUtils.restoreToasts(this, savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        toastMan.saveState(outState)
    }

    fun enableUpNavigation() { supportActionBar ?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * By default this finishes the activity; returning true marks the item as handled.
     */
    open fun handleHomeUp(): Boolean {
        finish()
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when(item.itemId) {
            android.R.id.home -> handleHomeUp()
            else -> super.onOptionsItemSelected(item)
        }
    }

}
