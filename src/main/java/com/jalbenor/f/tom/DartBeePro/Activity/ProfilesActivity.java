package com.jalbenor.f.tom.DartBeePro.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.jalbenor.f.tom.DartBeePro.IdGenerator;
import com.jalbenor.f.tom.DartBeePro.Activity.base.BaseActivity;
import com.jalbenor.f.tom.DartBeePro.dartbot.ProfileListFragment;
import com.jalbenor.f.tom.DartBeePro.model.CricketMarks;
import com.jalbenor.f.tom.DartBeePro.model.GameVariant;
import com.jalbenor.f.tom.DartsBee.R;

import io.realm.Realm;

import java.util.UUID;

/**
 * Simple activity that holds the profile list fragment.
 *
 */
public class ProfilesActivity extends BaseActivity implements ProfileListFragment.ProfileSelectedListener {
    //region Fields
    Realm realm;
    //endregion

    //region Overrides
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profiles_actitivity);
        enableUpNavigation();

        // Realm has to be initialized before getDefaultInstance.
        Realm.init(getApplicationContext());
        realm = Realm.getDefaultInstance();

        // After recreation the fragment manager restores the existing fragment; adding it again
        // would duplicate it.
        if (savedInstanceState == null) {
            FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
            ProfileListFragment fragment = new ProfileListFragment();
            tx.add(R.id.profileListFragContainer, fragment, null);
            tx.commit();
        }
    }

    /**
     * Called by a Fragment whenever an item in the recycler has been selected. Starts a new Activity to edit this item's
     * parameters.
     *
     * @param itemId UUID string for the item in the database to be edited by the new Activity
     */
    @Override
    public final void onProfileSelected(final String itemId) {
        openEditProfile(itemId, false);
    }
    //endregion

    //region Helpers
    public void createNewProfile(View view) {
        // The profile is stored before editing, with a random UUID id, an empty name, a color from
        // IdGenerator and default orders. EditProfileActivity opened with isNew true calls
        // finishVariant on it if the edit is discarded.
        realm.beginTransaction();
        GameVariant p = realm.createObject(GameVariant.class, UUID.randomUUID().toString());
        CricketMarks defaultOrders = realm.createObject(CricketMarks.class);
        defaultOrders.initializeDefaults();
        p.initVariant("", IdGenerator.nextColor(realm), false, false, defaultOrders);
        realm.commitTransaction();

        openEditProfile(p.getId(), true);
    }

    /**
     * Open EditProfileActivity for the item editing
     *
     * @param itemId UUID string for the item in the database to be edited by the EditProfileActivity
     */
    private void openEditProfile(String itemId, boolean isNew) {
        Intent intent = new Intent(this, EditProfileActivity.class);
        intent.putExtra("personIsNew", isNew);
        intent.putExtra("personId", itemId);
        startActivity(intent);
    }
    //endregion

    //region Lifecycle 2.0
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Balances getDefaultInstance in onCreate.
        realm.close();
    }
    //endregion
}
