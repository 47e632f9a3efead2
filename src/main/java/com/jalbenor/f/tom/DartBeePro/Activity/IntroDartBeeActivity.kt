package com.jalbenor.f.tom.DartBeePro.Activity

import android.os.Build
import android.os.Bundle
import android.view.ViewGroup
import android.widget.Toast

import com.heinrichreimersoftware.materialintro.a.b
import com.heinrichreimersoftware.materialintro.a.c
import com.heinrichreimersoftware.materialintro.a.d
import com.jalbenor.f.tom.DartBeePro.dartbot.CreateProfileIntroFragment
import com.jalbenor.f.tom.DartsBee.R

class IntroDartBeeActivity : b() {

    private var allowBack: Boolean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // This is read before e() and super.onCreate; it defaults to false, so back is blocked
        // unless the caller passes true.
        allowBack = this.intent
                .getBooleanExtra("allowBack", false)
        e()
        super.onCreate(savedInstanceState)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // getIdentifier returns 0 when the system dimension is absent, and the bottom padding
            // is then 0.
            val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
            val navBarHeight = if (resourceId == 0) 0 else resources.getDimensionPixelSize(resourceId)
            val content = findViewById<ViewGroup>(android.R.id.content)
            // This must follow super.onCreate; getChildAt(0) returns null while content has no
            // child.
            val rootView = content.getChildAt(0)
            rootView.setPadding(0, 0, 0, navBarHeight)
        }

        // Slides show in the order added: four green overview slides, five red help slides, the
        // profile slide, then a green closing slide.
        a(com.heinrichreimersoftware.materialintro.b.d.a()
                .c(R.string.intro_welcome)
                .a()
                .d(R.string.intro_welcome_sub)
                .e(R.drawable.help9)
                .a(R.color.introBackgroundGreen)
                .b(R.color.introBackgroundGreenDark)
                .b())

        a(com.heinrichreimersoftware.materialintro.b.d.a()
                .a(getString(R.string.intro_gameModes_title))
                .a()
                .b(getString(R.string.intro_gameModes_sub))
                .e(R.drawable.intro_cricket)
                .a(R.color.introBackgroundGreen)
                .b(R.color.introBackgroundGreenDark)
                .b())

        a(com.heinrichreimersoftware.materialintro.b.d.a()
                .a(getString(R.string.intro_botSlide_title))
                .a()
                .b(getString(R.string.intro_botSlide_sub))
                .e(R.drawable.intro_robot)
                .a(R.color.introBackgroundGreen)
                .b(R.color.introBackgroundGreenDark)
                .b())


        a(com.heinrichreimersoftware.materialintro.b.d.a()
                .c(R.string.intro_stats_title)
                .a()
                .d(R.string.intro_stats_sub)
                .e(R.drawable.intro_tracking)
                .a(R.color.introBackgroundGreen)
                .b(R.color.introBackgroundGreenDark)
                .b())

        a(com.heinrichreimersoftware.materialintro.b.d.a()
                .a(getString(R.string.intro_help_title))
                .a()
                .b(getString(R.string.intro_help_sub))
                .a(R.color.introBackgroundRed)
                .b(R.color.introBackgroundRedDark)
                .b())

        a(com.heinrichreimersoftware.materialintro.b.d.a()
                .a(getString(R.string.intro_input_title))
                .a()
                .b(getString(R.string.intro_input_sub))
                .e(R.drawable.intro_input_darts)
                .a(R.color.introBackgroundRed)
                .b(R.color.introBackgroundRedDark)
                .b())



        a(com.heinrichreimersoftware.materialintro.b.d.a()
                .a()
                .c(R.string.intro_turninput_title)
                .d(R.string.intro_turninput_sub)
                .e(R.drawable.intro_input_turns)
                .a(R.color.introBackgroundRed)
                .b(R.color.introBackgroundRedDark)
                .b())


        a(com.heinrichreimersoftware.materialintro.b.d.a()
                .a()
                .a(getString(R.string.intro_score_title))
                .b(getString(R.string.intro_score_sub))
                .e(R.drawable.input_scorecard)
                .a(R.color.introBackgroundRed)
                .b(R.color.introBackgroundRedDark)
                .b())


        a(com.heinrichreimersoftware.materialintro.b.d.a()
                .a()
                .a(getString(R.string.intro_cricket_title))
                .b(getString(R.string.intro_cricket_sub))
                .e(R.drawable.intro_cricket)
                .a(R.color.introBackgroundRed)
                .b(R.color.introBackgroundRedDark)
                .b())


        // The profile fragment is created once and placed after the cricket help slide, just
        // before the closing slide.
        val profileEdit = CreateProfileIntroFragment.newInstance()

        a(com.heinrichreimersoftware.materialintro.b.b.a()
                .a()
                .b()
                .a(profileEdit)
                .c())


        a(object : c {
            override fun a(position: Int): Boolean {
                return this@IntroDartBeeActivity.a(position).g()
            }
        })


        a(object : d {
            override fun a() {
                Toast.makeText(this@IntroDartBeeActivity.applicationContext, this@IntroDartBeeActivity.getString(R.string.intro_profile_toast_recommend), Toast.LENGTH_LONG).show()
            }
        })

        a(com.heinrichreimersoftware.materialintro.b.d.a()
                .a()
                .a(getString(R.string.intro_final_title))
                .b(getString(R.string.intro_final_sub))
                .a(R.color.introBackgroundGreen)
                .b(R.color.introBackgroundGreenDark)
                .b())
    }

    override fun onBackPressed() {
        // allowBack is set in onCreate before any back press can arrive; when false, the press is
        // ignored and the intro cannot be left with back.
        if (allowBack!!) {
            super.onBackPressed()
        }
    }
}
