/*
 * Base for game screens: onCreate reads the default preferences to keep the screen on and to load
 * one short sound, which subclasses play through replaySound and which onDestroy releases.
 */
package com.jalbenor.f.tom.DartBeePro.Activity.game

import android.media.MediaPlayer
import android.os.Bundle
import android.view.WindowManager
import com.jalbenor.f.tom.DartBeePro.Activity.base.FullscreenActivity
import com.jalbenor.f.tom.DartsBee.R

abstract class BaseGameActivity : FullscreenActivity() {
    /**
     * Null when sound is off, when MediaPlayer.create fails, or after onDestroy; replaySound
     * checks for this.
     */
    private var player: MediaPlayer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The screen stays on unless "keepScreenOn" is explicitly false. Sound plays unless
        // "sound" is explicitly false.
        if (defPrefs.getBoolean("keepScreenOn", true))
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        if (defPrefs.getBoolean("sound", true))
            player = MediaPlayer.create(applicationContext, R.raw.close)
    }

    fun replaySound() {
        if (player != null) {
            // Rewinding first makes each call play the whole sound from the start.
            player!!.seekTo(0)
            player!!.start()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (player != null) {
            player!!.release()
            player = null
        }
    }
}
