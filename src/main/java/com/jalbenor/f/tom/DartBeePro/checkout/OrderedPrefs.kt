/*
 * Ranks board values per multiplier and finds a value's position.
 */
package com.jalbenor.f.tom.DartBeePro.checkout

interface OrderedPrefs {
    fun indexOf(value: Int, multiplier: Int): Int
    fun listFor(multiplier: Int): List<Int>
}
