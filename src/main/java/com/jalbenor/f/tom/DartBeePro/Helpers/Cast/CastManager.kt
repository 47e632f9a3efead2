/*
 * Mirrors the game's score cards to a Cast receiver. When a session starts or resumes,
 * sessionListener stores it and sends every score card as Gson-serialised CastData on the custom
 * message namespace. When that same session ends, it is cleared, so later sends do nothing until a
 * new session arrives. Every cast state change and session start, resume or end invalidates the
 * options menu.
 */
package com.jalbenor.f.tom.DartBeePro.Helpers.Cast

import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.gson.Gson
import com.jalbenor.f.tom.DartBeePro.Dataholders.JsonAble.CastData
import com.jalbenor.f.tom.DartBeePro.Dataholders.JsonAble.ScoreCardDataHolder
import com.jalbenor.f.tom.DartBeePro.adapters.game.multiplier.ScoreCardManager
import com.jalbenor.f.tom.DartsBee.R

class CastManager(private val activity: AppCompatActivity, private val scoreCardManager: ScoreCardManager) {

    /**
     * If Play services or the shared Cast context is unavailable, no listener is added, and cast
     * state changes then do not refresh the menu.
     */
    init {
        getCastContext()?.addCastStateListener { state ->
            activity.invalidateOptionsMenu()
        }
    }

    var castSession : CastSession? = null

    /**
     * Returns null when Play services is not reported as SUCCESS or when getting the shared Cast
     * instance throws.
     */
    fun getCastContext() : CastContext?{
        val available = GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS

        return if(!available) null
        else try {
            CastContext.getSharedInstance(activity)
        } catch (e : Exception){
            null
        }
    }

    /**
     * Sends one message per card and uses the list index as the player number, so three cards send
     * pn 0, 1 and 2, each with amountOfPlayers 3.
     */
    fun sendAllScoreCards(){
        scoreCardManager.scoreCards.forEachIndexed { index, data -> sendScoreCard(index, data, scoreCardManager.scoreCards.size) }
    }

    fun sendScoreCard(pn : Int, scData : ScoreCardDataHolder, amountOfPlayers : Int){
        val castData = CastData(pn, scData, amountOfPlayers)
        val jsonCon = Gson()
        val json = jsonCon.toJson(castData)
        println("sending res :$json")
        castSession?.sendMessage(nameSpace, json)
    }

    /**
     * The namespace string is read from resources on first use and reused afterwards.
     */
    private val namespaceLazy = lazy { activity.baseContext.getString(R.string.namespace) }

    private val nameSpace : String
        get() = namespaceLazy.value

    val sessionListener : CastSessionListener = object : CastSessionListener {
        override fun onSessionEnded(pCastSession: CastSession, error: Int) {
            // Only the tracked session is cleared, so an end event for another session leaves the
            // current one in place.
            if (pCastSession == castSession) {
                castSession = null
            }
            activity.invalidateOptionsMenu()
        }

        override fun onSessionResumed(session: CastSession?, wasSuspended: Boolean) {
            castSession = session
            activity.invalidateOptionsMenu()
            sendAllScoreCards()
        }

        override fun onSessionSuspended(session: CastSession?, reason: Int) {

        }

        override fun onSessionStarted(session: CastSession?, sessionId: String?) {
            castSession = session
            activity.invalidateOptionsMenu()
            sendAllScoreCards()
        }

        override fun onSessionStarting(session: CastSession?) {

        }

        override fun onSessionResumeFailed(session: CastSession?, error: Int) {
            println("resume failed")
        }

        override fun onSessionResuming(session: CastSession?, sessionId: String?) {

        }

        override fun onSessionEnding(session: CastSession?) {

        }

        override fun onSessionStartFailed(session: CastSession?, error: Int) {
            println("failed")
        }
    }
}
