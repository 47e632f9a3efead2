/*
 * Builds chart points for one player's rounds, with x as the round's 1-based position in the whole
 * game.
 */
package com.jalbenor.f.tom.DartBeePro.charts

import com.github.mikephil.charting.data.Entry
import com.jalbenor.f.tom.DartBeePro.model.CricketGame

class CumulativeChart(g: CricketGame, playerNumber : Int) : PlayerTurns(g, playerNumber) {
    val cumulativeScoresSoFar : List<Entry> by lazy {
        turnsForPlayer.map {Entry(it.key.toFloat(), it.value.scoreValues[playerNumber]!!.toFloat())}
    }

    val cumulativeHits : List<Entry> by lazy {
        var count = 0
        // count carries across rounds, so each y adds this round's expandedScores to all earlier
        // ones.
        turnsForPlayer.map {count += it.value.expandedScores.size; Entry(it.key.toFloat(), count.toFloat())}
    }


}
