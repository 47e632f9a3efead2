/*
 * Picks one player's rounds out of a game and keeps each round's place in the full turn list, so
 * separate players' charts share one x axis.
 */
package com.jalbenor.f.tom.DartBeePro.charts

import com.jalbenor.f.tom.DartBeePro.model.CricketGame
import com.jalbenor.f.tom.DartBeePro.model.Round

open class PlayerTurns(val g : CricketGame, val pn : Int) {

    val player = g.players[pn]!!

    val turnsForPlayer : Map<Int, Round> by lazy {
        val turns = mutableMapOf<Int, Round>()
        // keys are 1-based positions in the whole game's turn list
        g.turns.forEachIndexed { index, t ->
            if (t.number == pn) {
                turns[index + 1] = t
            }
        }
        turns.toMap()
    }

}
