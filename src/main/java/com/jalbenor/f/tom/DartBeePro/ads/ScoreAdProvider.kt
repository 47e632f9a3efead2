package com.jalbenor.f.tom.DartBeePro.ads

import android.content.Context
import android.os.Bundle

/**
 * deals with showing ads
 */
class ScoreAdProvider(cont: Context, adUnitID : String, bundle : Bundle?)
    : InterstitialAdProvider(cont, adUnitID, bundle) {

    companion object {
        /**
         * show ads after <turns> amount of turns
         */
        private const val besideStartTurns = 20

        private const val maxRemScorePerc = 75

    }

    /**
     * counts a turn and shows an ad once enough turns have passed and at most 75% of the start points have been scored
     */
    fun shouldShowScoreAd(remPoints: List<Int>, startPoints: Int, pn : Int, amountOfPlayers: Int): Boolean {
        turnCount++

        return when {
            turnCount < besideStartTurns -> false
            (startPoints - remPoints.minOrNull()!!).toFloat() / startPoints * 100 > maxRemScorePerc -> false
            amountOfPlayers > 1 && pn == lastPn -> false
            else -> {
                showAd(pn)
            }
        }
    }

    fun forceShowAd(pn : Int): Boolean {
        // Needs only half the usual turns: 20 / 2 = 10.
        if(turnCount >= besideStartTurns/2){
            return showAd(pn)
        }
        return false
    }
}
