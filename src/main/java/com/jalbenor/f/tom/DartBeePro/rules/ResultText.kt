/*
 * Builds a game's header line from the per-player figures joined with dashes, such as 40-25. It
 * wraps them in a won or not-won string resource, and the won form also names the winner.
 */
package com.jalbenor.f.tom.DartBeePro.rules

import android.content.Context
import com.jalbenor.f.tom.DartBeePro.model.CricketGame
import com.jalbenor.f.tom.DartsBee.R

object ResultText {
    fun statusText(context: Context, game: CricketGame): String {
        // Game type 3 shows each player's total marks instead of last-round scores.
        val scoreOrTotals = if (game.gameMode != 3) {
            scoreSummary(game)
        } else {
            var string = ""
            createGameMode(game, false).totalScores().forEachIndexed { index, value ->
                string += value
                if (index < game.playerCount - 1) {
                    string += "-"
                }
            }
            string
        }
        // A winner of -1 means the game is not decided yet.
        return if (game.winner == -1) {
            context.getString(R.string.cricket_header_not_won, scoreOrTotals)
        } else {
            context.getString(R.string.cricket_header_won, game.players[game.winner]!!.name, scoreOrTotals)
        }
    }

    private fun scoreSummary(game: CricketGame): String {
        // A mode built with enabled false is used here only to read the last round's per-player
        // scores.
        val values = createGameMode(game, false).lastTurnValues()
        var string = ""
        for (index in 0 until game.playerCount) {
            string += values[index]
            if (index < game.playerCount - 1) {
                string += "-"
            }
        }
        return string
    }
}
