/*
 * Provides the portrait dart keypad: number buttons 0 to 20 plus bull, single/double/triple
 * toggles handled by MultButtonManager, an undo button and T19 and T20 shortcuts. Number buttons
 * record a dart with the multiplier the manager currently holds, while the shortcuts always record
 * a triple. Every press then selects multiplier 1 again, so each dart starts as a single.
 * Validation, the bull hint and passing the dart to the host activity happen in InputFragment.
 */
package com.jalbenor.f.tom.DartBeePro.input

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.google.android.material.button.MaterialButton
import com.jalbenor.f.tom.DartBeePro.multiplier.MultButtonManager
import com.jalbenor.f.tom.DartsBee.R

class DartPortraitFragment : InputFragment() {

    /**
     * Created in onViewCreated, so getMultiplier and setMultiplier must not run before then or the
     * lateinit access throws.
     */
    private lateinit var manager: MultButtonManager
    override fun getMultiplier(): Int {
        return manager.selectedMult
    }

    override fun setMultiplier(value: Int) {
        manager.selectMult(value, true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_input_dart_portrait, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Bind button actions to all the number buttons
        // Includes button 25 for bull
        for (i in 0..20) bindNumberButton(findNumberButton(i), i)
        // Bull is value 25, which findNumberButton maps to its own named view instead of
        // dartInputButton25.
        bindNumberButton(findNumberButton(25), 25)

        val singleButton: MaterialButton = view.findViewById(R.id.singleButton)
        val doubleButton: MaterialButton = view.findViewById(R.id.doubleButton)
        val tripleButton: MaterialButton = view.findViewById(R.id.tripleButton)

        // The listeners bound above only read the manager when pressed, so it only needs to exist
        // by the first press.
        manager = MultButtonManager(singleButton, doubleButton, tripleButton, context!!, savedInstanceState)

        val undoButton: MaterialButton = view.findViewById(R.id.dartInputButtonUndo)
        bindUndoButton(undoButton)

        bindTripleButton(view.findViewById(R.id.dartInputButtonT19), 19)
        bindTripleButton(view.findViewById(R.id.dartInputButtonT20), 20)
    }

    private fun bindTripleButton(button: Button, value: Int) {
        button.setOnClickListener {
            // Records a fixed triple whatever multiplier is selected, e.g. the T20 button always
            // sends (20, 3).
            recordDart(value, 3)
            manager.selectMult(1, true)
        }
        button.setOnLongClickListener {
            recordDartLongPress(value, 3)
            manager.selectMult(1, true)
            // Returning true consumes the long press, so the click listener does not also record a
            // dart.
            true
        }
    }

    private fun bindNumberButton(button: Button, value: Int) {
        button.setOnClickListener {
            recordDart(value, getMultiplier())
            manager.selectMult(1, true)
        }
        button.setOnLongClickListener {
            recordDartLongPress(value, getMultiplier())
            manager.selectMult(1, true)
            true
        }
    }

    private fun findNumberButton(value: Int): Button {
        if (value == 25) {
            return view!!.findViewById(R.id.dartInputButtonBull)
        }
        // IDs are resolved by name, e.g. value 7 looks up the view named dartInputButton7 in this
        // package.
        val identifier = resources.getIdentifier("dartInputButton${value}", "id", activity!!.packageName)
        return view!!.findViewById(identifier)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // State can be saved before onViewCreated has created the manager, hence the
        // initialization check.
        if (this::manager.isInitialized) {
            manager.saveInstanceState(outState)
        }
    }
}
