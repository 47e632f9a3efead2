package com.jalbenor.f.tom.DartBeePro.CustomViews.markers

import android.content.Context
import android.widget.TextView
import com.github.mikephil.charting.c.h
import com.github.mikephil.charting.d.j
import com.github.mikephil.charting.f.c
import com.github.mikephil.charting.k.e
import com.jalbenor.f.tom.DartsBee.R

abstract class ChartMarkerView
    (context: Context) : h(context) {

    private val tvContent: TextView = findViewById(R.id.markerViewTV)
    private val tvBottom: TextView = findViewById(R.id.markerViewDate)

    private var offset:e? = null

    abstract fun updateContent(e: j, tvContent : TextView)

    abstract fun updateDate(e: j, tvBottom : TextView)

    // Both text views are filled before super.a runs, so subclasses only supply the text.
    final override fun a(e: j, highlight: c?) {
        updateContent(e, tvContent)
        updateDate(e, tvBottom)
        super.a(e, highlight)
    }

    override fun getOffset(): e {
        // Built once on the first call: centred across the width and raised by the full height, so
        // 200x80 gives (-100, -80). Later size changes are not picked up.
        if (offset == null) {
            offset = e((-(width / 2)).toFloat(), (-height).toFloat())
        }
        return offset!!
    }
}
