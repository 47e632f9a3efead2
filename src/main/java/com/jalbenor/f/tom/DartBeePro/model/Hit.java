/*
 * Realm record, named "cricketInput", holding a board value and how many times it counts. Both are
 * set together, and Round.getExpandedScores repeats the value count times.
 */
package com.jalbenor.f.tom.DartBeePro.model;

import io.realm.RealmObject;
import io.realm.annotations.RealmClass;

@RealmClass(name = "cricketInput")
public class Hit extends RealmObject {
    private int value;
    private int count;

    public Hit() {}

    public final int getCount() {
        return count;
    }

    public final void setValueAndCount(int value, int count) {
        this.value = value;
        this.count = count;
    }

    public final int getValue() {
        return value;
    }
}
