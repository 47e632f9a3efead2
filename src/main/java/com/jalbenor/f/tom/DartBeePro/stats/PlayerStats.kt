/*
 * Computes one player's statistics for a single Leg from the Throw records that GameRules returns
 * for that player and from the game's non-empty Turn entries. Each value is a lazy property,
 * computed once on first read and then cached. Per-leg lists feed the leg averages, and
 * legsWonByPlayer feeds checkouts, dartsToWin and breaks. If any of the player's turns passes
 * isCheckoutThrow, the per-dart statistics return null, and averageDartAt returns 0f.
 */
package com.jalbenor.f.tom.DartBeePro.stats

import com.jalbenor.f.tom.DartBeePro.engine.GameRules
import com.jalbenor.f.tom.DartBeePro.model.GameVariant
import com.jalbenor.f.tom.DartBeePro.model.Leg
import com.jalbenor.f.tom.DartBeePro.model.Options
import com.jalbenor.f.tom.DartBeePro.model.Round2
import com.jalbenor.f.tom.DartBeePro.model.Throw
import com.jalbenor.f.tom.DartBeePro.model.Turn
import io.realm.RealmList

open class PlayerStats(val game: Leg, playerIndex: Int){

    /**
     * Throws if playerIndex is outside game.players or its entry is null.
     */
    private val player: Round2 = game.players[playerIndex]!!

    /**
     * Looks up the GameVariant's player through GameRules and uses that player's sortOrder as the
     * index into game.players.
     */
    constructor(game: Leg, person: GameVariant) : this(game, GameRules.findPlayerById(game, person).sortOrder)

    private val isPlayerUsedTurninput : Boolean by lazy { allTurnsForPlayer.any{it.isCheckoutThrow()} }
    val allTurnsForPlayer : RealmList<Throw> by lazy { GameRules.getThrowsOfPlayer(player, game) }
    protected val allLegs : RealmList<Turn> by lazy{ GameRules.getNonEmptyRounds(game)}
    /**
     * A leg is won by this player when its last throw checks out and its player index equals
     * the player's sortOrder.
     */
    protected val legsWonByPlayer : List<Turn> by lazy{ allLegs.filter { leg -> (leg.throws.lastOrNull()?.takeIf{it.isCheckedOut() && it.playerIndex == player.sortOrder} != null ) } }
    private val allDarts : RealmList<Options> by lazy { GameRules.flattenDarts(allTurnsForPlayer) }
    /**
     * Gives one list per entry of allLegs, in the same order, holding only this player's throws; a
     * leg where the player never threw gives an empty list.
     */
    protected val allTurnsByLegForThisPlayer : List<List<Throw>> by lazy { allLegs.map{legs -> legs.throws.filter{it.playerIndex == player.sortOrder} } }
    /**
     * Takes at most the first three turns of each leg, so a leg with only two turns keeps both.
     */
    protected val fist3TurnsForPlayerByLeg : List<List<Throw>> by lazy { allTurnsByLegForThisPlayer.map{it.take(3)} }
    protected val first3TurnsForPlayerFlat : List<Throw> by lazy{ fist3TurnsForPlayerByLeg.flatMap { it } }

    /**
     * The !! cannot fail here, because legsWonByPlayer only keeps legs whose last throw exists.
     */
    protected val checkouts : List<Int> by lazy{ legsWonByPlayer.map{leg -> leg.throws.last()!!.score} }
    // Occurrences per dart multiplier
    private val multOccurances : IntArray by lazy{ IntArray(4).also { counts -> allDarts.forEach { counts[it.legsToWin]++ } } }
    val legAverages : List<Float> by lazy{ allTurnsByLegForThisPlayer.map{Averages.threeDartAverage(it)} }
    val legFirst9averages : List<Float> by lazy{ fist3TurnsForPlayerByLeg.map{Averages.threeDartAverage(it)} }
    /**
     * Sums the dart counts of all this player's turns in each won leg; turns of 3, 3, 3 and 2
     * darts give 11.
     */
    val dartsToWin : List<Int> by lazy{ legsWonByPlayer.map{leg -> leg.throws.filter{it.playerIndex == player.sortOrder}.sumOf{it.dartCount} } }
    val average : Float by lazy { Averages.threeDartAverage(allTurnsForPlayer) }
    val first9Average : Float by lazy{ Averages.threeDartAverage(first3TurnsForPlayerFlat) }
    val totalScore : Int by lazy { allTurnsForPlayer.sumOf{it.score.toInt()} }
    val legsWon : Int by lazy{legsWonByPlayer.size}
    /**
     * A break is a won leg whose first throw has another player's index.
     */
    val breaks : Int by lazy{ legsWonByPlayer.count{leg -> leg.throws.first()!!.playerIndex != player.sortOrder } }
    /**
     * Returns 0 when the player has no turns.
     */
    val highestScore : Int by lazy{ allTurnsForPlayer.maxByOrNull { it.score }?.score ?: 0 }

    /**
     * True only if every checkout throw began with remaining plus score above 180, including when
     * there are no checkout throws.
     */
    val finishPerIsAvailable : Boolean by lazy{ allTurnsForPlayer.all { it.remaining + it.score > 180 || !it.isCheckoutThrow() } }
    val finishChances : Int? by lazy{ if(!finishPerIsAvailable) null else allTurnsForPlayer.sumOf { turn -> turn.dartList.count{it.isDoubleIn()} } }
    /**
     * Null chances give null and zero chances give 0f; otherwise, 2 legs won from 8 chances gives
     * 2 / 8 * 100 = 25.
     */
    val finishPercentage : Float? by lazy { if((finishChances ?: return@lazy null) <= 0) 0f else legsWon.toFloat() / finishChances!!.toFloat() * 100f }
    val checkoutChances : Int by lazy{ countFlaggedTurns(this, allTurnsForPlayer) }
    val checkoutPercentage : Float by lazy{ if(checkoutChances <= 0) 0f else legsWon.toFloat() / checkoutChances.toFloat() * 100f }

    val highestLegAverage : Float by lazy { legAverages.maxOrNull() ?: 0f }
    val lowestLegAverage : Float by lazy { legAverages.minOrNull() ?: 0f }
    val currentLegAverage : Float by lazy { legAverages.lastOrNull() ?: 0f }
    /**
     * Reads the second-to-last leg; with 3 legs this is index 1, and with one leg the index is -1,
     * so getOrElse yields 0f.
     */
    val lastLegAverage : Float by lazy { legAverages.getOrElse(legAverages.size - 2){0f} }

    val highestLegFirst9Average : Float by lazy { legFirst9averages.maxOrNull() ?: 0f }
    val lowestLegFirst9Average : Float by lazy { legFirst9averages.minOrNull() ?: 0f }
    val currentLegFirst9Average : Float by lazy { legFirst9averages.lastOrNull() ?: 0f }
    val lastLegFirst9Average : Float by lazy { legFirst9averages.getOrElse(legFirst9averages.size - 2){0f} }

    val numOfDarts : Int by lazy{ countDarts(allTurnsForPlayer) }
    val highestCheckout : Int by lazy { checkouts.maxOrNull() ?: 0 }
    val averageCheckout : Float by lazy { averageOf(checkouts) }
    val averageDartsToWin : Float by lazy { averageOf(dartsToWin) }
    val lowestDartstToWin : Int by lazy { dartsToWin.minOrNull() ?: 0 }
    val lastDartsToWin : Int by lazy { dartsToWin.lastOrNull() ?: 0 }
    /**
     * Counts only the darts of the last entry in allLegs.
     */
    val amountOfDartsThisLegSoFar : Int by lazy{ allTurnsByLegForThisPlayer.lastOrNull()?.let{countDarts(it)} ?: 0 }
    val highestDartsToWin : Int by lazy { dartsToWin.maxOrNull() ?: 0 }
    val busts : Int by lazy { allTurnsForPlayer.count{it.isBustFlag()}}

    fun countTurnsScoringAtLeast(minScore: Int): Int{
        return allTurnsForPlayer.count{it.score >= minScore}
    }
    private fun averageDartAt(list: List<Throw>, dartIndex: Int): Float {
        if(isPlayerUsedTurninput) return 0f
        var sum = 0
        var count = 0
        for(turn in list) {
            // Turns with fewer darts than dartIndex + 1 are skipped and not counted.
            val dart = turn.dartList.getOrNull(dartIndex) ?: continue
            sum += dart.value
            count++
        }
        // Scales the mean dart to a three-dart figure, so darts of 20 and 60 give 80 * 3 / 2 =
        // 120.
        return if(count == 0) 0f else (sum * 3f / count)
    }

    fun getDartAverage(dartIndex: Int): Float?{
        if(isPlayerUsedTurninput) return null
        return averageDartAt(allTurnsForPlayer, dartIndex)
    }

    fun getFirst3DartAverage(dartIndex: Int): Float?{
        if(isPlayerUsedTurninput) return null
        return averageDartAt(first3TurnsForPlayerFlat, dartIndex)
    }

    fun countCheckoutsAtLeast(minCheckout: Int): Int {
        return checkouts.count{it >= minCheckout }
    }

    fun getMultOccurrence(mult: Int): Int?{
        if(isPlayerUsedTurninput) return null
        // Only 1 to 3 are accepted, so the slot at index 0 is counted but never returned.
        if(mult <= 0 || mult > 3) throw IllegalArgumentException("Stats: mult impossible!")

        return multOccurances[mult]
    }

    fun countDartsToWinInRange(minDarts: Int, maxDarts: Int): Int{
        return dartsToWin.count{it in minDarts..maxDarts}
    }

    companion object{
        // Counts flagged turns; the last turn is left out while the game condition below holds
        fun countFlaggedTurns(stats: PlayerStats, allTurnsForPlayer: List<Throw>) : Int{
            // The return inside this inline fold exits countFlaggedTurns with the count so far;
            // because it only fires at the last index, it just leaves that final turn uncounted.
            return allTurnsForPlayer.foldIndexed(0){index, carry, entry ->
                 if(index == allTurnsForPlayer.size - 1 && stats.game.startScoreValue() == stats.player.sortOrder  && stats.game.maxRoundsValue() != 0) return carry
                 if(entry.isCheckoutFlag()) carry + 1 else carry + 0
            }
        }

        fun countDarts(list: List<Throw>) : Int{
            return list.sumOf{it.dartCount}
        }

        fun averageOf(list: List<Int>): Float{
            // Returns 0f for an empty list instead of dividing by zero.
            if(list.isEmpty()) return 0f
            return list.sum().toFloat() / list.size.toFloat()
        }
    }

}
