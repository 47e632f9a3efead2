/*
 * Sets up a new tactics game on the shared new-game base screen, using the same CricketGame model
 * and CricketActivity as cricket but with game type 3. addExtraSettings adds one include-bull
 * switch, which is restored from default preferences and saved to them on every change. createGame
 * opens a Realm transaction and stores one Round2 per selected variant in selection order. It then
 * reads the switch, creates the game with a random UUID key, commits, and returns the id that
 * resumeGame opens.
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

class NewGamePopupTactics : BaseNewGameActivity<CricketGame>() {
    override val realmClass: Class<CricketGame> get() {
        return CricketGame::class.java
    }

    override fun resumeGame(gameId: String) {
        val intent = Intent(this@NewGamePopupTactics, CricketActivity::class.java)
        intent.putExtra("gameId", gameId)
        startActivity(intent)
    }

    override val maxPlayers = 8

    override val isBotAllowed = false

    /**
     * Only type 3 matches, the value createGame always writes, so games stored with type 1 or 2 by
     * the cricket popup do not match.
     */
    override fun acceptsGameType(gameType: Int): Boolean {
        return gameType == 3
    }

    override fun getExtraOptions(): BaseNewGameActivity.PopupOptions? = null

    /**
     * Looks the switch up on each call. It exists only after addExtraSettings has inflated the
     * tactics layout.
     */
    private fun getIncludeBullSwitch(): SwitchCompat {
        return findViewById(R.id.ngpa_tactics_include_bull)
    }

    override fun addExtraSettings(container: LinearLayout) {
        layoutInflater.inflate(R.layout.new_game_tactics_extra_settings, container, true)
        getIncludeBullSwitch().apply {
            // Defaults to off, unlike the cricket bull switch, and each change is written back at
            // once.
            isChecked = defPrefs.getBoolean("TacticsSetting_includeBull", false)
            setOnCheckedChangeListener { _, isChecked -> defPrefs.edit()
                    .putBoolean("TacticsSetting_includeBull", isChecked).apply() }
        }
    }

    override fun createGame(selected: List<GameVariant>): String {
        realm.beginTransaction()
        val entries = selected.mapIndexed { orderNumber, gameVariant ->
            realm.createObject(Round2::class.java).apply {
                applyVariant(gameVariant, orderNumber)
            }
        }
        val bull = getIncludeBullSwitch().isChecked
        // Bull on gives the eleven numbers 10 through 20 followed by Dart.BULL. Bull off gives
        // only the eleven numbers.
        val playedNumbers = (when (bull) {
            true -> (10..20) + Dart.BULL
            false -> (10..20)
        }).toList()
        val game = realm.createObject(CricketGame::class.java, UUID.randomUUID().toString()).apply {
            initialize(entries, System.currentTimeMillis(), realm.version, 3, playedNumbers)
        }
        realm.commitTransaction()
        return game.gameId
    }

}
