/*
 * Custom frame layout for one cricket target: it inflates a small or large layout and labels it
 * with its number or a bull label. Callers then push state into it: setScored draws the mark
 * symbol and fills the progress bar, setAmountClicked shows a "+n" badge, and setActive or
 * setInactive retint the bar background and change transparency.
 */
package com.jalbenor.f.tom.DartBeePro.CustomViews

import android.content.Context
import android.content.res.ColorStateList
import android.os.Build
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.jalbenor.f.tom.DartsBee.R

/**
 * Size must be SIZE_SMALL or SIZE_LARGE; any other value throws IllegalArgumentException during
 * construction.
 */
class CricketButton(context: Context, number: Int, size: Int): FrameLayout(context, null) {
    val progessBar by lazy { findViewById<ProgressBar>(R.id.cricket_button_progressBar) }

    companion object {
        const val SIZE_SMALL = 0
        const val SIZE_LARGE = 1
    }

    private var amountClicked: Int = 0

    init {
        // Inflate this button depending on its size
        val inflatedView = when(size) {
            SIZE_SMALL -> FrameLayout.inflate(context, R.layout.cricket_button_small, this)
            SIZE_LARGE -> FrameLayout.inflate(context, R.layout.cricket_button_large, this)
            else -> throw IllegalArgumentException("Unknown cricket button size!")
        }

        val numberTextView = inflatedView.findViewById<TextView>(R.id.cricket_button_number)
        // Number 25 is shown as the bull string rather than digits.
        numberTextView.text = if(number == 25) context.getString(R.string.main_bullButton) else number.toString()
    }

    fun setScored(score: Int) {
        val scoreText = findViewById<TextView>(R.id.cricket_button_score)
        val progressBar = findViewById<ProgressBar>(R.id.cricket_button_progressBar)
        when(score) {
            0 -> scoreText.text = ""
            1 -> scoreText.text = "\u2571"
            2 -> scoreText.text = "\u2573"
            else -> scoreText.text = "\u2297"
        }

        // For progress, round up to nearest whole percentage
        val progress = Math.ceil(score.toDouble() / 3.0 * 100.0)
        // Progress is a percentage of three marks, rounded up: score 1 gives 34, 2 gives 67, 3
        // gives 100. Posting defers the update to the UI thread's queue.
        progressBar.post {
            progressBar.progress = progress.toInt()
        }
    }

    // Shows the clicked amount as "+n"; amount 0 means do not display at all
    fun setAmountClicked(amount: Int) {
        // The field starts at 0, so a first call with 0 returns early and leaves the badge's text
        // and visibility as the layout set them.
        if(amount == amountClicked) return // to avoid rebuilding
        amountClicked = amount
        val textView = findViewById<TextView>(R.id.cricket_button_amountClickedNow)
        textView.text = "+$amount"
        textView.visibility = if (amount == 0) View.GONE else View.VISIBLE
    }

    /**
     * Before Lollipop the bar tint can't be set, so the button is dimmed harder (0.4 rather than
     * 0.8) to mark it inactive.
     */
    fun setInactive() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progessBar.progressBackgroundTintList =
                    ColorStateList.valueOf(
                            ContextCompat.getColor(context, R.color.cricket_not_this_turn_button)
                    )
            alpha = 0.8F
        }
        else {
            alpha = 0.4F
        }
    }

    fun setActive() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progessBar.progressBackgroundTintList =
                    ColorStateList.valueOf(
                            ContextCompat.getColor(context, R.color.cricket_this_turn_button)
                    )
        }
        alpha = 1F
    }
}
