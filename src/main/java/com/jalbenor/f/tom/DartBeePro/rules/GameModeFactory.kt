/*
 * Picks the rules for a stored game type: 1 gives CricketMode, 2 CutThroatMode and 3 TacticsMode.
 * Any other value throws.
 */
package com.jalbenor.f.tom.DartBeePro.rules

import com.jalbenor.f.tom.DartBeePro.model.CricketGame

fun createGameMode(game: CricketGame, enabled: Boolean): GameMode {
    return when (game.gameMode) {
        1 -> CricketMode(game, enabled)
        2 -> CutThroatMode(game, enabled)
        3 -> TacticsMode(game, enabled)
        else -> throw IllegalArgumentException("Unknown game type" + game.gameMode)
    }
}
