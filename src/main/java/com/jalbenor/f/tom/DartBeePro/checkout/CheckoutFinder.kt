/*
 * Searches every one-, two- and three-dart combination that reaches a score exactly, accepting a
 * finish only when outs is true at the last dart's multiplier. allCheckouts scores each combo with
 * prefs, attaches single-first combos under double- or triple-first ones of the same value, sorts
 * sub combos, applies bonuses and returns the combos by ascending badness. bestCheckout takes the
 * first of that list.
 */
package com.jalbenor.f.tom.DartBeePro.checkout

class CheckoutFinder(private val outs: BooleanArray, val prefs: OrderedPrefs) {
    /**
     * Holds each multiplier i of 1 or more with outs[i] true. Only these are tried for the third
     * dart, so that loop needs no outs check.
     */
    private val openNumbers = ArrayList<Int>()
    /**
     * The ascending order lets each loop break at the first value that overshoots. 25 is offered
     * for every multiplier except 3.
     */
    private val singleValues = intArrayOf(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 25)
    private val tripleValues = intArrayOf(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20)

    init {
        collectOpenNumbers()
    }

    private fun collectOpenNumbers(): Unit {
        val max = outs.size
        for(i in 1 until max) if(outs[i]) openNumbers.add(i)
    }

    fun bestCheckout(score: Int, maxDarts: Int): DartCombo? {
        val checkouts = allCheckouts(score, maxDarts)
        return if(checkouts.size > 0) checkouts[0] else null
    }

    fun allCheckouts(score: Int, maxDarts: Int): ArrayList<DartCombo> {
        val checkouts = ArrayList<DartCombo>()
        if(score > 180) return checkouts
        val multipliers = intArrayOf(1, 2, 3)
        for (mult1 in multipliers) {
            for (value1 in valuesFor(mult1)) {
                val points1 = value1 * mult1
                if (points1 > score) break
                // Example: for score 40 with outs[2] true, D20 is a one-dart finish, and the next
                // value, D25 at 50, ends this value loop.
                if(outs[mult1] && score == points1) checkouts.add(DartCombo(
                    arrayListOf(Dart(mult1, value1))))
                // A maxDarts of 0 or less still returns one-dart finishes, since this check only
                // gates the deeper loops.
                if (maxDarts <= 1) continue
                for (mult2 in multipliers) {
                    for (value2 in valuesFor(mult2)) {
                        val points2 = points1 + (value2 * mult2)
                        if (points2 > score) break
                        if (outs[mult2] && score == points2) checkouts.add(DartCombo(
                            arrayListOf(Dart(mult1, value1), Dart(mult2, value2))))
                        if (maxDarts <= 2) continue
                        for (mult3 in openNumbers) {
                            for (value3 in valuesFor(mult3)) {
                                val points3 = points2 + (mult3 * value3)
                                if (points3 > score) break
                                if (score == points3) checkouts.add(DartCombo(
                                    arrayListOf(Dart(mult1, value1), Dart(mult2, value2), Dart(mult3, value3))))
                            }
                        }
                    }
                }
            }
        }
        //Bring checkouts up to speed
        for(combo in checkouts) combo.scoreWith(prefs, outs)
        //Attach checkouts starting with a single of the same number to combos whose first dart is not a single
        if(maxDarts > 1) {
            // Example: a combo starting with D16 receives a copy of every combo whose first dart
            // is S16.
            for(combo in checkouts) {
                val firstDouble = combo.darts[0]
                if(firstDouble.multiplier == 1) continue
                for(others in checkouts) {
                    val toCheckAgainst = others.darts[0]
                    if (toCheckAgainst.multiplier == 1 && toCheckAgainst.value == firstDouble.value) {
                        combo.addSubCombo(others.copy())
                    }
                }
            }
        }
        //Sort sub combos and apply bonus
        for(combo in checkouts) {
            combo.sortSubCombos()
            // Bonuses are applied only after every sub combo is attached and sorted.
            combo.applyBonus()
        }

        // sortedWith is stable, so combos with equal badness keep the order in which they were
        // found.
        val list = checkouts.sortedWith(ScoreComparator())
        return ArrayList(list)
    }

    private fun valuesFor(multiplier: Int): IntArray {
        return if (multiplier == 3) tripleValues else singleValues
    }

    class ScoreComparator() : Comparator<DartCombo> {
        override fun compare(o1: DartCombo, o2: DartCombo): Int {
            return compareValues(o1.badness, o2.badness)
        }
    }
}
