/*
 * Shows statistics for one cricket game loaded from Realm by its id. createGame fetches the game
 * and keeps it in game, loadPlayers builds one CumulativeChart per player from it, and
 * addScoreGraph reads those charts, so the base class must call them in that order. The score
 * graph and a summary graph go to the base class's addGraph. The resume action opens
 * CricketActivity, and the export action passes this game to GameExporter.
 */
package com.jalbenor.f.tom.DartBeePro.gamestats

import android.graphics.Color
import android.content.Intent
import com.github.mikephil.charting.data.LineDataSet
import com.jalbenor.f.tom.DartBeePro.Activity.CricketActivity
import com.jalbenor.f.tom.DartBeePro.AppUtils
import com.jalbenor.f.tom.DartBeePro.Dataholders.ChartDataHolder
import com.jalbenor.f.tom.DartBeePro.Helpers.ChartMarkerView
import com.jalbenor.f.tom.DartBeePro.engine.GameRules
import com.jalbenor.f.tom.DartBeePro.logic.charts.GameExporter
import com.jalbenor.f.tom.DartBeePro.rules.ResultText
import com.jalbenor.f.tom.DartBeePro.charts.CumulativeChart
import com.jalbenor.f.tom.DartBeePro.model.CricketGame
import com.jalbenor.f.tom.DartBeePro.model.Game
import com.jalbenor.f.tom.DartsBee.R

open class CricketStatsFragment : GameStatsFragment() {
    lateinit var playerScores: List<CumulativeChart>
    lateinit var game: CricketGame

    final override fun createGame(): Game {
        // The !! throws if no CricketGame has this gameId; the typed field is set here so the
        // later methods can use cricket-specific members.
        game = realm.where(CricketGame::class.java).equalTo("gameId", gameId).findFirst()!!
        return game
    }

    final override fun loadPlayers() {
        // Index i of playerScores matches player index i of the game, which addScoreGraph relies
        // on when it looks up names and colours.
        playerScores = (0 until game.playerCount).map {
            CumulativeChart(game, it)
        }
    }

    override fun addScoreGraph() {

        //Cumulative score
        val data = (0 until game.playerCount).map { playerIndex ->
            val yVals = playerScores[playerIndex].cumulativeScoresSoFar.toMutableList()
            val line = LineDataSet(yVals, game.players[playerIndex]!!.name)
            // Lines where entryCount is 0 are dropped. With 3 players and one such line, 2 lines are
            // passed on while the holder still gets playerCount 3.
            if (line.entryCount == 0) {
                null
            } else {
                val color = game.players[playerIndex]!!.colorString
                // The colour string is parsed twice in styleLine, for the line and for its
                // circles.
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
        intent.putExtra("gameId", abstractGame.gameId)
        activity!!.startActivity(intent)
        // finish ends the host activity after CricketActivity starts, so leaving the game does not
        // return to this stats screen.
        activity!!.finish()
    }

    final override fun showDialog() {
        val games = listOf(game)
        // The exporter gets a one-element list holding only the game shown here.
        GameExporter.exportGames(cricketGamesInRealm = games, activity = activity!!, realm = realm)
    }

    companion object {
        @JvmStatic
        fun styleLine(line: LineDataSet, color: String) {
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so
            // each player's colorString must be a valid colour such as a #RRGGBB value.
            line.setColor(Color.parseColor(color))
            line.setDrawHorizontalHighlightIndicator(false)
            line.setDrawVerticalHighlightIndicator(false)
            line.setDrawCircleHole(false)

            line.setCircleColor(Color.parseColor(color))
        }
    }
}
