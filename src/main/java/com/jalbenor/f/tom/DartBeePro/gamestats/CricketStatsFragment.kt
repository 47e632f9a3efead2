package com.jalbenor.f.tom.DartBeePro.gamestats

import android.graphics.Color
import android.content.Intent
import com.github.mikephil.charting.d.l
import com.jalbenor.f.tom.DartBeePro.Activity.CricketActivity
import com.jalbenor.f.tom.DartBeePro.AppUtils
import com.jalbenor.f.tom.DartBeePro.Dataholders.ChartDataHolder
import com.jalbenor.f.tom.DartBeePro.Helpers.ChartMarkerView
import com.jalbenor.f.tom.DartBeePro.engine.GameRules
import com.jalbenor.f.tom.DartBeePro.engine.export.GameExporter
import com.jalbenor.f.tom.DartBeePro.engine.rules.ResultText
import com.jalbenor.f.tom.DartBeePro.engine.stats.charts.CumulativeChart
import com.jalbenor.f.tom.DartBeePro.model.CricketGame
import com.jalbenor.f.tom.DartBeePro.model.Game
import com.jalbenor.f.tom.DartsBee.R

open class CricketStatsFragment : GameStatsFragment() {
    lateinit var playerScores: List<CumulativeChart>
    lateinit var game: CricketGame

    final override fun createGame(): Game {
        // Takes the first CricketGame matching gameId. It throws if none exists, so realm and
        // gameId must already be set.
        game = realm.b(CricketGame::class.java).a("gameId", gameId).c()!!
        return game
    }

    final override fun loadPlayers() {
        // One chart per player index from 0 to playerCount - 1. addScoreGraph indexes into this
        // list by the same index.
        playerScores = (0 until game.playerCount).map {
            CumulativeChart(game, it)
        }
    }

    override fun addScoreGraph() {

        //Cumulative score
        val data = (0 until game.playerCount).map { playerIndex ->
            val yVals = playerScores[playerIndex].cumulativeScoresSoFar.a()
            val line = l(yVals, game.players[playerIndex]!!.name)
            // Lines where B() returns 0 are dropped. With 3 players and one such line, 2 lines are
            // passed on while the holder still gets playerCount 3.
            if (line.B() == 0) {
                null
            } else {
                val color = game.players[playerIndex]!!.colorString
                styleLine(line, color)
                line
            }
        }.filterNotNull()

        val scoreGraph = ChartDataHolder(getString(R.string.title_score_development), getString(R.string.des_score_development), game.playerCount, animations)
        scoreGraph.setEntries(data)
        scoreGraph.setXLabel(getString(R.string.turnLabel))
        scoreGraph.setYLabel(getString(R.string.graph_cricketScoreLabel))
        scoreGraph.setMarker(ChartMarkerView(context, getString(R.string.markerView_turn_label)))

        addGraph(scoreGraph)
    }

    final override fun addGameGraph() {
        val result = ResultText.statusText(this.context!!, game)
        val player = AppUtils.joinPlayerNames(game, context)
        val complete = GameRules.isAllPlayersLoaded(game)
        val type = game.describeGameType(this.context!!)
        val graph = ChartDataHolder(player, result, false, complete, true, type)
        addGraph(graph)
    }

    final override fun openGameActivity() {
        val intent = Intent(this.activity, CricketActivity::class.java)
        intent.putExtra("gameId", abstractGame.name)
        activity!!.startActivity(intent)
        // Finishing this activity keeps back navigation from returning to the stats screen.
        activity!!.finish()
    }

    final override fun showDialog() {
        val games = listOf(game)
        // Exports only this one game.
        GameExporter.exportGames(null, games, activity!!, realm, 1)
    }

    companion object {
        @JvmStatic
        fun styleLine(line: l, color: String) {
            line.c(Color.parseColor(color))
            line.R()
            line.S()
            line.J()

            line.i(Color.parseColor(color))
        }
    }
}
