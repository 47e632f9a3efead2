/*
 * Shows the first-run intro as a full-screen carousel of slides built with the material-intro
 * library. Information slides come first, then a fragment slide for creating a profile, then a
 * closing slide. The navigation policy asks each slide whether forward movement is allowed. When
 * the library blocks navigation, the listener shows a toast recommending a profile. Back presses
 * are ignored unless the launching intent sets the "allowBack" extra to true.
 */
package com.jalbenor.f.tom.DartBeePro.Activity

import android.os.Build
import android.os.Bundle
import android.view.ViewGroup
import android.widget.Toast

import com.heinrichreimersoftware.materialintro.app.IntroActivity
import com.heinrichreimersoftware.materialintro.app.NavigationPolicy
import com.heinrichreimersoftware.materialintro.app.OnNavigationBlockedListener
import com.heinrichreimersoftware.materialintro.slide.FragmentSlide
import com.heinrichreimersoftware.materialintro.slide.SimpleSlide
import com.jalbenor.f.tom.DartBeePro.dartbot.CreateProfileIntroFragment
import com.jalbenor.f.tom.DartsBee.R

class IntroDartBeeActivity : IntroActivity() {

    private var allowBack: Boolean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // This is read before setFullscreen and super.onCreate; it defaults to false, so back is blocked
        // unless the caller passes true.
        allowBack = this.intent
                .getBooleanExtra("allowBack", false)
        setFullscreen(true)
        super.onCreate(savedInstanceState)

        // On KitKat and later, the root content view gets bottom padding equal to the system
        // "navigation_bar_height" dimension, looked up by name; when that resource is not found
        // its id is 0 and the padding stays 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
            val navBarHeight = if (resourceId == 0) 0 else resources.getDimensionPixelSize(resourceId)
            val content = findViewById<ViewGroup>(android.R.id.content)
            val rootView = content.getChildAt(0)
            rootView.setPadding(0, 0, 0, navBarHeight)
        }

        // Slides appear in the order they are added: four green information slides, then five red
        // slides on help and input, then the profile slide and the final green slide.
        addSlide(SimpleSlide.Builder()
                .title(R.string.intro_welcome)
                .scrollable(true)
                .description(R.string.intro_welcome_sub)
                .image(R.drawable.help9)
                .background(R.color.introBackgroundGreen)
                .backgroundDark(R.color.introBackgroundGreenDark)
                .build())

        addSlide(SimpleSlide.Builder()
                .title(getString(R.string.intro_gameModes_title))
                .scrollable(true)
                .description(getString(R.string.intro_gameModes_sub))
                .image(R.drawable.intro_cricket)
                .background(R.color.introBackgroundGreen)
                .backgroundDark(R.color.introBackgroundGreenDark)
                .build())

        addSlide(SimpleSlide.Builder()
                .title(getString(R.string.intro_botSlide_title))
                .scrollable(true)
                .description(getString(R.string.intro_botSlide_sub))
                .image(R.drawable.intro_robot)
                .background(R.color.introBackgroundGreen)
                .backgroundDark(R.color.introBackgroundGreenDark)
                .build())


        addSlide(SimpleSlide.Builder()
                .title(R.string.intro_stats_title)
                .scrollable(true)
                .description(R.string.intro_stats_sub)
                .image(R.drawable.intro_tracking)
                .background(R.color.introBackgroundGreen)
                .backgroundDark(R.color.introBackgroundGreenDark)
                .build())

        // Unlike the other information slides, the help slide has text and colours but no image.
        addSlide(SimpleSlide.Builder()
                .title(getString(R.string.intro_help_title))
                .scrollable(true)
                .description(getString(R.string.intro_help_sub))
                .background(R.color.introBackgroundRed)
                .backgroundDark(R.color.introBackgroundRedDark)
                .build())

        addSlide(SimpleSlide.Builder()
                .title(getString(R.string.intro_input_title))
                .scrollable(true)
                .description(getString(R.string.intro_input_sub))
                .image(R.drawable.intro_input_darts)
                .background(R.color.introBackgroundRed)
                .backgroundDark(R.color.introBackgroundRedDark)
                .build())



        addSlide(SimpleSlide.Builder()
                .scrollable(true)
                .title(R.string.intro_turninput_title)
                .description(R.string.intro_turninput_sub)
                .image(R.drawable.intro_input_turns)
                .background(R.color.introBackgroundRed)
                .backgroundDark(R.color.introBackgroundRedDark)
                .build())


        addSlide(SimpleSlide.Builder()
                .scrollable(true)
                .title(getString(R.string.intro_score_title))
                .description(getString(R.string.intro_score_sub))
                .image(R.drawable.input_scorecard)
                .background(R.color.introBackgroundRed)
                .backgroundDark(R.color.introBackgroundRedDark)
                .build())


        addSlide(SimpleSlide.Builder()
                .scrollable(true)
                .title(getString(R.string.intro_cricket_title))
                .description(getString(R.string.intro_cricket_sub))
                .image(R.drawable.intro_cricket)
                .background(R.color.introBackgroundRed)
                .backgroundDark(R.color.introBackgroundRedDark)
                .build())


        // The profile fragment is the only `FragmentSlide`; the navigation policy below lets it
        // decide whether the user may move past it.
        val profileEdit = CreateProfileIntroFragment.newInstance()

        addSlide(FragmentSlide.Builder()
                .background(R.color.introBackgroundProfile)
                .backgroundDark(R.color.introBackgroundProfileDark)
                .fragment(profileEdit)
                .build())


        // Forward movement at a position is allowed only when `canGoForward()` on the slide at
        // that position returns true; otherwise the library blocks the move and calls the listener
        // below.
        setNavigationPolicy(object : NavigationPolicy {
            override fun canGoForward(position: Int): Boolean {
                return this@IntroDartBeeActivity.getSlide(position).canGoForward()
            }
        })


        // The same profile-recommendation toast is shown for any blocked move, whatever the
        // position or direction.
        addOnNavigationBlockedListener(object : OnNavigationBlockedListener {
            override fun onNavigationBlocked(position: Int, direction: Int) {
                Toast.makeText(this@IntroDartBeeActivity.applicationContext, this@IntroDartBeeActivity.getString(R.string.intro_profile_toast_recommend), Toast.LENGTH_LONG).show()
            }
        })

        // Added after the policy and listener are set, the final slide is still part of the
        // carousel and comes after the profile slide.
        addSlide(SimpleSlide.Builder()
                .scrollable(true)
                .title(getString(R.string.intro_final_title))
                .description(getString(R.string.intro_final_sub))
                .background(R.color.introBackgroundGreen)
                .backgroundDark(R.color.introBackgroundGreenDark)
                .build())
    }

    override fun onBackPressed() {
        // `allowBack` is assigned at the start of `onCreate`, so it is set before any back press
        // arrives; when it is false the press is ignored and the intro stays open.
        if (allowBack!!) {
            super.onBackPressed()
        }
    }
}
