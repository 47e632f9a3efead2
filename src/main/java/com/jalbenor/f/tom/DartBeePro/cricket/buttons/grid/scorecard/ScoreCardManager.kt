/*
 * Inflates one card per name from the subclass's layout during construction and keeps them in
 * cards, so a card's index is its player's index. highlightPlayer and setScore both work by that
 * index.
 */
package com.jalbenor.f.tom.DartBeePro.cricket.buttons.grid.scorecard

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.jalbenor.f.tom.DartBeePro.Activity.CricketActivity
import com.jalbenor.f.tom.DartsBee.R

/**
 * One score card per player, side by side in the holder, in player order. The card of the player
 * whose turn it is stands out.
 */
abstract class ScoreCardManager(holder: LinearLayout, names: List<String>, activity: CricketActivity, cardLayout: Int) {

    private val activeColor = ContextCompat.getColor(activity, R.color.cricket_scorecard_active)
    private val inactiveColor = ContextCompat.getColor(activity, R.color.cricket_scorecard_inactive)

    protected val cards: List<View> = names.map { name ->
        val card = activity.layoutInflater.inflate(cardLayout, holder, false)
        card.findViewById<TextView>(R.id.cricket_scorecard_name).text = name
        // Cards are only added, so a second manager on the same holder adds a second set.
        holder.addView(card)
        card
    }

    fun highlightPlayer(pn: Int) {
        for ((i, card) in cards.withIndex()) {
            // An index outside the list, such as -1, leaves every card inactive.
            card.setBackgroundColor(if (i == pn) activeColor else inactiveColor)
            card.alpha = if (i == pn) 1f else 0.7f
        }
    }

    open fun setScore(index: Int, score: Int) {
        cards[index].findViewById<TextView>(R.id.cricket_scorecard_score).text = score.toString()
    }
}
