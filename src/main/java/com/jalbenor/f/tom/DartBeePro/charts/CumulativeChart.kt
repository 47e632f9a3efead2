package com.jalbenor.f.tom.DartBeePro.charts

import com.github.mikephil.charting.d.j
import com.jalbenor.f.tom.DartBeePro.model.CricketGame

class CumulativeChart(g: CricketGame, playerNumber : Int) : PlayerTurns(g, playerNumber) {
    val cumulativeScoresSoFar : List<j> by lazy {
        turnsForPlayer.map {j(it.key.toFloat(), it.value.scoreValues[playerNumber]!!.toFloat())}
    }

    val cumulativeHits : List<j> by lazy {
        var count = 0
        // count carries across turns, giving a running total: expanded sizes 2 then 3 give 2 and
        // 5.
        turnsForPlayer.map {count += it.value.expandedScores.size; j(it.key.toFloat(), count.toFloat())}
    }


}
