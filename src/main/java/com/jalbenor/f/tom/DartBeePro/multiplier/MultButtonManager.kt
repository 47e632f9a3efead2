/*
 * Tracks which multiplier, 1 to 3, is selected among the single, double and triple buttons, and
 * stores it in selectedMult. The constructor restores the value from a Bundle or defaults to 1,
 * then wires the click listeners. saveInstanceState writes the value back under the same key. Each
 * change animates the old button's colours back to unpressed. The new button is either animated to
 * pressed or set to pressed at once.
 */
package com.jalbenor.f.tom.DartBeePro.multiplier

import android.content.Context
import android.os.Bundle
import com.google.android.material.button.MaterialButton
import com.jalbenor.f.tom.DartBeePro.Helpers.ButtonColorAnimator
import com.jalbenor.f.tom.DartsBee.R

class MultButtonManager(
        private val singleButton : MaterialButton?,
        private val doubleButton : MaterialButton,
        private val tripleButton : MaterialButton,
        private val context: Context,
        savedInstanceState: Bundle?
) {

    /**
     * Starts at 0, which matches no button, so the first selectMult call in init is never skipped
     * by the equality check.
     */
    var selectedMult : Int = 0
    /**
     * Indexed by multiplier 0 to 3, and each slot keeps the latest animator made for that button,
     * so it can be cancelled later.
     */
    private val buttonStyles : Array<ButtonColorAnimator?> = arrayOfNulls(4)
    private val stateKey = "multButtonManager_mult"

    init {
        // A bundle without the key falls back to 1, the same as having no bundle at all.
        if (savedInstanceState != null && !savedInstanceState.containsKey(stateKey)) {
            selectMult(1, false)
        } else if (savedInstanceState != null) {

            selectMult(savedInstanceState.getInt(stateKey), false)

        } else {
            selectMult(1, false)
        }
        // Clicking the already selected multiplier falls back to single
        val onClickListener : (mult : Int) -> Unit = { mult ->
            val newMult = if (selectedMult == mult) 1 else mult
            selectMult(newMult , true)
        }
        // When singleButton is null, no listener is set for it and createButtonStyle returns null
        // for multiplier 1.
        singleButton?.setOnClickListener { onClickListener(1) }
        doubleButton.setOnClickListener { onClickListener(2) }
        tripleButton.setOnClickListener { onClickListener(3) }
    }

    fun saveInstanceState(savedInstanceState : Bundle) {
        savedInstanceState.putInt(stateKey, selectedMult)
    }

    private fun getButton(mult : Int) : MaterialButton? {
        // Index 0 yields null, and any mult outside 0 to 3 throws ArrayIndexOutOfBoundsException.
        return arrayOf(null, singleButton, doubleButton, tripleButton)[mult]
    }

    // Animates the change when playAnimation is set, otherwise applies the pressed colours at once
    fun selectMult(newMult : Int, playAnimation : Boolean) {
        if (newMult == selectedMult) return
        val oldMult = selectedMult
        selectedMult = newMult
        val oldButton = getButton(oldMult)
        // The old button is animated back to unpressed even when playAnimation is false.
        buttonStyles[oldMult] = createButtonStyle(oldButton, toPressed = false)

        if (playAnimation) {
            buttonStyles[newMult] = createButtonStyle(getButton(newMult), toPressed = true)
            return
        } else {
            val pressedBackgroundColor = context.resources.getColor(R.color.multPressed)
            val pressedTextColor = context.resources.getColor(R.color.multPressedTextColor)
            // Any animator still stored for the new button is cancelled first, so it does not keep
            // changing the colours set below.
            buttonStyles[newMult]?.cancelAnimations()
            ButtonColorAnimator.setButtonBackground(getButton(newMult), pressedBackgroundColor)
            ButtonColorAnimator.setButtonTextColor(getButton(newMult), pressedTextColor)
        }
    }

    private fun createButtonStyle(button: MaterialButton? , toPressed : Boolean) : ButtonColorAnimator?{
        if (button == null) return null
        val pressedBackgroundColor = context.resources.getColor(R.color.multPressed)
        val unpressedBackgroundColor = context.resources.getColor(R.color.multUnPressed)
        val pressedTextColor = context.resources.getColor(R.color.multPressedTextColor)
        val unpressedTextColor = context.resources.getColor(R.color.multUnPressedTextColor)
        val animatingButton : ButtonColorAnimator
        // The colours the animation starts from are always those of the opposite state.
        if (toPressed) {
            animatingButton = ButtonColorAnimator(button, unpressedBackgroundColor, pressedBackgroundColor, unpressedTextColor, pressedTextColor)
        } else {
            animatingButton = ButtonColorAnimator(button, pressedBackgroundColor, unpressedBackgroundColor, pressedTextColor, unpressedTextColor )
        }
        // The animation starts at once, and the animator is returned so selectMult can store it
        // for cancellation.
        animatingButton.animate()
        return animatingButton
    }

}
