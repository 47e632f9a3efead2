/*
 * A chart marker that shows the highlighted entry's y value and the label joined to its rounded x
 * value, drawn centred above the point. The chart calls refreshContent for each highlight and then
 * asks getOffset where to place the view.
 */
package com.jalbenor.f.tom.DartBeePro.Helpers;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.jalbenor.f.tom.DartBeePro.AppUtils;
import com.jalbenor.f.tom.DartsBee.R;

public final class ChartMarkerView extends MarkerView {

	private final TextView valueTextView;
	private final TextView dateTextView;
	private final String label;

	/**
	 * Computed once from the measured size on the first getOffset call, then reused for every
	 * later highlight.
	 */
	private MPPointF offset;

	public ChartMarkerView(Context context, String label) {
		super(context, R.layout.chart_marker_view);

		valueTextView = (TextView) findViewById(R.id.markerViewTV);
		dateTextView = (TextView) findViewById(R.id.markerViewDate);
		this.label = label;
	}

	@Override
	public void refreshContent(Entry e, Highlight highlight) {
		valueTextView.setText(AppUtils.formatDecimal(e.getY()));
		dateTextView.setText(label + " " + Math.round(e.getX()));
		// The superclass measures and lays out the view here, so it must run after both texts are
		// set for the size to fit the new content.
		super.refreshContent(e, highlight);
	}

	@Override
	public MPPointF getOffset() {
		// Example: a 200 by 80 pixel view gives an offset of (-100, -80); a later size change from
		// longer text does not update it.
		if (offset == null) {
			// center the marker horizontally, above the point
			offset = new MPPointF(-(getWidth() / 2), -getHeight());
		}

		return offset;
	}
}
