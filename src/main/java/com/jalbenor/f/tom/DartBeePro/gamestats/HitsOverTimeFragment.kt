package com.jalbenor.f.tom.DartBeePro.gamestats

import com.github.mikephil.charting.data.LineDataSet
import com.jalbenor.f.tom.DartBeePro.Dataholders.ChartDataHolder
import com.jalbenor.f.tom.DartBeePro.Helpers.ChartMarkerView
import com.jalbenor.f.tom.DartsBee.R

//this is the fragment for stats graphs in Cricket
class HitsOverTimeFragment : CricketStatsFragment() {


    override fun addScoreGraph() {
        val playerData = ArrayList<LineDataSet?>()
        // A null placeholder keeps index i aligned with player i while the list is built.
        for (i in 0 until game.playerCount) {
            // playerScores must hold one entry per player, in player order.
            val cumulativeHitsList = playerScores[i].cumulativeHits
            val chartEntry = LineDataSet(
                cumulativeHitsList,
                game.players[i]!!.name
            )
            if (!chartEntry.entryCount.equals(0)) {
                styleLine(chartEntry, game.players[i]!!.colorString)
                playerData.add(chartEntry)
            }else{
                playerData.add(null) //nothing to show it's null.
            }
        }

        val chartFrag = ChartDataHolder(
            getString(R.string.title_hits_over_time),
            getString(R.string.des_hits_over_time),
            game.playerCount,
            animations
        )
        chartFrag.setEntries(playerData.filterNotNull()) //show all players except those whose stats are empty
        chartFrag.setXLabel(getString(R.string.turnLabel))
        chartFrag.setYLabel(getString(R.string.graph_cricketHitLabel))
        chartFrag.setMarker(
            ChartMarkerView(
                context,
                getString(R.string.markerView_turn_label)
            )
        )
        addGraph(chartFrag)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
