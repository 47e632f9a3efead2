package com.jalbenor.f.tom.DartBeePro.rules

import com.jalbenor.f.tom.DartBeePro.model.CricketGame
import com.jalbenor.f.tom.DartBeePro.model.Round
import com.jalbenor.f.tom.DartBeePro.model.Round2

/**
 * Points from a hit go to the opponents, so the lowest score is the best.
 */
class CutThroatMode(game: CricketGame, enabled : Boolean) : GameMode(game,enabled) {
    //Points go to every other player who has not closed the number
    override fun recordHit(currentPlayer: Int, number: Int, lastTurn : Round) {
        for (i in indices){
            // Fewer than 3 marks means that player has not closed the number, so only those
            // players take the points.
            if (i != currentPlayer && marksForPlayer(i)[number]!! < 3){
                lastTurn.addToScoreValue(i,number)
            }
        }
    }

    /**
     * Mirrors recordHit with a negated number, so an undo subtracts from the same set of players
     * if their marks are unchanged.
     */
    override fun removeHits(currentPlayer: Int, number: Int, lastTurn: Round) {
        for (i in indices){
            if (i != currentPlayer && marksForPlayer(i)[number]!! < 3){
                lastTurn.addToScoreValue(i,-number)
            }
        }
    }

    override fun findWinner(): Round2? {
        var values = lastTurnValues()
        var winningValue = values.minOrNull()
        if (winningValue != null){
            // A tie for the lowest score gives no winner.
            if (values.count { it == winningValue }>1) return null // more than one player holds the lowest value
            return game.players[values.indexOf(winningValue)]
        }
        return null
    }

    override fun canHit(player: Int, number: Int): Boolean {
        // A number stays hittable while any player still has fewer than 3 marks on it.
        return hitsByPlayer(number).values.any { it <3}
    }

    override fun isFinishingTurn(player: Int): Boolean {
        val values = lastTurnValues()
        val winningValue = values.minOrNull()
        // Finishing needs the sole lowest score, and the player must hold 3 or more marks on every
        // number.
        if (winningValue != values[player]){
            return false
        }else if (values.count { it == values.minOrNull() }>1){
            return false
        }
        return marksForPlayer(player).values.all { it >= 3 }
    }
}
