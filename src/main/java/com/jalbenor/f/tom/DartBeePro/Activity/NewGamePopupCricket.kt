/*
 * Sets up a new cricket game on the shared new-game base screen, which handles player selection
 * while this subclass adds two switches and builds the stored game. The cut-throat and
 * include-bull switches are restored from default preferences and written back as soon as they
 * change. createGame reads their current state and writes one Round2 per selected variant plus a
 * CricketGame inside a single Realm transaction, then returns the new game's id. resumeGame opens
 * a game id in CricketActivity. addExtraSettings must run first, since createGame looks the
 * switches up by id.
 */
package com.jalbenor.f.tom.DartBeePro.Activity

import android.content.Intent
import android.widget.LinearLayout
import androidx.appcompat.widget.SwitchCompat
import com.jalbenor.f.tom.DartBeePro.Activity.game.BaseNewGameActivity
import com.jalbenor.f.tom.DartBeePro.checkout.Dart
import com.jalbenor.f.tom.DartBeePro.model.CricketGame
import com.jalbenor.f.tom.DartBeePro.model.GameVariant
import com.jalbenor.f.tom.DartBeePro.model.Round2
import com.jalbenor.f.tom.DartsBee.R
import java.util.UUID

class NewGamePopupCricket : BaseNewGameActivity<CricketGame>() {
    override val realmClass: Class<CricketGame> get() {
        return CricketGame::class.java
    }

    override fun resumeGame(gameId: String) {
        val intent = Intent(this@NewGamePopupCricket, CricketActivity::class.java)
        intent.putExtra("gameId", gameId)
        startActivity(intent)
    }

    override val maxPlayers = 8

    override val isBotAllowed = false

    /**
     * Accepts both values createGame can store: 1 when cut-throat is off and 2 when it is on.
     */
    override fun acceptsGameType(gameType: Int): Boolean {
        return gameType == 2 ||
                gameType == 1
    }

    override fun getExtraOptions(): BaseNewGameActivity.PopupOptions? = null

    override fun addExtraSettings(container: LinearLayout) {
        layoutInflater.inflate(R.layout.new_game_cricket_extra_settings, container, true)
        findViewById<SwitchCompat>(R.id.ngpa_cricket_cutthroat).apply {
            // Cut-throat defaults to off, and each toggle is saved at once, so the choice carries
            // over to the next new game.
            isChecked = defPrefs.getBoolean("CricketSetting_Cutthroat", false)
            setOnCheckedChangeListener { _, isChecked ->
                defPrefs.edit().putBoolean("CricketSetting_Cutthroat", isChecked).apply()
            }
        }
        findViewById<SwitchCompat>(R.id.ngpa_cricket_include_bull).apply {
            // Include bull defaults to on and, like cut-throat, is persisted on every toggle.
            isChecked = defPrefs.getBoolean("TacticsSetting_Cutthroat", true)
            setOnCheckedChangeListener { _, isChecked ->
                defPrefs.edit().putBoolean("TacticsSetting_Cutthroat", isChecked).apply()
            }
        }
    }

    override fun createGame(selected: List<GameVariant>): String {
        val cutThroat = findViewById<SwitchCompat>(R.id.ngpa_cricket_cutthroat)
        val includeBull = findViewById<SwitchCompat>(R.id.ngpa_cricket_include_bull)

        val gameType = if(cutThroat.isChecked){
            2
        }else{
            1
        }

        // With bull on this yields 15, 16, 17, 18, 19, 20 followed by Dart.BULL; otherwise it is
        // only the six numbers 15 to 20.
        val playedNumbers = if (includeBull.isChecked) (15..20) + Dart.BULL else (15..20)

        // The rounds and the game are created in one transaction, so they are committed together.
        realm.beginTransaction()
        // orderNumber is the list index, so the first selected variant gets 0, the second 1, and
        // so on.
        val entries = selected.mapIndexed { orderNumber, gameVariant ->
            realm.createObject(Round2::class.java).apply {
                applyVariant(gameVariant, orderNumber)
            }
        }
        // The game is keyed by a random UUID string and stores the creation time in milliseconds
        // and the current Realm version.
        val game = realm.createObject(CricketGame::class.java, UUID.randomUUID().toString()).apply {
            initialize(entries, System.currentTimeMillis(), realm.version, gameType, playedNumbers.toList())
        }
        realm.commitTransaction()
        return game.gameId
    }
}
