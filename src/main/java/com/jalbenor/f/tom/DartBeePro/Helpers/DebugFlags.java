/*
 * One global, mutable switch that is false until something sets it.
 */
package com.jalbenor.f.tom.DartBeePro.Helpers;

public final class DebugFlags {

    public static boolean enabled;
}
