package com.jalbenor.f.tom.DartBeePro.Helpers;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.d.p;
import com.jalbenor.f.tom.DartBeePro.Dataholders.ChartDataHolder;
import com.jalbenor.f.tom.DartsBee.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class ChartUtils {

	/**
	 * Builds line data from holder.entries. drawValues takes precedence over legendEnabled for the
	 * x-axis formatter. With legendEnabled alone, x values are read as epoch milliseconds.
	 */
	public static void setupLineChart(final LineChart chart, final ChartDataHolder holder, Context context) {
		chart.setNoDataText(context.getString(R.string.noDataInGraph));
		chart.setNoDataTextColor(ContextCompat.getColor(context.getApplicationContext(), R.color.secondaryColor));
		com.github.mikephil.charting.d.k lineData = new com.github.mikephil.charting.d.k(holder.entries);
		lineData.a(com.github.mikephil.charting.k.i.b(context.getResources().getDimension(R.dimen.chart_valuefontsize)));
		lineData.a(holder.clipping);
		if (holder.drawValues) {
			chart.getXAxis().e();
		} else if (holder.legendEnabled) {
			chart.getXAxis().a(new com.github.mikephil.charting.e.e() {
				// month/year or day/month labels on the x axis
				private SimpleDateFormat dateFormat = holder.centerAxis ?
						new SimpleDateFormat("MMM yy") :
						new SimpleDateFormat("dd MMM");

				// A float cannot hold epoch milliseconds exactly, so labels are only approximate
				// at that scale. That is enough for day or month labels.
				@Override
				public String a(float value) {
					// Transform the float value to a date
					return dateFormat.format(new Date((long) value));
				}
			});
		} else {
			// Only reached when neither drawValues nor legendEnabled is set.
			chart.getXAxis().a(new com.github.mikephil.charting.e.a_2(1));
		}

		//custom zero label transformer
		lineData.a(new ZeroBlankFormatter());

		// The padding below is computed whenever legendEnabled is set, even if drawValues chose
		// the other formatter.
		if (holder.legendEnabled) {
			// Calculate range so the date chart is easier to read
			float rangeDateTime = lineData.f() - lineData.e();
			// The fixed 10,000,000 ms keeps a single-date chart from getting zero width. Example:
			// a 30-day range of 2,592,000,000 ms gives 129,600,000 + 10,000,000 = 139,600,000 ms
			// of padding on each side.
			float axisOffset = .05f * rangeDateTime + 10000000f;

			chart.getXAxis().a(lineData.e() - axisOffset);
			chart.getXAxis().c(lineData.f() + axisOffset);
		} else {
			// Leaves half a unit of margin on each side of integer x positions.
			chart.getXAxis().a(.5f);
			chart.getXAxis().c(lineData.f() + .5f);
		}

		chart.setDescription(null);
		chart.getXAxis().k();
		chart.getXAxis().a();
		chart.getAxisLeft().a();
		chart.getAxisRight().a();

		chart.getAxisLeft().b(context.getResources().getColor(R.color.textColorPrimary));
		chart.getAxisRight().b(context.getResources().getColor(R.color.textColorPrimary));
		chart.getXAxis().b(context.getResources().getColor(R.color.textColorPrimary));
		chart.getLegend().b(context.getResources().getColor(R.color.textColorPrimary));

		// the marker is hidden until a value gets selected
		if (holder.marker != null) {
			chart.setMarker(holder.marker);
			chart.setDrawMarkers(false);
			chart.setOnChartValueSelectedListener(new com.github.mikephil.charting.h.d() {
				@Override
				public void a() {
					// Markers stay on after the first selection; nothing here turns them off
					// again.
					chart.setDrawMarkers(true);
				}
			});
		}
		chart.setData(lineData);

		if (lineData.h() == 0) {
			chart.r();
		}
		chart.j();

		// The non-animated path invalidates explicitly so the chart redraws at once.
		if (holder.animated) {
			chart.c(holder.animDuration);
		} else {
			chart.h();
			chart.invalidate();
		}
	}

	/**
	 * Uses holder.dataSets and the same half-unit x margin as the non-date line chart.
	 */
	public static void setupScatterChart(final ScatterChart chart, final ChartDataHolder holder, Context context) {
		chart.setNoDataText(context.getApplicationContext().getString(R.string.noDataInGraph));
		chart.setNoDataTextColor(ContextCompat.getColor(context.getApplicationContext(), R.color.secondaryColor));
		p scatterData = new p(holder.dataSets);
		scatterData.a(com.github.mikephil.charting.k.i.b(context.getResources().getDimension(R.dimen.chart_valuefontsize)));
		scatterData.a(holder.clipping);
		scatterData.a(new ZeroBlankFormatter());
		chart.setDescription(null);
		chart.getXAxis().a(0.5f);
		chart.getXAxis().c(scatterData.f() + 0.5f);
		chart.getXAxis().k();
		chart.getXAxis().a();
		chart.getAxisLeft().a();
		chart.getAxisRight().a();
		chart.getAxisLeft().b(context.getResources().getColor(R.color.textColorPrimary));
		chart.getAxisRight().b(context.getResources().getColor(R.color.textColorPrimary));
		chart.getXAxis().b(context.getResources().getColor(R.color.textColorPrimary));
		chart.getLegend().b(context.getResources().getColor(R.color.textColorPrimary));

		chart.setData(scatterData);

		// the marker is hidden until a value gets selected
		if (holder.marker != null) {
			chart.setMarker(holder.marker);
			chart.setDrawMarkers(false);
			chart.setOnChartValueSelectedListener(new com.github.mikephil.charting.h.d() {
				@Override
				public void a() {
					chart.setDrawMarkers(true);
				}
			});
		}

		if (scatterData.d() == 0f || scatterData.h() == 0) {
			chart.r();
		}

		chart.j();

		if (holder.animated) {
			chart.c(holder.animDuration);
		} else {
			chart.h();
			chart.invalidate();
		}
	}

	public static void setupBarChart(final BarChart chart, final ChartDataHolder holder, Context context) {
		chart.setNoDataText(context.getApplicationContext().getString(R.string.noDataInGraph));
		chart.setNoDataTextColor(ContextCompat.getColor(context.getApplicationContext(), R.color.secondaryColor));
		com.github.mikephil.charting.d.a_2 barData = new com.github.mikephil.charting.d.a_2(holder.groups);
		barData.a(com.github.mikephil.charting.k.i.b(context.getResources().getDimension(R.dimen.chart_valuefontsize)));
		barData.a(new ZeroBlankFormatter());
		barData.a(holder.clipping);
		chart.setDescription(null);
		chart.setDrawValueAboveBar(true);
		barData.d(ContextCompat.getColor(context, R.color.textColorPrimary));
		chart.getXAxis().a(0.5f);
		chart.getXAxis().c(barData.f() + 0.5f);
		chart.getAxisLeft().a(0f);
		// Values are drawn above the bars, so the top gets 8% headroom. Example: d() of 100 sets
		// the axis top to 108.
		chart.getAxisLeft().c(barData.d() * 1.08f);

		if (!holder.autoScale) {
			chart.getXAxis().k();
			chart.getXAxis().c(60f);
			chart.getXAxis().P = com.github.mikephil.charting.c.i.a_2.c;
			chart.getXAxis().g();
			chart.getAxisLeft().a();
			chart.getAxisRight().a();
			chart.getXAxis().a();
			// Applied after the earlier c(60f) call on the same axis.
			chart.getXAxis().c(holder.maxZoom);
			chart.getXAxis().a(holder.minOffset);
			chart.getAxisRight().a();
			chart.getAxisRight().k();
			chart.getAxisLeft().k();
		} else if (holder.autoScale) {
			chart.getAxisLeft().a();
			chart.getAxisRight().a();
			chart.getXAxis().a();
			chart.getXAxis().d(holder.maxZoom);
			chart.getXAxis().b(holder.minOffset);
			chart.getAxisRight().x();
			chart.getXAxis().k();
			chart.getXAxis().P = com.github.mikephil.charting.c.i.a_2.b;
		}
		chart.getAxisLeft().b(context.getResources().getColor(R.color.textColorPrimary));
		chart.getAxisRight().b(context.getResources().getColor(R.color.textColorPrimary));
		chart.getXAxis().b(context.getResources().getColor(R.color.textColorPrimary));
		chart.getLegend().b(context.getResources().getColor(R.color.textColorPrimary));

		chart.setData(barData);

		// Bar width, grouping and labels are applied only after setData, and only when autoAnimate
		// is set.
		if (holder.autoAnimate) {
			barData.a = holder.barWidth;
			// Grouping needs at least two groups.
			if (holder.groups.size() > 1) {
				chart.b(holder.groupSpace, holder.lineSpacing);
			}
			if (holder.labels != null) {
				chart.getXAxis().a(new StringArrayAxisFormatter(holder.labels));
			}
		}

		if (barData.d() == 0f || barData.h() == 0) {
			chart.r();
		}

		chart.j();

		if (holder.animated) {
			chart.c(holder.animDuration);
		} else {
			chart.h();
			chart.invalidate();
		}
	}

	/**
	 * Labels the axis with the given strings, starting at value 1.
	 */
	public final static class StringArrayAxisFormatter extends com.github.mikephil.charting.e.e {
		private DecimalFormat format = new DecimalFormat("###,###,###");


		// array of labels representing the x axis value labels of your graph
		String[] labels;

		public StringArrayAxisFormatter(String[] labels) {
			this.labels = labels;
		}

		@Override
		public String a(float value) {
			// this does not provide dynamic number of labels !!
			// labels has to be set up manually to avoid show of unwanted labels
			int i = Math.round(value);
			i--;//start index 0
			if (i < labels.length && i >= 0) {
				return labels[i];
			} else {
				//if labels are exhausted greater values on axis return simple formatted value
				return format.format(value);
			}
		}
	}

	/**
	 * Formats values as whole numbers and shows nothing for zero.
	 */
	public final static class ZeroBlankFormatter extends com.github.mikephil.charting.e.e {
		private DecimalFormat format = new DecimalFormat("###,###,###");

		@Override
		public String a(float value) {
			// Exact comparison, so a value like 0.3 prints as "0", not blank. The pattern has no
			// fraction digits: 1234.6 prints as "1,235".
			if (value != 0f) {
				return format.format(value);
			} else {
				return "";
			}
		}
	}
}
