/*
 * Builds head-to-head statistics for the players selected for the matchup tab. loadSelectedPlayers
 * supplies those players and selects the first two humans when none are selected. buildLegQuery
 * narrows the legs to those with exactly that many players that include every selected player.
 * createCharts makes one UnfilteredStats per player over those legs, the header lists the players
 * joined by the vs string, and refreshViews offers an explanation when the first chart has no
 * points. The players, charts, results, timeAxis and realm fields come from GraphListFragment.
 */
package com.jalbenor.f.tom.DartBeePro.dartbot;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.jalbenor.f.tom.DartBeePro.model.GameVariant;
import com.jalbenor.f.tom.DartBeePro.model.Leg;
import com.jalbenor.f.tom.DartBeePro.stats.model.GamePoint;
import com.jalbenor.f.tom.DartBeePro.stats.model.GameStats;
import com.jalbenor.f.tom.DartBeePro.stats.model.UnfilteredStats;
import com.jalbenor.f.tom.DartsBee.R;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

/**
 * This fragment displays the statistics of each of the selected players against the others
 */
public final class MatchupFragment extends GraphListFragment {

    @Override
    public void createCharts() {
        // charts[i] belongs to players.get(i); each chart gets its own query, all built the same
        // way from the full player set, so every player is measured over the same legs.
        charts = new GameStats[players.size()];
        for (int i = 0; i < players.size(); i++) {
            charts[i] = new UnfilteredStats(
                    players.get(i),
                    timeAxis,
                    buildLegQuery(players));
        }
    }

    /** The legs the charts count, whose times the markers show. */
    @Override
    protected RealmResults<Leg> buildResultsQuery() {
        return buildLegQuery(players);
    }

    /**
     * Each equalTo on the players.id link matches legs where any of the leg's players has that id,
     * so chaining them requires every selected player to be present, and the amountOfPlayers check
     * rules out legs with extra players. For players A and B, only two-player legs that contain
     * both A and B match, oldest first.
     */
    private RealmResults<Leg> buildLegQuery(RealmResults<GameVariant> playersFroQuery) {
        RealmQuery<Leg> query = realm.where(Leg.class)
                .equalTo("amountOfPlayers", Integer.valueOf(playersFroQuery.size()));

        for (GameVariant player : playersFroQuery) {
            query = query.equalTo("players.id", player.getId());
        }

        return query.sort("timeMillis", Sort.ASCENDING).findAll();
    }

    /**
     * Initializes the resultset
     *
     * @param realm The database connection
     * @return A resultset with all players of whom the scores should be displayed
     */
    @Override
    public RealmResults<GameVariant> loadSelectedPlayers(Realm realm) {
        RealmResults<GameVariant> allHumans = realm.where(GameVariant.class)
                .equalTo("bot", Boolean.FALSE).findAll();
        // get selected players from the database; if none are selected, select the first two human players
        RealmResults<GameVariant> selected = realm.where(GameVariant.class)
                .equalTo("selectedInMatchupTab", Boolean.TRUE).findAll();
        // Defaults apply only when nothing is selected and at least one human exists; with a
        // single human, only that one is selected.
        if (selected.size() == 0 && allHumans.size() > 0) {
            realm.beginTransaction();
            int max = 2;
            // Flags at most the first two humans, in the order the query returns them.
            for (int i = 0; i < max && i < allHumans.size(); i++) {
                allHumans.get(i).setSelectedInMatchup(true);
            }
            realm.commitTransaction();
        }
        return selected;
    }

    /**
     * Creates a header matching the currently selected players.
     *
     * @return The header
     */
    @Override
    public String buildHeader() {
        String header = "";
        if (players.size() > 1) {
            header = getString(R.string.multMatchupHeader);
        } else {
            header = getString(R.string.singMatchupHeader);
        }

        // The first name is appended as it is and each later one is prefixed by the vs string: for
        // players A, B and C the header is the multiple-player header, then A, vs, B, vs, C. With
        // no players, only the single-player header remains.
        for (int i = 0; i < players.size(); i++) {
            if (i == 0) {
                header += players.get(0).getDisplayName();
            } else {
                header += getString(R.string.vs) + players.get(i).getDisplayName();
            }
        }
        return header;
    }

    /**
     * Generates the subheader to fit this class' content
     *
     * @return The subheader
     */
    @Override
    public String buildSubHeader() {
        return getString(R.string.subHeaderMatchup);
    }

    /**
     * Shows a hint when the first chart has no data points
     */
    @Override
    public void refreshViews() {
        // Nothing is shown when there are no legs to count, when the fragment isn't visible to the
        // user, or before the charts exist and the fragment is attached.
        if (results == null || !results.isValid() || results.size() == 0) {
            return;
        }
        if (!getUserVisibleHint()) {
            return;
        }
        final Activity activity = getActivity();
        if (charts == null || activity == null || charts.length <= 0) {
            return;
        }
        // Only the first chart is checked, and a single non-null point counts as data.
        boolean hasData = false;
        for (GamePoint point : charts[0].points) {
            if (point != null) {
                hasData = true;
                break;
            }
        }
        if (!hasData) {
            // The snackbar's action opens a dialog that explains the matchup statistics; its OK
            // button just closes that dialog.
            Snackbar.make(activity.findViewById(R.id.coordinatorLayoutStatsActivity),
                    getString(R.string.noDataSnackBarText), Snackbar.LENGTH_LONG)
                    .setAction(getString(R.string.noDataSnackBarButtonText),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AlertDialog.Builder builder
                                            = new AlertDialog.Builder(getActivity());
                                    builder.setTitle(getString(R.string.matchupExplainedTitle));
                                    builder.setMessage(getString(R.string.matchupExplainedBody));
                                    builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    AlertDialog alertDialog = builder.create();
                                    alertDialog.show();
                                }
                            })
                    .setActionTextColor(ContextCompat.getColor(getContext(),
                            R.color.snackBarButtonColor))
                    .show();
        }
    }

    /**
     * @return always true
     */
    @Override
    public boolean isFragmentActive() {
        return true;
    }

    @Override
    public int getNoDataMessage() {
        return R.string.noDataMatchup;
    }

}
