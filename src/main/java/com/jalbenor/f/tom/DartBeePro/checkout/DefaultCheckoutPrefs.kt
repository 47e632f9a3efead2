/*
 * Supplies a fixed ranking of board values for each multiplier, with position zero the most
 * preferred, and compares instances by the content of all four lists.
 */
package com.jalbenor.f.tom.DartBeePro.checkout

class DefaultCheckoutPrefs : OrderedPrefs {
    private var preferredSingles = listOf(16, 20, 8, 12, 4, 18, 14, 10, 2, 6, 19, 17, 15, 13, 11, 9, 7, 5, 3, 1, 25)
    private var preferredDoubles = listOf(16, 20, 8, 12, 4, 18, 14, 10, 2, 6, 19, 17, 15, 13, 11, 9, 7, 5, 3, 1, 25)
    /**
     * Uses the same order as the other lists but leaves out 25, so indexOf(25, 3) returns -1.
     */
    private var preferredTriples = listOf(16, 20, 8, 12, 4, 18, 14, 10, 2, 6, 19, 17, 15, 13, 11, 9, 7, 5, 3, 1)
    /**
     * Within this class, only equals and hashCode read this list.
     */
    private var multiplierOrder = listOf(1, 3, 2)
    override fun listFor(multiplier: Int): List<Int> {
        return when(multiplier) {
            1 -> preferredSingles
            2 -> preferredDoubles
            3 -> preferredTriples
            else -> throw Exception("RecomePrefs: Unknown mult")
        }
    }

    /**
     * Does a linear search and returns the first position of value, e.g. indexOf(20, 1) is 1. A
     * value that is not in the list gives -1.
     */
    override fun indexOf(value: Int, multiplier: Int): Int {
        val list = listFor(multiplier)
        for(i in list.indices) {
            if(list[i] == value) return i
        }
        return -1
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DefaultCheckoutPrefs) return false
        if (preferredSingles != other.preferredSingles) return false
        if (preferredDoubles != other.preferredDoubles) return false
        if (preferredTriples != other.preferredTriples) return false
        if (multiplierOrder != other.multiplierOrder) return false
        return true
    }

    override fun hashCode(): Int {
        var result = preferredSingles.hashCode()
        result = 31 * result + preferredDoubles.hashCode()
        result = 31 * result + preferredTriples.hashCode()
        result = 31 * result + multiplierOrder.hashCode()
        return result
    }
}
