/*
 * Builds the statistics screen for one X01 leg, loaded from Realm by gameId, as a stack of chart
 * cards: a summary card, a grouped bar chart of turn-score thresholds per player, and a line chart
 * of each player's leg averages. The lateinit game is set by createGame and read by every other
 * method, so createGame must run first. setupLegAverageChart also needs loadPlayers to have filled
 * playerStats, or its !! throws. The remaining overrides reopen the game in MainActivity, export
 * this leg, and skip one transition animation when the debug flag is set.
 */
package com.jalbenor.f.tom.DartBeePro.gamestats

import android.content.Intent
import android.graphics.Color
import android.view.animation.Animation
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.jalbenor.f.tom.DartBeePro.Activity.MainActivity
import com.jalbenor.f.tom.DartBeePro.AppUtils
import com.jalbenor.f.tom.DartBeePro.Dataholders.ChartDataHolder
import com.jalbenor.f.tom.DartBeePro.Helpers.ChartMarkerView
import com.jalbenor.f.tom.DartBeePro.Helpers.DebugFlags
import com.jalbenor.f.tom.DartBeePro.engine.GameRules
import com.jalbenor.f.tom.DartBeePro.logic.charts.GameExporter
import com.jalbenor.f.tom.DartBeePro.stats.PlayerStats
import com.jalbenor.f.tom.DartBeePro.stats.ScorePoints
import com.jalbenor.f.tom.DartBeePro.model.Game
import com.jalbenor.f.tom.DartBeePro.model.Leg
import com.jalbenor.f.tom.DartsBee.R

class X01StatsFragment : GameStatsFragment() {

    /**
     * Holds one ScorePoints per player, with array index equal to player number; it stays null
     * until loadPlayers runs.
     */
    private var playerStats: Array<ScorePoints>? = null

    private lateinit var game: Leg

    override fun createGame(): Game {
        // Takes the first Leg whose gameId matches, and the !! throws NullPointerException if no
        // row matches.
        game = realm.where(Leg::class.java).equalTo("gameId", gameId).findFirst()!!
        return game
    }

    override fun loadPlayers() {
        val stats = ArrayList<ScorePoints>()
        for (i in 0 until game.playerCount) {
            stats.add(ScorePoints(game, i))
        }
        playerStats = stats.toTypedArray()
    }


    override fun addGameGraph() {

        // Summary card: the joined player names are the title and the formatted game stats are the
        // body text.
        val test = AppUtils.formatGameStats(game, context)
        val playersString = AppUtils.joinPlayerNames(game, context)
        val isEnough = GameRules.isAllPlayersLoaded(game)
        addGraph(
            ChartDataHolder(
                playersString, test, true, isEnough, true, game.describeGameType(
                    context!!
                )
            )
        )
    }

    override fun openGameActivity() {
        //open the game itself
        val intent = Intent(activity, MainActivity::class.java)
        // MainActivity reads the id under the "gameId" key, and finish() closes this screen so
        // Back does not return to it.
        intent.putExtra("gameId", abstractGame.gameId)
        activity!!.startActivity(intent)
        activity!!.finish()
    }

    override fun addScoreGraph() {

        // Six series, one per threshold, and each player adds exactly one bar to every series at x
        // equal to their player number, so the bars group by player.
        val TurnScored25 = ArrayList<BarEntry>()
        val TurnScored50 = ArrayList<BarEntry>()
        val TurnScored75 = ArrayList<BarEntry>()
        val TurnScored100 = ArrayList<BarEntry>()
        val TurnScored140 = ArrayList<BarEntry>()
        val TurnScored180 = ArrayList<BarEntry>()

        for (playerNumber in 0 until game.playerCount) {
            // A fresh PlayerStats is built for each player here, separate from the ScorePoints
            // array filled by loadPlayers.
            val stats = PlayerStats(game, playerNumber)

            TurnScored25.add(
                BarEntry(
                    playerNumber.toFloat(),
                    stats.countTurnsScoringAtLeast(25).toFloat()
                )
            )
            TurnScored50.add(
                BarEntry(
                    playerNumber.toFloat(),
                    stats.countTurnsScoringAtLeast(50).toFloat()
                )
            )
            TurnScored75.add(
                BarEntry(
                    playerNumber.toFloat(),
                    stats.countTurnsScoringAtLeast(75).toFloat()
                )
            )
            TurnScored100.add(
                BarEntry(
                    playerNumber.toFloat(),
                    stats.countTurnsScoringAtLeast(100).toFloat()
                )
            )
            TurnScored140.add(
                BarEntry(
                    playerNumber.toFloat(),
                    stats.countTurnsScoringAtLeast(140).toFloat()
                )
            )
            TurnScored180.add(
                BarEntry(
                    playerNumber.toFloat(),
                    stats.countTurnsScoringAtLeast(180).toFloat()
                )
            )
        }

        // Colors run in reverse of the thresholds: 25+ takes colors[5] and 180 takes colors[0]. So
        // colors needs at least six entries or indexing throws. The add order below sets the bar
        // order inside each player's group.
        val groups = ArrayList<IBarDataSet?>()
        val label25 = BarDataSet(TurnScored25, "25+")
        label25.setColor(colors[5])

        val label50 = BarDataSet(TurnScored50, "50+")
        label50.setColor(colors[4])

        val label75 = BarDataSet(TurnScored75, "75+")
        label75.setColor(colors[3])

        val label100 = BarDataSet(TurnScored100, "100+")
        label100.setColor(colors[2])

        val label140 = BarDataSet(TurnScored140, "140+")
        label140.setColor(colors[1])

        val label180 = BarDataSet(TurnScored180, "180")
        label180.setColor(colors[0])

        groups.add(label25)
        groups.add(label50)
        groups.add(label75)
        groups.add(label100)
        groups.add(label140)
        groups.add(label180)


        val chartFrag = ChartDataHolder(
            getString(R.string.titleHigherThanBarGraph),
            getString(R.string.desHigherThanBarGraph),
            game.playerCount,
            animations
        )
        chartFrag.setGroups(groups)
        chartFrag.enableAnimation()

        chartFrag.setGroupSpaceDefault()
        chartFrag.setXLabel(getString(R.string.higherThanXLabel))
        chartFrag.setYLabel(getString(R.string.higherThanYLabel))
        chartFrag.setLineSpacingDefault()
        chartFrag.setBarWidthDefault()
        chartFrag.setHalfMinOffset()
        // Max zoom is playerCount plus half a unit, so three players give 3.5.
        chartFrag.setMaxZoom(game.playerCount.toFloat() + .5f)


        // The label at index i names player i, matching the BarEntry x value playerNumber.
        chartFrag.setLabels(Array(game.playerCount) { i ->
            game.players[i]!!.name
        })
        chartFrag.setClipping(true)
        addGraph(chartFrag)
        // The leg-average chart is added right after the bar graph, so its card follows it.
        setupLegAverageChart()
    }

    private fun setupLegAverageChart() {
        val playerScoresMap = ArrayList<ILineDataSet>()
        for (i in 0 until game.playerCount) {
            val stats = playerStats!![i]
            // Converts this player's leg averages into chart entries, and the legend label is the
            // player's name.
            val points = ScorePoints.toPoints(stats.legAverages)
            val playerData = LineDataSet(points, game.players[i]!!.name)
            // A series where entryCount equals 0 is skipped entirely. No placeholder is kept, so the list
            // can be shorter than playerCount.
            if (!playerData.entryCount.equals(0)) {
                // When the smoothing setting is on, the line is drawn as a cubic Bezier curve
                // instead of straight segments.
                if (smoothing) {
                    playerData.setMode(LineDataSet.Mode.CUBIC_BEZIER)
                }
                // Color.parseColor throws IllegalArgumentException if description cannot be
                // parsed.
                playerData.setColor(Color.parseColor(game.players[i]!!.colorString))
                playerData.setDrawValues(false)
                playerData.setDrawCircleHole(false)
                playerData.setCircleColor(Color.parseColor(game.players[i]!!.colorString))
                playerData.setDrawHorizontalHighlightIndicator(false)
                playerData.setDrawVerticalHighlightIndicator(false)
                playerScoresMap.add(playerData)
            }
        }

        // The card still receives the full playerCount even when players were skipped above and
        // the list is shorter.
        val chartFrag = ChartDataHolder(
        getString(R.string.title_legAvg_gamestats),
        getString(R.string.des_legAvg_gamestats),
        game.playerCount,
        animations
        )
        chartFrag.setEntries(playerScoresMap)
        chartFrag.setXLabel(getString(R.string.leglabel))
        chartFrag.setYLabel(getString(R.string.legAverage))
        chartFrag.setMarker(
            ChartMarkerView(
        context,
        getString(R.string.leglabel)
            )
        )
        addGraph(chartFrag)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun showDialog() {
        // Exports only this leg, wrapped as a one-element list.
        GameExporter.exportGames(x01GamesInRealm = listOf(game), activity = activity!!, realm = realm)
    }

    /**
     * An empty Animation subclass; with duration 0 it ends at once.
     */
    class NoAnimation : Animation()
    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        /**
         * While DebugFlags.enabled is set, this returns a zero-length animation and clears the
         * flag, so only this one transition is skipped. Later calls fall through to the
         * superclass.
         */
        if (DebugFlags.enabled) {
            //disable animation
            return NoAnimation().also {
                it.duration = 0L
                DebugFlags.enabled = false
            }
        } else {
            return super.onCreateAnimation(transit, enter, nextAnim)
        }

    }


}
