/*
 * Checks that data entered through the screens reaches the store file on disk, and that store
 * files of older schema versions are migrated when the application starts. The first test creates
 * a profile on ProfilesActivity and EditProfileActivity, puts that profile and the bot into the
 * player selection preference, and starts a game from NewGamePopupX01. It then copies the default
 * Realm file and queries the copy. The second test writes old records through OldStore, reruns the
 * application's onCreate on them, checks the migrated records, and opens the statistics and
 * profile screens on the result. Steps within a test share the default Realm and the preferences,
 * so their order matters.
 */
package com.jalbenor.f.tom.DartBeePro

import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.jalbenor.f.tom.DartBeePro.Activity.EditProfileActivity
import com.jalbenor.f.tom.DartBeePro.Activity.NewGamePopupX01
import com.jalbenor.f.tom.DartBeePro.Activity.ProfilesActivity
import com.jalbenor.f.tom.DartBeePro.Activity.StatisticsActivity
import com.jalbenor.f.tom.DartBeePro.model.CricketGame
import com.jalbenor.f.tom.DartBeePro.model.CricketMarks
import com.jalbenor.f.tom.DartBeePro.model.GameVariant
import com.jalbenor.f.tom.DartBeePro.model.Leg
import com.jalbenor.f.tom.DartBeePro.model.Options
import com.jalbenor.f.tom.DartBeePro.model.Player
import com.jalbenor.f.tom.DartBeePro.model.Round2
import com.jalbenor.f.tom.DartBeePro.model.Rules
import com.jalbenor.f.tom.DartBeePro.model.Settings
import com.jalbenor.f.tom.DartBeePro.model.Throw
import com.jalbenor.f.tom.DartBeePro.model.Turn
import com.jalbenor.f.tom.DartsBee.R
import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.Sort
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** What the screens store is in the Realm's file, and the queries the jobs rest on find it there. */
@RunWith(RobolectricTestRunner::class)
class StoredDataTest {
    /**
     * Runs main-looper tasks due within the next 200 ms of virtual time; it is called after each
     * click so that posted saves and screen starts have happened before anything is read.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))

    @Test
    fun aProfileAndAGameMadeOnTheScreensAreReadBackFromTheFile() {
        val app = RuntimeEnvironment.getApplication()
        val list = Robolectric.buildActivity(ProfilesActivity::class.java).setup()
        idle()
        // The click starts the edit screen. The next line builds that screen from the intent the
        // list screen actually started, so it receives the same extras, personId among them.
        list.get().findViewById<View>(R.id.createProfileFab).performClick()
        val edit = Robolectric.buildActivity(EditProfileActivity::class.java, shadowOf(list.get()).nextStartedActivity).setup()
        // The new profile's id comes from that intent and is the key for the player selection and
        // the queries below.
        val id = edit.get().intent.getStringExtra("personId")!!
        edit.get().findViewById<TextView>(R.id.editProfileNameEditText).text = "Ann"
        // Saves through the toolbar item, as a user would; the idle after it lets the posted work
        // finish.
        shadowOf(edit.get()).clickMenuItem(R.id.action_save)
        idle()
        // Both screens go through pause, stop and destroy before the file is copied, so whatever
        // they do in those steps has already run.
        edit.pause().stop().destroy()
        list.pause().stop().destroy()

        // The bot profile must already be in the store, or findFirst()!! throws; use closes this
        // Realm instance once the id is read.
        val bot = Realm.getDefaultInstance().use { it.where(GameVariant::class.java).equalTo("bot", true).findFirst()!!.id }
        // The selection is a JSON array of ids, here [Ann's id, bot id]. commit writes
        // synchronously, so the popup sees it during setup, and this order is the player order
        // checked on the leg below.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("playerSelection", Gson().toJson(arrayOf(id, bot))).commit()
        val popup = Robolectric.buildActivity(NewGamePopupX01::class.java).setup()
        idle()
        popup.get().findViewById<View>(R.id.newGamePopupStartButton).performClick()
        idle()
        // The game screen's intent carries the new leg's gameId, the key for the leg query.
        val gameId = shadowOf(popup.get()).nextStartedActivity.getStringExtra("gameId")
        popup.pause().stop().destroy()

        // A second file, opened by a configuration of its own, holds only what was written to disk.
        val copy = File(app.filesDir, "copy.realm")
        // copyTo does not overwrite by default, so it throws if copy.realm already exists in
        // filesDir.
        File(Realm.getDefaultConfiguration()!!.path).copyTo(copy)
        // Schema version 19 is also the version the second test expects the migration to reach;
        // the copy has a name of its own, so these queries read it alone.
        val stored = Realm.getInstance(RealmConfiguration.Builder().name("copy.realm").schemaVersion(19).build())
        try {
            assertEquals("Ann", stored.where(GameVariant::class.java).equalTo("id", id).findFirst()!!.displayName)
            // Exactly one bot and exactly one profile that is neither bot nor guest (Ann): the
            // save made no duplicate and no extra profile.
            assertEquals(1L, stored.where(GameVariant::class.java).equalTo("bot", true).count())
            assertEquals(1L, stored.where(GameVariant::class.java).equalTo("bot", false).equalTo("guest", false).count())
            val leg = stored.where(Leg::class.java).equalTo("gameId", gameId).findFirst()!!
            // Names come in selection order, Ann first and then the bot, whose stored name is
            // DartBot.
            assertEquals(listOf("Ann", "DartBot"), leg.players.map { it.name })
            // The rules the popup wrote start the leg at 501.
            assertEquals(501, leg.rules.targetScore)
            // Legs found by player id and sorted newest first by timeMillis; only this game
            // matches.
            assertEquals(listOf(gameId), stored.where(Leg::class.java).`in`("players.id", arrayOf(id))
                .sort("timeMillis", Sort.DESCENDING).findAll().map { it.gameId })
            // After the start, no leg is left with its selected flag set.
            assertEquals(0L, stored.where(Leg::class.java).equalTo("selected", true).count())
        } finally {
            // Closed in finally, so the copy's Realm instance is released even when an assertion
            // fails.
            stored.close()
        }
    }

    /** A store file of an older app version as the Realm stand-in writes it: records under the stored names. */
    private class OldStore(val version: Int) {
        /**
         * Records are kept in creation order, and a record's id is its position plus one, so the
         * first rec returns 1. A record that another refers to (settings, players, darts) must
         * therefore be created first, so that its id can be passed.
         */
        val objects = JsonArray()
        fun rec(cls: String, vararg fields: Pair<String, Any?>): Long {
            val id = objects.size() + 1L
            // Each value goes through Gson: a Long id becomes a JSON number, a list of ids a JSON
            // array, and a Boolean a JSON boolean.
            val values = JsonObject().apply { fields.forEach { (k, v) -> add(k, Gson().toJsonTree(v)) } }
            // Each record is stored as {class, id, fields}, with class the old stored name, such
            // as "gameSettings".
            objects.add(JsonObject().apply { addProperty("class", cls); addProperty("id", id); add("fields", values) })
            return id
        }

        /** Puts the file where the app keeps it and starts the app; gives back the records by class, as stored now. */
        fun startApp(): Map<String, List<JsonObject>> {
            val app = RuntimeEnvironment.getApplication()
            // The app's current data file is read first, so any top-level keys it holds besides
            // the ones set here are kept.
            val file = File(app.filesDir, "dartBeeData.realm")
            val root = JsonParser.parseString(file.readText()).asJsonObject
            // The file is stamped with the old version, which is what makes the start migrate it;
            // nextId is one past the last record id.
            root.addProperty("schemaVersion", version)
            root.addProperty("nextId", objects.size() + 1)
            // Maps each old stored class name to a current model class, for example "person" to
            // GameVariant and "turn" to Throw, written as the classes' Java names.
            root.add("classes", Gson().toJsonTree(mapOf("person" to GameVariant::class, "CheckoutPrefs" to CricketMarks::class,
                "game" to Leg::class, "gameSettings" to Rules::class, "player" to Round2::class, "set" to Player::class,
                "leg" to Turn::class, "turn" to Throw::class, "dart" to Options::class, "cricketGame" to CricketGame::class,
                "dartBotSettings" to Settings::class)
                .mapValues { it.value.java.name }))
            root.add("objects", objects)
            // Written before onCreate runs again, so the start finds the old file.
            file.writeText(root.toString())
            (app as DartBeeApplication).onCreate()
            // Re-read after the start; a schemaVersion of 19 shows the migration ran to the end.
            val stored = JsonParser.parseString(file.readText()).asJsonObject
            assertEquals(19, stored["schemaVersion"].asInt)
            // Fields are grouped by class name. groupBy keeps file order within a class, which the
            // list assertions below rely on.
            return stored["objects"].asJsonArray.map { it.asJsonObject }
                .groupBy({ it["class"].asString }, { it["fields"].asJsonObject })
        }
    }

    @Test
    fun anOlderStoreFileIsBroughtUpToDateWhenTheAppStarts() {
        // Version 3 store: one person, a settings record (id 2), a player (id 3), and a game that
        // refers to both by id.
        val v3 = OldStore(3)
        v3.rec("person", "id" to "carl", "name" to "Carl", "useTurnInput" to false)
        val rules = v3.rec("gameSettings", "targetScore" to 301, "legsTowin" to 2, "setsToWin" to 4, "temp" to false)
        val carl = v3.rec("player", "id" to "carl", "name" to "Carl", "useTurnInput" to true, "won" to false)
        v3.rec("game", "gameId" to "g3", "settings" to rules, "players" to listOf(carl), "amountOfPlayers" to 1)
        var stored = v3.startApp()
        val settings = stored["gameSettings"]!!.single()
        // legsTowin 2 and setsToWin 4 are carried into legsToWinGame and setsToWinGame;
        // legsToWinSet, absent from the record, comes out as 3.
        assertEquals(listOf(2, 4, 3), listOf("legsToWinGame", "setsToWinGame", "legsToWinSet").map { settings[it].asInt })
        // The migrated game records the current schema version.
        assertEquals(19, stored["game"]!!.single()["realmSchemaVersion"].asInt)
        // the person got checkout preferences in the default order
        assertEquals(1, stored["CheckoutPrefs"]!!.count { it["pDoubles"].asJsonArray.size() > 0 })

        val v18 = OldStore(18)
        // The player rec inside the argument list runs first, so the player gets id 1 and the
        // cricket game id 2.
        v18.rec("cricketGame", "gameId" to "c1", "players" to listOf(v18.rec("player", "id" to "dan", "name" to "Dan")),
            "amountOfPlayers" to 1, "realmSchemaVersion" to 18)
        // Even a store one version behind is brought to 19.
        assertEquals(19, v18.startApp()["cricketGame"]!!.single()["realmSchemaVersion"].asInt)

        // a game without settings: its turn gets no finish chance, and the start goes on
        val v17 = OldStore(17)
        // The dart is created inside the argument list before its turn, so the dart is id 1 and
        // the turn id 2; the turn scored 60 and left 40.
        val turn17 = v17.rec("turn", "rempointsAfterThisTurn" to 40, "total" to 60, "darts" to listOf(v17.rec("dart", "score" to 60)))
        v17.rec("game", "gameId" to "g17", "players" to listOf(v17.rec("player", "id" to "eve", "name" to "Eve")),
            "sets" to listOf(v17.rec("set", "legs" to listOf(v17.rec("leg", "turns" to listOf(turn17))))), "amountOfPlayers" to 1)
        // The flag must be written, not left out, since asBoolean on a missing field would throw.
        assertEquals(false, v17.startApp()["turn"]!!.single()["finishChance"].asBoolean)

        val v15 = OldStore(15)
        // Two persons, each with an empty CheckoutPrefs record created just before it.
        for ((id, name) in listOf("anna" to "Anna", "ben" to "Ben"))
            v15.rec("person", "id" to id, "name" to name, "colorString" to "#FF0000", "checkPrefs" to v15.rec("CheckoutPrefs"))
        // Two finished X01 games from 100 with double finish. In g1 player index 1 (Ben) won, in
        // g2 index 0 (Anna); their timeMillis are 1001 and 1000.
        for ((gameId, winner) in listOf("g1" to 1, "g2" to 0)) {
            val players = listOf("anna" to "Anna", "ben" to "Ben").mapIndexed { i, (id, name) ->
                v15.rec("player", "id" to id, "name" to name, "playerNum" to i, "won" to (i == winner)) }
            // the winner's last turn: 100 left, 60 and D20
            val turn = v15.rec("turn", "bpn" to winner, "rempointsAfterThisTurn" to 0, "total" to 100,
                "darts" to listOf(v15.rec("dart", "score" to 60), v15.rec("dart", "score" to 40)))
            // Each game has one set holding one leg, with only the winner's last turn.
            val set = v15.rec("set", "legs" to listOf(v15.rec("leg", "turns" to listOf(turn))))
            val gameRules = v15.rec("gameSettings", "targetScore" to 100, "doubleFinish" to true, "allowSpecial" to true)
            v15.rec("game", "gameId" to gameId, "timeMillis" to 1_000L + winner, "settings" to gameRules, "players" to players,
                "sets" to listOf(set), "amountOfPlayers" to 2, "finished" to true, "realmSchemaVersion" to 15)
        }
        // a cricket game keeps its players, and the bot's settings
        val cricketPlayers = listOf("ben" to "Ben", "anna" to "Anna").mapIndexed { i, (id, name) ->
            v15.rec("player", "id" to id, "name" to name, "playerNum" to i, "dbs" to v15.rec("dartBotSettings")) }
        // A cricket game at timeMillis 3000, its two players in the order Ben, Anna, each holding
        // a dartBotSettings record.
        v15.rec("cricketGame", "gameId" to "c15", "timeMillis" to 3_000L, "gameType" to 1, "players" to cricketPlayers, "amountOfPlayers" to 2,
            "realmSchemaVersion" to 15)
        // rows that no game reaches
        v15.rec("set", "legs" to listOf(v15.rec("leg", "turns" to listOf(v15.rec("turn", "darts" to listOf(v15.rec("dart")))))))
        stored = v15.startApp()
        // Counts per class after migration: set, leg and turn 2 each, dart 4 (two per game). The
        // unreachable set, leg, turn and dart are gone.
        assertEquals(listOf(2, 2, 2, 4), listOf("set", "leg", "turn", "dart").map { stored[it]!!.size })
        // winningPN is taken from which player has won set: g1 gives 1 and g2 gives 0, in record
        // order.
        assertEquals(listOf(1, 0), stored["game"]!!.map { it["winningPN"].asInt })
        // Both last turns, thrown at 100 under a double finish, get a finish chance.
        assertTrue(stored["turn"]!!.all { it["finishChance"].asBoolean })
        // In each game the 60 dart, thrown at 100, has no finish chance, and the 40 dart, thrown
        // at 40, has one; this gives false, true twice.
        assertEquals(listOf(false, true, false, true), stored["dart"]!!.map { it["finishChance"].asBoolean })
        assertEquals(listOf(19, 19), stored["game"]!!.map { it["realmSchemaVersion"].asInt })
        // Only the cricket players keep dbs, in their stored order; the X01 players have it null.
        assertEquals(listOf("Ben", "Anna"), stored["player"]!!.filter { !it["dbs"].isJsonNull }.map { it["name"].asString })
        assertEquals(2, stored["dartBotSettings"]!!.size)

        // The statistics list is opened over the migrated store, and the idle lets it fill.
        val statistics = Robolectric.buildActivity(StatisticsActivity::class.java).setup().get()
        idle()
        val games = statistics.findViewById<RecyclerView>(R.id.gamelistRecyclerview)
        // The result text of each shown row; both X01 games show their winner with legs 0-0.
        val results = (0 until games.childCount).map { games.getChildAt(it).findViewById<TextView>(R.id.gamelist_result).text.toString() }
        assertTrue(results.toString(), results.containsAll(listOf("Anna won, legs 0-0", "Ben won, legs 0-0")))
        // Three rows: the two X01 games and the cricket game.
        assertEquals(3, results.size)
        val profiles = Robolectric.buildActivity(ProfilesActivity::class.java).setup().get()
        idle()
        val rows = profiles.findViewById<RecyclerView>(R.id.profilesRecyclerView)
        // The profile list shows both migrated persons.
        assertTrue((0 until rows.childCount).map { rows.getChildAt(it).findViewById<TextView>(R.id.profileListName).text }.containsAll(listOf("Anna", "Ben")))
    }
}
