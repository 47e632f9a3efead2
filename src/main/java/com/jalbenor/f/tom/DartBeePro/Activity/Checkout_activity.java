/*
 * Shows dart checkout suggestions for a remaining score, a number of darts in hand and a set of
 * allowed finishing multipliers, after a seven-day trial check kept in default shared preferences.
 * When launched with score, darts and outs as intent extras the screen is read-only; otherwise it
 * starts from the last saved score and lets the user type a new one on a numpad in a bottom sheet.
 * Numpad presses change only the pending inputText and dartsLeft, and commitInput copies them into
 * shownPoints and shownDarts, starting a calculation when either changed. Each calculation builds
 * a CheckoutFinder from allowedOuts and the chosen profile's marks, or default marks, and hands it
 * to a CheckoutLoadTask that replaces any running one. The Realm opened in onCreate is closed in
 * onDestroy, where the committed score is also saved for the next visit.
 */
package com.jalbenor.f.tom.DartBeePro.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jalbenor.f.tom.DartBeePro.Activity.base.BaseActivity;
import com.jalbenor.f.tom.DartBeePro.AppUtils;
import com.jalbenor.f.tom.DartBeePro.Dataholders.CellHolder;
import com.jalbenor.f.tom.DartBeePro.Dataholders.WrappedItem;
import com.jalbenor.f.tom.DartBeePro.adapters.CheckoutExpandableAdapter;
import com.jalbenor.f.tom.DartBeePro.checkout.CheckoutFinder;
import com.jalbenor.f.tom.DartBeePro.model.CricketMarks;
import com.jalbenor.f.tom.DartBeePro.model.GameVariant;
import com.jalbenor.f.tom.DartBeePro.tasks.CheckoutLoadTask;
import com.jalbenor.f.tom.DartsBee.R;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Checkout_activity extends BaseActivity {

    /**
     * False when the screen was opened with a preset score from the launching intent; this hides
     * the editing controls, picks the reduced menu and makes onFabClick do nothing.
     */
    private boolean editable;

    private Realm realm;
    private GameVariant player;

    /**
     * Committed values used by the last calculation, kept apart from inputText and dartsLeft,
     * which hold what is typed on the numpad before Enter or closing the sheet commits it.
     */
    private int shownPoints, shownDarts;
    private String inputText;
    private CheckoutLoadTask calcTask;
    public ArrayList<WrappedItem> checkouts;
    private int dartsLeft;
    public CheckoutExpandableAdapter adapter;
    public RecyclerView recyclerView;
    private BottomSheetBehavior bottomSheet;
    /**
     * Four slots; indices 1, 2 and 3 map to the single, double and triple entries of the pick-outs
     * dialog, and updateAllowedOuts reads from index 1 up.
     */
    private boolean[] allowedOuts;

    public Checkout_activity() {
        checkouts = new ArrayList<WrappedItem>();
        inputText = "";
        player = null;
        editable = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Trial check
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Zero means no trial has been recorded yet, so this first visit stores the start time and
        // shows the trial dialog instead of counting days.
        long trialdate = prefs.getLong("checkoutPrefsTryDate", 0);

        if (trialdate == 0) {

            prefs.edit().putLong("checkoutPrefsTryDate",
                    System.currentTimeMillis()
            ).apply();

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.checkout_help_trial_dialog_title);
            builder.setMessage(R.string.checkout_help_trial_dialog_message);
            builder.setPositiveButton(
                    R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            builder.show();

        } else {
            Date currentDate = new Date(System.currentTimeMillis());
            int daysPassed = 0;

            // Counts whole days since the stored start by stepping forward one day of milliseconds
            // at a time, capped at seven. Example: opened two and a half days after the start, the
            // checks at +1 and +2 days pass and +3 does not, so daysPassed is 2 and the toast says
            // 5 days are left.
            Date d = new Date(trialdate + 86400000);
            while (daysPassed < 7 && d.before(currentDate)) {
                daysPassed++;
                d = new Date(d.getTime() + 86400000);
            }
            if (daysPassed >= 7) {
                Toast.makeText(this, R.string.checkout_help_toast_checkout_trail_over, Toast.LENGTH_LONG).show();
                // Once seven or more days have passed the activity is finished and the promo
                // screen is started; the setup code below still runs in this call.
                finish();
                startActivity(new Intent(this, ProPromoActivity.class));
            } else {
                Toast.makeText(this, getString(R.string.checkout_daysleft_toast, Integer.toString(7 - daysPassed)), Toast.LENGTH_SHORT).show();
            }
        }


        //Actual start
        setContentView(R.layout.activity_checkout_activity);

        enableUpNavigation();

        realm = Realm.getDefaultInstance();

        // Optional text size for the score view; zero is treated as not supplied and keeps the
        // layout's size.
        float r = getIntent().getFloatExtra("rempointsTextSize", 0);
        if (r != 0) {
            ((TextView)findViewById(R.id.rempointsCheckoutHelp)).setTextSize(r);
        }

        String playerID;
        playerID = getIntent().getStringExtra("personId");
        // A missing "rempoints" extra becomes "0", and a missing "dartsleft" extra defaults to
        // three darts.
        inputText = Integer.toString(getIntent().getIntExtra("rempoints", 0));
        dartsLeft = getIntent().getIntExtra("dartsleft", 3);
        allowedOuts = getIntent().getBooleanArrayExtra("allowedOuts");

        // Stays null when no profile row matches the id, in which case default marks and the
        // default-doubles text are used.
        player = realm.where(GameVariant.class)
                .equalTo("id", playerID)
                .findFirst();

        // The read-only path needs an allowedOuts array and a nonzero dart count from the intent;
        // the FAB, the underline and both change buttons are hidden so the preset values cannot be
        // edited.
        if (allowedOuts != null && inputText != null && dartsLeft != 0) {
            editable = false;

            findViewById(R.id.checkoutFab).setVisibility(View.GONE);
            findViewById(R.id.checkoutHelp_rempointsUnderline).setVisibility(View.GONE);

            Button btn;

            btn = (Button) findViewById(R.id.checkoutsChangeOuts);
            if (btn != null) { btn.setVisibility(View.GONE); }

            btn = (Button) findViewById(R.id.checkoutsChangePersonButton);
            if (btn != null) { btn.setVisibility(View.GONE); }

        } else {
            android.content.SharedPreferences savedPrefs = android.preference.PreferenceManager.getDefaultSharedPreferences(this);

            // Editable defaults are double out only, three darts, and the score saved by
            // onDestroy, or 120 when nothing has been saved.
            allowedOuts = new boolean[4];
            allowedOuts[2] = true;

            inputText = Integer.toString(savedPrefs.getInt("checkoutsRempoints", 120));
            dartsLeft = 3;

            editable = true;
        }


        updatePlayerFavorite();
        updateAllowedOuts();

        recyclerView = (RecyclerView) findViewById(R.id.checkoutsRecyclerView);
        recyclerView.setHasFixedSize(true);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);

        // The list starts empty; results arrive later from the background calculation.
        ArrayList<WrappedItem> l = new ArrayList<>();
        recyclerView.setAdapter(new CheckoutExpandableAdapter(l, this));

        // Runs before the numpad is wired so a first calculation starts at once: shownDarts begins
        // at 0, so any dartsLeft from 1 to 3 differs and forces a refresh.
        commitInput();

        setupNumpad();


        final View bottomSheetView = findViewById(R.id.bottom_sheet2);
        bottomSheet = BottomSheetBehavior.from(bottomSheetView);
        bottomSheet.setHideable(true);
        // A zero peek height together with hideable means the sheet is either fully open or
        // hidden, and it opens only from onFabClick.
        bottomSheet.setPeekHeight(0);

        bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheet.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheetView, int newState) {
                // Collapsed is pushed on to hidden so the sheet never rests half-open, and closing
                // by any route shows the FAB again and commits whatever was typed.
                if (newState == BottomSheetBehavior.STATE_HIDDEN || newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                    ((FloatingActionButton)findViewById(R.id.checkoutFab)).show();
                    commitInput();
                }

            }

            @Override
            public void onSlide(@NonNull View bottomSheetView, float slideOffset) {
            }
        });

        final View rootLayout = findViewById(R.id.checkoutActivityRootLayout);

        ViewTreeObserver vto = rootLayout.getViewTreeObserver();

        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Runs on the first global layout, when views have measured sizes. A sheet
                    // with zero width or height gets the list's width and the taller of the list
                    // and the no-checkouts text, so it covers the results area.
                    int root_height = findViewById(R.id.checkoutsRecyclerView).getMeasuredHeight();
                    int root_height2 = findViewById(R.id.noCheckoutsAvailableTV).getMeasuredHeight();

                    //WARNING! Here, we're casting to a CoordinatorLayout.LayoutParams, not RelativeLayout.LayoutParams
                    CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) bottomSheetView.getLayoutParams();

                    if (layoutParams.width == 0) {
                        layoutParams.width = findViewById(R.id.checkoutsRecyclerView).getMeasuredWidth();
                    }
                    if (layoutParams.height == 0) {
                        if (root_height2 > root_height) {
                            layoutParams.height = root_height2;
                        } else {
                            layoutParams.height = root_height;
                        }
                    }

                    bottomSheetView.setLayoutParams(layoutParams);
                    // The listener removes itself after one pass so later layouts cannot resize
                    // the sheet; API levels below 16 only offer the older method name.
                    if (Build.VERSION.SDK_INT < 16) {
                        rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }

                }
            });
        }


    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Called after any launched activity returns, including the doubles picker started with
        // request code 5, so a result reflecting edited doubles is recalculated whatever the
        // result code.
        startCalculation();

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Read-only screens get a menu without the editing actions.
        if (editable) getMenuInflater().inflate(R.menu.menu_checkout, menu);
        else getMenuInflater().inflate(R.menu.menu_checkout_noedit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_pick_outs:
                // Each handler ignores its View argument, so null is passed when they are reached
                // from the menu rather than from a layout button.
                onPickOutsClicked(null);
                break;
            case R.id.action_edit_doubles:
                onEditDoublesClicked(null);
                break;
            case R.id.action_change_person:
                onChangePersonClicked(null);
                break;
            case R.id.action_help:
                onHelpClicked(null);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void setupNumpad() {
        // Buttons "checkoutNumpad0" to "checkoutNumpad9" are looked up by name, and each click
        // appends its own digit, captured in the final end.
        for (int i = 0; i < 10; i++) {
            final int end = i;
            String id = "checkoutNumpad" + Integer.toString(i);
            ((Button) findViewById(getResources().getIdentifier(id, "id", getPackageName())))
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Input is capped at three digits, so the largest typed score is 999;
                            // leading zeros are accepted and parsing turns "007" into 7.
                            if (inputText.length() < 3) {
                                inputText += Integer.toString(end);
                            }
                            // Updates only the display; no calculation starts until the input is
                            // committed.
                            refreshDisplay();
                        }
                    });
        }

        findViewById(R.id.checkoutNumpadButtonClear)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        inputText = "";
                        refreshDisplay();
                    }
                });

        findViewById(R.id.checkoutNumpadButtonEnter)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Commits before hiding; the hide then fires the sheet callback, whose
                        // second commitInput finds nothing changed and starts no further
                        // calculation.
                        commitInput();
                        bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                    }
                });

        findViewById(R.id.checkoutNumpadNumOfDarts1)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dartsLeft = 1;
                        refreshDisplay();
                    }
                });

        findViewById(R.id.checkoutNumpadNumOfDarts2)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dartsLeft = 2;
                        refreshDisplay();
                    }
                });

        findViewById(R.id.checkoutNumpadNumOfDarts3)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dartsLeft = 3;
                        refreshDisplay();
                    }
                });
    }


    /**
     * Tints the button for the given dart count with the pressed colours and resets the other two;
     * a count outside 1 to 3 leaves all three unpressed.
     */
    private void highlightDartsButton(int amountOfDarts) {

        Map<Integer, MaterialButton> buttons = new HashMap<>(3);

        buttons.put(1, ((MaterialButton) findViewById(R.id.checkoutNumpadNumOfDarts1)));
        buttons.put(2, ((MaterialButton) findViewById(R.id.checkoutNumpadNumOfDarts2)));
        buttons.put(3, ((MaterialButton) findViewById(R.id.checkoutNumpadNumOfDarts3)));

        MaterialButton btn;

        for (Integer i : buttons.keySet()) {
            btn = buttons.get(i);

            if (amountOfDarts == i) {
                ViewCompat.setBackgroundTintList(
                        btn,
                        ColorStateList.valueOf(
                            getResources().getColor(R.color.multPressed)
                        )
                );

                btn.setTextColor(getResources().getColor(R.color.multPressedTextColor));
            } else {
                ViewCompat.setBackgroundTintList(
                        btn,
                        ColorStateList.valueOf(
                                getResources().getColor(R.color.checkoutNumpadBackgroundColor)
                        )
                );
                btn.setTextColor(getResources().getColor(R.color.multUnPressedTextColor));

            }
        }
    }


    private void refreshDisplay() {
        // Empty input is shown as zero, which showPoints renders as "...".
        showPoints((inputText.length() == 0) ? 0 : Integer.parseInt(inputText));
        showDartsLeft(dartsLeft);

        highlightDartsButton(dartsLeft);
    }


    /**
     * An empty input keeps the previously committed score, so opening the sheet and closing it
     * without typing changes nothing. Example: shownPoints 120 and inputText "40" sets shownPoints
     * to 40 and starts a calculation; inputText "120" with unchanged darts starts none.
     */
    private void commitInput() {
        boolean refreshCheckouts = false;

        if (inputText.length() != 0) {
            int inp = Integer.parseInt(inputText);
            if (inp != shownPoints) {
                shownPoints = inp;
                refreshCheckouts = true;
            }
        }

        if (dartsLeft != shownDarts) {
            shownDarts = dartsLeft;
            showDartsLeft(shownDarts);
            refreshCheckouts = true;
        }

        if (refreshCheckouts) startCalculation();
        // Shown whether or not a calculation started, so any uncommitted numpad text on screen is
        // replaced by the committed score.
        showPoints(shownPoints);

        highlightDartsButton(shownDarts);
    }


    @Override
    public final boolean handleHomeUp() {
        //Return to previous screen
        super.onBackPressed();
        return true;
    }


    @Override
    public void onBackPressed() {
        // Back first closes an open numpad sheet, which also commits the input through the sheet
        // callback, and only leaves the screen when the sheet is not expanded.
        if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else {
            super.onBackPressed();
        }
    }


    private void showPoints(int p) {
        TextView tv = (TextView) findViewById(R.id.rempointsCheckoutHelp);

        // A score of zero means nothing has been entered, so a placeholder is shown instead of
        // "0".
        if (p == 0) {
            tv.setText("...");
        } else {
            tv.setText(Integer.toString(p));
        }
    }

    private void showDartsLeft(int left) {
        TextView tv = (TextView) findViewById(R.id.checkoutHelpAmountOfDartsLeft);

        tv.setText(getString(R.string.checkoutHelp_dartsleft, Integer.toString(left)));
    }


    public void updatePlayerFavorite() {
        TextView favoriteTV = (TextView) findViewById(R.id.checkoutHelp_personsFavorite);

        if (player != null) {
            favoriteTV.setText(
                    getString(
                            R.string.checkouts_favoritedoublestext,
                            player.getDisplayName()
                    )
            );
        } else {
            favoriteTV.setText(R.string.checkouthelp_defaultdoubles);
        }
    }




    private void startCalculation() {
        System.out.println("Starting work");

        //No outs are selected, no work to do.
        if (AppUtils.countTrue(allowedOuts) == 0) {
            Toast.makeText(
                    this,
                    getString(R.string.select_checkouts_none),
                    Toast.LENGTH_SHORT
            ).show();
            return;
        }

        CricketMarks cm;

        if (player != null) {
            CricketMarks c = player.getMarks();
            // The managed marks are copied into a detached in-memory object so the finder does not
            // depend on this activity's Realm instance, which is confined to the thread that
            // opened it.
            cm = realm.copyFromRealm(c);
        } else {
            cm = new CricketMarks();
            cm.initializeDefaults();
            // Without a profile the default marks are used and the labels are refreshed to match
            // the default state.
            updateAllowedOuts();
            updatePlayerFavorite();
        }

        CheckoutFinder f = new CheckoutFinder(
                allowedOuts,
                cm
        );

        // Only one calculation should deliver results, so a task still running is cancelled before
        // its replacement starts.
        if (calcTask != null) calcTask.cancel(true);

        calcTask = new CheckoutLoadTask(this);
        // Uses the committed shownPoints and shownDarts, never the pending numpad values.
        CellHolder holder = new CellHolder(f, shownPoints, shownDarts);

        calcTask.execute(holder);
    }

    public void onFabClick(View v) {
        if (!editable) {
            return;
        }

        // Expanded or collapsed sheets are hidden; a hidden sheet is opened with an empty input so
        // typing starts a fresh number.
        if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            //Close bottom sheet
            bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else if (bottomSheet.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
            bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);

        } else if (bottomSheet.getState() == BottomSheetBehavior.STATE_HIDDEN) {
            //Open bottomsheet
            bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
            ((FloatingActionButton)findViewById(R.id.checkoutFab)).hide();
            inputText = "";
            refreshDisplay();
        }
    }


    public void onHelpClicked(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.checkouts_help_title);

        builder.setPositiveButton(
                R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }
        );

        builder.setMessage(
                getString(R.string.checkout_help_generaltext) +
                getString(R.string.checkouts_help_extratext)
        );

        builder.show();
    }


    public void onEditDoublesClicked(View view) {
        // Editing doubles needs a stored profile whose id can be passed to the picker.
        if (player == null) {
            Toast.makeText(this, "No profile selected!", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(this, PickDoublesActivity.class);
        intent.putExtra(
                "personId",
                this.player.getId()
        );
        intent.putExtra("multiplier", 2);
        // onActivityResult recalculates when the picker returns, so edited doubles show up in the
        // list.
        startActivityForResult(intent, 5);
    }



    public void onChangePersonClicked(View view) {
        // Only non-bot profiles are offered; playerNames is filled in the same order, so the
        // clicked index maps straight back into players.
        final RealmResults players = realm.where(GameVariant.class).equalTo("bot", false).findAll();

        if (players.size() == 0) {
            Toast.makeText(
                    this,
                    getString(R.string.checkoutsActivity_toast_no_profiles),
                    Toast.LENGTH_SHORT
            ).show();
            return;
        }

        final String[] playerNames = new String[players.size()];
        for (int i = 0; i < players.size(); i++) {
            playerNames[i] = ((GameVariant) players.get(i)).getDisplayName();
        }

        final ArrayAdapter<String> adapter = new ArrayAdapter<>(
                this,
                R.layout.basic_list_item,
                R.id.basic_list_item_content,
                playerNames
        );

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.checkout_help_pick_profile);

        builder.setAdapter(
                adapter,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The chosen profile replaces the current one for this screen only; its
                        // marks are read again in startCalculation.
                        player = (GameVariant) players.get(which);
                        startCalculation();
                        updatePlayerFavorite();
                    }
                }
        );

        builder.show();
    }



    public void onPickOutsClicked(View view) {
        final String[] outsStrings = {
                getString(R.string.ngp_mes_finish_single),
                getString(R.string.ngp_mes_finish_double),
                getString(R.string.ngp_mes_finish_tripple)
        };

        // Dialog positions 0, 1 and 2 mirror allowedOuts indices 1, 2 and 3, and the dialog edits
        // this copy so allowedOuts stays unchanged until the dialog closes.
        final boolean[] selected = new boolean[3];
        selected[0] = allowedOuts[1];
        selected[1] = allowedOuts[2];
        selected[2] = allowedOuts[3];

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMultiChoiceItems(outsStrings, selected, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                selected[which] = isChecked;
            }
        });

        DialogInterface.OnDismissListener dismissHandler = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dia
            ) {
                // Runs on every dismissal, whether by OK, back or a tap outside, so the ticked
                // boxes are applied however the dialog closes.
                if (AppUtils.countTrue(selected) == 0) {
                    Toast.makeText(
                            Checkout_activity.this,
                            R.string.select_checkouts_none,
                            Toast.LENGTH_SHORT
                    ).show();

                    //Reset to double out only
                    allowedOuts = new boolean[4];
                    allowedOuts[2] = true;
                    updateAllowedOuts();

                    //No work to do in this case! Skip the startCalculation().
                    return;
                }

                // Example: ticking single and double gives selected {true, true, false}, which
                // sets allowedOuts[1] and [2] true and [3] false before the label and results are
                // refreshed.
                allowedOuts[1] = selected[0];
                allowedOuts[2] = selected[1];
                allowedOuts[3] = selected[2];

                updateAllowedOuts();
                startCalculation();
            }
        };

        builder.setOnDismissListener(dismissHandler);

        builder.setPositiveButton(
                R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }
        );

        builder.setTitle(R.string.checkouts_pickouts);

        builder.show();
    }



    /**
     * Builds a label such as "A, B or C out" from the multiplier names of the allowed outs, using
     * entry i - 1 of the resource array for index i.
     */
    private void updateAllowedOuts() {
        String[] multiplierPrefixes = getResources().getStringArray(R.array.multipliers);
        int amountOfOuts = AppUtils.countTrue(allowedOuts);
        int outNum = 0;

        String outsStr = "";
        for (int i = 1; i < allowedOuts.length; i++) {
            if (allowedOuts[i]) {
                // Example with three outs: the first gets no separator, the second gets ", "
                // because 1 is below 2, and the third gets the "or" word because it is the last;
                // with two outs the second goes straight to the "or" branch.
                if (outNum > 0 && outNum < amountOfOuts - 1) {
                    outsStr += ", ";
                } else if (amountOfOuts > 1 && outNum == amountOfOuts - 1) {
                    outsStr += " " + getString(R.string.checkouts_outs_or) + " ";
                }
                outNum++;
                outsStr += multiplierPrefixes[i - 1];
            }
        }
        outsStr += " " + getString(R.string.checkout_out);


        final TextView textView = (TextView) findViewById(R.id.checkoutHelp_allowedOuts);
        textView.setText(AppUtils.capitalize(outsStr));
    }



    @Override
    public void onDestroy() {
        super.onDestroy();

        // The Realm opened in onCreate is closed here; player belongs to it and must not be read
        // after this point.
        realm.close();

        if (calcTask != null) {
            calcTask.cancel(true);
        }

        //Save the remaining points
        android.preference.PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putInt("checkoutsRempoints", shownPoints)
                .apply();
    }
}
