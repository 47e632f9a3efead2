/*
 * Base for one player's statistics across games. The constructor asks the subclass for one point
 * per game, and lazy views build on those points. Turns from every point feed a chunked running
 * average, and each point's own average feeds a per-game series.
 */
package com.jalbenor.f.tom.DartBeePro.stats.model

import com.github.mikephil.charting.data.Entry
import com.jalbenor.f.tom.DartBeePro.stats.Averages
import com.jalbenor.f.tom.DartBeePro.model.GameVariant
import com.jalbenor.f.tom.DartBeePro.model.Leg
import io.realm.RealmResults
import java.util.Calendar

abstract class GameStats(private val person: GameVariant, private val byScore: Boolean, filteredGames: RealmResults<Leg>) {
    /**
     * This runs during base construction, before subclass properties are set, so buildPoints
     * should use only its arguments.
     */
    @JvmField val points: List<GamePoint> = buildPoints(person, filteredGames, byScore)


    abstract fun buildPoints(person: GameVariant, filteredGames: RealmResults<Leg>, byScore: Boolean): List<GamePoint>

    val statInstances by lazy {
        points.map { it.stats }
    }

    private val allTurns by lazy {
        points.flatMap { it.stats.allTurnsForPlayer }
    }

    // turns of all games, keyed by the month the game started in
    private val turnsGroupedByMonth by lazy {
        statInstances.groupBy {
            val timeStamp = it.game.startedAt
            val calendar = Calendar.getInstance();
            calendar.timeInMillis = timeStamp
            // Calendar uses the default time zone and a zero-based MONTH, so January is 0.
            val monthOfYear = calendar.get(Calendar.MONTH)
            val year = calendar.get(Calendar.YEAR)

            DartBeeMonth(monthOfYear, year)

        }.mapValues { (_, value) ->
            value.flatMap { it.allTurnsForPlayer }
        }
    }

    fun getAverageEntries(): List<Entry> {
        val entries = mutableListOf<Entry>()
        // turns are averaged in chunks of at least five
        val chunkSize = (allTurns.size / 200).coerceAtLeast(5)
        // The last chunk may hold fewer turns than chunkSize.
        val averages = allTurns.chunked(chunkSize).map { Averages.threeDartAverage(it) }
        var index = 0
        for (average in averages) {
            entries.add(Entry((++index).toFloat(), average))
        }
        return entries
    }

    fun getNonZeroPoints(): ArrayList<Entry> {
        val entries = ArrayList<Entry>()
        for (point in points) {
            val average = point.stats.average
            // Games with an average of exactly zero are skipped, so this series can have fewer
            // entries than points.
            if (average != 0.0f) {
                entries.add(Entry(point.x, average))
            }
        }
        return entries
    }
}
