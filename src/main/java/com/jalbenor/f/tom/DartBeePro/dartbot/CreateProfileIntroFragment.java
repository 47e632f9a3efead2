/*
 * Provides an intro slide where the user can type a name and save a first human profile, or skip
 * the step. Both paths set saved, which canGoForward reports, and then call updateNavigation so
 * the slide host reflects the new value. The Realm opened in onCreate serves the save transaction
 * and is closed in onDestroy. Because the instance is retained, saved and the open Realm survive
 * configuration changes while only the view is rebuilt.
 */
package com.jalbenor.f.tom.DartBeePro.dartbot;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.jalbenor.f.tom.DartBeePro.IdGenerator;
import com.jalbenor.f.tom.DartBeePro.model.CricketMarks;
import com.jalbenor.f.tom.DartBeePro.model.GameVariant;
import com.jalbenor.f.tom.DartsBee.R;

import io.realm.Realm;

import java.util.UUID;

/**
 * Intro slide that lets the user create a first profile or skip. canGoForward() returns saved, and both
 * buttons set it to true.
 */
public final class CreateProfileIntroFragment extends com.heinrichreimersoftware.materialintro.app.SlideFragment {

    Realm realm;
    private TextInputEditText nameField;
    private Button loginButton;
    /**
     * True once a profile was created or the slide was skipped; canGoForward returns it.
     */
    private boolean saved = false;
    private boolean skipped = false;

    public static CreateProfileIntroFragment newInstance() {
        CreateProfileIntroFragment createProfileIntroFragment = new CreateProfileIntroFragment();
        return createProfileIntroFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, together with saved and the open Realm, across configuration
        // changes, so onCreate and onDestroy run once for the slide's life rather than on every
        // rotation.
        setRetainInstance(true);
        realm = Realm.getDefaultInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View content = inflater.inflate(
                R.layout.fragment_create_profile, container, false);
        nameField = (TextInputEditText) content.findViewById(R.id.fakeUsername);
        loginButton = (Button) content.findViewById(R.id.fakeLogin);

        TextInputLayout textInputLayout = (TextInputLayout) content.findViewById(R.id.intro_create_prof_textInputLayout);
        // Only the counter's limit of 10 is set here; no input filter is added to the name field.
        textInputLayout.setCounterMaxLength(10);
        textInputLayout.setCounterEnabled(true);


        Button button = (Button) content.findViewById(R.id.skipButton);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // saved is set before nextSlide() is called on the host activity, so canGoForward() already returns
                // true while nextSlide() runs.
                saved = true;
                if (getActivity() instanceof com.heinrichreimersoftware.materialintro.app.IntroActivity) {
                    ((com.heinrichreimersoftware.materialintro.app.IntroActivity) getActivity()).nextSlide();
                }
                skipped = true;
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                // Without this check, getWindowToken would be called on null when nothing has
                // focus.
                if (getActivity().getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                updateNavigation();
            }
        });

        // These run only when the view is built, so a view recreated after a save or skip comes
        // back with the name field and save button disabled.
        nameField.setEnabled(!saved);
        loginButton.setEnabled(!saved);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty name only shows a toast: nothing is written and saved stays false.
                if (0 >= nameField.getText().toString().length()) {
                    Toast.makeText(getContext().getApplicationContext(),
                            getString(R.string.intro_profile_toast_noname),
                            Toast.LENGTH_LONG).show();
                } else {
                    skipped = false;
                    // Creates the profile and its default cricket marks in one transaction; the
                    // colour is IdGenerator's next suggestion, and a profile made here is never a
                    // guest.
                    realm.beginTransaction();
                    String name = nameField.getText().toString();
                    GameVariant profile = realm.createObject(
                            GameVariant.class,
                            UUID.randomUUID().toString());
                    CricketMarks cricketMarks = realm.createObject(CricketMarks.class);
                    cricketMarks.initializeDefaults();
                    profile.initVariant(name, IdGenerator.nextColor(realm), false, false, cricketMarks);
                    realm.commitTransaction();
                    Toast.makeText(getContext().getApplicationContext(),
                            getString(R.string.intro_profile_toast_succes),
                            Toast.LENGTH_LONG).show();
                    Toast.makeText(getContext().getApplicationContext(),
                            R.string.intro_final_continue,
                            Toast.LENGTH_SHORT).show();
                    // Clears the field and sets saved before the keyboard is hidden and navigation
                    // is updated, so the host sees canGoForward() return true.
                    nameField.setText(null);
                    saved = true;
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    if (getActivity().getCurrentFocus() != null) {
                        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    updateNavigation();
                }
            }
        });
        return content;
    }

    @Override
    public boolean canGoForward() {
        return saved;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        realm.close();
    }
}
