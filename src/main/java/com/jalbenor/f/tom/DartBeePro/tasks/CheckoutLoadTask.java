/*
 * Loads every checkout for a cell in the background, reorders the list so a strong alternative
 * sits in second place, then fills the activity's RecyclerView. Two passes each move at most one
 * item to index 1: the first looks for one needing fewer darts or fewer non-single darts, the
 * second for one finishing on a double earlier in the double preference list. onPostExecute
 * rebuilds the adapter from the wrapped results and switches between the list and a no-checkouts
 * message.
 */
package com.jalbenor.f.tom.DartBeePro.tasks;

import android.os.AsyncTask;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalbenor.f.tom.DartBeePro.Activity.Checkout_activity;
import com.jalbenor.f.tom.DartBeePro.Dataholders.CellHolder;
import com.jalbenor.f.tom.DartBeePro.Dataholders.WrappedItem;
import com.jalbenor.f.tom.DartBeePro.adapters.CheckoutExpandableAdapter;
import com.jalbenor.f.tom.DartBeePro.checkout.CheckoutFinder;
import com.jalbenor.f.tom.DartBeePro.checkout.Dart;
import com.jalbenor.f.tom.DartBeePro.checkout.DartCombo;
import com.jalbenor.f.tom.DartsBee.R;

import java.util.ArrayList;
import java.util.List;
import java.lang.ref.WeakReference;


public final class CheckoutLoadTask extends AsyncTask<CellHolder,Integer,ArrayList<DartCombo>> {

    private WeakReference<Checkout_activity> activityRef;

    public CheckoutLoadTask(Checkout_activity context) {
        activityRef = new WeakReference<>(context);
    }

    @Override
    protected final ArrayList<DartCombo> doInBackground(CellHolder... params) {
        // Only the first CellHolder is used; its segment supplies both the search and the double
        // preferences.
        CheckoutFinder finder = params[0].segment;

        ArrayList<DartCombo> result = finder.allCheckouts(params[0].row, params[0].column);

        // With zero or one checkout there is nothing to reorder.
        if (result.size() > 1) {
            int resultSize = result.get(0).getDarts().size();
            int resultDoubles = 0;

            // Any multiplier other than 1 counts, so trebles add to the count as well as doubles.
            for (Dart dart : result.get(0).getDarts()) {
                if (dart.getMultiplier() != 1)
                    resultDoubles += 1;
            }

            // Move a checkout of similar weight that needs fewer darts or fewer non-single darts to second place
            for (int i = 1; i < result.size(); i++) {
                DartCombo item = result.get(i);
                // The first item past 1.5 times the top badness ends the search; e.g. with a top
                // badness of 10, an item above 15 stops it.
                if (result.get(0).getBadness()*1.5f < item.getBadness()) {
                    break;
                }
                int itemDoubles = 0;
                for (Dart dart : item.getDarts()) {
                    if (dart.getMultiplier() != 1)
                        itemDoubles += 1;
                }

                if (item.getDarts().size() < resultSize || itemDoubles < resultDoubles) {
                    // The flag marks this pick so the second pass skips it; if that pass moves
                    // another item to index 1, this one drops to index 2.
                    item.setEndsOnDouble(true);
                    result.remove(i);
                    result.add(1, item);
                    break;
                }
            }

            // Value of the top checkout's last dart and its position in
            // finder.getPrefs().listFor(2); a lower position means earlier in that list.
            int lastDoubleValue = result.get(0).getDarts().get(result.get(0).getDarts().size()-1).getValue();
            List<Integer> doublesList = finder.getPrefs().listFor(2);
            // indexOf below would fail on null anyway; the explicit throw makes the failure happen
            // here.
            if (doublesList == null) {
                throw new NullPointerException();
            }
            // indexOf gives -1 when the value is missing, and then no index can be lower, so the
            // next pass moves nothing.
            int lastDoubleIndex = doublesList.indexOf(lastDoubleValue);

            // Move a checkout of similar weight that finishes on a more preferred double to second place
            for (int i = 1; i < result.size(); i++) {
                DartCombo item = result.get(i);
                if (!item.getEndsOnDouble()) {
                    // A tighter window than the first pass: 1.2 times the top badness.
                    if (result.get(0).getBadness()*1.2f < item.getBadness()) {
                        break;
                    }

                    int firstDoubleValue = item.getDarts().get(item.getDarts().size() - 1).getValue();
                    if (firstDoubleValue != lastDoubleValue) {
                        int firstDoubleIndex = doublesList.indexOf(firstDoubleValue);
                        // The item's finish must come earlier than the top's and within the first
                        // six preferences; e.g. with the top at index 4, an item at index 2
                        // qualifies and one at index 7 never does.
                        if (firstDoubleIndex < lastDoubleIndex && firstDoubleIndex < 6) {
                            item.setPreferDouble(true);
                            result.remove(i);
                            result.add(1, item);
                            break;
                        }
                    }
                }
            }
        }

        return result;
    }

    @Override
    protected final void onPostExecute(ArrayList<DartCombo> result) {
        super.onPostExecute(result);
        final Checkout_activity activity = activityRef.get();
        if (activity != null) {
            System.out.println("Done!");
            activity.checkouts.clear();
            for (DartCombo combo : result) {
                activity.checkouts.add(new WrappedItem(combo));
            }
            // Clearing the pool and child views before setting the new adapter keeps views built
            // for the old list from being reused.
            activity.recyclerView.getRecycledViewPool().clear();
            activity.recyclerView.removeAllViews();
            activity.adapter = new CheckoutExpandableAdapter(activity.checkouts, activity);
            activity.recyclerView.setAdapter(activity.adapter);

            RecyclerView recyclerView =  activity.findViewById(R.id.checkoutsRecyclerView);
            TextView noCheckoutsText = activity.findViewById(R.id.noCheckoutsAvailableTV);

            if (activity.checkouts.size() != 0) {
                // The first load fades the list in over 800 ms; later loads fade it out over 400
                // ms and back in once through the reversed repeat.
                if (recyclerView.getVisibility() == View.INVISIBLE) {
                    Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
                    fadeIn.setInterpolator(new DecelerateInterpolator());
                    fadeIn.setDuration(800);
                    activity.recyclerView.setAnimation(fadeIn);
                } else {
                    Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);
                    fadeOut.setInterpolator(new DecelerateInterpolator());
                    fadeOut.setDuration(400);
                    fadeOut.setRepeatMode(Animation.REVERSE);
                    fadeOut.setRepeatCount(1);
                    activity.recyclerView.setAnimation(fadeOut);
                }
                recyclerView.setVisibility(View.VISIBLE);
                noCheckoutsText.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.GONE);
                noCheckoutsText.setVisibility(View.VISIBLE);
            }
        }
    }
}
