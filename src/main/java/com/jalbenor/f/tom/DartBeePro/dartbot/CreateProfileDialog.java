/*
 * Shows a dialog that collects a profile name and a palette colour and, on confirm, writes a new
 * human or guest profile with default cricket marks to Realm. setGuest must be called before the
 * dialog is built, because onCreateDialog reads guest to pick the title, subtext and name length
 * limit, and the click handler reads it again to tag the name. The Realm opened in onCreate serves
 * both the colour suggestion and the save transaction, and onDestroy closes it. When the dialog is
 * dismissed, the target fragment is told if it listens for dismissals.
 */
package com.jalbenor.f.tom.DartBeePro.dartbot;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.jalbenor.f.tom.DartBeePro.IdGenerator;
import com.jalbenor.f.tom.DartBeePro.model.CricketMarks;
import com.jalbenor.f.tom.DartBeePro.model.GameVariant;
import com.jalbenor.f.tom.DartsBee.R;
import com.thebluealliance.spectrum.SpectrumPalette;

import io.realm.Realm;

import java.util.UUID;

public final class CreateProfileDialog extends DialogFragment {

    /**
     * Set through setGuest before the dialog is created; changing it afterwards leaves the already
     * built title, subtext and length filter as they were.
     */
    boolean guest;
    /**
     * Palette colour as a "#RRGGBB" string, seeded in onCreateDialog and replaced by each palette
     * selection.
     */
    String selectedColor = null;
    Realm realm;

    public void setGuest(boolean guest) {
        this.guest = guest;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        realm = Realm.getDefaultInstance();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the Realm opened in onCreate.
        realm.close();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Fragment fragmentParent;
        fragmentParent = getTargetFragment();
        // Passes the dismissal on to the target fragment; a target that does not implement the
        // listener is ignored.
        if (fragmentParent instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) fragmentParent).onDismiss(dialog);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final AlertDialog.Builder builder =
                new AlertDialog.Builder(getActivity(), R.style.createProfDialogStyle);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View content = inflater.inflate(R.layout.fragmentdialog_createprofile, null);
        TextView subText = (TextView) content.findViewById(R.id.createProfSubtext);

        final TextInputEditText nameField = (TextInputEditText) content.findViewById(R.id.createProfNameEd);
        TextInputLayout til = (TextInputLayout) content.findViewById(R.id.textInputLayout_createProfileDialog);
        til.setCounterEnabled(true);

        // Guest names are capped at 7 typed characters and normal names at 10, and the counter
        // shows the same cap as the filter.
        if (guest) {
            builder.setTitle(R.string.ngp_createProfDialog_title_guest);
            subText.setText(R.string.ngp_subtext_create_guest);
            nameField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(7)});
            til.setCounterMaxLength(7);
        } else {
            builder.setTitle(R.string.ngp_createProfDialog_title_normal);
            subText.setText(R.string.ngp_subtext_create_player);
            nameField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
            til.setCounterMaxLength(10);
        }

        // A validation failure returns before any write, so an empty name or a missing colour
        // creates nothing, and the toast says which check failed.
        builder.setPositiveButton(getString(R.string.ngp_createProfDialog_create_profile_button),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        if (realm != null) {
                            realm.isClosed();
                        }

                        String profileName = nameField.getText().toString();

                        if (profileName.length() == 0) {          // check name not empty
                            Toast.makeText(getActivity(),
                                    R.string.prof_noNameErrorToast, Toast.LENGTH_SHORT).show();
                            return;                               // and return if it is
                        }

                        if (selectedColor == null) {// check color selected
                            Toast.makeText(getActivity(),
                                    R.string.prof_noColorErrorToast, Toast.LENGTH_SHORT).show();
                            return;                        // and return if not
                        }

                        if (guest) {                                                   // if player is Guest, then append " (G)"
                            // The suffix is added after the length filter has applied, so a
                            // 7-character guest name such as "Abcdefg" is stored as "Abcdefg (G)",
                            // 11 characters.
                            profileName += " (G)";
                        }


                        // The profile and its CricketMarks are created in one transaction, so the
                        // commit writes both together; the profile's primary key is a random UUID
                        // string.
                        realm.beginTransaction();
                        GameVariant profile = realm.createObject(
                                GameVariant.class,
                                UUID.randomUUID().toString());
                        CricketMarks cricketMarks = realm.createObject(CricketMarks.class);
                        cricketMarks.initializeDefaults();

                        // initVariant links the default marks to the new profile, and guest is
                        // passed through so the stored profile records whether it is a guest.
                        profile.initVariant(profileName, selectedColor, guest, false, cricketMarks);

                        realm.commitTransaction();

                        Toast.makeText(getActivity(),
                                getString(R.string.prof_toast_createdProfile),
                                Toast.LENGTH_SHORT).show();

                        dismiss();

                    }
                });

        // Cancel writes nothing; onDismiss still passes the dismissal on to the target fragment.
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dismiss();
            }
        });

        // Focus goes to the name field and the soft keyboard is forced open, so the user can type
        // as soon as the dialog appears.
        nameField.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

        final SpectrumPalette colPicker = (SpectrumPalette) content.findViewById(R.id.colorPicker);

        // Palette colours come from IdGenerator, and the preselected colour is
        // IdGenerator.nextColor's suggestion; Color.parseColor needs that suggestion to be a valid
        // colour string.
        colPicker.setColors(IdGenerator.getPaletteColors(getContext()));
        selectedColor = IdGenerator.nextColor(realm);
        colPicker.setSelectedColor(Color.parseColor(selectedColor));

        colPicker.setOnColorSelectedListener(new SpectrumPalette.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int color) {
                // Masking with 0xFFFFFF drops the alpha byte so the string always has six hex
                // digits: 0xFF336699 becomes "#336699".
                selectedColor = String.format("#%06X", (0xFFFFFF & color));
            }
        });

        builder.setView(content);
        return builder.create();       // create the AlertDialog object and return it
    }

}
