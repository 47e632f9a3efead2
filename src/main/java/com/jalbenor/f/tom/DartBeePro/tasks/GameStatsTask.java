/*
 * Builds stats tables for a game on a background thread from the first Leg stored under that game
 * id in Realm, then passes them to MainActivity if it is still alive.
 */
package com.jalbenor.f.tom.DartBeePro.tasks;

import android.os.AsyncTask;

import com.jalbenor.f.tom.DartBeePro.Activity.MainActivity;
import com.jalbenor.f.tom.DartBeePro.Helpers.StatsTableBuilder;
import com.jalbenor.f.tom.DartBeePro.model.Leg;

import io.realm.Realm;

import java.lang.ref.WeakReference;

public final class GameStatsTask extends AsyncTask<String,Void,String[][]> {

    private String[] names;
    private WeakReference<MainActivity> activityRef;

    public GameStatsTask(String[] names, MainActivity activity) {
        this.names = names;
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    protected final void onPreExecute() {}

    @Override
    protected final String[][] doInBackground(String... gameId) {
        String[][] tables;
        // Realm instances are tied to the thread that opens them, so this task opens its own and
        // closes it on both return paths.
        Realm realm = Realm.getDefaultInstance();
        Leg leg = realm.where(Leg.class).equalTo("gameId",gameId[0]).findFirst();
        if (leg == null) {
            realm.close();
            // No matching leg returns null, which onPostExecute ignores.
            return null;
        }

        tables = StatsTableBuilder.buildTable(leg, names);
        realm.close();
        return tables;
    }

    @Override
    protected final void onProgressUpdate(Void... progress) {}

    @Override
    protected final void onPostExecute(String[][] tables) {
        if (tables != null) {
            if (activityRef != null) {
                if (activityRef.get() != null) {
                    activityRef.get().showStatsTables(tables);
                }
            }
        }
    }
}
