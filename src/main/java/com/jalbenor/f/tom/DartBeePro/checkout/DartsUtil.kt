@file:JvmName("DartsUtil")

package com.jalbenor.f.tom.DartBeePro.checkout

/** returns true if a single dart with one of the allowed multipliers scores exactly `score`. */
fun isScorable(allowedMults: BooleanArray, score: Int): Boolean {
    // Indexed by the MULT constants 1 to 3, so slot 0 is never read.
    assert(allowedMults.size == 4)

    // single
    if (allowedMults[Dart.MULT_SINGLE] && score in 1..20) {
        return true
    }

    // bullseye
    if (allowedMults[Dart.MULT_SINGLE] && score == 25) {
        return true
    }

    // double
    if (allowedMults[Dart.MULT_DOUBLE] && score % 2 == 0) {
        // For example, 40 gives 20, which is D20; zero or negative scores fail the range check.
        val nominalValue = score / Dart.MULT_DOUBLE
        if (nominalValue in 1..20) {
            return true
        }
    }

    // double bull
    if (allowedMults[Dart.MULT_DOUBLE] && score == 50) {
        return true
    }

    // triple
    if (allowedMults[Dart.MULT_TRIPLE] && score % 3 == 0) {
        val nominalValue = score / Dart.MULT_TRIPLE
        if (nominalValue in 1..20) {
            return true
        }
    }

    return false
}

/** returns true if exactly `score` can be thrown with at most `dartsLeft` darts. */
fun canReach(allowedMults: BooleanArray, dartsLeft: Int, score: Int): Boolean {
    // Zero or negative dart counts can never reach a score.
    if (dartsLeft <= 0) {
        return false
    }

    // create our lists of the values that a dart could score
    val singles = listOf(25) + (1..20).toList()
    val doubles = singles.map { it * 2 }
    val triples = (1..20).map { it * 3 }.reversed()

    // every value a dart may take away from the score
    val nums = (singles + doubles + triples).distinct()

    // depth-first search over the remaining darts
    fun search(dartsLeft: Int, score: Int): Boolean {
        // A score a single dart can hit ends the search. Each extra dart multiplies the work by
        // nums.size.
        if (isScorable(allowedMults, score)) {
            return true
        }

        if (dartsLeft == 1) {
            // nothing to do
            return false
        }

        nums.forEach {
            // search using one less dart and decremented score
            if (search(dartsLeft - 1, score - it)) {
                return true
            }
        }

        return false
    }

    return search(dartsLeft, score)
}
