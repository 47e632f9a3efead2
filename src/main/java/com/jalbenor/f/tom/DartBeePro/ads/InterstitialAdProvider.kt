package com.jalbenor.f.tom.DartBeePro.ads

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.widget.Toast
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds

/**
 * deals with showing ads
 */
abstract class InterstitialAdProvider(cont: Context, adUnitID : String, bundle : Bundle?) {

    private val context = cont

    private val turnCountKey = "MYADPROVIDER_TURNCOUNT"
    private val lastPnKey = "MYADPROVIDER_LASTPN"

    private val delayMillis = 1000L

    private lateinit var myAd: InterstitialAd

    var lastPn = -1
    internal var pendingAction: Runnable? = null

    val handler = Handler()
    var turnCount = 0

    /**
     * Resets turnCount only if the ad is still loaded when the delay ends; otherwise nothing
     * happens and the count keeps running.
     */
    val showAdRunnable = object: Runnable {
        override fun run() {
            if (myAd.isLoaded) {
                myAd.show()
                turnCount = 0
            }
        }
    }

    init {
        MobileAds.initialize(context, adUnitID)
        myAd = InterstitialAd(context)
        myAd.adUnitId = adUnitID

        myAd.adListener = object : AdListener() {
            override fun onAdLoaded() {

            }

            override fun onAdFailedToLoad(errorCode: Int) {
                // A failed load runs the pending action at once, so the caller is not left
                // waiting.
                pendingAction?.run()
                pendingAction = null
            }

            override fun onAdClosed() {
                // Preloads the next ad, drops any still-queued show, then runs the pending action
                // once.
                loadAd()
                handler.removeCallbacks(showAdRunnable)
                pendingAction?.run()
                pendingAction = null
            }
        }
        bundle?.run {
            // Defaults match a fresh start when the bundle lacks these keys.
            turnCount = getInt(turnCountKey, 0)
            lastPn = getInt(lastPnKey, -1)
        }
        loadAd()
    }

    fun loadAd(){
        myAd.loadAd(AdRequest.Builder().build())
    }

    /**
     * stores the turn count and the last player number in the given bundle
     */
    fun saveState(savedInstanceState: Bundle){
        savedInstanceState.putInt(turnCountKey, turnCount)
        savedInstanceState.putInt(lastPnKey, lastPn)
        // Cancels a queued show so it cannot fire after the state is saved.
        handler.removeCallbacks(showAdRunnable)
    }

    /**
     * Returns whether a show was queued: false while the ad is still loading, so callers run their
     * action themselves.
     */
    protected fun showAd(pn : Int): Boolean {
        if(!myAd.isLoaded){
            loadAd()
            // Takes two turns off so callers retry later: in TurnAdProvider a count of 15 drops to
            // 13, and the ad is tried again two turns on.
            turnCount -= 2
            return false
        }
        // lastPn changes only when a show is queued; both providers compare against it.
        lastPn = pn
        handler.postDelayed(showAdRunnable, delayMillis)
        Toast.makeText(context, "Loading ad...", Toast.LENGTH_SHORT).show()
        return true
    }


    /**
     * call to set the next runnable to be run when the ad has been closed or failed to load
     */
    fun setPendingAction(runnable: Runnable) {
        pendingAction = runnable
    }
}
