/*
 * Computes the best checkout for a ScoreCell off the main thread and hands the result, together
 * with the task itself, to MainActivity.
 */
package com.jalbenor.f.tom.DartBeePro.tasks;

import android.os.AsyncTask;

import com.jalbenor.f.tom.DartBeePro.Activity.MainActivity;
import com.jalbenor.f.tom.DartBeePro.Dataholders.ScoreCell;
import com.jalbenor.f.tom.DartBeePro.checkout.DartCombo;

import java.lang.ref.WeakReference;

public final class CalculateTask extends AsyncTask<Void,Integer,DartCombo> {

    public final WeakReference<MainActivity> activityRef;
    public ScoreCell params;

    public CalculateTask(MainActivity context, ScoreCell params) {
        super();
        this.activityRef = new WeakReference<>(context);
        this.params = params;
    }

    @Override
    protected final DartCombo doInBackground(Void... nothing) {
        // Darts left in the turn, e.g. dartCount 1 gives 2.
        int count = 3 - params.dartCount;
        return params.segment.bestCheckout(params.row, count);
    }

    @Override
    protected final void onPostExecute(DartCombo combo) {
        super.onPostExecute(combo);
        // The weak reference lets a finished activity be collected; the result is then dropped.
        if (activityRef.get() != null) {
            activityRef.get().onCheckoutCalculated(combo, this);
        }
    }
}
