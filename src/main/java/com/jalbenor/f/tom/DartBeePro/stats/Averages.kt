/*
 * Turns a list of throws into a three-dart average by dividing the total score by the total darts
 * thrown.
 */
package com.jalbenor.f.tom.DartBeePro.stats

import com.jalbenor.f.tom.DartBeePro.model.Throw

/**
 * This class should calculate averages.
 */
object Averages {

    fun threeDartAverage(turns: List<Throw>): Float {
        val total = turns.fold(0, {acc, thr -> acc + thr.dartCount })
        val score = turns.fold(0, {acc, thr -> acc + thr.score })
        //over three darts
        if (total == 0) {
            return 0.0f
        }
        // For example, 120 points over 6 darts is 20 per dart, so 60.
        return (score.toFloat() / total.toFloat()) * 3

    }

}
