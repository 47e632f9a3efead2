package com.jalbenor.f.tom.DartBeePro.cricket.buttons.grid.scorecard

import android.widget.LinearLayout
import com.jalbenor.f.tom.DartBeePro.Activity.CricketActivity
import com.jalbenor.f.tom.DartsBee.R

/** Cricket and cut-throat: each card shows the player's name and points. */
class StandardScoreCardManager(holder: LinearLayout, names: List<String>, activity: CricketActivity)
    : ScoreCardManager(holder, names, activity, R.layout.cricket_scorecard_standard)
