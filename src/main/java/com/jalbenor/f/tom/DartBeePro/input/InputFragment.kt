/*
 * Base class for the dart and turn input screens. Subclasses store the multiplier and bind their
 * own buttons, while this class checks each dart and passes it to the hosting activity through
 * InputButtonResponder. A press flows from a subclass listener to recordDart or
 * recordDartLongPress, then isValidDart, then the responder. Invalid darts stop before the
 * responder, with or without a toast.
 */
package com.jalbenor.f.tom.DartBeePro.input

import android.content.Context
import android.preference.PreferenceManager
import android.widget.Button
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.jalbenor.f.tom.DartsBee.R

abstract class InputFragment : Fragment() {
    var responder: InputButtonResponder? = null

    abstract fun getMultiplier(): Int
    abstract fun setMultiplier(value: Int)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            responder = context as InputButtonResponder
        }
        catch (e: ClassCastException) {
            // Rethrown with a message naming the host that lacks the interface.
            throw ClassCastException("${activity!!.toString()} must implement InputButtonResponder")
        }
    }

    /**
     * Choosing the active multiplier again turns it off: with double selected, toggleMultiplier(2)
     * shows the single hint and sets 1, while toggleMultiplier(3) from 1 shows the triple hint and
     * sets 3.
     */
    fun toggleMultiplier(value: Int) {
        if (getMultiplier() == value) {
            Toast.makeText(this.context, R.string.main_singleKeyboardHint, Toast.LENGTH_SHORT).show()
            setMultiplier(1)
            return
        } else if (value == 3) {
            Toast.makeText(this.activity, R.string.main_tripleKeyboardHint, Toast.LENGTH_SHORT).show()
        } else if (value == 2) {
            Toast.makeText(this.activity, R.string.main_doubleKeyboardHint, Toast.LENGTH_SHORT).show()
        }
        setMultiplier(value)
    }

    fun onSegmentPressed(value: Int) {
        recordDart(value, getMultiplier())
    }

    fun recordDart(value: Int, mult: Int) {
        // Dart recording for a particular keypress
        if (!isValidDart(value, mult)) {
            return
        }
        if (value == 25) {
            // Show the bullseye hint at most three times
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val bullseyeToastCount = prefs.getInt("bullseyeToastCount", 0)
            // The counter is kept in the default shared preferences, so showings are counted
            // across launches: stored counts 0, 1 and 2 show the toast and become 1, 2 and 3.
            if (bullseyeToastCount < 3) {
                prefs.edit().putInt("bullseyeToastCount", bullseyeToastCount + 1).apply()
                Toast.makeText(context, R.string.main_toast_bull, Toast.LENGTH_SHORT).show()
            }
        }
        // A null responder drops the dart without error.
        responder?.recordDart(value, mult) ?: return
    }

    fun recordDartLongPress(value: Int, mult: Int) {
        if (!isValidDart(value, mult)) {
            return
        }
        responder!!.recordDartLongPress(value, mult)
    }

    private fun isValidDart(value: Int, mult: Int): Boolean {
        // Check whether a particular dart input is "valid"
        if (value == 0) {
            // A miss only counts as a single; 0 with multiplier 2 or 3 is rejected without a
            // toast.
            return (mult == 1)
        } else if (value == 25) {
            // No triple bull, double bull is only allowed
            if (mult == 1 || mult == 2) {
                return true
            } else {
                // If a dart that shouldn't be possible is attempted, alert the user
                Toast.makeText(context, getString(R.string.main_toast_triplebull), Toast.LENGTH_LONG).show()
            }
            return false
        } else if (20 < value || value <= 0) {
            Toast.makeText(context, "Invalid input!", Toast.LENGTH_SHORT).show()
            return false
        }
        // Numbers 1 to 20 accept multipliers 1 to 3; any other multiplier returns false without a
        // toast.
        return 1 <= mult && 3 >= mult
    }

    fun bindUndoButton(undoButton: Button) {
        // A tap and a long press both undo; the long press returns true so it does not also
        // trigger the tap.
        undoButton.setOnClickListener {responder!!.undo()}
        undoButton.setOnLongClickListener {
            responder!!.undo()
            return@setOnLongClickListener true
        }
    }

}
