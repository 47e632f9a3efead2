/*
 * Provides the tablet board, where every single, double and triple segment has its own button.
 * Each button carries a fixed value and multiplier, so the stored multiplier does not change what
 * it records. After any press the stored multiplier returns to 1, which matters only to
 * toggleMultiplier and onSegmentPressed in InputFragment.
 */
package com.jalbenor.f.tom.DartBeePro.input

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.jalbenor.f.tom.DartsBee.R

class TabletInputFragment : InputFragment() {

    // Used to store the active multiplier, set to 1 when a button is pressed
    private var currentMultiplier: Int = 1
    override fun getMultiplier(): Int {
        return currentMultiplier
    }

    override fun setMultiplier(value: Int) {
        currentMultiplier = value
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_input_tabletdart, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Bind single
        for (i in 0..20) {
            // IDs are looked up by name, e.g. i = 7 resolves the view named tablet7; singles start
            // at 0 so the miss button is included.
            val button: Button = view.findViewById(resources.getIdentifier("tablet$i", "id", activity!!.packageName))
            bindTabletButton(button, i, 1)
        }

        // Bind double
        for (i in 1..20) {
            // Doubles and triples start at 1 because a miss has only a single button.
            val button: Button = view.findViewById(resources.getIdentifier("tabletD$i", "id", activity!!.packageName))
            bindTabletButton(button, i, 2)
        }

        // Bind triple
        for (i in 1..20) {
            val button: Button = view.findViewById(resources.getIdentifier("tabletT$i", "id", activity!!.packageName))
            bindTabletButton(button, i, 3)
        }

        val undoButton: Button = view.findViewById(R.id.undoButtonTablet)
        val singleBull: Button = view.findViewById(R.id.bullButtonTablet)
        val doubleBull: Button = view.findViewById(R.id.doubleBullButtonTablet)

        bindUndoButton(undoButton)
        bindTabletButton(singleBull, 25, 1)
        // Bull gets single and double buttons only, matching isValidDart, which rejects a triple
        // bull.
        bindTabletButton(doubleBull, 25, 2)
    }

    private fun bindTabletButton(button: Button, value: Int, mult: Int) {
        button.setOnClickListener {
            recordDart(value, mult)
            currentMultiplier = 1
        }
        button.setOnLongClickListener {
            recordDartLongPress(value, mult)
            currentMultiplier = 1
            true
        }
    }
}
