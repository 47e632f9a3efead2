package com.jalbenor.f.tom.DartBeePro.input

/**
 * Called with validated darts (value 0 to 20 or 25, multiplier 1 to 3) and with turn totals.
 */
interface InputButtonResponder {
    // Implemented by the activity that hosts an input fragment
    fun undo()
    fun recordDart(value: Int, mult: Int)
    fun recordDartLongPress(value: Int, mult: Int)
    fun submitScore(score: Int)
}
