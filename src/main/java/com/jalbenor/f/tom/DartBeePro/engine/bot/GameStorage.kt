/*
 * Sets a Settings object's board size and ring width from one of three sources: a fixed table
 * keyed by a stored level, a chosen player's recent legs stored in Realm, or custom integers saved
 * in SharedPreferences. loadFromHistory falls back to loadByLevel when the stored player id
 * matches no GameVariant. findOpponents lists the non-bot players that have at least one leg with
 * usable stats. No state is kept between calls, so each call reads prefs and Realm afresh.
 */
package com.jalbenor.f.tom.DartBeePro.engine.bot

import android.content.SharedPreferences
import com.jalbenor.f.tom.DartBeePro.dartbot.DartBotDialogFragment
import com.jalbenor.f.tom.DartBeePro.engine.GameRules
import com.jalbenor.f.tom.DartBeePro.stats.PlayerStats
import com.jalbenor.f.tom.DartBeePro.model.Leg
import com.jalbenor.f.tom.DartBeePro.model.Settings
import com.jalbenor.f.tom.DartBeePro.model.GameVariant
import io.realm.Realm
import io.realm.RealmList

object GameStorage {
    fun loadByLevel(
        settings: Settings,
        prefs: SharedPreferences
    ){
        // With no stored selection the level defaults to 2 (board 32, ring 10); a value outside
        // 0..10 matches no branch and leaves settings unchanged. Both sizes grow with the level.
        when (prefs.getInt(DartBotDialogFragment.getStandardSelectionKey(), 2)) {
            0->{
                settings.updateBoardSize(27f)
                settings.updateRingWidth(5f)
            }
            1->{
                settings.updateBoardSize(30f)
                settings.updateRingWidth(8f)
            }
            2-> {
                settings.updateBoardSize(32f)
                settings.updateRingWidth(10f)
            }
            3-> {
                settings.updateBoardSize(35f)
                settings.updateRingWidth(12f)
            }
            4-> {
                settings.updateBoardSize(40f)
                settings.updateRingWidth(15f)
            }
            5-> {
                settings.updateBoardSize(50f)
                settings.updateRingWidth(17.5f)
            }
            6-> {
                settings.updateBoardSize(60f)
                settings.updateRingWidth(22.5f)
            }
            7-> {
                settings.updateBoardSize(70f)
                settings.updateRingWidth(27.5f)
            }
            8-> {
                settings.updateBoardSize(85f)
                settings.updateRingWidth(33f)
            }
            9-> {
                settings.updateBoardSize(100f)
                settings.updateRingWidth(40f)
            }
            10-> {
                settings.updateBoardSize(120f)
                settings.updateRingWidth(50f)
            }
        }
    }


    fun loadFromHistory(
        settings: Settings,
        prefs: SharedPreferences,
        realm : Realm
    ){
        val board = mutableListOf<Float>()
        val ring = mutableListOf<Float>()

        // Legs come back oldest first by timeMillis, and the loop below reverses them so the
        // newest are read first.
        val gameList =
            realm.where(Leg::class.java).sort("timeMillis").findAll()
        // The player is the GameVariant whose id is stored under the smart-person key.
        val player = realm.where(GameVariant::class.java).equalTo(
            "id",
            prefs.getString(
                DartBotDialogFragment.getSmartPersonKey(),
                null
            )
        ).findFirst()

        if(player != null) {
            // Only legs the player took part in count; a zero first-9 average or a null or NaN
            // finish percentage is skipped for that list alone. The loop stops once both lists
            // hold 5 or more, so one list can pass 5 while the other catches up.
            for (leg in gameList.reversed()) {
                if(GameRules.isPlayerInGame(player,leg)) {
                    val stats = PlayerStats(leg, player)
                    val average = stats.first9Average
                    val finish = stats.finishPercentage
                    if (average != 0f)board.add(average)
                    if (finish != null && !finish.isNaN())ring.add(finish)
                    if (ring.size >= 5 && board.size >= 5) break
                }
            }
        }else{
            loadByLevel(settings,prefs)
            return
        }
        // An empty list averages to NaN, which no floor raises, so it counts as one 0 sample.
        if (board.isEmpty()) board.add(0f)
        if (ring.isEmpty()) ring.add(0f)
        // Worked example: averages 40, 50 and 60 give a board size of 50; a mean below 15 is
        // raised to 15, and a ring mean below 3 is raised to 3.
        settings.updateBoardSize(board.average().coerceAtLeast(15.0).toFloat())
        settings.updateRingWidth(ring.average().coerceAtLeast(3.0).toFloat())
    }

    fun loadDefaults(
        settings: Settings,
        prefs: SharedPreferences
    ){
        // Falls back to 40 and 10 when no custom values have been stored.
        settings.updateBoardSize(prefs.getInt(DartBotDialogFragment.getCustomAvgKey(), 40).toFloat())
        settings.updateRingWidth(prefs.getInt(DartBotDialogFragment.getCustomFinishKey(), 10).toFloat())
    }


    fun findOpponents(realm : Realm) : RealmList<GameVariant>{
        val availableGames = realm.where(Leg::class.java).sort("timeMillis").findAll()
        val allRegisteredPlayers = realm.where(GameVariant::class.java).equalTo("bot", false).findAll()
        val availableOpponents = RealmList<GameVariant>()
        // A player qualifies on the first leg giving a nonzero average and a real finish
        // percentage; the break skips the remaining legs for that player.
        for (player in allRegisteredPlayers) {
            var playerReady = false
            for (game in availableGames) {
                if (GameRules.isPlayerInGame(player,game)) {
                    val stats = PlayerStats(game, player)
                    val finish = stats.finishPercentage
                    val average = stats.first9Average
                    if (average == 0f || finish == null || finish.isNaN()) {
                        // not enough data in this game to base a prediction on
                    } else {
                        playerReady = true
                        break
                    }
                }
            }
            if (playerReady) {
                availableOpponents.add(player)
            }
        }
        return availableOpponents
    }
}
