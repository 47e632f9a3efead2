/*
 * Pairs one game's x-axis value with the player's stats for that game.
 */
package com.jalbenor.f.tom.DartBeePro.stats.model

import com.jalbenor.f.tom.DartBeePro.stats.PlayerStats

data class GamePoint(val x: Float, val stats: PlayerStats)
