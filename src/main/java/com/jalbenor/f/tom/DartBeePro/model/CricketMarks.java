/*
 * Realm-stored order preferences for cricket numbers, kept in the class named "CheckoutPrefs".
 * Three number lists are chosen by game type, alongside a multiplier order, and initializeDefaults
 * must fill them before use. listFor and indexOf both go through numbersForMode, so they always
 * agree on which list a game type uses.
 */
package com.jalbenor.f.tom.DartBeePro.model;

import com.jalbenor.f.tom.DartBeePro.checkout.OrderedPrefs;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.RealmClass;
import io.realm.annotations.RealmField;

import java.util.List;

@RealmClass(name = "CheckoutPrefs")
public class CricketMarks extends RealmObject implements OrderedPrefs {
    @RealmField(name = "pSingles")
    private RealmList<Integer> orderedNumbers;
    @RealmField(name = "pDoubles")
    private RealmList<Integer> numbersWithBull;
    @RealmField(name = "pTriples")
    private RealmList<Integer> numbersWithoutBull;
    @RealmField(name = "mults")
    private RealmList<Integer> multipliers;

    public CricketMarks() {}

    public final void initializeDefaults() {
        // Types 1 and 2 start with identical 21-entry lists ending in 25 (the bull); type 3 gets
        // the same 20 numbers without 25.
        orderedNumbers = new RealmList<>(16, 20, 8, 12, 4, 18, 14, 10, 2, 6, 19, 17, 15,
                13, 11, 9, 7, 5, 3, 1, 25);
        numbersWithBull = new RealmList<>(16, 20, 8, 12, 4, 18, 14, 10, 2, 6, 19, 17, 15,
                13, 11, 9, 7, 5, 3, 1, 25);
        numbersWithoutBull = new RealmList<>(16, 20, 8, 12, 4, 18, 14, 10, 2, 6, 19, 17,
                15, 13, 11, 9, 7, 5, 3, 1);
        // The default multiplier order is single, triple, double.
        multipliers = new RealmList<>(1, 3, 2);
    }

    public final RealmList<Integer> numbersForMode(int gameType) {
        // Any game type other than 1, 2 or 3 falls back to the same list as type 2.
        switch (gameType) {
            case 1:
                return orderedNumbers;
            case 2:
                return numbersWithBull;
            case 3:
                return numbersWithoutBull;
            default:
                return numbersWithBull;
        }
    }

    @Override
    public boolean equals(Object o) {
        // The four lists are compared null-safely one by one; hashCode combines the same four with
        // factor 31, so equal objects hash alike.
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        CricketMarks that = (CricketMarks) o;

        if (orderedNumbers != null ? !orderedNumbers.equals(that.orderedNumbers) : that.orderedNumbers != null) {
            return false;
        }
        if (numbersWithBull != null ? !numbersWithBull.equals(that.numbersWithBull) : that.numbersWithBull != null) {
            return false;
        }
        if (numbersWithoutBull != null ? !numbersWithoutBull.equals(that.numbersWithoutBull) : that.numbersWithoutBull != null) {
            return false;
        }
        return multipliers != null ? multipliers.equals(that.multipliers) : that.multipliers == null;
    }

    @Override
    public int hashCode() {
        int result = (orderedNumbers != null ? orderedNumbers.hashCode() : 0);
        result = 31 * result + (numbersWithBull != null ? numbersWithBull.hashCode() : 0);
        result = 31 * result + (numbersWithoutBull != null ? numbersWithoutBull.hashCode() : 0);
        result = 31 * result + (multipliers != null ? multipliers.hashCode() : 0);
        return result;
    }

    public final RealmList<Integer> getMultipliers() {
        return multipliers;
    }

    @Override
    public final List<Integer> listFor(int gameType) {
        return numbersForMode(gameType);
    }

    @Override
    public final int indexOf(int value, int gameType) {
        List numbers = numbersForMode(gameType);
        // Linear search returns the first position of value, or -1 if absent. For example, 20 in
        // the type 1 default list gives 1, and 25 in the type 3 list gives -1 because that list
        // has no bull.
        for (int position = 0; position < numbers.size(); position++) {
            if ((Integer) numbers.get(position) == value) {
                return position;
            }
        }
        return -1;
    }
}
