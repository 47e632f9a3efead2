package com.jalbenor.f.tom.DartBeePro;

import android.content.Context;

import com.jalbenor.f.tom.DartBeePro.model.GameVariant;

import io.realm.Realm;

import java.security.SecureRandom;

/**
 * Profile colours: the palette offered when a profile is made or edited, the first palette colour
 * that no profile uses yet, and a random colour for bots.
 */
public final class IdGenerator {

    private static final int[] PALETTE = {
            0xFFE53935, 0xFF1E88E5, 0xFF43A047, 0xFFFDD835, 0xFF8E24AA, 0xFFFB8C00,
            0xFF00ACC1, 0xFFD81B60, 0xFF6D4C41, 0xFF546E7A, 0xFF3949AB, 0xFF7CB342
    };

    private static final SecureRandom RANDOM = new SecureRandom();

    private IdGenerator() {}

    public static int[] getPaletteColors(Context context) {
        return PALETTE.clone();
    }

    /** The first palette colour that no profile has, as "#RRGGBB"; the first one when all are taken. */
    public static String nextColor(Realm realm) {
        for (int color : PALETTE) {
            String hex = String.format("#%06X", 0xFFFFFF & color);
            if (realm.where(GameVariant.class).equalTo("colorString", hex).count() == 0) return hex;
        }
        return String.format("#%06X", 0xFFFFFF & PALETTE[0]);
    }

    public static String randomColorString() {
        return String.format("#%06X", RANDOM.nextInt(0x1000000));
    }
}
