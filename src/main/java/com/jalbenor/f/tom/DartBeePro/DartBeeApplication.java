/*
 * Runs at process start to prepare the Realm database and a few preferences before any screen uses
 * them. It builds a configuration at schema version 19 whose migration upgrades older files one
 * step at a time, then makes it the default and opens it. With that instance it does a one-off
 * repair of legs without settings, creates a bot record if none exists, and closes it. Last, it
 * picks a default for the animations preference from total device memory and applies the stored
 * theme mode.
 */
package com.jalbenor.f.tom.DartBeePro;

import android.app.ActivityManager;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDexApplication;

import com.jalbenor.f.tom.DartBeePro.checkout.DartsUtil;
import com.jalbenor.f.tom.DartBeePro.model.CricketMarks;
import com.jalbenor.f.tom.DartBeePro.model.GameVariant;
import com.jalbenor.f.tom.DartBeePro.model.Leg;

import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmList;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmResults;
import io.realm.RealmSchema;

import java.util.Iterator;
import java.util.UUID;

/**
 * Android calls onCreate on the Application before any activity of the process is created, so the
 * setup below is in place for the whole app.
 */
public class DartBeeApplication extends MultiDexApplication {
    @Override
    public void onCreate(){
        super.onCreate();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Realm must be initialised before a configuration is built or an instance is opened
        // below.
        Realm.init(getApplicationContext());

        // When the file on disk has a lower schema version than 19, Realm calls migrate with the
        // old version and 19 when it is opened. Writes on the UI thread are allowed because the
        // transactions later in onCreate run on the main thread.
        RealmConfiguration config = new RealmConfiguration.Builder().name("dartBeeData.realm").schemaVersion(19).allowWritesOnUiThread(true).migration(new RealmMigration() {
            @Override
            public final void migrate(DynamicRealm migrationRealm, long oldVersion, long newVersion) {
                // oldVersion is advanced by each step, so the starting value is kept here for the
                // check at the end of migrate.
                final long startVersion = oldVersion;
                RealmSchema schema = migrationRealm.getSchema();

                // The steps are chained: each block checks oldVersion and then raises it, so a
                // file at version 3 runs blocks 3, 4 and so on through 18 in order within this one
                // call.
                if(oldVersion == 0){
                    schema.get("person").removeField("selectedInProfileFrag");
                    oldVersion++;
                }

                if(oldVersion == 1){
                    schema.get("game").addField("pin", Boolean.TYPE);
                    oldVersion++;
                }

                if(oldVersion == 2){
                    schema.get("gameSettings").addField("temp", Boolean.TYPE);
                    schema.get("dartBotSettings").addField("temp", Boolean.TYPE);
                    oldVersion++;
                }

                if(oldVersion == 3){
                    schema.get("gameSettings").addField("legsToWinSet", Integer.TYPE);
                    schema.get("gameSettings").renameField("legsTowin", "legsToWinGame");
                    schema.get("gameSettings").renameField("setsToWin", "setsToWinGame");

                    // A new int field reads 0 on existing rows, so every stored gameSettings row
                    // is set to 3 here.
                    for (DynamicRealmObject gameSettings : migrationRealm.where("gameSettings").findAll()) {
                        int legsToWinSet = 3;
                        gameSettings.set("legsToWinSet", legsToWinSet);
                    }
                    oldVersion++;
                }

                if(oldVersion == 4){
                    schema.get("game").addField("selected", Boolean.TYPE);

                    schema.create("stringWrapper").addField("string", String.class);

                    // The list holds stringWrapper objects, which is why that class is created
                    // first.
                    schema.get("person").addRealmListField("matchedPlayerIds", schema.get("stringWrapper"));

                    for(DynamicRealmObject person : migrationRealm.where("person").findAll()) {
                        // Each person gets its own new RealmList instance, never a shared one.
                        RealmList emptyIds = new RealmList();
                        person.set("matchedPlayerIds", emptyIds);
                    }
                    oldVersion++;
                }

                if(oldVersion == 5){
                    schema.get("game").addField("realmSchemaVersion", Long.TYPE);
                    oldVersion++;
                }

                if(oldVersion == 6){
                    schema.get("game").addField("importedAtTimeMillis", Long.TYPE);
                    oldVersion++;
                }

                if(oldVersion == 7){
                    schema.get("person").addField("currentSelectedInputPage", Integer.TYPE);
                    oldVersion++;
                }

                if(oldVersion == 8){
                    schema.get("turn").addField("inputPage", Integer.TYPE);
                    schema.get("turn").addField("gameId", String.class);
                    // Back-fills every turn reachable from a game with its game's id and an input
                    // page. bpn is used as an index into the game's players list, so it must be a
                    // valid index there; a player with useTurnInput gives page 1, any other player
                    // page 0.
                    for(DynamicRealmObject game : migrationRealm.where("game").findAll()){
                        for(DynamicRealmObject aSet : game.getList("sets")){
                            for(DynamicRealmObject leg : aSet.getList("legs")){
                                for(DynamicRealmObject turn : leg.getList("turns")){
                                    turn.set("gameId", game.getString("gameId"));
                                    int bpn = turn.getInt("bpn");
                                    DynamicRealmObject player = game.getList("players").get(bpn);
                                    boolean uti = player.getBoolean("useTurnInput");
                                    if(uti){
                                        turn.set("inputPage", 1);
                                    } else {
                                        turn.set("inputPage", 0);
                                    }
                                }
                            }
                        }
                    }

                    oldVersion++;
                }

                if(oldVersion == 9){
                    // Existing persons read null for a new object field, so each one gets its own
                    // new CheckoutPrefs row in the loop below.
                    RealmObjectSchema cp = schema.create("CheckoutPrefs");
                    cp.addRealmListField("mults", Integer.TYPE).addRealmListField("pSingles", Integer.TYPE).addRealmListField("pDoubles", Integer.TYPE).addRealmListField("pTriples", Integer.TYPE);
                    schema.get("person").addRealmObjectField("checkPrefs", cp);

                    for(DynamicRealmObject person : migrationRealm.where("person").findAll()){
                        person.set("checkPrefs", migrationRealm.createObject("CheckoutPrefs"));
                    }
                    oldVersion++;
                }

                // Versions 10 and 11 share this step and both end at 12. Every person's prefs
                // lists are overwritten from a fresh CricketMarks after initializeDefaults, so
                // whatever was stored in them before is replaced.
                if(oldVersion == 10 || oldVersion == 11){
                    for(DynamicRealmObject person : migrationRealm.where("person").findAll()){
                        DynamicRealmObject checkPrefs = person.get("checkPrefs");
                        CricketMarks cricketMarks = new CricketMarks();
                        cricketMarks.initializeDefaults();
                        checkPrefs.set("pSingles", cricketMarks.numbersForMode(1));
                        checkPrefs.set("pDoubles", cricketMarks.numbersForMode(2));
                        checkPrefs.set("pTriples", cricketMarks.numbersForMode(3));
                        checkPrefs.set("mults", cricketMarks.getMultipliers());
                    }
                    oldVersion = 12;
                }

                if(oldVersion == 12){
                    for(DynamicRealmObject person : migrationRealm.where("person").findAll()){
                        // Only persons flagged as bot get a new random color; others keep theirs.
                        if(person.getBoolean("bot")){
                            person.set("colorString", IdGenerator.randomColorString());
                        }
                    }
                    oldVersion++;
                }

                if(oldVersion == 13){
                    // Cricket games reuse the existing player class for their players list, so
                    // step 15 counts those players as reachable as well.
                    RealmObjectSchema player = schema.get("player");
                    RealmObjectSchema cricketInput = schema.create("cricketInput");
                    cricketInput.addField("score", Integer.TYPE);
                    cricketInput.addField("mult", Integer.TYPE);
                    RealmObjectSchema cricketTurn = schema.create("cricketTurn");
                    cricketTurn.addField("pn", Integer.TYPE);
                    cricketTurn.addRealmListField("inputs", cricketInput);
                    cricketTurn.addRealmListField("scoresAfterThisTurn", Integer.class);
                    cricketTurn.addField("ended", Boolean.TYPE);
                    RealmObjectSchema cricketGame = schema.create("cricketGame");
                    cricketGame.addField("pn", Integer.TYPE);
                    cricketGame.addField("winningPN", Integer.TYPE);
                    cricketGame.addField("appVersion", Integer.TYPE);
                    cricketGame.addField("realmSchemaVersion", Long.TYPE);
                    cricketGame.addField("importedAtTimeMillis", Long.TYPE);
                    cricketGame.addField("selected", Boolean.TYPE);
                    cricketGame.addField("pin", Boolean.TYPE);
                    cricketGame.addField("gameType", Integer.TYPE);
                    cricketGame.addRealmListField("numbersInPlay", Integer.class);
                    cricketGame.addField("timeMillis", Long.TYPE);
                    cricketGame.addField("amountOfPlayers", Integer.TYPE);
                    cricketGame.addRealmListField("turns", cricketTurn);
                    cricketGame.addRealmListField("players", player);
                    cricketGame.addField("gameId", String.class);
                    // gameId is the primary key and timeMillis gets an index, the same as the
                    // fields a game row carries.
                    cricketGame.addPrimaryKey("gameId");
                    cricketGame.addIndex("timeMillis");
                    oldVersion++;
                }

                if(oldVersion == 14){
                    schema.get("game").removeField("ended");
                    schema.get("turn").removeField("finish").removeField("gameId");
                    // matchedPlayerIds is dropped and added again as a list of plain strings, so
                    // the ids stored in wrapper objects are not carried over; stringWrapper can
                    // only be removed once no field refers to it.
                    schema.get("person").removeField("useTurnInput").removeField("matchedPlayerIds").addRealmListField("matchedPlayerIds", String.class);
                    schema.get("player").removeField("useTurnInput");
                    schema.remove("stringWrapper");

                    oldVersion++;
                }

                // Temporary found flag: rows reachable from a game (sets, legs, turns, darts,
                // settings, players and their dbs) or from a person (checkPrefs) are marked TRUE.
                // So are the players of a cricket game and their dbs.
                // The queries below then work on the rows that are still false. found is only
                // needed within this step.
                if(oldVersion == 15){
                    // Each class that the cleanup below deletes from gets the flag; new boolean
                    // fields read false on every existing row.
                    RealmObjectSchema s = schema.get("set");
                    s.addField("found", Boolean.TYPE);
                    RealmObjectSchema l = schema.get("leg");
                    l.addField("found", Boolean.TYPE);
                    RealmObjectSchema t = schema.get("turn");
                    t.addField("found", Boolean.TYPE);
                    RealmObjectSchema d = schema.get("dart");
                    d.addField("found", Boolean.TYPE);
                    RealmObjectSchema p = schema.get("player");
                    p.addField("found", Boolean.TYPE);
                    RealmObjectSchema dbs = schema.get("dartBotSettings");
                    dbs.addField("found", Boolean.TYPE);
                    RealmObjectSchema gs = schema.get("gameSettings");
                    gs.addField("found", Boolean.TYPE);
                    RealmObjectSchema cp = schema.get("CheckoutPrefs");
                    cp.addField("found", Boolean.TYPE);

                    // The same results are walked twice: first to mark the set, leg, turn and dart
                    // tree, then to mark settings and players.
                    RealmResults<DynamicRealmObject> games = migrationRealm.where("game").findAll();

                    Iterator<DynamicRealmObject> iterator = games.iterator();
                    while (iterator.hasNext()){
                        DynamicRealmObject game = iterator.next();
                        for(DynamicRealmObject set : game.getList("sets")){
                            set.set("found", Boolean.TRUE);
                            for(DynamicRealmObject leg : set.getList("legs")){
                                leg.set("found", Boolean.TRUE);
                                for(DynamicRealmObject turn : leg.getList("turns")){
                                    turn.set("found", Boolean.TRUE);
                                    for(DynamicRealmObject dart : turn.getList("darts")){
                                        dart.set("found", Boolean.TRUE);
                                    }
                                }
                            }
                        }
                    }
                    for(DynamicRealmObject game : games){
                        DynamicRealmObject settings = game.getObject("settings");
                        if(settings != null) settings.set("found", Boolean.TRUE);
                        for(DynamicRealmObject player : game.getList("players")){
                            player.set("found", Boolean.TRUE);
                            DynamicRealmObject dbs2 = player.get("dbs");
                            if(dbs2 != null) dbs2.set("found", Boolean.TRUE);
                        }
                    }
                    for(DynamicRealmObject cricketGame : migrationRealm.where("cricketGame").findAll()){
                        for(DynamicRealmObject player : cricketGame.getList("players")){
                            player.set("found", Boolean.TRUE);
                            DynamicRealmObject dbs2 = player.get("dbs");
                            if(dbs2 != null) dbs2.set("found", Boolean.TRUE);
                        }
                    }
                    for(DynamicRealmObject person : migrationRealm.where("person").findAll()){
                        // getObject is used without a null check, so each person is expected to
                        // hold the checkPrefs row given to it in step 9.
                        person.getObject("checkPrefs").set("found", Boolean.TRUE);
                    }

                    // These must run after all marking loops, or reachable rows would still read
                    // false.
                    migrationRealm.where("set").equalTo("found", false).findAll().deleteAllFromRealm();
                    migrationRealm.where("leg").equalTo("found", false).findAll().deleteAllFromRealm();
                    migrationRealm.where("turn").equalTo("found", false).findAll().deleteAllFromRealm();
                    migrationRealm.where("dart").equalTo("found", false).findAll().deleteAllFromRealm();
                    migrationRealm.where("player").equalTo("found", false).findAll().deleteAllFromRealm();
                    migrationRealm.where("dartBotSettings").equalTo("found", false).findAll().deleteAllFromRealm();
                    migrationRealm.where("gameSettings").equalTo("found", false).findAll().deleteAllFromRealm();
                    migrationRealm.where("CheckoutPrefs").equalTo("found", false).findAll().deleteAllFromRealm();

                    // The flag is removed from each class again once the deletes have run, so the
                    // schema leaves this step without it.
                    s.removeField("found");
                    l.removeField("found");
                    t.removeField("found");
                    d.removeField("found");
                    p.removeField("found");
                    dbs.removeField("found");
                    gs.removeField("found");
                    cp.removeField("found");

                    oldVersion++;
                }

                if(oldVersion == 16){
                    RealmObjectSchema game = schema.get("game");
                    RealmObjectSchema player = schema.get("player");
                    // A game with no player marked won keeps the new field's default of 0.
                    game.addField("winningPN", Integer.TYPE);
                    game.removeField("finished");

                    for(DynamicRealmObject games : migrationRealm.where("game").findAll()){
                        DynamicRealmObject player2 = games.getList("players").where().equalTo("won", true).findFirst();
                        if(player2 != null){
                            games.set("winningPN", (Object) player2.get("playerNum"));
                        }
                    }
                    // won is removed only after the loop above has read it from each game's
                    // players.
                    player.removeField("won");

                    oldVersion++;
                }

                if(oldVersion == 17){
                    schema.get("turn").addField("finishChance", Boolean.TYPE);
                    for(DynamicRealmObject game : migrationRealm.where("game").findAll()){
                        for(DynamicRealmObject set : game.getList("sets")){
                            for(DynamicRealmObject leg : set.getList("legs")){
                                for(DynamicRealmObject turn : leg.getList("turns")){
                                    DynamicRealmObject gs = game.get("settings");
                                    // Without settings (see step 15) the turn keeps finishChance
                                    // false, as no finish can be judged.
                                    if(gs == null) continue;
                                    // Index 0 is always false and indexes 1 to 3 take the single,
                                    // double and triple finish settings of the game.
                                    boolean anInt[] = new boolean[]{false, gs.getBoolean("singleFinish"), gs.getBoolean("doubleFinish"), gs.getBoolean("tripleFinish")};
                                    // Points left before the turn are the points left after it
                                    // plus its total. Example: 40 left after a turn of 60 gives
                                    // 100.
                                    int overallPoints = turn.getInt("rempointsAfterThisTurn") + turn.getInt("total");
                                    // canReach is asked with 3 darts for the points left at the
                                    // start of the turn.
                                    turn.set("finishChance", DartsUtil.canReach(anInt, 3, overallPoints));
                                    for(DynamicRealmObject dart : turn.getList("darts")){
                                        // Each dart is judged on the points left before it is
                                        // thrown, then its score is taken off for the next one.
                                        // Example: from 100, a first dart of 60 leaves 40 for the
                                        // second dart's check.
                                        boolean canFinish = DartsUtil.isScorable(anInt, overallPoints);
                                        // The field is only written when the stored value differs
                                        // from the computed one.
                                        if(dart.getBoolean("finishChance") != canFinish){
                                            dart.set("finishChance", canFinish);
                                        }
                                        overallPoints-=dart.getInt("score");
                                    }
                                }
                            }
                        }
                    }
                    oldVersion++;
                }

                // This is the last step, so oldVersion is not raised; nothing after it reads the
                // value.
                if(oldVersion == 18){
                    schema.get("gameSettings").removeField("temp");
                    schema.get("dartBotSettings").removeField("temp");
                }

                // Every game and cricket game is stamped with the new version whenever the file
                // started at an older one.
                if(startVersion != newVersion){
                    // set new db scheme version in games
                    for(DynamicRealmObject game : migrationRealm.where("game").findAll()){
                        game.set("realmSchemaVersion", newVersion);
                    }

                    // set new db scheme version in cricketgames
                    for(DynamicRealmObject cricketGame : migrationRealm.where("cricketGame").findAll()){
                        cricketGame.set("realmSchemaVersion", newVersion);
                    }

                }
            }
        }).build();

        Realm.setDefaultConfiguration(config);
        // Opening the default instance is what runs the migration above when the file on disk is
        // older.
        Realm dartBeeRealm = Realm.getDefaultInstance();

        // The flag defaults to true, so the repair runs on the first start that lacks it and is
        // then switched off for later starts.
        if(prefs.getBoolean("mustCheckForBrokenGames2", true)){

            dartBeeRealm.beginTransaction();
            RealmResults<Leg> legsWithNoSettings = dartBeeRealm.where(Leg.class).isNull("settings").findAll();
            // A snapshot is iterated because a live result set can change inside the transaction
            // once a cleared leg no longer matches the query.
            for(Leg leg : legsWithNoSettings.createSnapshot()){
                leg.clear();
            }
            dartBeeRealm.commitTransaction();

            prefs.edit().putBoolean("mustCheckForBrokenGames2", false).apply();
        }

        // A bot is created only when no bot row exists at all; a row already present is left as it
        // is.
        long botPlayerAmount = dartBeeRealm.where(GameVariant.class).equalTo("bot", true).count();
        if(botPlayerAmount == 0){
            dartBeeRealm.beginTransaction();

            // The bot gets a random UUID string as its primary key.
            GameVariant dartBeeBot = dartBeeRealm.createObject(GameVariant.class, UUID.randomUUID().toString());
            CricketMarks cricketMarks = dartBeeRealm.createObject(CricketMarks.class);
            dartBeeBot.initVariant("DartBot", IdGenerator.randomColorString(), false, true, cricketMarks);

            dartBeeRealm.commitTransaction();
        }

        // The instance opened here is closed once the repair and bot setup are done.
        dartBeeRealm.close();

        long totalMemory = 0;

        // totalMem is only read on API level 16 and above; on older devices totalMemory stays 0,
        // so animations default to off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ActivityManager actManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            actManager.getMemoryInfo(memInfo);
            totalMemory = memInfo.totalMem;
        }

        // A value already stored, for example one the user chose, is kept; only a missing key gets
        // a default.
        if(!prefs.contains("animations")){
            SharedPreferences.Editor ed = prefs.edit();
            // Animations default to on only when total memory is more than 2097152000 bytes.
            if(totalMemory > 2097152000){
                ed.putBoolean("animations", true);
            } else {
                ed.putBoolean("animations", false);
            }
            ed.apply();
        }

        // With no stored value -1 is used, which AppCompatDelegate treats as following the system
        // night mode.
        int nightModeValue = prefs.getInt("themeMode", -1);

        AppCompatDelegate.setDefaultNightMode(nightModeValue);
    }
}
