package com.jalbenor.f.tom.DartBeePro.cricket.buttons.grid.scorecard

import android.widget.LinearLayout
import com.jalbenor.f.tom.DartBeePro.Activity.CricketActivity
import com.jalbenor.f.tom.DartsBee.R

/** Tactics scores no points, so each card holds only the player's name on one short line. */
class CompactScoreCardManager(holder: LinearLayout, names: List<String>, activity: CricketActivity)
    : ScoreCardManager(holder, names, activity, R.layout.cricket_scorecard_compact) {

    override fun setScore(index: Int, score: Int) {}
}
