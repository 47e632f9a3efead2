/*
 * Runs the X01 new-game screen: it binds each settings view to a key in the "X01" preferences,
 * checks those values and turns them into a new game. bindSettings looks views up with
 * findViewById, so it only works after addExtraSettings has inflated the layout. Every checkbox,
 * switch or text edit writes to preferences right away. buildRules later reads those preferences,
 * not the views. getExtraOptions validates the built Rules and offers a reset for the first bad
 * value. createGame writes players, bot settings and a Leg in one Realm transaction and returns
 * the new game id.
 */
package com.jalbenor.f.tom.DartBeePro.Activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.animation.AlphaAnimation
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout

import androidx.annotation.IdRes
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.edit

import com.jalbenor.f.tom.DartBeePro.Activity.game.BaseNewGameActivity
import com.jalbenor.f.tom.DartBeePro.dartbot.DartBotDialogFragment
import com.jalbenor.f.tom.DartBeePro.engine.bot.GameStorage
import com.jalbenor.f.tom.DartBeePro.model.GameVariant
import com.jalbenor.f.tom.DartBeePro.model.Leg
import com.jalbenor.f.tom.DartBeePro.model.Rules
import com.jalbenor.f.tom.DartBeePro.model.Round2
import com.jalbenor.f.tom.DartBeePro.model.Settings
import com.jalbenor.f.tom.DartsBee.R

import java.util.UUID

class NewGamePopupX01 : BaseNewGameActivity<Leg>() {

    override val realmClass = Leg::class.java

    override val maxPlayers = 32

    override fun acceptsGameType(index: Int) = (index == 0)

    override val isBotAllowed = true

    /**
     * Lazy because getSharedPreferences needs the activity's Context, which is not attached while
     * fields are being initialised. This is the "X01" file; createGame reads the bot difficulty
     * from a separate "x01DB" file.
     */
    private val x01Prefs by lazy { getSharedPreferences("X01", Context.MODE_PRIVATE) }

    /**
     * Each entry links a view id to a preference key and the default returned while the key is
     * absent, so removing a key restores its default. Only the leg-system switch has an onToggle,
     * which refreshes which win fields are enabled.
     */
    private val boolSettings: List<BoolSetting> = listOf(
        BoolSetting(R.id.allow1Start, "allowStartMultX01_1", true),
        BoolSetting(R.id.allow2Start, "allowStartMultX01_2", true),
        BoolSetting(R.id.allow3Start, "allowStartMultX01_3", true),
        BoolSetting(R.id.allow1Finish, "allowFinishMultX01_1", false),
        BoolSetting(R.id.allow2Finish, "allowFinishMultX01_2", true),
        BoolSetting(R.id.allow3Finish, "allowFinishMultX01_3", false),
        BoolSetting(R.id.OnlyUseLegs, "legSystemX01", false) { updateWinFields() }
    )

    /**
     * The defaults also control display: bindIntSetting shows an empty field whenever the stored
     * value equals the default.
     */
    private val intSettings: List<IntSetting> = listOf(
        IntSetting(R.id.legsToWinSetED, "legsToWinSetX01", 3),
        IntSetting(R.id.setsToWinEditText, "setsToWinX01", 3),
        IntSetting(R.id.legsToWin, "legsToWinGameX01", 3),
        IntSetting(R.id.startScoreView, "startScoreX01", 501),
    )

    /**
     * The layout is attached to the container before binding, because bindSettings finds its views
     * by id in the activity.
     */
    override fun addExtraSettings(container: LinearLayout) {
        layoutInflater.inflate(R.layout.x01_specific_settings, container, true)
        bindSettings()
    }

    /**
     * Clearing the whole X01 preference file makes every getter fall back to its default, and
     * rebinding pushes those defaults back into the views.
     */
    override fun clearPlayers() {
        super.clearPlayers()
        x01Prefs.edit { clear() }
        bindSettings()
    }

    private fun bindSettings() {
        boolSettings.forEach { bindBoolSetting(it) }
        intSettings.forEach { bindIntSetting(it) }

        // Called explicitly because bindBoolSetting sets isChecked before attaching its listener,
        // so binding never fires the onToggle that would otherwise update these fields.
        updateWinFields()
    }

    fun updateWinFields() {
        // The views must already be inflated by addExtraSettings, because findViewById is used
        // directly on the result.
        if (findViewById<SwitchCompat>(R.id.OnlyUseLegs).isChecked) {
            // In legs-only mode only the overall legs-to-win field is editable and the two
            // set-based fields are dimmed; the else branch is the exact reverse.
            setFieldEnabled(findViewById(R.id.legsToWinGameLayout), findViewById(R.id.legsToWin), true)
            setFieldEnabled(findViewById(R.id.setsToWinGameLayout), findViewById(R.id.setsToWinEditText), false)
            setFieldEnabled(findViewById(R.id.legsToWinSetLayout), findViewById(R.id.legsToWinSetED), false)
        } else {
            setFieldEnabled(findViewById(R.id.legsToWinGameLayout), findViewById(R.id.legsToWin), false)
            setFieldEnabled(findViewById(R.id.setsToWinGameLayout), findViewById(R.id.setsToWinEditText), true)
            setFieldEnabled(findViewById(R.id.legsToWinSetLayout), findViewById(R.id.legsToWinSetED), true)
        }
    }

    /**
     * Only the EditText is disabled, but the whole layout fades. It fades to 38% alpha when
     * disabled and back to full when enabled, over 100 ms. fillAfter keeps the final alpha after
     * the animation ends.
     */
    private fun setFieldEnabled(layout: View, ed: EditText, enabled: Boolean) {
        ed.isEnabled = enabled
        ed.isCursorVisible = enabled
        val anim = if (enabled) AlphaAnimation(0.38f, 1.0f) else AlphaAnimation(1.0f, 0.38f)
        anim.duration = 100
        anim.fillAfter = true
        layout.startAnimation(anim)
    }


    /**
     * A stored value equal to the default shows as an empty field. For example, a stored
     * startScoreX01 of 501 shows as blank, while 301 shows "301". Empty text saves the default
     * again, so a blank field and the default value are interchangeable.
     */
    private fun bindIntSetting(setting: NewGamePopupX01.IntSetting) {
        val ed = findViewById<EditText>(setting.viewId)
        val value = x01Prefs.getInt(setting.prefKey, setting.defaultValue)
        value.toString().let {
            if (setting.defaultValue.toString() == it) {
                ed.setText("")
            } else {
                ed.setText(it)
            }
        }
        ed.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable) {
                val p0 = p0.toString()
                // Only plain digit strings are stored. Empty text, a sign or any other character
                // stores the default instead of rejecting the input.
                // So does a number too large for an int.
                if (p0.matches("^[0-9]*\$".toRegex()) && p0.toIntOrNull() != null) {
                    x01Prefs.edit { putInt(setting.prefKey, p0.toInt()) }
                } else {
                    x01Prefs.edit { putInt(setting.prefKey, setting.defaultValue) }
                }
            }

            override fun beforeTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {}
        })
    }

    /**
     * The stored value is applied before the listener is attached, so binding neither writes
     * preferences nor runs onToggle. Only CheckBox and SwitchCompat views are accepted, and both
     * get the same handling.
     */
    private fun bindBoolSetting(setting: NewGamePopupX01.BoolSetting) {
        val view = findViewById<View>(setting.viewId)
        val value = x01Prefs.getBoolean(setting.prefKey, setting.defaultValue)
        val checkedListener = CompoundButton.OnCheckedChangeListener { _, isChecked: Boolean ->
            x01Prefs.edit { putBoolean(setting.prefKey, isChecked) }
            // onToggle runs after the new value is saved, so it can react to the value that was
            // just stored.
            setting.onToggle?.invoke()
        }

        when (view) {
            is CheckBox -> {
                view.isChecked = value
                view.setOnCheckedChangeListener(checkedListener)
            }
            is SwitchCompat -> {
                view.isChecked = value
                view.setOnCheckedChangeListener(checkedListener)
            }
            else -> throw IllegalArgumentException("Unkown bool setting view type!")
        }
    }

    /**
     * Values come from stored preferences through the lookups below, not from the views. The
     * arguments are positional: legs mode, start score, sets per game, legs per game, legs per
     * set, then the start and finish multiplier arrays.
     */
    private fun buildRules(): Rules {
        return Rules().apply {
            applyRules(
                isBoolSettingOn(R.id.OnlyUseLegs),
                intSettingValue(R.id.startScoreView),
                intSettingValue(R.id.setsToWinEditText),
                intSettingValue(R.id.legsToWin),
                intSettingValue(R.id.legsToWinSetED),
                booleanArrayOf(false, // index 0 = not needed/used 1 = single 2 = double 3 = triple
                    isBoolSettingOn(R.id.allow1Start),
                    isBoolSettingOn(R.id.allow2Start),
                    isBoolSettingOn(R.id.allow3Start)
                ),
                booleanArrayOf(false, // index 0 = not needed/used 1 = single 2 = double 3 = triple
                    isBoolSettingOn(R.id.allow1Finish),
                    isBoolSettingOn(R.id.allow2Finish),
                    isBoolSettingOn(R.id.allow3Finish)
                )
            )
        }
    }

    /**
     * Throws if the view id is not registered in boolSettings. An unset key yields the entry's
     * default.
     */
    private fun isBoolSettingOn(viewId: Int): Boolean = boolSettings.find { it.viewId == viewId }?.let {
        x01Prefs.getBoolean(it.prefKey, it.defaultValue)
    } ?: throw IllegalArgumentException("Unknown setting")

    /**
     * Same lookup for integer settings. For example, if startScoreX01 was never written, this
     * returns 501.
     */
    private fun intSettingValue(viewId: Int): Int = intSettings.find { it.viewId == viewId }?.let {
        x01Prefs.getInt(it.prefKey, it.defaultValue)
    } ?: throw IllegalArgumentException("Unknown setting")

    /**
     * All Realm objects below are created inside one transaction and only become persistent at the
     * commit.
     */
    override fun createGame(selected: List<GameVariant>): String {
        realm.beginTransaction()
        // This local shadows the x01Prefs field and reads the "x01DB" file instead.
        val x01Prefs = getSharedPreferences("x01DB", Context.MODE_PRIVATE)

        // Each selected variant becomes one Round2, and its list position is passed to
        // applyVariant as index.
        val rlist = selected.mapIndexed { index, it ->
            realm.createObject(Round2::class.java).apply {
                if (it.isBot) {
                    // Difficulty defaults to 1, which loads settings by level. 0 loads from
                    // history, 2 loads defaults, and any other stored value throws.
                    val difficulty = x01Prefs.getInt(DartBotDialogFragment.getDbModeKey(), 1)
                    // The Settings object gets its difficulty before one of the GameStorage
                    // loaders fills it in.
                    val settings = realm.createObject(Settings::class.java).apply {
                        updateDifficulty(difficulty)
                    }
                    when (difficulty) {
                        0 -> {
                            GameStorage.loadFromHistory(settings, x01Prefs, realm)
                        }
                        1 -> {
                            GameStorage.loadByLevel(settings, x01Prefs)
                        }
                        2 -> {
                            GameStorage.loadDefaults(settings, x01Prefs)
                        }
                        else -> throw IllegalArgumentException("Unknown dartbot difficulty type")
                    }
                    applyVariant(it, index, settings)
                } else {
                    applyVariant(it, index)
                }
            }
        }


        val rules = buildRules()
        // The game id is a random UUID. Rules was built unmanaged, so it is copied into Realm
        // before the leg is started with the rounds, the current time and the Realm version.
        val newLeg = realm.createObject(Leg::class.java, UUID.randomUUID().toString()).apply {
            startLeg(realm.copyToRealm(rules), rlist, System.currentTimeMillis(), realm.version)
        }
        realm.commitTransaction()
        return newLeg.gameId
    }

    override fun resumeGame(gameId: String) {
        val mainIntent = Intent(this, MainActivity::class.java).apply {
            putExtra("gameId", gameId)
            // CLEAR_TOP reuses a MainActivity already in the back stack and finishes the
            // activities above it; the game id travels as the "gameId" extra.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        startActivity(mainIntent)
    }

    /**
     * Checks run in a fixed order and only the first failure is returned; null means every check
     * passed. Each result carries a message, button text, a view id and an action. The action
     * removes the offending keys so their defaults return, then rebinds the views. For example,
     * typing "0" for sets stores 0, the check fails, and the reset removes setsToWinX01, so the
     * value reads as 3 again and the field shows empty.
     */
    override fun getExtraOptions(): BaseNewGameActivity.PopupOptions? {
        val ruleobj = buildRules()
        // Only one of setsToWinGame or legsToWinGame is validated, and isLegsMode picks which
        // one.
        if (!ruleobj.isLegsMode) {
            if (ruleobj.setsToWinGame <= 0) {
                var str = getString(R.string.ngp_snack_setsToWinGame_message, ruleobj.setsToWinGame.toString())
                return PopupOptions(str, R.string.ngp_snack_setToWinGame_button, R.id.setsToWinEditText) {
                    intSettings.find { it.viewId == R.id.setsToWinEditText }!!.let { setting: NewGamePopupX01.IntSetting ->
                        x01Prefs.edit { remove(setting.prefKey) }
                        bindIntSetting(setting)
                    }
                }
            }
        } else {
            if (ruleobj.legsToWinGame <= 0){
                var str = getString(R.string.ngp_snack_legsToWinGame_message, ruleobj.legsToWinGame.toString())
                return PopupOptions(str, R.string.ngp_snack_legsToWinGame_button, R.id.legsToWin) {
                    intSettings.find { it.viewId == R.id.legsToWin }!!.let { setting: NewGamePopupX01.IntSetting ->
                        x01Prefs.edit { remove(setting.prefKey) }
                        bindIntSetting(setting)
                    }
                }
            }
        }
        // Legs per set is checked in both modes, even though legs-only mode disables its field.
        if (ruleobj.legsToWinSet <= 0) {
            var str = getString(R.string.ngp_snack_legsToWinSet_message, ruleobj.legsToWinSet.toString())
            return PopupOptions(str, R.string.ngp_snack_legsToWinSet_button, R.id.legsToWinSetED) {
                intSettings.find { it.viewId == R.id.legsToWinSetED }!!.let { setting: NewGamePopupX01.IntSetting ->
                    x01Prefs.edit { remove(setting.prefKey) }
                    bindIntSetting(setting)
                }
            }
        }
        // The reset restores all three finish keys to their defaults: single off, double on,
        // triple off.
        if (!ruleobj.isSingleEnabled(1) && !ruleobj.isSingleEnabled(2) && !ruleobj.isSingleEnabled(3)) {
            var str = getString(R.string.ngp_snack_finish_message)
            return PopupOptions(str, R.string.ngp_snack_finish_button, R.id.new_game_finishing_leg_category_TV) {
                boolSettings.find { it.viewId == R.id.allow1Finish }!!.let { setting: NewGamePopupX01.BoolSetting ->
                    x01Prefs.edit { remove(setting.prefKey) }
                    bindBoolSetting(setting)
                }
                boolSettings.find { it.viewId == R.id.allow2Finish }!!.let { setting: NewGamePopupX01.BoolSetting ->
                    x01Prefs.edit { remove(setting.prefKey) }
                    bindBoolSetting(setting)
                }
                boolSettings.find { it.viewId == R.id.allow3Finish }!!.let { setting: NewGamePopupX01.BoolSetting ->
                    x01Prefs.edit { remove(setting.prefKey) }
                    bindBoolSetting(setting)
                }
            }
        }
        // The reset restores all three start keys, and each of them defaults to on.
        if (!ruleobj.isMultiplierEnabled(1) && !ruleobj.isMultiplierEnabled(2) && !ruleobj.isMultiplierEnabled(3)) {
            var str = getString(R.string.ngp_snack_start_message)
            return PopupOptions(str, R.string.ngp_snack_start_button, R.id.new_game_starting_leg_category_TV) {
                boolSettings.find { it.viewId == R.id.allow1Start }!!.let { setting: NewGamePopupX01.BoolSetting ->
                    x01Prefs.edit { remove(setting.prefKey) }
                    bindBoolSetting(setting)
                }
                boolSettings.find { it.viewId == R.id.allow2Start }!!.let { setting: NewGamePopupX01.BoolSetting ->
                    x01Prefs.edit { remove(setting.prefKey) }
                    bindBoolSetting(setting)
                }
                boolSettings.find { it.viewId == R.id.allow3Start }!!.let { setting: NewGamePopupX01.BoolSetting ->
                    x01Prefs.edit { remove(setting.prefKey) }
                    bindBoolSetting(setting)
                }
            }
        }
        // A start score below 10 is rejected, and its reset brings back the default of 501.
        if (ruleobj.targetScore < 10) {
            var str = getString(R.string.ngp_snack_startScore_message, ruleobj.targetScore.toString())
            return PopupOptions(str, R.string.ngp_snack_startScore_button, R.id.startScoreView) {
                intSettings.find { it.viewId == R.id.startScoreView }!!.let { setting: NewGamePopupX01.IntSetting ->
                    x01Prefs.edit { remove(setting.prefKey) }
                    bindIntSetting(setting)
                }
            }
        }
        return null // kein error
    }

    /**
     * The spinner index reaches DartBotDialogFragment only through its arguments Bundle, under the
     * key "whichSpinner".
     */
    override fun createFragment(whichSpinner: Int): androidx.fragment.app.DialogFragment {
        val frag = DartBotDialogFragment()
        val args = Bundle()
        args.putInt("whichSpinner", whichSpinner)
        frag.arguments = args
        return frag
    }

    /**
     * onToggle is optional and runs after each saved change; null means the change needs no extra
     * reaction.
     */
    data class BoolSetting(
        @IdRes val viewId: Int,
        val prefKey: String,
        val defaultValue: Boolean,
        val onToggle: (() -> Unit)? = null
    )

    data class IntSetting(
        @IdRes val viewId: Int,
        val prefKey: String,
        val defaultValue: Int
    )

}
