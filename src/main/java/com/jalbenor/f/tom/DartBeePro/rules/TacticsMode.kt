package com.jalbenor.f.tom.DartBeePro.rules

import com.jalbenor.f.tom.DartBeePro.model.CricketGame
import com.jalbenor.f.tom.DartBeePro.model.Round
import com.jalbenor.f.tom.DartBeePro.model.Round2

/**
 * No points are scored here; the aim is 3 marks on every number, and the highest total wins.
 */
class TacticsMode(game: CricketGame, enabled : Boolean) : GameMode(game,enabled) {

    override fun recordHit(currentPlayer: Int, number: Int, lastTurn : Round) {
        //do nothing
        //Finish All sectors with max 3 marks
    }

    override fun removeHits(currentPlayer: Int, number: Int, lastTurn: Round) {
        //do nothing
    }

    override fun findWinner(): Round2? {
        var values = totalScores()
        var total = values.maxOrNull()
        if (total != null){
            // A tie for the highest total gives no winner.
            if (values.count { it == total }>1) return null // more than one player holds the highest value
            return game.players[values.indexOf(total)]
        }
        return null
    }

    override fun canHit(player: Int, number: Int): Boolean {
        // A number can only be hit while the player has fewer than 3 marks on it.
        return marksForPlayer(player)[number]!! < 3
    }

    override fun isFinishingTurn(player: Int): Boolean {
        return marksForPlayer(player).values.all { it >= 3 }
    }

    override fun adjustAmount(turn : Round,number: Int, amount: Int): Int {
        // check for more than 3 hits of number marks
        val currentSum = marksForPlayer(turn.number)[number]!!
        // Caps the marks so a number never goes past 3; for example, 2 marks so far and a triple
        // (amount 3) gives 1.
        val remaining = 3-currentSum
        return amount.coerceAtMost(remaining)
    }
}
