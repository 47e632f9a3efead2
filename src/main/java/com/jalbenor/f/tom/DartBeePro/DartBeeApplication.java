package com.jalbenor.f.tom.DartBeePro;

import android.app.ActivityManager;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.appcompat.app.e;
import androidx.g.b;

import com.jalbenor.f.tom.DartBeePro.logic.util.DartsUtil;
import com.jalbenor.f.tom.DartBeePro.model.CricketMarks;
import com.jalbenor.f.tom.DartBeePro.model.GameVariant;
import com.jalbenor.f.tom.DartBeePro.model.Leg;

import io.realm.ab;
import io.realm.ac;
import io.realm.aa;
import io.realm.ah;
import io.realm.aj;
import io.realm.ak;
import io.realm.g;
import io.realm.h;
import io.realm.x;

import java.util.Iterator;
import java.util.UUID;

/**
 * Application start-up: the migration chain for dartBeeData.realm, a one-time repair of legs,
 * making sure a bot exists, and the animation and theme preferences.
 */
public class DartBeeApplication extends b {
    @Override
    public void onCreate(){
        super.onCreate();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        x.a(getApplicationContext());

        aa config = new aa.a_2().a("dartBeeData.realm").a().a(new ac() {
            @Override
            public final void a(g migrationRealm, long oldVersion, long newVersion) {
                // startVersion keeps the version before the steps below move oldVersion forward;
                // the final stamp of realmSchemaVersion compares against it.
                final long startVersion = oldVersion;
                ak schema = migrationRealm.k();

                // Each step runs only when oldVersion equals its number and then advances it, so
                // an old database passes through every later step in order. Steps must stay in
                // ascending order, and each must move oldVersion on, or every later step is
                // skipped.
                if(oldVersion == 0){
                    schema.a("person").a("selectedInProfileFrag");
                    oldVersion++;
                }

                if(oldVersion == 1){
                    schema.a("game").a("pin", Boolean.TYPE, new int[0]);
                    oldVersion++;
                }

                if(oldVersion == 2){
                    schema.a("gameSettings").a("temp", Boolean.TYPE, new int[0]);
                    schema.a("dartBotSettings").a("temp", Boolean.TYPE, new int[0]);
                    oldVersion++;
                }

                if(oldVersion == 3){
                    schema.a("gameSettings").a("legsToWinSet", Integer.TYPE, new int[0]);
                    schema.a("gameSettings").a("legsTowin", "legsToWinGame");
                    schema.a("gameSettings").a("setsToWin", "setsToWinGame");

                    for (h gameSettings : migrationRealm.b("gameSettings").b()) {
                        // Every existing gameSettings row gets the same value, 3, because the old
                        // schema had no per-set leg count to carry over.
                        int legsToWinSet = 3;
                        gameSettings.a("legsToWinSet", legsToWinSet);
                    }
                    oldVersion++;
                }

                if(oldVersion == 4){
                    schema.a("game").a("selected", Boolean.TYPE, new int[0]);

                    schema.b("stringWrapper").a("string", String.class, new int[0]);

                    schema.a("person").b("matchedPlayerIds", schema.a("stringWrapper"));

                    for(h person : migrationRealm.b("person").b()) {
                        // Each person gets its own new ab instance, never a shared one.
                        ab emptyIds = new ab();
                        person.a("matchedPlayerIds", emptyIds);
                    }
                    oldVersion++;
                }

                if(oldVersion == 5){
                    schema.a("game").a("realmSchemaVersion", Long.TYPE, new int[0]);
                    oldVersion++;
                }

                if(oldVersion == 6){
                    schema.a("game").a("importedAtTimeMillis", Long.TYPE, new int[0]);
                    oldVersion++;
                }

                if(oldVersion == 7){
                    schema.a("person").a("currentSelectedInputPage", Integer.TYPE, new int[0]);
                    oldVersion++;
                }

                if(oldVersion == 8){
                    schema.a("turn").a("inputPage", Integer.TYPE, new int[0]);
                    schema.a("turn").a("gameId", String.class, new int[0]);
                    for(h game : migrationRealm.b("game").b()){
                        for(h aSet : game.f("sets")){
                            for(h leg : aSet.f("legs")){
                                for(h turn : leg.f("turns")){
                                    turn.a("gameId", game.d("gameId"));
                                    // bpn is used as a position in the game's players list, so it
                                    // must be below that list's size. inputPage becomes 1 when
                                    // that player had useTurnInput set, otherwise 0.
                                    int bpn = turn.c("bpn");
                                    h player = game.f("players").get(bpn);
                                    boolean uti = player.b("useTurnInput");
                                    if(uti){
                                        turn.a("inputPage", 1);
                                    } else {
                                        turn.a("inputPage", 0);
                                    }
                                }
                            }
                        }
                    }

                    oldVersion++;
                }

                if(oldVersion == 9){
                    ah cp = schema.b("CheckoutPrefs");
                    cp.a("mults", Integer.TYPE).a("pSingles", Integer.TYPE).a("pDoubles", Integer.TYPE).a("pTriples", Integer.TYPE);
                    schema.a("person").a("checkPrefs", cp);

                    for(h person : migrationRealm.b("person").b()){
                        person.a("checkPrefs", migrationRealm.a("CheckoutPrefs"));
                    }
                    oldVersion++;
                }

                // Versions 10 and 11 share this step and both land on 12.
                if(oldVersion == 10 || oldVersion == 11){
                    for(h person : migrationRealm.b("person").b()){
                        h checkPrefs = person.a("checkPrefs");
                        // The values come from a freshly defaulted CricketMarks rather than the
                        // person's earlier values, so every person ends up with the same defaults.
                        CricketMarks cricketMarks = new CricketMarks();
                        cricketMarks.initializeDefaults();
                        checkPrefs.a("pSingles", cricketMarks.numbersForMode(1));
                        checkPrefs.a("pDoubles", cricketMarks.numbersForMode(2));
                        checkPrefs.a("pTriples", cricketMarks.numbersForMode(3));
                        checkPrefs.a("mults", cricketMarks.getMultipliers());
                    }
                    oldVersion = 12;
                }

                if(oldVersion == 12){
                    for(h person : migrationRealm.b("person").b()){
                        // Only bot persons get a new random colorString; other persons keep
                        // theirs.
                        if(person.b("bot")){
                            person.a("colorString", IdGenerator.randomColorString());
                        }
                    }
                    oldVersion++;
                }

                if(oldVersion == 13){
                    ah player = schema.a("player");
                    // cricketInput and cricketTurn are declared before cricketGame because
                    // cricketTurn refers to cricketInput and cricketGame refers to cricketTurn and
                    // player.
                    ah cricketInput = schema.b("cricketInput");
                    cricketInput.a("score", Integer.TYPE, new int[0]);
                    cricketInput.a("mult", Integer.TYPE, new int[0]);
                    ah cricketTurn = schema.b("cricketTurn");
                    cricketTurn.a("pn", Integer.TYPE, new int[0]);
                    cricketTurn.b("inputs", cricketInput);
                    cricketTurn.a("scoresAfterThisTurn", Integer.class);
                    cricketTurn.a("ended", Boolean.TYPE, new int[0]);
                    ah cricketGame = schema.b("cricketGame");
                    cricketGame.a("pn", Integer.TYPE, new int[0]);
                    cricketGame.a("winningPN", Integer.TYPE, new int[0]);
                    cricketGame.a("appVersion", Integer.TYPE, new int[0]);
                    cricketGame.a("realmSchemaVersion", Long.TYPE, new int[0]);
                    cricketGame.a("importedAtTimeMillis", Long.TYPE, new int[0]);
                    cricketGame.a("selected", Boolean.TYPE, new int[0]);
                    cricketGame.a("pin", Boolean.TYPE, new int[0]);
                    cricketGame.a("gameType", Integer.TYPE, new int[0]);
                    cricketGame.a("numbersInPlay", Integer.class);
                    cricketGame.a("timeMillis", Long.TYPE, new int[0]);
                    cricketGame.a("amountOfPlayers", Integer.TYPE, new int[0]);
                    cricketGame.b("turns", cricketTurn);
                    cricketGame.b("players", player);
                    cricketGame.a("gameId", String.class, new int[0]);
                    cricketGame.c("gameId");
                    cricketGame.b("timeMillis");
                    oldVersion++;
                }

                if(oldVersion == 14){
                    schema.a("game").a("ended");
                    schema.a("turn").a("finish").a("gameId");
                    schema.a("person").a("useTurnInput").a("matchedPlayerIds").a("matchedPlayerIds", String.class);
                    schema.a("player").a("useTurnInput");
                    schema.c("stringWrapper");

                    oldVersion++;
                }

                // Temporary found flag: rows reachable from a game (sets, legs, turns, darts,
                // settings, players and their dbs) or from a person (checkPrefs) are marked TRUE.
                // The queries below then work on the rows that are still false. found is only
                // needed within this step.
                if(oldVersion == 15){
                    ah s = schema.a("set");
                    s.a("found", Boolean.TYPE, new int[0]);
                    ah l = schema.a("leg");
                    l.a("found", Boolean.TYPE, new int[0]);
                    ah t = schema.a("turn");
                    t.a("found", Boolean.TYPE, new int[0]);
                    ah d = schema.a("dart");
                    d.a("found", Boolean.TYPE, new int[0]);
                    ah p = schema.a("player");
                    p.a("found", Boolean.TYPE, new int[0]);
                    ah dbs = schema.a("dartBotSettings");
                    dbs.a("found", Boolean.TYPE, new int[0]);
                    ah gs = schema.a("gameSettings");
                    gs.a("found", Boolean.TYPE, new int[0]);
                    ah cp = schema.a("CheckoutPrefs");
                    cp.a("found", Boolean.TYPE, new int[0]);

                    // The same games result is walked twice, first for the nested set, leg, turn
                    // and dart chain, then for settings and players.
                    aj<h> games = migrationRealm.b("game").b();

                    Iterator<h> iterator = games.iterator();
                    while (iterator.hasNext()){
                        h game = iterator.next();
                        for(h set : game.f("sets")){
                            set.a("found", Boolean.TRUE);
                            for(h leg : set.f("legs")){
                                leg.a("found", Boolean.TRUE);
                                for(h turn : leg.f("turns")){
                                    turn.a("found", Boolean.TRUE);
                                    for(h dart : turn.f("darts")){
                                        dart.a("found", Boolean.TRUE);
                                    }
                                }
                            }
                        }
                    }
                    for(h game : games){
                        h settings = game.e("settings");
                        // A game may have no settings and a player may have no dbs; those are
                        // skipped, not marked.
                        if(settings != null) settings.a("found", Boolean.TRUE);
                        for(h player : game.f("players")){
                            player.a("found", Boolean.TRUE);
                            h dbs2 = player.a("dbs");
                            if(dbs2 != null) dbs2.a("found", Boolean.TRUE);
                        }
                    }
                    for(h person : migrationRealm.b("person").b()){
                        person.e("checkPrefs").a("found", Boolean.TRUE);
                    }

                    // These must run after both marking loops, or reachable rows would still read
                    // false.
                    migrationRealm.b("set").a("found", false).b().d();
                    migrationRealm.b("leg").a("found", false).b().d();
                    migrationRealm.b("turn").a("found", false).b().d();
                    migrationRealm.b("dart").a("found", false).b().d();
                    migrationRealm.b("player").a("found", false).b().d();
                    migrationRealm.b("dartBotSettings").a("found", false).b().d();
                    migrationRealm.b("gameSettings").a("found", false).b().d();
                    migrationRealm.b("CheckoutPrefs").a("found", false).b().d();

                    // The calls on found come last because the queries above still read that
                    // field.
                    s.a("found");
                    l.a("found");
                    t.a("found");
                    d.a("found");
                    p.a("found");
                    dbs.a("found");
                    gs.a("found");
                    cp.a("found");

                    oldVersion++;
                }

                if(oldVersion == 16){
                    ah game = schema.a("game");
                    ah player = schema.a("player");
                    game.a("winningPN", Integer.TYPE, new int[0]);
                    game.a("finished");

                    for(h games : migrationRealm.b("game").b()){
                        // The first player with won set decides winningPN. When no player has won,
                        // winningPN is left as it is. This has to run before the call on won
                        // below, because the query reads that field.
                        h player2 = games.f("players").i().a("won", true).c();
                        if(player2 != null){
                            games.a("winningPN", (Object) player2.a("playerNum"));
                        }
                    }
                    player.a("won");

                    oldVersion++;
                }

                if(oldVersion == 17){
                    schema.a("turn").a("finishChance", Boolean.TYPE, new int[0]);
                    for(h game : migrationRealm.b("game").b()){
                        for(h set : game.f("sets")){
                            for(h leg : set.f("legs")){
                                for(h turn : leg.f("turns")){
                                    h gs = game.a("settings");
                                    // Indexed by multiplier: slot 0 is unused and always false; 1,
                                    // 2 and 3 are the single, double and triple finish settings.
                                    boolean anInt[] = new boolean[]{false, gs.b("singleFinish"), gs.b("doubleFinish"), gs.b("tripleFinish")};
                                    // Remaining score at the start of the turn. Example: 40 left
                                    // after a turn totalling 60 gives 100.
                                    int overallPoints = turn.c("rempointsAfterThisTurn") + turn.c("total");
                                    turn.a("finishChance", DartsUtil.canReach(anInt, 3, overallPoints));
                                    for(h dart : turn.f("darts")){
                                        // Each dart is judged on the points left before it is
                                        // thrown. Example: 100, then a dart scoring 60, so the
                                        // next dart is judged on 40.
                                        boolean canFinish = DartsUtil.isScorable(anInt, overallPoints);
                                        // Written only when the stored value differs.
                                        if(dart.b("finishChance") != canFinish){
                                            dart.a("finishChance", canFinish);
                                        }
                                        overallPoints-=dart.c("score");
                                    }
                                }
                            }
                        }
                    }
                    oldVersion++;
                }

                // Last step: it does not advance oldVersion, so any step added after it needs an
                // increment here first.
                if(oldVersion == 18){
                    schema.a("gameSettings").a("temp");
                    schema.a("dartBotSettings").a("temp");
                }

                // Whenever the start version differs from the target, every game and cricketGame
                // gets the target version stamped in realmSchemaVersion, whichever steps ran.
                if(startVersion != newVersion){
                    // set new db scheme version in games
                    for(h game : migrationRealm.b("game").b()){
                        game.a("realmSchemaVersion", newVersion);
                    }

                    // set new db scheme version in cricketgames
                    for(h cricketGame : migrationRealm.b("cricketGame").b()){
                        cricketGame.a("realmSchemaVersion", newVersion);
                    }

                }
            }
        }).b();

        x.b(config);
        x dartBeeRealm = x.l();

        // One-time repair. The flag is cleared only after the block finishes, so a crash part way
        // through repeats it on the next launch.
        if(prefs.getBoolean("mustCheckForBrokenGames2", true)){

            dartBeeRealm.b();
            aj<Leg> legsWithNoSettings = dartBeeRealm.b(Leg.class).a("settings").b();
            for(Leg leg : legsWithNoSettings.e()){
                leg.clear();
            }
            dartBeeRealm.c();

            prefs.edit().putBoolean("mustCheckForBrokenGames2", false).apply();
        }

        // Makes sure at least one bot exists. A new one is keyed by a random UUID string.
        long botPlayerAmount = dartBeeRealm.b(GameVariant.class).a("bot", true).a();
        if(botPlayerAmount == 0){
            dartBeeRealm.b();

            GameVariant dartBeeBot = dartBeeRealm.a(GameVariant.class, UUID.randomUUID().toString());
            CricketMarks cricketMarks = dartBeeRealm.a(CricketMarks.class);
            dartBeeBot.initVariant("DartBot", IdGenerator.randomColorString(), false, true, cricketMarks);

            dartBeeRealm.c();
        }

        dartBeeRealm.close();

        // Stays 0 below JELLY_BEAN, so those devices default to animations off.
        long totalMemory = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ActivityManager actManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            actManager.getMemoryInfo(memInfo);
            totalMemory = memInfo.totalMem;
        }

        new StringBuilder().append(totalMemory).append("bytes");
        // Decided only on the first launch; a stored choice is never overwritten.
        if(!prefs.contains("animations")){
            SharedPreferences.Editor ed = prefs.edit();
            // 2097152000 bytes is 2000 × 1048576, so animations default on only above that amount
            // of total memory.
            if(totalMemory > 2097152000){
                ed.putBoolean("animations", true);
            } else {
                ed.putBoolean("animations", false);
            }
            ed.apply();
        }

        // -1 is used when no themeMode has been saved.
        int nightModeValue = prefs.getInt("themeMode", -1);

        e.e(nightModeValue);
    }
}
