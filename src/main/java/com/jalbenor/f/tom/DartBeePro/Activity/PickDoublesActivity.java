/*
 * Shows a profile's ordered numbers for one multiplier and lets the user drag entries to reorder
 * them, writing each move straight into the stored CricketMarks. The profile id and multiplier
 * come from intent extras; the multiplier picks both the list, through numbersForMode, and the
 * title, from the multipliers string array. Drags started through SwipeTouchCallback reach
 * onItemMove, which swaps the same two positions in the stored list and in the adapter's list so
 * they keep the same order. The reset menu item replaces the profile's marks with a fresh default
 * object and shows its order.
 */
package com.jalbenor.f.tom.DartBeePro.Activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalbenor.f.tom.DartBeePro.AppUtils;
import com.jalbenor.f.tom.DartBeePro.Helpers.DragListener;
import com.jalbenor.f.tom.DartBeePro.Helpers.SwipeTouchCallback;
import com.jalbenor.f.tom.DartBeePro.adapters.CheckoutPrefsAdapter;
import com.jalbenor.f.tom.DartBeePro.model.CricketMarks;
import com.jalbenor.f.tom.DartBeePro.model.GameVariant;
import com.jalbenor.f.tom.DartsBee.R;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Lets the user reorder a profile's preferred numbers for the given multiplier.
 */
public class PickDoublesActivity extends AppCompatActivity implements DragListener {
    //region Fields
    private Realm realm;
    /**
     * Created in onCreate and needed by onStartDrag, so drags can only start after the
     * RecyclerView is attached.
     */
    private ItemTouchHelper touchHelper;
    /**
     * An independent copy of the stored list; the adapter starts from it, and moves keep it in
     * step with the stored one.
     */
    private ArrayList<Integer> playerOrder;
    private GameVariant profile;
    private CheckoutPrefsAdapter adapter;
    /**
     * Defaults to 1 when the extra is missing; the title lookup needs it to be at least 1.
     */
    private int multiplier;
    //endregion

    //region Lifecycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pickdoubles_activity);

        String profId;
        try {
            profId = getIntent().getStringExtra("personId");
            multiplier = getIntent().getIntExtra("multiplier", 1);
        } catch (Exception e) {
            Toast.makeText(this, "Failed to read profile.", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            finish();
            return;
        }

        realm = Realm.getDefaultInstance();

        profile = realm.where(GameVariant.class)
                .equalTo("id", profId)
                .findFirst();

        // Copying means the adapter's list is not the Realm-managed one, so onItemMove swaps both.
        playerOrder = new ArrayList<>(profile.getMarks().numbersForMode(multiplier));

        String[] namesMultipliers = getResources().getStringArray(R.array.multipliers);

        // Multiplier 2 reads index 1; a multiplier of 0 would index -1 and throw.
        String title = AppUtils.capitalize(namesMultipliers[multiplier - 1]);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.pickDoublesRec);

        adapter = new CheckoutPrefsAdapter(this, playerOrder, title);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);

        SwipeTouchCallback touchCallback = new SwipeTouchCallback(adapter, false);
        touchHelper = new ItemTouchHelper(touchCallback);
        touchHelper.attachToRecyclerView(recyclerView);
    }

    //endregion

    //region Menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_edit_prefs, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_reset_defaults) {
            realm.beginTransaction();
            CricketMarks defaultSettings = realm.createObject(CricketMarks.class);
            defaultSettings.initializeDefaults();
            profile.setMarks(defaultSettings);
            realm.commitTransaction();

            // show the default order
            ArrayList<Integer> defaultOrder = new ArrayList<>(defaultSettings.numbersForMode(multiplier));
            // The adapter gets a fresh copy of the default order, so later moves swap in this list
            // and in the new marks object.
            adapter.values = defaultOrder;
            adapter.notifyDataSetChanged();
        }

        return super.onOptionsItemSelected(item);
    }
    //endregion

    //region Interface implementation
    @Override
    public final void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        touchHelper.startDrag(viewHolder);
    }

    @Override
    public final void onItemMove(int fromPosition, int toPosition) {
        realm.beginTransaction();
        // Both swaps run inside one transaction; moving from 0 to 1 swaps entries 0 and 1 in the
        // stored list and in the adapter's list.
        Collections.swap(profile.getMarks().numbersForMode(multiplier), fromPosition, toPosition);
        Collections.swap(adapter.values, fromPosition, toPosition);
        realm.commitTransaction();
    }
    //endregion

    //region Lifecycle 2.0
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Realm is still null if onCreate returned early from the catch block, before opening it.
        if (realm != null) {
            realm.close();
        }
    }
    //endregion
}
