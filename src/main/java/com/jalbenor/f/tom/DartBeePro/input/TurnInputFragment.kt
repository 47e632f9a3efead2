/*
 * Collects a whole turn's score typed on a numeric keypad instead of dart by dart. Digits build up
 * the text in input, at most three of them. Every change goes through setInput, so the TextView
 * shows the current text, or a placeholder when it is empty. Enter checks the number, sends it to
 * the responder and clears; an impossible total leaves the text for the user to correct.
 */
package com.jalbenor.f.tom.DartBeePro.input

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import com.jalbenor.f.tom.DartsBee.R

class TurnInputFragment : InputFragment() {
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
        return inflater.inflate(R.layout.fragment_input_turn_portrait, container, false)
    }

    /**
     * Totals below 181 that submitScore rejects as impossible, in addition to anything above 180.
     */
    private val invalidScores = listOf(179, 178, 176, 175, 173, 172, 169, 166, 163)

    private lateinit var input: String

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // input is lateinit, so it must be set here before any button reads it; setInput also
        // needs the view, which exists by this point.
        setInput("")

        // Bind number inputs
        for (i in 0..9) {
            val button: Button = view.findViewById(resources.getIdentifier("turnInput$i", "id", activity!!.packageName))
            button.setOnClickListener {appendDigit(i)}
        }
        
        val backspaceButton: Button = view.findViewById(R.id.turnInputButtonBackspace)
        val clearButton: Button = view.findViewById(R.id.turnInputButtonClear)
        val undoButton: Button = view.findViewById(R.id.turnInputButtonUndo)
        val enterButton: Button = view.findViewById(R.id.turnInputButtonEnter)

        bindUndoButton(undoButton)
        backspaceButton.setOnClickListener{pressBackspace()}
        clearButton.setOnClickListener {setInput("")}
        enterButton.setOnClickListener{submitScore()}

    }

    // Handle a keypad value: a digit, CLEAR or ENTER
    fun onKeypadPressed(value: Int) {
        // -1 and -2 are reserved codes; any other value is appended as its decimal text.
        when (value) {
            -1 -> {
                // -1 has been used to represent the CLEAR button
                setInput("")
            }
            -2 -> {
                // -2 has been used to represent the ENTER button
                submitScore()
            }
            else -> {
                // Any other number is a digit
                appendDigit(value)
            }
        }
    }

    private fun submitScore() {
        // Without a responder nothing happens and the typed text is kept.
        responder ?: return
        var score = 0
        // Empty input shows a hint but still submits a score of 0 below.
        if (input == "") {
            Toast.makeText(context, R.string.main_toast_presshold_noscore, Toast.LENGTH_SHORT).show()
        }
        else {
            // Leading zeros drop out here, e.g. "045" becomes 45.
            score = input.toInt()
            // Check if score is possible
            if ((score > 180) || (score in invalidScores)) {
                Toast.makeText(activity, getString(R.string.main_toast_scoreImpossible), Toast.LENGTH_SHORT).show()
                return
            }
        }
        responder!!.submitScore(score)
        setInput("")
    }

    private fun appendDigit(value: Int) {
        // Add a digit to the input string
        // Limit it to three digits
        if (input.length > 2) return
        setInput(input + value.toString())
    }

    private fun setInput(value: String) {
        input = value
        val view = this.view!!
        val inputTv: TextView = view.findViewById(R.id.turnInputTextView)
        val text = if (input == "") {
            getString(R.string.main_turninputNoText)
        } else {
            input
        }
        inputTv.text = text
    }

    private fun pressBackspace() {
        // Remove the last digit from the input
        if (input != "") {
            // Drops the last character, e.g. "180" becomes "18"; on empty input nothing changes.
            setInput(input.substring(0, input.length - 1))
        }
    }


}
