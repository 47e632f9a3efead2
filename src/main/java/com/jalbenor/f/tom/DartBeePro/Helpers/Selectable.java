/*
 * Marker interface with no members; implementing it adds no methods.
 */
package com.jalbenor.f.tom.DartBeePro.Helpers;

public interface Selectable {
}
