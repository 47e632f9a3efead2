/*
 * Marker interface that adds no members to the OrderedPrefs contract.
 */
package com.jalbenor.f.tom.DartBeePro.checkout;

public interface ScoreBoard extends OrderedPrefs {
}
