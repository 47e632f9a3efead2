/*
 * Shows one score card per player in a RecyclerView and picks each card's layout from its input
 * mode and size. getItemViewType packs the mode, size and header flag into one number, and
 * onCreateViewHolder unpacks it to choose a layout and apply minimum sizes. onBindViewHolder
 * copies every field of a ScoreCardDataHolder into the views: scores, recommendations, sets
 * visibility, underline, active dart colour and dimming. The list is kept as the caller passed it,
 * so later changes to it appear only after the adapter is notified.
 */
package com.jalbenor.f.tom.DartBeePro.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.jalbenor.f.tom.DartBeePro.Dataholders.JsonAble.ScoreCardDataHolder;
import com.jalbenor.f.tom.DartsBee.R;

import java.util.List;

public final class ScoreCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * A field stays null when the inflated layout has no view with that id, because findViewById
	 * returns null in that case.
	 */
	public final class ScoreCardViewHolder extends RecyclerView.ViewHolder {

		public TextView dart1ScoreView, dart2ScoreView, dart3ScoreView;

		public TextView recomDart1View, recomDart2View, recomDart3View;

		public TextView nameView, setsView, legsView, liveAvgView, remainingPointsView, totalScoreView;

		public ScoreCardViewHolder(View itemView) {
			super(itemView);
			dart1ScoreView = (TextView) itemView.findViewById(R.id.dart1Score);
			dart2ScoreView = (TextView) itemView.findViewById(R.id.dart2Score);
			dart3ScoreView = (TextView) itemView.findViewById(R.id.dart3Score);

			remainingPointsView = (TextView) itemView.findViewById(R.id.remainingPoints);
			totalScoreView = (TextView) itemView.findViewById(R.id.totalScore);

			liveAvgView = (TextView) itemView.findViewById(R.id.liveAvg);

			nameView = (TextView) itemView.findViewById(R.id.name);
			setsView = (TextView) itemView.findViewById(R.id.sets);
			legsView = (TextView) itemView.findViewById(R.id.legs);

			recomDart1View = (TextView) itemView.findViewById(R.id.recomDart1);
			recomDart2View = (TextView) itemView.findViewById(R.id.recomDart2);
			recomDart3View = (TextView) itemView.findViewById(R.id.recomDart3);
		}

		/**
		 * Maps dart index 0, 1 or 2 to its view. Any other index returns null.
		 */
		public TextView getDartScoreView(int index) {
			TextView dartScoreView = null;
			switch (index) {
				case 0:
					dartScoreView = dart1ScoreView;
					break;
				case 1:
					dartScoreView = dart2ScoreView;
					break;
				case 2:
					dartScoreView = dart3ScoreView;
					break;
			}
			return dartScoreView;
		}

		/**
		 * Uses the same mapping for the recommendation views. Callers check for null, because an
		 * index outside 0 to 2, or a layout without that view, gives null.
		 */
		public TextView getRecomView(int index) {
			TextView recomView = null;


			switch (index) {
				case 0:
					recomView = recomDart1View;
					break;
				case 1:
					recomView = recomDart2View;
					break;
				case 2:
					recomView = recomDart3View;
					break;
			}
			return recomView;
		}

	}

	private List<ScoreCardDataHolder> scoreCards;
	/**
	 * cellWidth and cellHeight are pixel sizes, rounded when used as minimums. heightFixed
	 * controls whether the height minimum and the header's full width are applied.
	 */
	private float cellHeight, cellWidth;
	private boolean heightFixed;

	private boolean fillWidth;
	private Context context;

	public ScoreCardAdapter(List<ScoreCardDataHolder> scoreCards, float cWidth, float cHeight, boolean heightFixed, boolean fillWidth, Context context) {
		this.context = context;
		this.scoreCards = scoreCards;
		cellHeight = cHeight;
		cellWidth = cWidth;
		this.heightFixed = heightFixed;
		this.fillWidth = fillWidth;
		// Stable ids come from getItemId, which returns the position, so a card's id is its slot
		// in the list.
		this.setHasStableIds(true);
	}


	@Override
	public int getItemCount() {
		return scoreCards.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewTypeInput) {
		boolean header = false;

		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		int viewType = viewTypeInput;

		// view types above 100 mark the header card
		if (viewTypeInput > 100) {
			viewType = viewTypeInput - 100;
			header = true;
		}


		View v = null;
		// Values 1 to 6 are the dart layouts, tiny to xxl, and 11 to 16 are the turn layouts. Any
		// other value falls back to dart tiny. For example, 113 arrives here as 13 with header
		// set, which gives turn normal.
		switch (viewType) {
			case 1:
				v = inflater.inflate(R.layout.score_card_dart_tiny, parent, false);
				break;
			case 2:
				v = inflater.inflate(R.layout.score_card_dart_small, parent, false);
				break;
			case 3:
				v = inflater.inflate(R.layout.score_card_dart_normal, parent, false);
				break;
			case 4:
				v = inflater.inflate(R.layout.score_card_dart_large, parent, false);
				break;
			case 5:
				v = inflater.inflate(R.layout.score_card_dart_xl, parent, false);
				break;
			case 6:
				v = inflater.inflate(R.layout.score_card_dart_xxl, parent, false);
				break;

			case 11:
				v = inflater.inflate(R.layout.score_card_turn_tiny, parent, false);
				break;
			case 12:
				v = inflater.inflate(R.layout.score_card_turn_small, parent, false);
				break;
			case 13:
				v = inflater.inflate(R.layout.score_card_turn_normal, parent, false);
				break;
			case 14:
				v = inflater.inflate(R.layout.score_card_turn_large, parent, false);
				break;
			case 15:
				v = inflater.inflate(R.layout.score_card_turn_xl, parent, false);
				break;
			case 16:
				v = inflater.inflate(R.layout.score_card_turn_xxl, parent, false);
				break;
			default:
				v = inflater.inflate(R.layout.score_card_dart_tiny, parent, false);
				break;

		}
		// The minimum width is always applied. The minimum height is applied only when heightFixed
		// is set, and the header is stretched to full width only when fillWidth is also set.
		v.setMinimumWidth(Math.round(cellWidth));
		if (heightFixed) {
			v.setMinimumHeight(Math.round(cellHeight));
			if (header && fillWidth) {
				// inflate with a parent and attachToRoot false assigns layout params, so
				// getLayoutParams is not null here.
				v.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
			}
		}


		return new ScoreCardViewHolder(v);
	}

	@Override
	public int getItemViewType(int position) {
		int viewType = 5;
		final int size = this.scoreCards.get(position).getScoreCardSize();
		if (this.scoreCards.get(position).isTurnInput()) {

			if (size == 0) {
				viewType = 11;
			} else if (size == 1) {
				viewType = 12;
			} else if (size == 2) {
				viewType = 13;
			} else if (size == 3) {
				viewType = 14;
			} else if (size == 4) {
				viewType = 15;

			} else if (size == 5) {
				viewType = 16;
			} else {
				viewType = 1;
			}

		} else {
			if (size == 0) {
				viewType = 1;
			} else if (size == 1) {
				viewType = 2;
			} else if (size == 2) {
				viewType = 3;
			} else if (size == 3) {
				viewType = 4;
			} else if (size == 4) {
				viewType = 5;
			} else if (size == 5) {
				viewType = 6;
			} else {
				viewType = 1;
			}

		}

		// the first card is the header
		if (position == 0) {
			viewType = viewType + 100;
		}
		return viewType;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


		ScoreCardViewHolder scHolder = (ScoreCardViewHolder) holder;
		// turnInput decides whether the three dart scores are written and which view carries the
		// active colour.
		boolean turnInput = this.scoreCards.get(position).isTurnInput();


		scHolder.legsView.setText(this.scoreCards.get(position).getLegs());
		scHolder.setsView.setText(this.scoreCards.get(position).getSets());
		scHolder.nameView.setText(this.scoreCards.get(position).getName());
		// Color.parseColor throws for an unreadable colour string, so every card's colour string
		// must parse.
		scHolder.nameView.setTextColor(Color.parseColor(scoreCards.get(position).getColorString()));
		scHolder.totalScoreView.setText(Integer.toString(this.scoreCards.get(position).getTotal()));
		scHolder.liveAvgView.setText(this.scoreCards.get(position).getLiveAvg());
		scHolder.remainingPointsView.setText(Integer.toString(this.scoreCards.get(position).getRemPoints()));
		if (!turnInput) {
			scHolder.dart1ScoreView.setText(Integer.toString(this.scoreCards.get(position).getDartScore(0)));
			scHolder.dart2ScoreView.setText(Integer.toString(this.scoreCards.get(position).getDartScore(1)));
			scHolder.dart3ScoreView.setText(Integer.toString(this.scoreCards.get(position).getDartScore(2)));
		}
		// Wherever a recommendation view exists, recoms[i] is read for i from 0 to 2, so the array
		// needs at least three entries.
		String[] recoms = scoreCards.get(position).getRecoms();
		for (int i = 0; i < 3; i++) {
			TextView recomText = scHolder.getRecomView(i);
			if (recomText != null) {
				recomText.setText(recoms[i]);
			}
		}

        // Visibility is set in both branches because holders are recycled, and a sets view hidden
        // for one card would otherwise stay hidden for the next.
        if(scoreCards.get(position).isHideSets()){
            scHolder.setsView.setVisibility(View.GONE);
        }else{
            scHolder.setsView.setVisibility(View.VISIBLE);
        }

		if (this.scoreCards.get(position).isUnderlinedPn()) {
			scHolder.nameView.setPaintFlags(scHolder.nameView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

		} else {
			// Only the underline is cleared; the other paint flags stay.
			scHolder.nameView.setPaintFlags(scHolder.nameView.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
		}


		// highlight the selected dart, or the total in turn input mode
		int redDn = scoreCards.get(position).getRedDn();
		// In turn mode the total is active for any redDn other than -1. In dart mode only the dart
		// whose index equals redDn is active, so -1 leaves all three inactive. Dart layouts need
		// all three dart views, because getDartScoreView is used here without a null check.
		if (turnInput) {
			if (redDn == -1) {
				scHolder.totalScoreView.setTextColor(ContextCompat.getColor(context, R.color.scorecard_inactive_dart_color));
			} else {
				scHolder.totalScoreView.setTextColor(ContextCompat.getColor(context, R.color.scorecard_active_dart_color));
			}
		} else {
			for (int i = 0; i < 3; i++) {
				if (redDn == i) {
					scHolder.getDartScoreView(i).setTextColor(ContextCompat.getColor(context, R.color.scorecard_active_dart_color));
				} else {
					scHolder.getDartScoreView(i).setTextColor(ContextCompat.getColor(context, R.color.scorecard_inactive_dart_color));
				}
			}
		}


		// Alpha is set on every bind because recycled holders keep the alpha of the card they
		// showed before. The value 0.6 matches the end value of the dimming animation in
		// ScoreCardManager.setDark2.
		if (this.scoreCards.get(position).isDark()) {
			if (scHolder.itemView.getAlpha() != 0.6f) {
				scHolder.itemView.setAlpha(0.6f);
			}
		} else {

			if (scHolder.itemView.getAlpha() != 1.0f) {
				scHolder.itemView.setAlpha(1.0f);
			}

		}


	}


	@Override
	public long getItemId(int position) {

		return position;
	}

}
