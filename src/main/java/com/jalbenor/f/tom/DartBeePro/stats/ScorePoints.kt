/*
 * Adds a helper that numbers a list of values from 1 as chart entries, so [2.5, 4.0] becomes (1,
 * 2.5) and (2, 4.0).
 */
package com.jalbenor.f.tom.DartBeePro.stats

import com.github.mikephil.charting.data.Entry
import com.jalbenor.f.tom.DartBeePro.model.Leg

class ScorePoints(g: Leg, playerNumber: Int) : PlayerStats(g, playerNumber) {
    companion object Factory {
        fun toPoints(list: List<Float>) : List<Entry> {
            return list.mapIndexed { idx, float ->  Entry(idx + 1f, float) }
        }
    }

}
