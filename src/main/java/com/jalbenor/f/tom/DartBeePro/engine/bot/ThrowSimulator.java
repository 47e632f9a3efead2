package com.jalbenor.f.tom.DartBeePro.engine.bot;

import com.jalbenor.f.tom.DartBeePro.model.Rules;
import com.jalbenor.f.tom.DartBeePro.model.Settings;

import java.security.SecureRandom;

/**
 * Statistical model of dart throwing ability.
 *
 * The hit rate is derived from the ability setting by a polynomial.
 */
public final class ThrowSimulator {

    public Rules source;
    /**
     * The multiplier of the last throw, read by callers after each throw call. A complete miss in
     * aimAtScore leaves it unchanged.
     */
    public int multiplier = 0;
    public int throwType = 0;

    private double rawRate, hitRate;
    private float ability, consistency;

    private boolean lastHit = false;
    private SecureRandom random = new SecureRandom();
    private int[] boardOrder, boardIndex;

    /**
     * @param source Reference to this object's source rule set.
     * @param settings Reference to settings for accuracy models.
     */
    public ThrowSimulator(Rules source, Settings settings) {
        this.ability = settings.getBoardSize();
        this.consistency = settings.getRingWidth();
        this.source = source;

        initBoardIndex();

        // Two polynomial fits meet at ability 16. For example, ability 16 gives a rawRate of about
        // 8.47.
        if (this.ability > 16) {
            rawRate = -3.2923 * Math.pow(10, -7) * Math.pow(ability, 4) +
                    0.00015742 * Math.pow(ability, 3) - 1 * 0.029475 *
                    Math.pow(ability, 2) + 2.948 * (double) ability + -48.807;
            hitRate = rawRate;
            // Just above 16 this fit lies below the 8.47 of ability 16, and up to about 20 it is
            // even negative. A stronger bot must not hit less, so it keeps that rate there.
            hitRate = Math.max(hitRate, 8.47);
        }
        else {
            rawRate = -1.6222 * Math.pow(10, -7) * Math.pow(ability, 4) +
                    7.9364 * Math.pow(10, -5) * Math.pow(ability, 3) - 1 * 0.016038 *
                    Math.pow(ability, 2) + 1.9221 * (double) ability + -18.492;
            hitRate = rawRate;
        }

        // Low abilities give a negative polynomial, so the rate is clamped to 0, which means never
        // hitting.
        if (hitRate < 0) {
            hitRate = 0;
        }
    }

    private void initBoardIndex() {
        // Clockwise dartboard order starting at 20. boardIndex is the reverse lookup, with slot 0
        // unused.
        boardOrder = new int[] {20, 1, 18, 4, 13, 6, 10, 15, 2, 17, 3, 19, 7, 16, 8, 11, 14, 9, 12, 5};
        boardIndex = new int[21]; // We'll use indices 1-20 for target scores

        // Initialize the reverse lookup - finds where each number appears in boardOrder
        for (int value = 1; value < 21; value++) {
            for (int j = 0; j <= boardOrder.length; j++) {
                if (boardOrder[j] == value) {
                    boardIndex[value] = j;
                    break;
                }
            }
        }
    }

    /**
     * Throws at the given score; the hit rate decides between a hit, a near miss and a
     * complete miss.
     * @param preferred The score committed to.
     * @param modulation The multiplier of the preferred score.
     * @return The score resulting from the throw.
     */
    public final int aimAtScore(int preferred, int modulation) {
        // Evaluate the merit of the throw based on assumptions.
        float factor = random.nextFloat() * random.nextFloat();
        if (hitRate > (1-factor) * 100) {
            lastHit = true;
            this.multiplier = modulation;
            return preferred;
        }    else if (random.nextFloat() * random.nextFloat() * random.nextFloat() * 100 <= hitRate) {
            return rollNearMiss(preferred, modulation);
        }

        return 0;  // Complete miss.
    }

    /**
     * Keeps the previous target only after a hit on 18 or higher, otherwise aims at 20 or 19.
     * @param modulation The multiplier of the score.
     * @param prepared The score that was aimed at previously.
     * @return The result of the throw.
     */
    public final int aimAtScoring(int modulation, int prepared) {
        // randomBetween(-1, 0) is always -1, so this branch aims at 19 half the time and at 20
        // otherwise. lastHit only changes on a clean hit or a near miss.
        int preferred = prepared != 0 ? (lastHit && prepared >= 18 ? prepared
                : (random.nextBoolean() ? 20 + randomBetween(-1, 0) : 20)) : 20;
        return aimAtScore(preferred, modulation);
    }

    /**
     * Throws at a segment, hitting it according to the consistency setting.
     * @param factor The total score aimed at, including its multiplier.
     * @param modulation The score multiplier.
     * @return The score resulting from the throw;
     */
    public final int throwSegment(int factor, int modulation) {
        float product = random.nextFloat() * 100;
        boolean scored;

        // Singles succeed against 1.5x consistency, so consistency 50 scores any roll below 75.
        if (modulation == 1) {
            scored = ((consistency * 1.5f) - product) > 0;
        }
        else {
            scored = consistency > product;
        }

        if (scored) {
            this.multiplier = modulation;
            return factor / modulation;
        } else {
            return rollOutcome(factor / modulation, modulation);
        }
    }

    /**
     * Outcome of a segment throw that missed the aimed multiplier.
     * @param preferred The number committed to.
     * @param modulation The modulation of the number.
     * @return The score resulting from the throw.
     */
    private int rollOutcome(int preferred, int modulation) {
        // product lies in (0, 100]. That gives 40% zero, 40% the same number with single and
        // treble swapped, and 20% a neighbouring segment.
        float product = (100 * (1 - random.nextFloat()));

        // Miss bracket
        if (product < 40) {
            this.multiplier = 1;
            return 0;
        } else if (product < 80) {
            if (modulation != 1) {
                this.multiplier = 1;
            } else {
                this.multiplier = 3;
            }
            return preferred;
        } else {
            if ((random.nextFloat() * 100) > 90) {
                this.multiplier = modulation;
            } else {
                this.multiplier = 1;
            }

            // Spread of the Gaussian shrinks as the hit rate grows.
            float factor = 1 + (float) ((100 - hitRate) - (2 * Math.sqrt(hitRate))) / 100;
            if (factor < 1) factor = 1; // Never reduce the Gaussian.

            // Apply the Gaussian distribution and return the landing location.
            return landOnBoard(preferred, gaussianOffset(factor));
        }
    }

    /**
     * Near-miss roll method.
     * @param preferred The number committed to.
     * @param modulation The modulation of the number.
     * @return The score resulting from the throw.
     */
    private int rollNearMiss(int preferred, int modulation) {
        // lastHit is cleared on this path only, so aimAtScoring stops keeping its target after any
        // near miss.
        lastHit = false; // Near-miss at any rate.

        // Square root of a second random value skews the roll.
        float factor = (float) Math.sqrt(random.nextFloat());
        float roll = (1 - random.nextFloat() * factor) * 100;
        if (hitRate > roll) {
            // When aiming at trebles, 3% of these hits land as doubles. All others count as
            // singles.
            if (modulation == 3 && (random.nextFloat() * 100 < 3)) {
                this.multiplier = 2;
            } else {
                this.multiplier = 1;
            }
            return preferred;
        }

        // Throw is a miss: land on a neighbouring segment.
        else {
            // Single or the aimed multiplier?
            if (random.nextFloat() * 100 > 98) {
                this.multiplier = modulation;
            } else {
                this.multiplier = 1;
            }

            // Spread of the Gaussian shrinks as the hit rate grows.
            float muFactor = 1 + (float) ((100 - hitRate) - (2.5 * Math.sqrt(hitRate))) / 100;
            if (muFactor < 1) muFactor = 1;

            // Apply the Gaussian distribution and return the landing location.
            return landOnBoard(preferred, gaussianOffset(muFactor));
        }
    }

    /**
     * Helper method.
     * @param preferred The number committed to.
     * @param offset The offset from said committed number.
     * @return The score resulting from the throw.
     */
    private int landOnBoard(int preferred, int offset) {
        // Handle bull specially.
        if (preferred == 25) {
            // The upper bound is exclusive, so a missed bull lands on 1 to 20.
            return randomBetween(1, 21);
        }

        // Get the index safely
        int index = 0;
        // Scores outside 1-20 fall back to index 0, the 20 segment.
        if (preferred < boardIndex.length && preferred > 0) {
            index = boardIndex[preferred];
        } else {
            System.out.println("Index out of range: score " + preferred);
        }

        int newIndex = index + offset;

        // Wrap back if past the end of the board
        while (newIndex >= boardOrder.length) {
            newIndex = newIndex - boardOrder.length + 0;
        }
        // Or forward if negative
        while (newIndex < 0) {
            newIndex = newIndex + boardOrder.length;
        }
        return boardOrder[newIndex];
    }

    /**
     * Non-zero board offset drawn from a Gaussian.
     * @param sigma Standard deviation of the offset.
     * @return Offset rounded up, never zero.
     */
    private int gaussianOffset(double sigma) {
        while (true) {
            // Values in (-1, 0] round to 0 and are redrawn, so a miss always moves at least one
            // segment.
            int result = (int) Math.ceil((0.0 + random.nextGaussian() * sigma));
            if (result != 0) {
                return result;
            }
        }
    }

    /**
     * Helper method to generate a random integer between two numbers.
     * @param minimum Defines the lower area of the range of potential results.
     * @param maximum Defines the upper area of the range of potential results.
     * @return A random number from minimum (inclusive) to maximum (exclusive).
     */
    private int randomBetween(int minimum, int maximum) {
        // maximum must be greater than minimum, or nextInt throws IllegalArgumentException.
        return random.nextInt((maximum - minimum))+minimum;
    }
}
