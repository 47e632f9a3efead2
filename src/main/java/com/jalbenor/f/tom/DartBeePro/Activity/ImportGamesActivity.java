/*
 * Reads a shared games file from a VIEW intent, lists each distinct player in it other than bots
 * and guests, and lets the user choose which stored profile each player maps to before importing.
 * onResume checks read permission for storage and calls importGames, which opens a content or file
 * URI, passes the stream to GameImporter.readGameFile, and then either fills the list or finishes
 * with a failure toast. populateResults removes duplicate players by variant id, preselects a
 * likely profile for each one with findBestMatch, and shows the resulting TurnHolder rows in a
 * RecyclerView. The save button passes the read result and those rows to GameImporter.importGames
 * and opens StatisticsActivity when at least one game was imported. importResult and matchItems
 * carry state from reading to saving.
 */
package com.jalbenor.f.tom.DartBeePro.Activity;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.jalbenor.f.tom.DartBeePro.Dataholders.TurnHolder;
import com.jalbenor.f.tom.DartBeePro.adapters.ImportGamesAdapter;
import com.jalbenor.f.tom.DartBeePro.logic.charts.GameImporter;
import com.jalbenor.f.tom.DartBeePro.logic.charts.GamesShareContainer;
import com.jalbenor.f.tom.DartBeePro.model.Game;
import com.jalbenor.f.tom.DartBeePro.model.GameVariant;
import com.jalbenor.f.tom.DartBeePro.model.Round2;
import com.jalbenor.f.tom.DartsBee.R;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ImportGamesActivity extends AppCompatActivity {
    Realm realm;
    /**
     * Stays null until a file has been read successfully; the save button and onResume both test
     * it.
     */
    GamesShareContainer importResult;
    /**
     * One row per matched player, built in populateResults and handed both to the adapter and to
     * GameImporter on save.
     */
    ArrayList<TurnHolder> matchItems;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        realm = Realm.getDefaultInstance();

        setContentView(R.layout.activity_import_games);
        findViewById(R.id.importgames_savebutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before a file has been read do nothing.
                if (importResult != null) {
                    int resultCount = GameImporter.importGames(importResult, realm, matchItems, ImportGamesActivity.this);
                    // A count of zero closes the screen without a toast and without opening
                    // statistics.
                    if (resultCount > 0) {
                        String msg = getString(R.string.importgames_toast_succes, Integer.toString(resultCount));
                        Toast.makeText(ImportGamesActivity.this, msg, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(ImportGamesActivity.this, StatisticsActivity.class);
                        startActivity(intent);
                    } else {
                        finish();
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // A file already read keeps its list and the chosen matches when the screen comes back.
        if (importResult != null) {
            return;
        }
        // Until then this is checked on every resume, so importGames runs again each time the
        // activity returns to the foreground with permission granted.
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE );
        // Reads the file directly when permission is already granted; otherwise the result
        // callback decides.
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            importGames();
        } else {
            // Request code 4 must match the case handled in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 4);
            Toast.makeText(this, R.string.importgames_toast_expainpermission, Toast.LENGTH_LONG).show();
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 4: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Reads the file here because onResume ran before the grant and found no
                    // permission.
                    importGames();
                } else {
                    Toast.makeText(this, R.string.importgames_toast_permissiondenied, Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        }
    }

    /**
     * Reads DISPLAY_NAME from the first row of a query over all columns; returns null when the
     * provider has no such column.
     */
    private static String getDisplayName(ContentResolver contentResolver, Uri uri) {
        String name = null;
        // Query the display name of the shared content
        Cursor returnCursor = contentResolver.query(uri, null, null, null, null);
        returnCursor.moveToFirst();
        int nameId = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
        if (nameId >= 0) {
            name = returnCursor.getString(nameId);
        }
        // The cursor is closed before returning, whether or not a name was found.
        returnCursor.close();
        return name;
    }

    /**
     * Any exception, including the NullPointerException that compareTo throws on a null action or
     * scheme, is caught; finally then decides only on whether importResult was set. An http or ftp
     * scheme, or an action other than VIEW, leaves it null, so those cases also end in
     * onImportFailed.
     */
    private void importGames() {
        Intent intent = getIntent();
        String intentAction = intent.getAction();
        try {
            if (intentAction.compareTo(Intent.ACTION_VIEW) == 0) {
                String scheme = intent.getScheme();
                ContentResolver resolver = getContentResolver();
                if (scheme.compareTo(ContentResolver.SCHEME_CONTENT) == 0) {
                    Uri uri = intent.getData();
                    String name = getDisplayName(resolver, uri);
                    new StringBuilder("Content intent detected: ").append(intentAction).append(" : ").append(intent.getDataString()).append(" : ").append(intent.getType()).append(" : ").append(name);

                    InputStream input = resolver.openInputStream(uri);
                    // Whatever readGameFile returns becomes the result; null counts as failure in
                    // the finally block.
                    importResult = GameImporter.readGameFile(input, realm, this);
                } else if (scheme.compareTo(ContentResolver.SCHEME_FILE) == 0) {
                    Uri uri = intent.getData();
                    String name = uri.getLastPathSegment();
                    new StringBuilder("File intent detected: ").append(intentAction).append(" : ").append(intent.getDataString()).append(" : ").append(intent.getType()).append(" : ").append(name);

                    InputStream input = resolver.openInputStream(uri);
                    importResult = GameImporter.readGameFile(input, realm, this);
                } else if (scheme.compareTo("http") == 0) {
                } else if (scheme.compareTo("ftp") == 0) {
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs after success and after an exception alike, so every path either shows the list
            // or finishes the activity.
            if (importResult != null) {
                populateResults(importResult);
            } else {
                onImportFailed();
            }
        }
    }

    private void onImportFailed() {
        Toast.makeText(this, getString(R.string.importgames_toast_failed), Toast.LENGTH_LONG).show();
        finish();
    }

    private void populateResults(GamesShareContainer container) {
        List<Game> input = container.allGames();
        ArrayList<Round2> players = new ArrayList<>();

        /**
         * Go through all games and find all players in them
         */
        for (Game g : input) {
            for (Round2 p : g.getPlayers()) {
                // Bots and guests get no matching row and are left out of the names shown.
                if (p.isBot() || p.isGuest()) {
                    // skip bots and guests
                    continue;
                } else {
                    // Check if we have that player already
                    boolean gotThisOne = false;
                    // Linear scan by variant id; the first occurrence is kept, so its name is the
                    // one displayed. For example, a player in three games yields one row.
                    for(int i = 0; i < players.size(); i++) {
                        if (p.getVariantId().equals(players.get(i).getVariantId())) {
                            gotThisOne = true;
                            break;
                        }
                    }
                    if (!gotThisOne) {
                        players.add(p);
                    }
                }


            }
        }

        /**
         * Find all profiles that could reasonably be matched
         */
        RealmResults<GameVariant> profs = realm.where(GameVariant.class)
                .equalTo("guest", false)
                .equalTo("bot", false)
                .findAll();

        // The array order fixes which position findBestMatch returns for each profile, and the
        // same array goes to every TurnHolder.
        GameVariant[] realmProfiles = new GameVariant[profs.size()];
        realmProfiles = profs.toArray(realmProfiles);

        /**
         * For all players found, create a item with the matching data
         */
        matchItems = new ArrayList<>();
        String spinnerHintText = getString(R.string.importgames_spinnerhint);
        for (Round2 imported : players) {
            // Computed separately for each player, so two imported players can preselect the same
            // profile.
            int matchPos = findBestMatch(realmProfiles, imported);
            TurnHolder mi = new TurnHolder(this, imported, realmProfiles, matchPos, spinnerHintText);
            matchItems.add(mi);
        }

        /**
         * Show all found players
         */
        RecyclerView playerRecView = (RecyclerView) findViewById(R.id.playermatchingrec);

        ImportGamesAdapter adapter = new ImportGamesAdapter(matchItems);
        playerRecView.setAdapter(adapter);

        playerRecView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        LinearLayoutManager rvLayoutManager = new LinearLayoutManager(this);
        playerRecView.setLayoutManager(rvLayoutManager);

        // Runs after the adapter is set; it also reveals the main layout, which this code keeps
        // hidden until then.
        showFoundPlayers(players);
    }

    /**
     * All profiles' tags are checked before any name, so a later profile matched by tag wins over
     * an earlier one matched by name. A match at index i returns i + 3, so
     * index 0 gives 3; no match returns 1.
     */
    private static int findBestMatch(GameVariant[] choosableProfiles, Round2 importedPerson) {
        /*
         * go through all profiles:
         *
         * 1. if any profile has the same tag as the imported profile, it is a match
         * 2. if no profile matches that way, compare the names. most simple. they have to contain either is contained in the other
         * 3. if we didnt find matches, leave the spinner at "don't import"
         */

        for (int i = 0; i < choosableProfiles.length; i++) {
            // Tags are compared with the imported player's variant id, not with the name.
            for (String tag : (RealmList<String>) choosableProfiles[i].getTags()) {
                if (tag.equals(importedPerson.getVariantId())) {
                    return ++i + 2;
                }
            }
        }

        for (int i = 0; i < choosableProfiles.length; i++) {
            // Both sides are lowercased and matched by containment in either direction, so "Tom"
            // and "tommy" match each other.
            String label1 = choosableProfiles[i].getDisplayName().toLowerCase();
            String label2 = importedPerson.getName().toLowerCase();

            if (label1.contains(label2) || label2.contains(label1)) {
                return ++i + 2;
            }
        }

        // if we dont find any match at all we always want to have the blank "dont import" item
        return 1;
    }

    /**
     * Joins names with ", ", so two players show as "Ann, Bob"; with no players the scroll view is
     * hidden and the no-players text shown, while the game count is still filled in.
     */
    private void showFoundPlayers(ArrayList<Round2> players) {
        // show main layout stuff
        findViewById(R.id.importgames_mainLayout).setVisibility(View.VISIBLE);
        TextView tvPlayers = findViewById(R.id.importgames_playersFound);

        String playerNames = "";
        for (Round2 p : players) {
            if (!playerNames.isEmpty()) {
                playerNames += ", ";
            }

            playerNames += p.getName();
        }

        if (playerNames.isEmpty()) {
            findViewById(R.id.importgames_scrollview).setVisibility(View.GONE);
            findViewById(R.id.importgames_noplayersFoundTv).setVisibility(View.VISIBLE);
        } else {
            tvPlayers.setText(playerNames);
        }

        TextView tvNumOfGames = findViewById(R.id.importgames_numofgames);
        // Reads the field rather than the argument, so importResult must already be set when this
        // runs.
        String numOfGames = Integer.toString(importResult.gameCount());
        String text = getString(R.string.importgames_numofgamesfoundtext, numOfGames);
        tvNumOfGames.setText(text);
    }

    /**
     * Back always returns to the start screen rather than the caller; REORDER_TO_FRONT brings an
     * existing instance forward instead of stacking a new one.
     */
    public void onBackPressed() {
        super.onBackPressed();

        Intent intent = new Intent(this, StartScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the Realm shared by reading, matching and saving.
        realm.close();
    }
}
