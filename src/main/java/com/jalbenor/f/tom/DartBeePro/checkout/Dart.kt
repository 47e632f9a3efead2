package com.jalbenor.f.tom.DartBeePro.checkout

/**
 * class to represent a single dart-throw, i.e. multiplier (s/d/t) + dartboard value
 */

class Dart(val multiplier: Int, val value: Int) {

    /** total value for this dart */
    fun total() = multiplier * value



    fun label(): String {
        var str = ""
        when (multiplier) {
            MULT_TRIPLE -> str += "T"
            MULT_DOUBLE -> str += "D"
        }

        // The bull prints as "B", so a double bull is "DB" and a single has no prefix.
        str += if (value == Dart.BULL) "B" else value

        return str
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Two darts are equal when both multiplier and value match.
        val dartOther = other as? Dart ?: return false
        if (multiplier != dartOther.multiplier) {
            return false
        }
        return value == dartOther.value
    }

    override fun hashCode(): Int {
        // For example, D20 hashes to 31 * 2 + 20 = 82.
        var code = multiplier
        code = 31 * code + value
        return code
    }

    companion object {
        /** multipliers */
        const val MULT_SINGLE = 1
        const val MULT_DOUBLE = 2
        const val MULT_TRIPLE = 3

        /**value of the bull*/
        const val BULL = 25
    }


}
