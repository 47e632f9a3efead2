/*
 * Turns stored x01 legs and cricket games into a shareable file and offers it through the system
 * share sheet. The games are detached from Realm, wrapped with the schema version, converted to
 * JSON by Gson, written as one serialized String under filesDir/shareGames and exposed through a
 * FileProvider URI. Each failure shows a toast and stops the export.
 */
package com.jalbenor.f.tom.DartBeePro.logic.charts

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.widget.Toast
import androidx.core.content.FileProvider
import com.google.gson.Gson
import com.jalbenor.f.tom.DartBeePro.AppUtils
import com.jalbenor.f.tom.DartBeePro.model.CricketGame
import com.jalbenor.f.tom.DartBeePro.model.Leg
import com.jalbenor.f.tom.DartsBee.R
import io.realm.Realm
import java.io.File
import java.io.FileOutputStream
import java.io.ObjectOutputStream

object GameExporter {

    @JvmStatic
    fun exportGames(
        x01GamesInRealm: List<Leg> = listOf(),
        cricketGamesInRealm: List<CricketGame> = listOf(),
        activity: Activity,
        realm: Realm
    ) {
        // copyFromRealm gives detached copies, so the isFinished change below needs no write
        // transaction and leaves the stored games untouched.
        val x01Games = x01GamesInRealm.map { game -> realm.copyFromRealm(game) }
        val cricketGames = cricketGamesInRealm.map { game -> realm.copyFromRealm(game) }

        val gson = Gson()
        // realm.version is stored so that GameImporter can refuse files from a different schema
        // version.
        val holder = GamesShareContainer(x01Games.toTypedArray(), cricketGames.toTypedArray(),realm.version)
        holder.allGames().forEach { game -> game.isFinished = false }

        val json = gson.toJson(holder)
        if (json == null) {
            Toast.makeText(
                activity,
                "Something went wrong converting the games to savable format. Please let the dev know!",
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        val file: File
        try {
            val storageDir = File(activity.filesDir, "shareGames")
            storageDir.mkdirs()

            val games = holder.allGames()
            // With no games, the else branch reads games[0], which throws and is reported by the
            // catch as a file error.
            val fileName = if (games.size > 1) {
                "Multiple (${games.size}) Exported DartBee Games.dbg"
            } else {
                val spaceString = AppUtils.joinPlayerNames(games[0], activity)
                // Names of 75 characters or more fall back to a generic file name.
                if (spaceString.length < 75) "$spaceString (exported DartBee Game).dbg"
                else "Exported DartBee Game.dbg"
            }
            file = File(storageDir, fileName)

            // use closes the file also when a write throws.
            FileOutputStream(file).use { fos ->
                val out = ObjectOutputStream(fos)
                // The JSON is written as one serialized String, the only class GameImporter
                // accepts back.
                out.writeObject(json)
                // Closing the object stream flushes its buffered data before use closes the file.
                out.close()
            }
        } catch (e: Exception) {
            Toast.makeText(
                activity,
                "Something went wrong creating the file. Please let the dev know!",
                Toast.LENGTH_SHORT
            ).show()
            e.printStackTrace()
            return
        }

        Toast.makeText(activity, R.string.toast_export, Toast.LENGTH_LONG).show()

        try {
            val sendIntent = Intent(Intent.ACTION_SEND)
            sendIntent.type = "text/plain"

            val uri = FileProvider.getUriForFile(activity, "com.jalbenor.f.tom.DartsBee", file)
            sendIntent.putExtra(Intent.EXTRA_STREAM, uri)

            val resInfoList: List<ResolveInfo> =
                activity.packageManager.queryIntentActivities(sendIntent, PackageManager.MATCH_DEFAULT_ONLY)
            // Every app that can take the send intent gets read and write access to the URI,
            // because the file lies in app-private storage.
            for (resolveInfo in resInfoList) {
                val packageName = resolveInfo.activityInfo.packageName
                activity.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        or Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            sendIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

            activity.startActivity(Intent.createChooser(sendIntent, activity.getString(R.string.share_intent_title)))
        } catch (e: Exception) {
            Toast.makeText(
                activity,
                "Something went wrong sharing the file. Please let the dev know!",
                Toast.LENGTH_SHORT
            ).show()
            e.printStackTrace()
            return
        }

    }

}
