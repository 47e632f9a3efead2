/*
 * Chart marker that shows the entry's y value, formatted by AppUtils, and a date line below it.
 * The date comes either from x as epoch milliseconds or from a list of times indexed by x. The
 * date line is hidden when no positive time results.
 */
package com.jalbenor.f.tom.DartBeePro.CustomViews.markers

import android.content.Context
import android.widget.TextView
import com.github.mikephil.charting.data.Entry
import com.jalbenor.f.tom.DartBeePro.AppUtils
import java.text.SimpleDateFormat
import java.util.Date

class DateMarkerView : ChartMarkerView {

    private val timeMillis : ArrayList<Long>?
    private var xIsMillis : Boolean

    constructor(context: Context, timeMillis : ArrayList<Long>, xIsMillis : Boolean) : super(context) {
        this.xIsMillis = xIsMillis
        this.timeMillis = timeMillis
    }

    /**
     * With no time list and xIsMillis false, updateDate always hides the date line.
     */
    constructor(context: Context) : super(context) {
        timeMillis = null
        xIsMillis = false
    }

    override fun updateContent(e: Entry, tvContent : TextView) {
        tvContent.text = "${AppUtils.formatDecimal(e.y)}"
    }

    override fun updateDate(e: Entry, tvBottom : TextView) {
        // x is either the time itself or a 1-based index into timeMillis
        val millis = if(xIsMillis){
            Math.round(e.x.toDouble())
        } else timeMillis?.run {
            if(size > 0){
                // Rounds e.x minus one, so 3.0 picks timeMillis[2]; an index out of range gives
                // 0L.
                getOrNull(Math.round(e.x - 1)) ?: 0L
            } else 0L
        } ?: 0L

        // Zero or negative millis, including every 0L fallback above, hides the date line instead
        // of formatting it.
        if(millis > 0){
            tvBottom.text = dateFormat.format(Date(millis))
            tvBottom.visibility = VISIBLE
        } else tvBottom.visibility = GONE
    }

    companion object {
        private val dateFormat = SimpleDateFormat("dd MMM yy")
    }
}
