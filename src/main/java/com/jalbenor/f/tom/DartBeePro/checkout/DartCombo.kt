package com.jalbenor.f.tom.DartBeePro.checkout

import android.os.Parcel
import android.os.Parcelable
import kotlin.math.round

/**
 * represents a possible dart-combination, i.e. the outcome of throwing N darts
 */

class DartCombo(
    /**
     * contains darts
     */
    var darts: ArrayList<Dart>
) : Parcelable {

    /**how bad is this combo.
     *lower is better  */
    var badness = 0

    /** combos stored below this one, sortable by badness */
    var subCombos: ArrayList<DartCombo>? = ArrayList()

    var preferDouble = false

    private var nonSingleCount = 0
    private var lastDartScore = 0

    var endsOnDouble = false

    /**
     * Values are written in this order, so anything that reads the parcel must read them in the
     * same order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(badness)
        dest.writeTypedList(subCombos)
        dest.writeByte(if (preferDouble) 1.toByte() else 0.toByte())
        dest.writeByte(if (endsOnDouble) 1.toByte() else 0.toByte())
        dest.writeInt(darts.size)
        for (dart in darts) {
            dest.writeInt(dart.multiplier)
            dest.writeInt(dart.value)
        }
    }

    /** Reads a combo back in the order writeToParcel wrote it. */
    companion object CREATOR : Parcelable.Creator<DartCombo> {
        override fun createFromParcel(parcel: Parcel): DartCombo {
            val badness = parcel.readInt()
            val subCombos = parcel.createTypedArrayList(CREATOR)
            val preferDouble = parcel.readByte() != 0.toByte()
            val endsOnDouble = parcel.readByte() != 0.toByte()
            val darts = ArrayList<Dart>()
            repeat(parcel.readInt()) { darts.add(Dart(parcel.readInt(), parcel.readInt())) }
            return DartCombo(darts).also {
                it.badness = badness
                it.subCombos = subCombos
                it.preferDouble = preferDouble
                it.endsOnDouble = endsOnDouble
            }
        }

        override fun newArray(size: Int): Array<DartCombo?> = arrayOfNulls(size)
    }

    override fun describeContents(): Int {
        return 0
    }

    fun toDartString(): String{
        // Each label gets two leading spaces, for example "  T20  D20".
        var dartString = ""
        for (dart in darts){
            dartString+= "  "+dart.label()
        }
        return dartString
    }

    /** Creates a copy of this DartCombo, without the subCombos list and endsOnDouble */
    fun copy(): DartCombo {
        val dartsCopy = ArrayList<Dart>()
        for (dart in darts){
            dartsCopy.add(Dart(dart.multiplier,dart.value))
        }
        val copy = DartCombo(dartsCopy)
        copy.badness = badness
        copy.preferDouble = preferDouble
        copy.lastDartScore = lastDartScore
        copy.nonSingleCount = nonSingleCount

        return copy
    }

    /**
     * adds the badness of this combo, so that "natural" darts come first.
     */

    fun scoreWith(prefs: OrderedPrefs, finishingDoubles:BooleanArray) {
        if (darts.isEmpty()) {
            // Int.MAX_VALUE sorts an impossible combo after every real one.
            badness = Int.MAX_VALUE // no darts -> "evil" score
            return
        }

        // badness is added to and never reset here, so scoring twice doubles the penalties.
        nonSingleCount = 0
        var countOfBull = 0 // how many bulls do we have?
        var countOfDouble = 0 // how many doubles do we have?

        var bullAfterFirstPoint = 0
        var avoidHighDoublesForSetup = 0
        var preferSameDartValueAfterFirst = 0
        var discouragePreferDuringSetup = 0
        var lastDartNonSingle = 0


        // loop through and gather some information regarding the darts
        for (i in darts.indices) {
            val dart = darts[i]
            if (dart.multiplier != Dart.MULT_SINGLE) {
                nonSingleCount++
            }

            if (dart.value == Dart.BULL) {
                countOfBull++
            }

            if (dart.multiplier == Dart.MULT_DOUBLE) {
                countOfDouble++
            }

            // a bull before the last dart
            if (i < darts.size - 1 && dart.value == Dart.BULL) {
                // A bull on the first dart goes unpunished only when the combo totals 50, for
                // example S25 S25.
                if (i == 0) {
                    val score = darts.map { it.total() }.sum()
                    if (score != 50) {
                        bullAfterFirstPoint += 1
                    }
                } else {
                    bullAfterFirstPoint += 1
                }
            }

            // Counts every change of number between neighbouring darts.
            if (i > 0 && darts[i - 1].value != darts[i].value) {
                preferSameDartValueAfterFirst++
            }

            if (dart.multiplier > Dart.MULT_SINGLE && i < darts.size - 1) {
                val dartValue = dart.total()
                // A non-single setup dart worth under 20 (for example D5 = 10) draws the largest
                // penalty.
                if (dartValue < 20 || dartValue == 25) {
                    avoidHighDoublesForSetup++
                }
            }
        }

        // do the last two darts aim at different numbers?
        val preferDoubleStrategy = if (darts.size > 1) {
            if (darts[darts.size - 2].value != darts[darts.size - 1].value) 1 else 0
        } else {
            0
        }

        // get the score for the last dart
        val finalDart = darts[darts.size - 1]
        // The final dart's position in the preference order; a lower index costs less, at 35 per
        // step.
        lastDartScore = prefs.indexOf(finalDart.value, finalDart.multiplier)

        // get the score for the second to last dart, if it exists
        var next = 0
        var avoidPreferForFirstThenPrefer = 0
        if (darts.size >= 2) {
            val lastToSecondDart = darts[darts.size - 2]
            next += prefs.indexOf(lastToSecondDart.value, lastToSecondDart.multiplier)
            discouragePreferDuringSetup = if (lastToSecondDart.multiplier != Dart.MULT_SINGLE) 1 else 0
        }

        // odd last dart while single outs are not allowed
        avoidPreferForFirstThenPrefer =
            if (!finishingDoubles[Dart.MULT_SINGLE] && finalDart.value % 2 != 0 ) {
                1
            } else {
                0
            }

        // get the score for the third to last dart, if it exists. (only if we are throwing three darts)
        if (darts.size >= 3) {
            val lastToSecondDart = darts[darts.size - 3]
            next += prefs.indexOf(lastToSecondDart.value, lastToSecondDart.multiplier)
        }

        lastDartNonSingle = if (finalDart.multiplier == Dart.MULT_SINGLE) {
            0
        } else {
            1
        }

        // begin scoring
        badness += avoidHighDoublesForSetup * 100000
        badness += bullAfterFirstPoint * 30000
        badness += countOfDouble * 7500
        badness += darts.size * 5000
        badness += nonSingleCount * 1500
        badness += avoidPreferForFirstThenPrefer * 1400
        badness += countOfBull * 200
        badness += preferDoubleStrategy * 30
        badness += preferSameDartValueAfterFirst * 15
        badness += lastDartNonSingle * 100
        badness += discouragePreferDuringSetup * 50
        badness += lastDartScore * 35
        badness += next
    }

    /** applies bonus to score if they exist.*/
    fun applyBonus() {
        val finalDart = darts.last()
        if (finalDart.value == Dart.BULL) {
            // Ending on the bull costs an extra 5000.
            badness += 5000
        }

        // add part of the first sub-combo's badness
        if (subCombos!!.size > 0) {
            val numForOther = subCombos!![0].badness
            if (darts.size == 1) {
                badness += numForOther / 5
            } else {
                badness += numForOther / 2
            }
        } else {
            // With no follow-ups, longer combos are scaled up more; for example, 1000 becomes 1500
            // for two darts.
            when (darts.size) {
                3 -> badness = round(badness * 2f).toInt()
                2 -> badness = round(badness * 1.5f).toInt()
                1 -> badness = round(badness * 1.2f).toInt()
            }
        }
    }

    fun dartNames(): Array<String> {
        // create list of dart names
        return Array(3) { index -> darts.getOrNull(index)?.label() ?: "X" }
    }

    override fun toString(): String {
        if (darts.isEmpty()) {
            return "NOT POSSIBLE"
        }

        var str = ""
        val names = dartNames()
        dartNames()
        for (i in 0..2) {
            str += names[i]
            if (i < 2) {
                str += " , "
            }
        }
        str += "\t baddness: $badness"

        if (preferDouble) {
            str += " PREFERED DOUBLE"
        }
        return str
    }

    fun addSubCombo(subCombo: DartCombo) {
        subCombos!!.add(subCombo)
    }


    fun sortSubCombos() {
        // sortedBy is stable, so equal badness keeps the order the sub-combos were added in.
        subCombos = ArrayList(subCombos!!.sortedBy { it.badness })
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        val otherCombo = other as? DartCombo ?: return false
        // Equality looks only at the darts; badness and flags are ignored, in line with hashCode.
        return darts == otherCombo.darts
    }

    override fun hashCode(): Int {
        return darts.hashCode()
    }
}
