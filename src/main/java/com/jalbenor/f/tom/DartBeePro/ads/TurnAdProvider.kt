/*
 * Counts a turn on each shouldShowAd call and decides whether to request an interstitial,
 * returning showAd's result. A checkout turn after more than 10 counted turns requests one at
 * once. Otherwise a repeat player in a multiplayer game, a zero score, or fewer than 15 turns
 * blocks it.
 */
package com.jalbenor.f.tom.DartBeePro.ads

import android.content.Context
import android.os.Bundle

class TurnAdProvider(cont: Context, adUnitID: String, bundle: Bundle?)
    : InterstitialAdProvider(cont, adUnitID, bundle) {
    companion object {
        private const val beforeStartTurns = 15
    }

    fun shouldShowAd(pn : Int, amountOfPlayers: Int, currentScore: Int, isCheckout: Boolean) : Boolean {
        turnCount++

        return when {
            // We allow 10 turn before showing ad in checkout
            isCheckout && turnCount > 10 -> {
                showAd(pn)
            }
            amountOfPlayers > 1 && pn == lastPn -> {
                false
            }
            currentScore == 0 -> {
                false
            }
            turnCount < beforeStartTurns -> {
                false
            }
            else -> {
                showAd(pn)
            }
        }
    }
}
