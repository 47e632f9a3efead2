package com.jalbenor.f.tom.DartBeePro.stats.model

import com.jalbenor.f.tom.DartBeePro.engine.analysis.stats.PlayerStats
import com.jalbenor.f.tom.DartBeePro.model.GameVariant
import com.jalbenor.f.tom.DartBeePro.model.Leg
import io.realm.aj

class UnfilteredStats(person: GameVariant, byScore: Boolean, filteredGames: aj<Leg>) : GameStats(person, byScore, filteredGames) {
    override fun buildPoints(person: GameVariant, filteredGames: aj<Leg>, byScore: Boolean): List<GamePoint> {
        //process all games
        return filteredGames.mapIndexed { index, game ->
            if (byScore) {
                // x is the start time in millis when byScore, otherwise position index plus one.
                GamePoint(
                        x = game.startedAt.toFloat(),
                        stats = PlayerStats(game, person)

                )
            } else {
                // Every game is kept, so filteredGames[index] is the same game as game.
                GamePoint(
                        x = (index + 1).toFloat(),
                        stats = PlayerStats(filteredGames[index]!!, person)

                )
            }
        }
    }
}
