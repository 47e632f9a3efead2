/*
 * Carries exported x01 and cricket games together with the Realm schema version they were written
 * under.
 */
package com.jalbenor.f.tom.DartBeePro.logic.charts

import com.jalbenor.f.tom.DartBeePro.model.CricketGame
import com.jalbenor.f.tom.DartBeePro.model.Game
import com.jalbenor.f.tom.DartBeePro.model.Leg

data class GamesShareContainer(
    private val x01Games: Array<Leg>,
    private val cricketGames: Array<CricketGame>,
    val realmVersion: Long
) {
    fun gameCount() = x01Games.size + cricketGames.size
    /**
     * Lists the x01 games first, then the cricket games, as a read-only copy.
     */
    fun allGames(): List<Game> {
        val all = ArrayList<Game>()
        all.addAll(x01Games)
        all.addAll(cricketGames)
        return all.toList()
    }
}
