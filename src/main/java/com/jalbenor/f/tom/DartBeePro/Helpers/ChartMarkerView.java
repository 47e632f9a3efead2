package com.jalbenor.f.tom.DartBeePro.Helpers;

import android.content.Context;
import android.widget.TextView;

import com.jalbenor.f.tom.DartBeePro.AppUtils;
import com.jalbenor.f.tom.DartsBee.R;

public final class ChartMarkerView extends com.github.mikephil.charting.c.h {

	private final TextView valueTextView;
	private final TextView dateTextView;
	private final String label;

	private com.github.mikephil.charting.k.e offset;

	public ChartMarkerView(Context context, String label) {
		super(context);

		valueTextView = (TextView) findViewById(R.id.markerViewTV);
		dateTextView = (TextView) findViewById(R.id.markerViewDate);
		this.label = label;
	}

	@Override
	public void a(com.github.mikephil.charting.d.j e, com.github.mikephil.charting.f.c highlight) {
		valueTextView.setText(AppUtils.formatDecimal(e.a()));
		// The x value is rounded and shown after the label.
		dateTextView.setText(label + " " + Math.round(e.b()));
		super.a(e, highlight);
	}

	@Override
	public com.github.mikephil.charting.k.e getOffset() {
		// Computed on first use and cached, so later size changes are not reflected. Integer
		// division: a width of 101 gives -50.
		if (offset == null) {
			// center the marker horizontally, above the point
			offset = new com.github.mikephil.charting.k.e(-(getWidth() / 2), -getHeight());
		}

		return offset;
	}
}
