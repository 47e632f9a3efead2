/*
 * Base popup marker for MPAndroidChart. A highlighted entry fills two text views from
 * chart_marker_view: the main text and a date line. Subclasses fill them through the two abstract
 * hooks. The popup is then drawn centred horizontally above the touched point.
 */
package com.jalbenor.f.tom.DartBeePro.CustomViews.markers

import android.content.Context
import android.widget.TextView
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF
import com.jalbenor.f.tom.DartsBee.R

abstract class ChartMarkerView
    (context: Context) : MarkerView(context, R.layout.chart_marker_view) {

    private val tvContent: TextView = findViewById(R.id.markerViewTV)
    private val tvBottom: TextView = findViewById(R.id.markerViewDate)

    private var offset:MPPointF? = null

    abstract fun updateContent(e: Entry, tvContent : TextView)

    abstract fun updateDate(e: Entry, tvBottom : TextView)

    // Both text views are filled before super.refreshContent runs, so subclasses only supply the text.
    final override fun refreshContent(e: Entry, highlight: Highlight?) {
        updateContent(e, tvContent)
        updateDate(e, tvBottom)
        super.refreshContent(e, highlight)
    }

    override fun getOffset(): MPPointF {
        if (offset == null) {
            // Built on the first call and cached, so the width and height at that moment stay
            // fixed. Integer halving means a 121x60 marker gives (-60, -60).
            offset = MPPointF((-(width / 2)).toFloat(), (-height).toFloat())
        }
        return offset!!
    }
}
