/*
 * Turns one leg's statistics into a string grid for display. The header strings form the first
 * column and each player gets one column of formatted values from a PlayerStats built for that
 * player. Values go into each player's row at fixed indices, grouped in sections separated by the
 * empty indices listed in COLUMN_BOUNDS, and the grid is transposed before it is returned.
 */
package com.jalbenor.f.tom.DartBeePro.Helpers;

import com.jalbenor.f.tom.DartBeePro.AppUtils;
import com.jalbenor.f.tom.DartBeePro.stats.PlayerStats;
import com.jalbenor.f.tom.DartBeePro.model.Leg;

public final class StatsTableBuilder {

	// rows of the finished table that are left empty by buildTable
	public final static Integer[] COLUMN_BOUNDS = new Integer[]{1, 9, 18, 27, 39, 52};

	/**
	 * Builds one column per player below the given header column;
	 * the table is built row-wise and transposed at the end.
	 */
	public static String[][] buildTable(Leg leg, String[] playerData) {
		if (leg == null) {
			return null;
		}

		// playerData needs at least 69 entries, since indices up to 68 are written below; row 0
		// holds the headers and row p+1 holds player p.
		String[][] table = new String[leg.getPlayerCount() + 1][playerData.length];
		for (int i = 0; i < playerData.length; i++) {
			table[0][i] = playerData[i];
		}

		for (int i = 0; i < leg.getPlayerCount(); i++) {
			// getPlayers() must hold at least one entry per player, in player index order.
			table[i + 1][0] = leg.getPlayers().get(i).getName();
		}

		for (int i = 0; i < leg.getPlayerCount(); i++) {
			// A fresh PlayerStats per player, built from the whole leg and that player's index.
			PlayerStats stats = new PlayerStats(leg, i);

			// n skips row 0, which holds the header strings.
			int n = i + 1;

			// overview
			table[n][2] = AppUtils.formatDecimal(stats.getAverage());
			// Index 0 is the name and index 1 stays empty; this first section repeats values that
			// appear again in later sections, such as the average and the first-9 average.
			table[n][3] = AppUtils.formatDecimal(stats.getFirst9Average());
			table[n][4] = AppUtils.formatPercent(stats.getFinishPercentage());

			table[n][5] = AppUtils.formatPercent(stats.getCheckoutPercentage());
			table[n][6] = AppUtils.formatDecimal(stats.getAverageDartsToWin());
			table[n][7] = AppUtils.formatInteger(stats.getHighestScore());
			table[n][8] = AppUtils.formatInteger(stats.getAmountOfDartsThisLegSoFar());

			// averages
			table[n][10] = AppUtils.formatDecimal(stats.getAverage());
			table[n][11] = AppUtils.formatDecimal(stats.getDartAverage(0));
			table[n][12] = AppUtils.formatDecimal(stats.getDartAverage(1));
			table[n][13] = AppUtils.formatDecimal(stats.getDartAverage(2));
			table[n][14] = AppUtils.formatDecimal(stats.getCurrentLegAverage());
			table[n][15] = AppUtils.formatDecimal(stats.getLastLegAverage());
			table[n][16] = AppUtils.formatDecimal(stats.getHighestLegAverage());
			table[n][17] = AppUtils.formatDecimal(stats.getLowestLegAverage());

			// first 9 averages
			table[n][19] = AppUtils.formatDecimal(stats.getFirst9Average());
			table[n][20] = AppUtils.formatDecimal(stats.getFirst3DartAverage(0));
			table[n][21] = AppUtils.formatDecimal(stats.getFirst3DartAverage(1));
			table[n][22] = AppUtils.formatDecimal(stats.getFirst3DartAverage(2));
			table[n][23] = AppUtils.formatDecimal(stats.getCurrentLegFirst9Average());
			table[n][24] = AppUtils.formatDecimal(stats.getLastLegFirst9Average());
			table[n][25] = AppUtils.formatDecimal(stats.getHighestLegFirst9Average());
			table[n][26] = AppUtils.formatDecimal(stats.getLowestLegFirst9Average());

			// finishing
			table[n][28] = AppUtils.formatInteger(stats.getFinishChances());
			table[n][29] = AppUtils.formatPercent(stats.getFinishPercentage());
			table[n][30] = AppUtils.formatInteger(stats.getCheckoutChances());
			table[n][31] = AppUtils.formatPercent(stats.getCheckoutPercentage());
			table[n][32] = AppUtils.formatInteger(stats.getLegsWon());
			table[n][33] = AppUtils.formatInteger(stats.getBreaks());
			table[n][34] = AppUtils.formatInteger(stats.getBusts());

			// checkouts
			table[n][35] = AppUtils.formatDecimal(stats.getAverageCheckout());
			// No spacer separates finishing from checkouts: indices run on from 34 to 38, and the
			// next empty index is 39.
			table[n][36] = AppUtils.formatInteger(stats.getHighestCheckout());
			table[n][37] = AppUtils.formatInteger(stats.countCheckoutsAtLeast(50));
			table[n][38] = AppUtils.formatInteger(stats.countCheckoutsAtLeast(100));

			// doubles and triples
			table[n][40] = AppUtils.formatInteger(stats.getMultOccurrence(2));
			// The scores section follows directly at 42 and runs to 51, so the next empty index is
			// 52.
			table[n][41] = AppUtils.formatInteger(stats.getMultOccurrence(3));

			// scores
			table[n][42] = AppUtils.formatInteger(stats.getTotalScore());
			table[n][43] = AppUtils.formatInteger(stats.getHighestScore());
			table[n][44] = AppUtils.formatInteger(stats.getNumOfDarts());
			table[n][45] = AppUtils.formatInteger(stats.countTurnsScoringAtLeast(1));
			table[n][46] = AppUtils.formatInteger(stats.countTurnsScoringAtLeast(25));
			table[n][47] = AppUtils.formatInteger(stats.countTurnsScoringAtLeast(50));
			table[n][48] = AppUtils.formatInteger(stats.countTurnsScoringAtLeast(75));
			table[n][49] = AppUtils.formatInteger(stats.countTurnsScoringAtLeast(100));
			table[n][50] = AppUtils.formatInteger(stats.countTurnsScoringAtLeast(140));
			table[n][51] = AppUtils.formatInteger(stats.countTurnsScoringAtLeast(180));

			// darts to win, grouped in ranges
			table[n][53] = AppUtils.formatDecimal(stats.getAverageDartsToWin());
			table[n][54] = AppUtils.formatInteger(stats.getLowestDartstToWin());
			table[n][55] = AppUtils.formatInteger(stats.getLastDartsToWin());
			table[n][56] = AppUtils.formatInteger(stats.getAmountOfDartsThisLegSoFar());
			// The ranges step in threes from 10 darts, 9 stands alone, and the last cell at index
			// 68 covers 40 darts and above up to Integer.MAX_VALUE.
			table[n][57] = AppUtils.formatInteger(stats.countDartsToWinInRange(9, 9));
			table[n][58] = AppUtils.formatInteger(stats.countDartsToWinInRange(10, 12));
			table[n][59] = AppUtils.formatInteger(stats.countDartsToWinInRange(13, 15));
			table[n][60] = AppUtils.formatInteger(stats.countDartsToWinInRange(16, 18));
			table[n][61] = AppUtils.formatInteger(stats.countDartsToWinInRange(19, 21));
			table[n][62] = AppUtils.formatInteger(stats.countDartsToWinInRange(22, 24));
			table[n][63] = AppUtils.formatInteger(stats.countDartsToWinInRange(25, 27));
			table[n][64] = AppUtils.formatInteger(stats.countDartsToWinInRange(28, 30));
			table[n][65] = AppUtils.formatInteger(stats.countDartsToWinInRange(31, 33));
			table[n][66] = AppUtils.formatInteger(stats.countDartsToWinInRange(34, 36));
			table[n][67] = AppUtils.formatInteger(stats.countDartsToWinInRange(37, 39));
			table[n][68] = AppUtils.formatInteger(stats.countDartsToWinInRange(39 + 1, Integer.MAX_VALUE));
		}

		// Transposing swaps dimensions: with 2 players and 69 headers the 3 by 69 grid becomes 69
		// by 3, so turnedTable[r][0] is header r and turnedTable[r][p+1] is player p's value, null
		// at the spacer indices.
		String[][] turnedTable = new String[table[0].length][table.length];
		for (int i = 0; i < table.length; i++) {
			for (int j = 0; j < table[0].length; j++) {
				turnedTable[j][i] = table[i][j];
			}
		}

		return turnedTable;
	}
}
