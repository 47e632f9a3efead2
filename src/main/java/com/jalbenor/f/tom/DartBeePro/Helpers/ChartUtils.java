/*
 * Configures MPAndroidChart line, scatter and bar charts from a ChartDataHolder. Each method
 * follows the same order: build the data object from the holder, style values and axes, attach the
 * optional selection marker, hand the data to the chart, clear it when there is nothing to show,
 * then either animate along x or reset zoom and redraw. The two nested formatters label axis
 * values from a string array and blank out zero values.
 */
package com.jalbenor.f.tom.DartBeePro.Helpers;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.formatter.DefaultValueFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Utils;
import com.jalbenor.f.tom.DartBeePro.Dataholders.ChartDataHolder;
import com.jalbenor.f.tom.DartsBee.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class ChartUtils {

	public static void setupLineChart(final LineChart chart, final ChartDataHolder holder, Context context) {
		chart.setNoDataText(context.getString(R.string.noDataInGraph));
		chart.setNoDataTextColor(ContextCompat.getColor(context.getApplicationContext(), R.color.secondaryColor));
		LineData lineData = new LineData(holder.entries);
		lineData.setValueTextSize(Utils.convertPixelsToDp(context.getResources().getDimension(R.dimen.chart_valuefontsize)));
		// Whether values are drawn on the points comes from holder.clipping, not from
		// holder.drawValues.
		lineData.setDrawValues(holder.clipping);
		// The holder picks one of three x-axis modes: no labels when drawValues is set, date
		// labels when legendEnabled is set, otherwise plain numbers.
		if (holder.drawValues) {
			chart.getXAxis().setDrawLabels(false);
		} else if (holder.legendEnabled) {
			chart.getXAxis().setValueFormatter(new ValueFormatter() {
				// month/year or day/month labels on the x axis
				private SimpleDateFormat dateFormat = holder.centerAxis ?
						new SimpleDateFormat("MMM yy") :
						new SimpleDateFormat("dd MMM");

				// The float is cast to long milliseconds, so date mode expects x values in epoch
				// milliseconds; holder.centerAxis picks the month-year pattern over day-month.
				@Override
				public String getFormattedValue(float value) {
					// Transform the float value to a date
					return dateFormat.format(new Date((long) value));
				}
			});
		} else {
			// DefaultValueFormatter(1) prints x values with one decimal digit.
			chart.getXAxis().setValueFormatter(new DefaultValueFormatter(1));
		}

		//custom zero label transformer
		lineData.setValueFormatter(new ZeroBlankFormatter());

		if (holder.legendEnabled) {
			// Calculate range so the date chart is easier to read
			float rangeDateTime = lineData.getXMax() - lineData.getXMin();
			// Pads both ends by 5% of the range plus a fixed 10,000,000 ms, so a single-date
			// series with range 0 still gets a visible span. Example: a 30-day range of
			// 2,592,000,000 ms gives 129,600,000 + 10,000,000 = 139,600,000 ms of padding per
			// side.
			float axisOffset = .05f * rangeDateTime + 10000000f;

			chart.getXAxis().setAxisMinimum(lineData.getXMin() - axisOffset);
			chart.getXAxis().setAxisMaximum(lineData.getXMax() + axisOffset);
		} else {
			// Index mode: points at whole x values 1..n sit half a unit inside the edges, e.g. an
			// x maximum of 10 gives an axis from 0.5 to 10.5.
			chart.getXAxis().setAxisMinimum(.5f);
			chart.getXAxis().setAxisMaximum(lineData.getXMax() + .5f);
		}

		chart.setDescription(null);
		chart.getXAxis().setGranularity(1f);
		chart.getXAxis().setDrawGridLines(false);
		chart.getAxisLeft().setDrawGridLines(false);
		chart.getAxisRight().setDrawGridLines(false);

		chart.getAxisLeft().setTextColor(context.getResources().getColor(R.color.textColorPrimary));
		chart.getAxisRight().setTextColor(context.getResources().getColor(R.color.textColorPrimary));
		chart.getXAxis().setTextColor(context.getResources().getColor(R.color.textColorPrimary));
		chart.getLegend().setTextColor(context.getResources().getColor(R.color.textColorPrimary));

		// the marker is hidden until a value gets selected
		if (holder.marker != null) {
			chart.setMarker(holder.marker);
			chart.setDrawMarkers(false);
			// Once a value is selected markers stay enabled; onNothingSelected does not turn them
			// off again.
			chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
				@Override
				public void onNothingSelected() {
				}

				@Override
				public void onValueSelected(Entry e, Highlight h) {
					chart.setDrawMarkers(true);
				}
			});
		}
		// The axis bounds above are read from lineData itself, so they do not depend on the chart
		// having data yet.
		chart.setData(lineData);

		// With no entries the data is cleared so the no-data text and colour set at the top show
		// instead of empty axes.
		if (lineData.getEntryCount() == 0) {
			chart.clear();
		}
		chart.notifyDataSetChanged();

		// animateX redraws while it runs; otherwise fitScreen resets any earlier zoom and
		// invalidate triggers the redraw.
		if (holder.animated) {
			chart.animateX(holder.animDuration);
		} else {
			chart.fitScreen();
			chart.invalidate();
		}
	}

	/**
	 * Same flow as setupLineChart, built from holder.dataSets with fixed index-mode x bounds and
	 * no custom x formatter.
	 */
	public static void setupScatterChart(final ScatterChart chart, final ChartDataHolder holder, Context context) {
		chart.setNoDataText(context.getApplicationContext().getString(R.string.noDataInGraph));
		chart.setNoDataTextColor(ContextCompat.getColor(context.getApplicationContext(), R.color.secondaryColor));
		ScatterData scatterData = new ScatterData(holder.dataSets);
		scatterData.setValueTextSize(Utils.convertPixelsToDp(context.getResources().getDimension(R.dimen.chart_valuefontsize)));
		scatterData.setDrawValues(holder.clipping);
		scatterData.setValueFormatter(new ZeroBlankFormatter());
		chart.setDescription(null);
		chart.getXAxis().setAxisMinimum(0.5f);
		chart.getXAxis().setAxisMaximum(scatterData.getXMax() + 0.5f);
		chart.getXAxis().setGranularity(1f);
		chart.getXAxis().setDrawGridLines(false);
		chart.getAxisLeft().setDrawGridLines(false);
		chart.getAxisRight().setDrawGridLines(false);
		chart.getAxisLeft().setTextColor(context.getResources().getColor(R.color.textColorPrimary));
		chart.getAxisRight().setTextColor(context.getResources().getColor(R.color.textColorPrimary));
		chart.getXAxis().setTextColor(context.getResources().getColor(R.color.textColorPrimary));
		chart.getLegend().setTextColor(context.getResources().getColor(R.color.textColorPrimary));

		chart.setData(scatterData);

		// the marker is hidden until a value gets selected
		if (holder.marker != null) {
			chart.setMarker(holder.marker);
			chart.setDrawMarkers(false);
			chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
				@Override
				public void onNothingSelected() {
				}

				@Override
				public void onValueSelected(Entry e, Highlight h) {
					chart.setDrawMarkers(true);
				}
			});
		}

		// Unlike the line chart, a series whose highest y is 0 also counts as empty and shows the
		// no-data text.
		if (scatterData.getYMax() == 0f || scatterData.getEntryCount() == 0) {
			chart.clear();
		}

		chart.notifyDataSetChanged();

		if (holder.animated) {
			chart.animateX(holder.animDuration);
		} else {
			chart.fitScreen();
			chart.invalidate();
		}
	}

	/**
	 * Built from holder.groups; holder.autoScale chooses between fixed x bounds from the holder
	 * and library spacing around the data, and holder.autoAnimate enables bar width, grouping and
	 * string labels.
	 */
	public static void setupBarChart(final BarChart chart, final ChartDataHolder holder, Context context) {
		chart.setNoDataText(context.getApplicationContext().getString(R.string.noDataInGraph));
		chart.setNoDataTextColor(ContextCompat.getColor(context.getApplicationContext(), R.color.secondaryColor));
		BarData barData = new BarData(holder.groups);
		barData.setValueTextSize(Utils.convertPixelsToDp(context.getResources().getDimension(R.dimen.chart_valuefontsize)));
		barData.setValueFormatter(new ZeroBlankFormatter());
		barData.setDrawValues(holder.clipping);
		chart.setDescription(null);
		chart.setDrawValueAboveBar(true);
		barData.setValueTextColor(ContextCompat.getColor(context, R.color.textColorPrimary));
		chart.getXAxis().setAxisMinimum(0.5f);
		chart.getXAxis().setAxisMaximum(barData.getXMax() + 0.5f);
		chart.getAxisLeft().setAxisMinimum(0f);
		// Values are drawn above the bars, so the top gets 8% headroom. Example: getYMax() of 100 sets
		// the axis top to 108.
		chart.getAxisLeft().setAxisMaximum(barData.getYMax() * 1.08f);

		// Fixed mode: both y axes and x use whole-unit steps, x labels are centred and drawn top
		// and bottom, and the x bounds come from holder.minOffset and holder.maxZoom.
		if (!holder.autoScale) {
			chart.getXAxis().setGranularity(1f);
			chart.getXAxis().setAxisMaximum(60f);
			chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTH_SIDED);
			chart.getXAxis().setCenterAxisLabels(true);
			chart.getAxisLeft().setDrawGridLines(false);
			chart.getAxisRight().setDrawGridLines(false);
			chart.getXAxis().setDrawGridLines(false);
			// Applied after the earlier setAxisMaximum(60f) call on the same axis.
			chart.getXAxis().setAxisMaximum(holder.maxZoom);
			chart.getXAxis().setAxisMinimum(holder.minOffset);
			chart.getAxisRight().setDrawGridLines(false);
			chart.getAxisRight().setGranularity(1f);
			chart.getAxisLeft().setGranularity(1f);
		} else if (holder.autoScale) {
			chart.getAxisLeft().setDrawGridLines(false);
			chart.getAxisRight().setDrawGridLines(false);
			chart.getXAxis().setDrawGridLines(false);
			// Auto mode: minOffset and maxZoom become extra space beyond the data's own x range
			// instead of absolute bounds, and the right axis is hidden.
			chart.getXAxis().setSpaceMax(holder.maxZoom);
			chart.getXAxis().setSpaceMin(holder.minOffset);
			chart.getAxisRight().setEnabled(false);
			chart.getXAxis().setGranularity(1f);
			chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
		}
		chart.getAxisLeft().setTextColor(context.getResources().getColor(R.color.textColorPrimary));
		chart.getAxisRight().setTextColor(context.getResources().getColor(R.color.textColorPrimary));
		chart.getXAxis().setTextColor(context.getResources().getColor(R.color.textColorPrimary));
		chart.getLegend().setTextColor(context.getResources().getColor(R.color.textColorPrimary));

		chart.setData(barData);

		// Bar width and grouping act on the chart's data, so this block must follow setData;
		// groupBars repositions the bars along x from holder.minOffset, with groupSpace between
		// groups and lineSpacing between bars.
		if (holder.autoAnimate) {
			barData.setBarWidth(holder.barWidth);
			// Grouping needs more than one data set; a single set keeps its own x values.
			if (holder.groups.size() > 1) {
				chart.groupBars(holder.minOffset, holder.groupSpace, holder.lineSpacing);
			}
			if (holder.labels != null) {
				chart.getXAxis().setValueFormatter(new StringArrayAxisFormatter(holder.labels));
			}
		}

		// A zero maximum or no entries clears the data so the no-data text shows.
		if (barData.getYMax() == 0f || barData.getEntryCount() == 0) {
			chart.clear();
		}

		chart.notifyDataSetChanged();

		if (holder.animated) {
			chart.animateX(holder.animDuration);
		} else {
			chart.fitScreen();
			chart.invalidate();
		}
	}

	/**
	 * Labels the axis with the given strings, starting at value 1.
	 */
	public final static class StringArrayAxisFormatter extends ValueFormatter {
		private DecimalFormat format = new DecimalFormat("###,###,###");


		// array of labels representing the x axis value labels of your graph
		String[] labels;

		public StringArrayAxisFormatter(String[] labels) {
			this.labels = labels;
		}

		@Override
		public String getFormattedValue(float value) {
			// this does not provide dynamic number of labels !!
			// labels has to be set up manually to avoid show of unwanted labels
			int i = Math.round(value);
			i--;//start index 0
			// Values round to the nearest whole number and shift down by one, so 1.0 and 1.4 both
			// show labels[0]; 0.4 rounds to 0, falls outside the array and prints as "0".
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
	public final static class ZeroBlankFormatter extends ValueFormatter {
		private DecimalFormat format = new DecimalFormat("###,###,###");

		@Override
		public String getFormattedValue(float value) {
			// Fractions are rounded and grouping follows the default locale, so 1234.6 shows as
			// 1,235 in an English locale; both 0 and -0 give an empty label.
			if (value != 0f) {
				return format.format(value);
			} else {
				return "";
			}
		}
	}
}
