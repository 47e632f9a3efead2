/*
 * Shows a dialog for configuring the computer opponent of an X01 game setup and writes every
 * choice to the private "x01DB" preferences file as soon as it changes. A mode integer (0 smart, 1
 * standard, 2 custom, default 1) decides which of three sub-layouts is visible. Each sub-layout
 * reads its saved values and then attaches listeners that write new values back. Mode and level
 * changes also rename the bot player in Realm through a transaction. That transaction uses the
 * Realm instance opened in onViewCreated and closed in onDestroyView.
 */
package com.jalbenor.f.tom.DartBeePro.dartbot

import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.Toast
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.appcompat.widget.AppCompatSpinner
import com.jalbenor.f.tom.DartBeePro.Activity.NewGamePopupX01
import com.jalbenor.f.tom.DartBeePro.AppUtils
import com.jalbenor.f.tom.DartBeePro.engine.bot.GameStorage
import com.jalbenor.f.tom.DartBeePro.model.GameVariant
import com.jalbenor.f.tom.DartsBee.R
import io.realm.Realm

class DartBotDialogFragment : AppCompatDialogFragment() {

    /**
     * Read lazily from the arguments bundle, so a missing bundle only throws when this value is
     * first used.
     */
    private val whichSpinner by lazy { arguments!!.get("whichSpinner") }
    /**
     * Preference keys for the dialog settings; the getters let other classes read the same
     * entries.
     */
    companion object {
        private val dbModeKey = "x01_db_mode"
        private val standardSelectionKey = "x01_standard_selection"
        private val smartPersonKey = "x01_smart_person_id"
        private val customAvgKey = "x01_custom_avg"
        private val customFinishKey = "x01_custom_finish_percentage"

        fun getSmartPersonKey() : String { return smartPersonKey}
        fun getStandardSelectionKey() : String { return standardSelectionKey}
        fun getCustomAvgKey() : String { return customAvgKey}
        fun getCustomFinishKey() : String { return customFinishKey}
        fun getDbModeKey() : String { return dbModeKey}

        /**
         * Wrapper that lets code outside the instance reach the private showDifficultyLayout.
         */
        fun updateDifficultyLayout(f: DartBotDialogFragment, v: View, x: Int) {
            f.showDifficultyLayout(v, x)
        }

        fun saveBotName(f: DartBotDialogFragment) {

            // Builds the suffix from the saved mode; for example, mode 1 with no saved level gives
            // "DartBot (lvl 2)", and an unknown mode gives plain "DartBot".
            val participationMode = when(f.getDbMode()){
                0 -> " (Smart)"
                1 -> " (lvl " + f.localPrefs.getInt(standardSelectionKey, 2).toString() + ")"
                2 -> " (Custom)"
                else -> ""
            }
            val botName = "DartBot$participationMode"
            // Needs realm to be initialized, so this only works after onViewCreated and before
            // onDestroyView closes it.
            f.realm.executeTransaction(SaveBotNameTransaction(f, botName))
        }
    }

    /**
     * Private preferences file holding all the dialog settings; context!! means the first access
     * must happen while the fragment is attached.
     */
    val localPrefs: SharedPreferences by lazy { context!!.getSharedPreferences("x01DB", Context.MODE_PRIVATE) }
    /**
     * Defaults to 1, the standard mode, when nothing has been saved.
     */
    fun getDbMode(): Int = localPrefs.getInt(dbModeKey, 1)

    override fun onDestroyView() {
        super.onDestroyView()
        // Balances the getDefaultInstance call in onViewCreated.
        realm.close()
    }

    /**
     * Requires the host activity to be NewGamePopupX01; any other host throws ClassCastException
     * here, after which the player selector would not be refreshed.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        (this.activity as NewGamePopupX01).playerSelectorFrag.refreshAdapter()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.fragmentdialog_dartbotsettup, container)
    }

    lateinit var realm: Realm
    override fun onViewCreated(fragmentView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(fragmentView, savedInstanceState)

        // Opened here and closed in onDestroyView; saveBotName and the smart layout both use this
        // instance.
        realm = Realm.getDefaultInstance()
        dialog!!.setTitle(R.string.dbDialog_title)

        // Set up the difficulty mode
        val standardRadio = fragmentView.findViewById<RadioButton>(R.id.standardRadio)
        val smartRadio = fragmentView.findViewById<RadioButton>(R.id.smartRadio)
        val customRadio = fragmentView.findViewById<RadioButton>(R.id.customRadio)

        // set up the layout
        val layoutOnClickListener = View.OnClickListener { v ->
            val x = when (v.id) {
                R.id.customRadio -> 2

                R.id.smartRadio -> 0

                R.id.standardRadio -> 1

                else -> throw IllegalArgumentException("Unknown darbot mode")
            }
            // apply updates the in-memory preferences at once, so getDbMode on the next line
            // already returns x before the layout swap and the rename.
            localPrefs.edit().putInt(dbModeKey, x).apply()
            DartBotDialogFragment.updateDifficultyLayout(this, fragmentView, getDbMode())
            DartBotDialogFragment.saveBotName(this)
        }
        smartRadio.setOnClickListener(layoutOnClickListener)
        standardRadio.setOnClickListener(layoutOnClickListener)
        customRadio.setOnClickListener(layoutOnClickListener)

        // Only the standard option stays clickable; a saved smart or custom mode is still checked,
        // and its layout is still shown below.
        customRadio.isEnabled = false
        smartRadio.isEnabled = false

        // Checks the radio button that matches the saved mode; a value outside 0..2 leaves all
        // three unchecked.
        when (getDbMode()) {
            0 -> smartRadio.isChecked = true
            1 -> standardRadio.isChecked = true
            2 -> customRadio.isChecked = true
        }

        showDifficultyLayout(fragmentView, getDbMode())

        val okButton = fragmentView.findViewById<Button>(R.id.okButton)
        okButton.setOnClickListener {
            dismiss()
        }
    }


    /**
     * Hides all three sub-layouts first, so exactly one is visible afterwards, or none if i is
     * outside 0..2.
     */
    private fun showDifficultyLayout(v: View, i: Int) {
        for (layout in listOf(R.id.standardDifLayout, R.id.smartDifLayout, R.id.customDifLayout))
            v.findViewById<View>(layout).visibility = View.GONE
        when (i) {
            0 -> {
                showSmartLayout(v)
            }
            1 -> {
                showStandardLayout(v)
            }
            2 -> showCustomLayout(v)
        }
    }

    private fun showStandardLayout(v: View) {
        v.findViewById<View>(R.id.standardDifLayout).visibility = View.VISIBLE
        val standardSpinner = v.findViewById<AppCompatSpinner>(R.id.standardSpinner)
        // The saved level is the spinner index, defaulting to 2, and it is applied before the
        // listener is attached.
        standardSpinner.setSelection(localPrefs.getInt(standardSelectionKey, 2))
        // Each call replaces the previous listener; every selection saves the index and renames
        // the bot, so index 4 yields "DartBot (lvl 4)".
        standardSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, i: Int, l: Long) {
                localPrefs.edit().putInt(standardSelectionKey, i).apply()
                saveBotName(this@DartBotDialogFragment)
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {
                // With nothing selected, the level falls back to the default index 2.
                localPrefs.edit().putInt(standardSelectionKey, 2).apply()
                saveBotName(this@DartBotDialogFragment)
            }
        }
    }

    private fun showCustomLayout(v: View) {
        v.findViewById<View>(R.id.customDifLayout).visibility = View.VISIBLE
        val finishEdiText = v.findViewById<EditText>(R.id.finishPerCustomEditText)
        val averageEditText = v.findViewById<EditText>(R.id.averageCustomEditText)
        val finishSavedPercent = localPrefs.getInt(customFinishKey, 10)
        val savedAvg = localPrefs.getInt(customAvgKey, 40)

        // Only non-default values are prefilled, so a value of 10 or 40 shows as an empty field,
        // and an empty field parses back to that default.
        if (finishSavedPercent != 10)
            finishEdiText.setText(finishSavedPercent.toString())
        if (savedAvg != 40)
            averageEditText.setText(savedAvg.toString())

        // One toast helper shared by both watchers.
        val iToast = InvalidInputToast(this)

        // The watchers validate on every edit and save only values that the parser accepts.
        finishEdiText.addTextChangedListener(FinishPercentWatcher(this, iToast))
        averageEditText.addTextChangedListener(AverageWatcher(this, iToast))
    }


    private fun showSmartLayout(v: View) {
        v.findViewById<View>(R.id.smartDifLayout).visibility = View.VISIBLE

        // The opponent list order is also the spinner order, so spinner position i maps to
        // possibleOpponents[i].
        val possibleOpponents: List<GameVariant> = GameStorage.findOpponents(realm)

        // An empty list still produces an empty spinner; the toast only tells the user that no
        // profiles exist.
        if (possibleOpponents.size == 0)
            Toast.makeText(activity, getString(R.string.dbDialog_difmode_smart_noProfiles), Toast.LENGTH_LONG).show()
        val labelsOfPossibleOpp: List<String> = possibleOpponents.map { it.displayName }

        val smartSpinner = v.findViewById<AppCompatSpinner>(R.id.smartSpinner)
        val aA = ArrayAdapter<String>(context!!, R.layout.support_simple_spinner_dropdown_item)
        aA.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item)
        aA.addAll(labelsOfPossibleOpp)
        smartSpinner.adapter = aA

        smartSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, i: Int, l: Long) {
                // Stores the profile id, not the label, because the restore step below matches
                // against ids.
                localPrefs.edit().putString(smartPersonKey, possibleOpponents[i]!!.id).apply()
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {
                // Putting a null string removes the key from the preferences.
                localPrefs.edit().putString(smartPersonKey, null).apply()
        }
    }
        // Restore the previously chosen profile if it still exists
        val possibleOpponentName = possibleOpponents.map {it.id}
        // If the saved id is no longer among the opponents, the spinner keeps its default
        // selection.
        val currentKey = localPrefs.getString(smartPersonKey, null )
        if ((currentKey != null) && (possibleOpponentName.contains(currentKey)) ) {
            val forceSelected = possibleOpponentName.indexOf(currentKey)
            smartSpinner.setSelection(forceSelected)
        }

    }


    /**
     * Runs inside realm.executeTransaction, so the name change on the bot player found by AppUtils
     * is committed together with the transaction.
     */
    internal class SaveBotNameTransaction(private val f: DartBotDialogFragment, private val botName: String) : Realm.Transaction {
        override fun execute(transactionRealm: Realm) {
            val bot = AppUtils.findBotPlayer(f.realm)
            bot.updateName(botName)
        }
    }

    /**
     * Shows the invalid-input message, reading the fragment's context at the moment of the call.
     */
    internal class InvalidInputToast(private val fragment: DartBotDialogFragment) {
        fun showError() {
            Toast.makeText(fragment.context, fragment.getString(R.string.darbot_custom_invalid_input), Toast.LENGTH_LONG).show()
        }
    }

    internal class FinishPercentWatcher(private val fragment: DartBotDialogFragment, private val toast: InvalidInputToast) : TextWatcher {
        /**
         * Matches the default that showCustomLayout uses when it reads the saved finish
         * percentage.
         */
        private val defaultValue = 10
        override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i2: Int, i3: Int) {}


        override fun onTextChanged(charSequence: CharSequence?, i: Int, i2: Int, i3: Int) {}


        override fun afterTextChanged(editable: Editable?) {
            // Accepts 1 to 100: "75" saves 75 and "" saves 10, while "0", "150" or "abc" show the
            // toast and leave the saved value unchanged.
            val result = BoundedIntParser.parseBounded(editable, 100, defaultValue)
            if (result == null) {
                toast.showError()
            } else {
                fragment.localPrefs.edit().putInt(getCustomFinishKey(), result).apply()
            }
        }

    }

    internal class AverageWatcher(private val fragment: DartBotDialogFragment, private val toast: InvalidInputToast) : TextWatcher {
        /**
         * Matches the default that showCustomLayout uses when it reads the saved average.
         */
        private val defaultValue = 40
        override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i2: Int, i3: Int) {}


        override fun onTextChanged(charSequence: CharSequence?, i: Int, i2: Int, i3: Int) {}


        override fun afterTextChanged(editable: Editable?) {
            // Accepts 1 to 180, so "181" triggers the toast and the earlier saved average stays.
            val result = BoundedIntParser.parseBounded(editable, 180, defaultValue)
            if (result == null) {
                toast.showError()
            } else {
                fragment.localPrefs.edit().putInt(getCustomAvgKey(), result).apply()
            }
        }

    }

    /**
     * Shared validation for both custom fields; it returns null to signal invalid input.
     */
    object BoundedIntParser {
        fun parseBounded(eText: Editable?, maxValue: Int, defaultValue: Int): Int? {
            // A null Editable becomes the text "null", which fails toInt below and returns null.
            val text = eText.toString()
            // An empty field means the default rather than an error.
            if (text == "")
                return defaultValue
            val result: Int
            try {
                result = eText.toString().toInt()
                // Zero, negative values and anything above maxValue are rejected; maxValue itself
                // is accepted.
                if (result <= 0 || result > maxValue) {
                    return null
                }
            } catch (e: Exception) {
                return null
            }

            return result
        }
    }
}
