/*
 * Edits one stored profile's display name and color, found by the id passed in the intent, and
 * writes the changes back only when the user saves. onCreate looks the record up, takes the
 * pending name and color from saved state or from the record, and wires a text watcher and a color
 * palette that keep those two fields current. Saving from the menu writes both values to the
 * profile, and to every Round2 whose id matches it, in one transaction. Back and up both go
 * through showDiscardDialog, which compares the pending values with the stored ones and, for a new
 * profile, calls finishVariant on the record if the user discards. All handlers share the Realm
 * instance opened in onCreate, which onDestroy closes.
 */
package com.jalbenor.f.tom.DartBeePro.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.jalbenor.f.tom.DartBeePro.IdGenerator;
import com.jalbenor.f.tom.DartBeePro.Activity.base.BaseActivity;
import com.jalbenor.f.tom.DartBeePro.model.GameVariant;
import com.jalbenor.f.tom.DartBeePro.model.Round2;
import com.jalbenor.f.tom.DartsBee.R;
import com.thebluealliance.spectrum.SpectrumPalette;

import io.realm.Realm;
import io.realm.RealmResults;

public class EditProfileActivity extends BaseActivity {
    //region Fields
    Realm realm;
    /**
     * Key for every query in this activity, taken from the "personId" extra; handlers re-query by
     * it instead of keeping the record.
     */
    String personId;
    /**
     * True when the caller created the record just before opening this screen; it controls the
     * delete button, the discard prompt and the color preselection.
     */
    boolean isNew = false;
    /**
     * Pending edits, kept apart from the stored record until save; changesExist compares them
     * against it.
     */
    String newName, colorString;
    /**
     * Holds the last dialog shown so onDestroy can dismiss it while it is still open.
     */
    AlertDialog dialog;
    //endregion

    //region Lifecycle
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreate, or a rotation loses the unsaved
        // name and color.
        outState.putString("newColorString", colorString);
        outState.putString("newName", newName);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Realm.init(getApplicationContext());

        setContentView(R.layout.activity_edit_profile);

        enableUpNavigation();

        // When the extra is absent this defaults to true, which hides the delete button and forces
        // the discard prompt on leaving.
        isNew = getIntent().getBooleanExtra("personIsNew", true);
        personId = getIntent().getStringExtra("personId");

        realm = Realm.getDefaultInstance();
        // Used only to seed the pending values when there is no saved state.
        GameVariant p = realm.where(GameVariant.class).equalTo("id", personId).findFirst();

        // On recreation the pending edits win over the stored record, so unsaved typing and color
        // picks survive a rotation.
        if (savedInstanceState != null) {
            newName = savedInstanceState.getString("newName");
            colorString = savedInstanceState.getString("newColorString", colorString);
        } else {
            newName = p.getDisplayName();
            colorString = p.getColor();
        }

        // Pick Doubles button
        View pickBtn = findViewById(R.id.editProf_pick_doubles_button);
        pickBtn.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(android.view.View v) {
                Intent intent = new Intent(EditProfileActivity.this, PickDoublesActivity.class);
                intent.putExtra("personId", personId);
                // Multiplier 2 makes PickDoublesActivity list the numbers for mode 2 and title the
                // screen from index 1 of the multipliers array.
                intent.putExtra("multiplier", 2);
                startActivity(intent);
            }
        });

        // Delete button
        Button deleteButton = findViewById(R.id.deleteProfileButton);
        // Only existing profiles offer delete; a new one is removed through the discard dialog
        // instead.
        if (!isNew) {
            deleteButton.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(android.view.View v) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(EditProfileActivity.this);
                    dialogBuilder.setMessage(getString(R.string.prof_deleteDialogMessage));
                    dialogBuilder.setTitle(getString(R.string.prof_deleteDialogTitle));
                    dialogBuilder.setPositiveButton(getString(R.string.prof_deleteButtonText), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            realm.beginTransaction();
                           // Re-queried inside the transaction rather than reusing the record
                           // looked up in onCreate.
                           GameVariant p = realm.where(GameVariant.class).equalTo("id", personId).findFirst();
                            p.finishVariant();
                            realm.commitTransaction();
                            finish();
                        }
                    });
                    dialogBuilder.setNegativeButton(getString(R.string.prof_CancelButtonText), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    // Stored in the field so onDestroy can dismiss it if the activity goes away
                    // while it is showing.
                    dialog = dialogBuilder.create();
                    dialog.show();
                }
            });
        } else {
            deleteButton.setVisibility(View.GONE);
        }

        // Profile name
        TextInputEditText profName = (TextInputEditText) findViewById(R.id.editProfileNameEditText);
        // Caps input at 10 characters; the counter below is set to the same 10, so both must
        // change together.
        profName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        // New profiles are created with an empty name, so the field stays blank and shows its
        // hint.
        if (!newName.equals("")) {
            profName.setText(newName);
        }
        TextInputLayout textInputLayout = (TextInputLayout) findViewById(R.id.input_layout_editProfFrag);
        textInputLayout.setCounterEnabled(true);
        textInputLayout.setCounterMaxLength(10);
        profName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Every edit updates newName, so changesExist and save read the pending name
                // without touching the view.
                newName = s.toString();
            }
        });

        // Color picker
        SpectrumPalette spectrumPalette = (SpectrumPalette) findViewById(R.id.editProfColorPicker);
        spectrumPalette.setColors(IdGenerator.getPaletteColors(this));

        if (isNew) {
            spectrumPalette.setSelectedColor(Color.parseColor(IdGenerator.nextColor(realm)));
        }

        // This runs after the isNew branch for every profile, so the palette ends with colorString
        // selected.
        spectrumPalette.setSelectedColor(Color.parseColor(colorString));

        spectrumPalette.setOnColorSelectedListener(new SpectrumPalette.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int color) {
                // Masking drops the alpha byte, and %06X pads to six uppercase hex digits:
                // 0xFF3F51B5 becomes 0x3F51B5 and then "#3F51B5", while 0xFF00FF00 becomes
                // "#00FF00".
                int rgb = color & 0x00FFFFFF;
                colorString = String.format("#%06X", rgb);
            }

        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dialog != null) {
            dialog.dismiss();
        }
        // Closing here means changesExist must check isClosed before querying.
        realm.close();
    }
    //endregion

    //region Save Profile
    private boolean changesExist() {
        // Once the Realm is closed this reports no changes, so the discard path can only finish.
        if (!realm.isClosed()) {
            GameVariant p = realm.where(GameVariant.class).equalTo("id", personId).findFirst();
            // A difference in either the name or the color counts as a change; both must equal the
            // stored values for this to return false.
            return !(p.getDisplayName().equals(newName) && p.getColor().equals(colorString));
        } else {
            return false;
        }
    }

    private void showDiscardDialog() {
        // A new profile always prompts, even unchanged, because discarding it must remove the
        // record created before this screen opened.
        if (changesExist() || isNew) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setTitle(R.string.editProf_dialog_changes_title);
            dialogBuilder.setPositiveButton(R.string.editProf_dialog_discardButton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Existing profiles need no rollback on discard, since nothing was written
                    // before save.
                    if (isNew) {
                        // delete the new profile
                        GameVariant p = realm.where(GameVariant.class).equalTo("id",personId).findFirst();

                        realm.beginTransaction();
                        p.finishVariant();
                        realm.commitTransaction();
                    }

                    finish();
                }
            });
            dialogBuilder.setNegativeButton(getString(R.string.editProf_dialog_changes_negative), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog = dialogBuilder.create();
            dialog.show();

        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        showDiscardDialog();
    }
    //endregion

    //region Menu and nav
    @Override
    public final boolean handleHomeUp() {
        // Returning true consumes the up event, so the base class does not navigate on its own.
        showDiscardDialog();

        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_edit_prof_frag, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_save) {
            // Check if all fields are correct
            boolean canBeSaved = true;

            // Name not empty
            if (newName.length() <= 0) {
                Toast.makeText(this, getString(R.string.prof_noNameErrorToast), Toast.LENGTH_SHORT).show();
                // An empty name blocks the save and keeps the screen open after the toast.
                canBeSaved = false;
            }

            if (canBeSaved) {
                // Save the profile into the database
               GameVariant p = realm.where(GameVariant.class).equalTo("id",personId).findFirst();
                realm.beginTransaction();
                p.updateName(newName);
                p.setColor(colorString);
                // update all games
                RealmResults<Round2> results = realm.where(Round2.class).equalTo("id",p.getId()).findAll();
                for (Round2 g : results) {
                    g.updateName(newName);
                    g.updateColorString(colorString);
                }
                realm.commitTransaction();
                // Finishing only after commit means the screen never closes with the write still
                // pending.
                finish();
            }

            return true;
        }

        // Up can also arrive here as a menu item, and it takes the same discard path as back.
        if (id == android.R.id.home) {
            showDiscardDialog();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    //endregion
}
