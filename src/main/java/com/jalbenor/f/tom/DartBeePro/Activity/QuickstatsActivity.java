/*
 * Shows a statistics table for one stored leg, found in Realm by the "gameId" intent extra.
 * onCreate builds the table's skeleton with one TableRow per row of the string grid from
 * StatsTableBuilder. Rows whose index is in COLUMN_BOUNDS become a single spanning section header;
 * every other row gets a stat-name cell plus one cell per player, sized so the player columns
 * share the width left on screen. updateTable then rebuilds the grid and writes each string into
 * the matching TextView, so both passes must get grids of the same shape. The Realm instance
 * opened in onCreate stays open until onDestroy closes it.
 */
package com.jalbenor.f.tom.DartBeePro.Activity;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.jalbenor.f.tom.DartBeePro.Helpers.StatsTableBuilder;
import com.jalbenor.f.tom.DartBeePro.model.Leg;
import com.jalbenor.f.tom.DartsBee.R;

import io.realm.Realm;

import java.util.Arrays;
import java.util.List;

public class QuickstatsActivity extends AppCompatActivity {
    /**
     * The leg being shown; it is read twice, once to size and build the rows and again in
     * updateTable to fill them.
     */
    Leg game;
    /**
     * Opened in onCreate and closed in onDestroy; when the game is missing, the early finish()
     * still leaves the close to onDestroy.
     */
    Realm realm;

    @Override
    public void onCreate(Bundle instance) {
        super.onCreate(instance);
        // Realm.init has to run before Realm.getDefaultInstance below.
        Realm.init(getApplicationContext());

        setContentView(R.layout.quickstatslayout);

        this.realm = Realm.getDefaultInstance();


        String gameId = getIntent().getStringExtra("gameId");
        // findFirst yields null when no leg matches the id, which is handled just below.
        game = this.realm.where(Leg.class).equalTo("gameId", gameId).findFirst();

        if (game == null) {
            Toast.makeText(this, "Something went wrong loading the game.", Toast.LENGTH_SHORT).show();
            // The return is needed because finish() does not end onCreate; without it the table
            // code would run against a null game.
            finish();
            return;
        }

        ((TextView) (findViewById(R.id.textIndicator))).setVisibility(View.GONE);
        // buffer[i] holds one row of cell texts; for header rows only buffer[i][0] is used.
        String[][] buffer = StatsTableBuilder.buildTable(game,
                getResources().getStringArray(R.array.statNames));
        // The indices of the rows drawn as section headers, used both here and in updateTable.
        List<Integer> headerRows = Arrays.asList(StatsTableBuilder.COLUMN_BOUNDS);
        int playerCellWidth = (int) getResources().getDimension(R.dimen.tableRowItemWidth);
        int statCellWidth = (int) getResources().getDimension(R.dimen.tableRowFirstItemWidth);
        int tableRowHeight = getResources().getDimensionPixelSize(R.dimen.tableRowItemHeight);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // This is the width left for player columns. For example, a 1080 px screen with a 300 px
        // stat cell and a 48 px margin on each side leaves 1080 - 300 - 96 = 684 px.
        int totalWidth = displayMetrics.widthPixels - statCellWidth
                - getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin) * 2;
        // This is how many default-width player cells fit, capped at the number of players so no
        // column is left empty.
        int maximumVisibleColumns = totalWidth / playerCellWidth;
        if (maximumVisibleColumns > game.getPlayerCount()) {
            maximumVisibleColumns = game.getPlayerCount();
        }
        // The player cells are widened to fill the space exactly: with 684 px, 3 columns fitting
        // but only 2 players, each cell becomes 342 px.
        playerCellWidth = totalWidth / maximumVisibleColumns;

        TableRow[] rows = new TableRow[buffer.length];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new TableRow(this);
        }

        for (int i = 0; i < buffer.length; i++) {
            for (int j = 0; j < buffer[i].length; j++) {
                TextView tv = new TextView(this);

                // Markup
                if (headerRows.contains(i)) {
                    // One cell spans the stat column plus one column per player, so the header
                    // stretches across the whole table.
                    TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(playerCellWidth, tableRowHeight);
                    layoutParams.span = game.getPlayerCount() + 1;
                    tv.setLayoutParams(layoutParams);
                    tv.setAlpha((float) 0.87);
                    tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) 16);
                    tv.setTextColor(Color.WHITE);

                    rows[i].addView(tv);
                    rows[i].setBackgroundColor(ContextCompat.getColor(this,
                            R.color.quickstatsHeaderBackgroundColor));


                    // The break leaves the inner loop after the first cell, so a header row holds
                    // exactly one TextView and skips the width step below. updateTable relies on
                    // this by writing only child 0 of such rows.
                    break;
                } else {
                    // Row 0 gets bold, centred cells.
                    if (i == 0) {
                        tv.setTypeface(Typeface.create("sans-serif-medium", Typeface.BOLD));
                        tv.setAlpha((float) 0.87);
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                        tv.setGravity(Gravity.CENTER);
                    } else if (headerRows.contains(i)) { // header of each section
                        switch (i) {
                            default:
                                tv.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                                tv.setAlpha((float) 0.54);
                                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                                tv.setGravity(Gravity.CENTER);

                                break;
                        }
                    }  else {
                        switch (i) {
                            default:
                                tv.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
                                tv.setAlpha((float) 0.87);
                                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                // The first column is left-aligned and the player columns are
                                // right-aligned.
                                if (j > 0)
                                    tv.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
                                else
                                    tv.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
                                break;
                        }
                    }

                    // Row 0's first cell overrides the centred style set above with left alignment
                    // and 16sp text.
                    if (i == 0) {
                        if (j == 0) {
                            tv.setTypeface(Typeface.create("sans-serif-medium", Typeface.BOLD));
                            tv.setAlpha((float) 0.87);
                            tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        }
                    }
                }

                // Column 0 takes the stat-cell width and every other column the widened player
                // width computed above.
                if (j == 0) {
                    tv.setLayoutParams(new TableRow.LayoutParams(statCellWidth, tableRowHeight));
                } else {
                    tv.setLayoutParams(new TableRow.LayoutParams(playerCellWidth, tableRowHeight));
                }

                rows[i].addView(tv);
            }
        }

        TableLayout table = (TableLayout) findViewById(R.id.score_table);
        // Add them in
        for (int i = 0; i < rows.length; i++) {
            // Add little padding on first and last
            rows[i].setPadding(getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin), 0, getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin), 0);
            // The rows are appended in grid order, so child i of the table is row i of the grid;
            // updateTable depends on that order.
            table.addView(rows[i]);
        }


        // The cells created above carry no text yet; this call fills them.
        updateTable();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        this.realm.close();
    }

    /**
     * Rebuilds the grid from the current leg and copies each string into the TextView at the same
     * row and column. It assumes the table's children are the rows added in onCreate, in the same
     * order and with the same cell counts.
     */
    private void updateTable() {
        String[][] buffer = StatsTableBuilder.buildTable(game,
                getResources().getStringArray(R.array.statNames));
        TableLayout table = (TableLayout) findViewById(R.id.score_table);


        // Preload all rows for manipulation
        TableRow[] rows = new TableRow[buffer.length];
        for (int i = 0; i < rows.length; i++) {
            // The cast and index assume child i is the row built for buffer[i] in onCreate.
            rows[i] = (TableRow) table.getChildAt(i);
        }
        List<Integer> headerRows = Arrays.asList(StatsTableBuilder.COLUMN_BOUNDS);

        // Header rows have one child only (see the break in onCreate), so they take just the first
        // string of their grid row.
        for (int i = 0; i < rows.length; i++) {
            // .setText should be called on a child TextView
            if (headerRows.contains(i)) {
                ((TextView) rows[i].getChildAt(0)).setText(buffer[i][0]);
            } else {
                // Non-header rows have one TextView per grid column, so j indexes both the grid
                // and the row's children.
                for (int j = 0; j < buffer[i].length; j++) {
                    ((TextView) rows[i].getChildAt(j)).setText(buffer[i][j]);

                }
            }
        }
    }
}
