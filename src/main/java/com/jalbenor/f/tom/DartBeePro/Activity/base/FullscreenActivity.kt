package com.jalbenor.f.tom.DartBeePro.Activity.base

import android.os.Build
import android.os.Handler
import android.view.MotionEvent
import android.view.View
import com.jalbenor.f.tom.DartBeePro.Helpers.toast.ToastManager
import com.jalbenor.f.tom.DartsBee.R

abstract class FullscreenActivity: BaseActivity() {

    /**
     * Read once per activity instance, so a changed preference applies only to a newly created
     * activity.
     */
    protected val fullscreen by lazy { defPrefs.getBoolean("fullscreen", false)}
    private val handler = Handler()
    // Hides the system UI when run
    private val hideRunnable = Runnable { hideSystemUi() }

    override fun onStart() {
        super.onStart()
        supportActionBar ?.elevation = 0F

        // isInMultiWindowMode exists only from API 24, so the version check must short-circuit
        // first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindowMode) {

            // Set up ActionBar for multitasking
            supportActionBar ?.show()

            // Show system UI if we have multitasking (ie. app is in split screen mode)
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
        }
        else {

            if(fullscreen) {
                toastMan.showResource(R.string.main_toast_fullscreen, ToastManager.Duration.MEDIUM)
                hideSystemUi()

                // Any visibility change shows the bar again and restarts the hide timer, so the UI
                // hides 2000 ms after the last change.
                window.decorView.setOnSystemUiVisibilityChangeListener {

                    // Reveal and reschedule GUI hiding
                    supportActionBar ?.show()
                    // Remove previous scheduling
                    handler.removeCallbacks(hideRunnable)
                    // in 2 secs
                    handler.postDelayed(hideRunnable, 2000)
                }

                // Touch down and up restart the same 2000 ms timer; removing first keeps a single
                // pending hide.
                window.decorView.setOnTouchListener { _, event ->
                    when(event.action) {
                        MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP -> {

                            // Reveal and reschedule GUI hiding
                            supportActionBar ?.show()
                            handler.removeCallbacks(hideRunnable)
                            handler.postDelayed(hideRunnable, 2000)
                        }
                    }
                    // False - do not consume the event (leave for others)
                    false
                }
            }
            else {
                handler.removeCallbacks(null)
            }
        }
    }

    fun hideSystemUi() {
        // IMMERSIVE keeps the bars hidden until an edge swipe; the LAYOUT flags lay content out as
        // if the bars were hidden, so it does not shift when they reappear.
        window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_IMMERSIVE or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
        supportActionBar ?.hide()
    }


    override fun onDestroy() {
        super.onDestroy()
        // Drops a pending hide so it cannot run after the activity is destroyed.
        handler.removeCallbacks(hideRunnable)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if(fullscreen) {
            // Show GUI and schedule hides, to keep behaviour consistent
            supportActionBar ?.show()
            handler.removeCallbacks(hideRunnable)
            // Regaining focus hides after 1000 ms, sooner than the 2000 ms used after touches.
            handler.postDelayed(hideRunnable, 1000)
        }
    }
}
