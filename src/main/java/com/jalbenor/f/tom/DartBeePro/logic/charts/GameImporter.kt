/*
 * Reads shared game files and merges their games into Realm. readGameFile returns the container
 * only if it holds games and matches this device's schema version. importGames then works in one
 * transaction: it prepares the player mappings in datalist, copies each game whose gameId is new
 * and rewrites its players through applyImportedData. Failures show a toast or roll back, giving
 * null or 0.
 */
package com.jalbenor.f.tom.DartBeePro.logic.charts

import android.content.Context
import android.widget.Toast
import com.jalbenor.f.tom.DartBeePro.AppUtils
import com.jalbenor.f.tom.DartBeePro.Dataholders.TurnHolder
import com.jalbenor.f.tom.DartBeePro.model.CricketGame
import com.jalbenor.f.tom.DartBeePro.model.CricketMarks
import com.jalbenor.f.tom.DartBeePro.model.Game
import com.jalbenor.f.tom.DartBeePro.model.GameVariant
import com.jalbenor.f.tom.DartBeePro.model.Leg
import com.jalbenor.f.tom.DartBeePro.model.Round2
import io.realm.Realm
import java.io.InputStream
import java.io.InvalidClassException
import java.io.ObjectInputStream
import java.io.ObjectStreamClass
import java.util.UUID

object GameImporter {

    @JvmStatic
    fun readGameFile(input: InputStream, realm: Realm, context: Context): GamesShareContainer? {
        val container: GamesShareContainer? = try {
            // Any class other than String in the stream throws here and lands in the catch, which
            // returns null.
            val stuff = stringOnlyStream(input).readObject() as String
            val gson = AppUtils.createGson()
            val shareHolder: GamesShareContainer = gson.fromJson(stuff, GamesShareContainer::class.java)
            shareHolder
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(context, "Error: Failed to read file!", Toast.LENGTH_LONG).show()
            return null
        }

        if (container == null || container.gameCount() == 0) {
            Toast.makeText(context, "Error: Data contains no games!", Toast.LENGTH_LONG).show()
            return null
        }
        // Games from another schema version are refused rather than copied.
        return if(container.realmVersion != realm.version) {
            val mismatch = "Incorrect realm schema version. This device: ${realm.version} the game file : ${container.realmVersion}"
            Toast.makeText(
                context,
                "Error: App version is incompatible. Please update both devices to the latest version and try again.",
                Toast.LENGTH_LONG
            ).show()
            null
        } else container
    }

    /**
     * realm: Must be open
     * returns the number of games that were imported
     */
    @JvmStatic
    fun importGames(
        data: GamesShareContainer,
        realm: Realm,
        datalist: ArrayList<TurnHolder>,
        context: Context,
    ): Int {
        var exists = 0
        try {
            // All writes share this transaction, so any exception rolls back every game and
            // variant created so far.
            realm.beginTransaction()
            for(holder in datalist) {
                // Count 2 creates a new GameVariant tagged with the file's variantId, and count 1
                // only gets a fresh id. Other counts are left to applyImportedData.
                when(holder.count) {
                    2 -> {
                        val themeData = holder.theme
                        val new = realm.createObject(GameVariant::class.java, UUID.randomUUID().toString())
                        val list = realm.createObject(CricketMarks::class.java)
                        new.initVariant(themeData.name, themeData.colorString, false, false, list)
                        new.addTag(themeData.variantId)
                        // title now carries the id that matching players are moved to later.
                        holder.title = new.id
                    }
                    1 -> {
                        holder.title = UUID.randomUUID().toString()
                    }
                }
            }
            for(game in data.allGames()) {
                // A gameId found in either the Leg or the CricketGame table marks the game as a
                // duplicate.
                val gameExists = fun(string: String): Boolean {
                    return realm.where(Leg::class.java).equalTo("gameId", string).findFirst() != null
                            || realm.where(CricketGame::class.java).equalTo("gameId", string).findFirst() != null
                }(game.gameId)
                val copy = when {
                    gameExists -> {
                        null
                    }
                    game is Leg -> realm.copyToRealm(game)
                    game is CricketGame -> realm.copyToRealm(game)
                    else -> throw IllegalArgumentException("Invalid game type!")
                }
                if(copy == null) {
                    exists++
                    continue
                }
                // finishedAt is overwritten with the import time.
                copy.finishedAt = System.currentTimeMillis()
                for(play in copy.players) {
                    applyImportedData(play, datalist)
                }
            }
            realm.commitTransaction()
            if (exists > 0) {
                Toast.makeText(
                    context,
                    "$exists games already exist on this device. They were skipped.",
                    Toast.LENGTH_LONG
                ).show()
            }
            // Example: 5 games with 2 duplicates returns 3.
            return data.gameCount() - exists
        }catch (e: Exception) {
            if(realm.isInTransaction) realm.cancelTransaction()
            e.printStackTrace()
            return 0
        }
    }

    private fun stringOnlyStream(input: InputStream): ObjectInputStream {
        return object : ObjectInputStream(input) {
            override fun resolveClass(desc: ObjectStreamClass): Class<*> {
                // Only java.lang.String may be resolved, so no other object can be built from the
                // file.
                if (desc.name != String::class.java.name) {
                    throw InvalidClassException(desc.name, "Unexpected class in game file")
                }
                return super.resolveClass(desc)
            }

            override fun resolveProxyClass(interfaces: Array<out String>): Class<*> {
                throw InvalidClassException("Unexpected proxy class in game file")
            }
        }
    }

    private fun applyImportedData(player: Round2, list: ArrayList<TurnHolder>) {
        var data: TurnHolder? = null
        // There is no break, so the last holder with a matching variantId wins. If none matches,
        // the player stays unchanged.
        for(candidate in list) if(candidate.theme.variantId == player.variantId) data = candidate
        if(data == null) return
        when(data.count){
            1 -> {
                // Moves the player to the fresh id that importGames made for this holder.
                player.updateVariantId(data.title)
                // Players already marked as guests keep their name.
                if(player.isGuest()) return
                player.activate()
                // Example: a non-guest player whose theme is named Host becomes Host (G).
                player.updateName(data.theme.name + " (G)")
            }
            2 -> {
                player.updateVariantId(data.title)
                return
            }
            else -> {
                // slot must be set for counts other than 1 and 2. A null throws here and rolls
                // back the whole import.
                val variant = data.slot!!
                variant.addTag(data.theme.name)
                player.updateVariantId(variant.id)
                player.updateColorString(variant.color)
                player.updateName(variant.displayName)
            }
        }
    }
}
