/*
 * Scores cricket: each mark beyond the third on a number adds its value to the thrower's total in
 * the last round, and undo subtracts it. The game ends when a player holding the top score has
 * closed every number.
 */
package com.jalbenor.f.tom.DartBeePro.rules

import com.jalbenor.f.tom.DartBeePro.model.CricketGame
import com.jalbenor.f.tom.DartBeePro.model.Round2
import com.jalbenor.f.tom.DartBeePro.model.Round

class CricketMode(game: CricketGame, enabled: Boolean) : GameMode(game, enabled) {
    override fun recordHit(targetIndex: Int, scoreValue: Int, lastRound: Round) {
        lastRound.addToScoreValue(targetIndex, scoreValue)
    }

    override fun removeHits(targetIndex: Int, scoreValue: Int, lastRound: Round) {
        lastRound.addToScoreValue(targetIndex, -scoreValue)
    }

    /**
     * Returns the player with the single highest last-round score. A tie such as 40, 40, 25 gives
     * null.
     */
    override fun findWinner(): Round2? {
        val values = lastTurnValues()
        return values.maxOrNull()?.takeIf { max ->
            values.count { it == max } <= 1
        }?.let {
            game.players[values.indexOf(it)]
        }
    }

    // 他のプレイヤーがまだクローズしていなければ得点になる
    override fun canHit(targetIndex: Int, score: Int) = if (game.playerCount == 1) {
        // 1人プレイの場合
        true
    } else {
        // The thrower is left out of the check. With three players whose hit counts on 20 are 3, 2
        // and 3, and player 0 throwing, the value scores because player 1 has only 2.
        hitsByPlayer(score).filter { it.key != targetIndex }.values.any { it < 3 }
    }

    // 最高得点で全ナンバーをクローズしていれば終了
    override fun isFinishingTurn(targetIndex: Int): Boolean {
        val lastScores = lastTurnValues()
        val topScore = lastScores.maxOrNull()
        // targetIndex must hold the top score, possibly shared.
        if (topScore != lastScores[targetIndex]) {
            return false
        }
        val marks = marksForPlayer(targetIndex)
        return marks.values.all { it >= 3 }
    }
}
