/*
 * Updates a score card list that is already on screen. Each setter first writes the
 * ScoreCardDataHolder, then patches the visible holder directly, often with a count or fade
 * animation, or asks the adapter to rebind the row. It also tracks the dimmed rows, the active
 * dart and the underlined name. It scrolls the RecyclerView to a card with delayed smooth scrolls,
 * computed from the public step and offset fields and the scroll totals kept by
 * ScoreCardScrollListener. Callers must assign scoreCardAdapter and the sizing fields, and
 * scrollTo requires a GridLayoutManager.
 */
package com.jalbenor.f.tom.DartBeePro.adapters.game.multiplier;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalbenor.f.tom.DartBeePro.AppUtils;
import com.jalbenor.f.tom.DartBeePro.Dataholders.JsonAble.ScoreCardDataHolder;
import com.jalbenor.f.tom.DartBeePro.adapters.ScoreCardAdapter;
import com.jalbenor.f.tom.DartsBee.R;

import java.util.ArrayList;

public final class ScoreCardManager {
	/**
	 * headerShown shifts grid paging by one slot. gridMode chooses vertical paged scrolling over
	 * horizontal scrolling.
	 */
	public boolean headerShown;
	public boolean gridMode;
	/**
	 * scrolledX and scrolledY are running totals fed by ScoreCardScrollListener.
	 * postScroll turns absolute targets into deltas from them.
	 */
	int scrolledX, scrolledY;
	public int itemsPerRow = 1, rowsPerPage = 1, columnCount;
	public float scrollOffsetX, scrollOffsetY, scrollStepX, scrollStepY;
	public RecyclerView recyclerView;
	public Context context;
	public ScoreCardAdapter scoreCardAdapter;
	public ArrayList<ScoreCardDataHolder> scoreCards;
	/**
	 * A Handler built with no arguments binds to the Looper of the constructing thread, so the
	 * manager must be created on a thread that has one, such as the main thread.
	 */
	public Handler handler = new Handler();
	/**
	 * Stores the last active dart and row so setRedDn2 can clear their colour. Both start at 0.
	 */
	private int selectedDart = 0;
	private int selectedRow = 0;

	public ScoreCardManager(ArrayList<ScoreCardDataHolder> scoreCards, RecyclerView recyclerView, Context context, boolean grid) {

		this.context = context;
		this.scoreCards = scoreCards;
		this.recyclerView = recyclerView;
		this.gridMode = grid;

	}

	private void postScroll(final int index, final int delay) {
		// Removing every pending callback means that, of scrolls requested in quick succession,
		// only the latest runs after its delay.
		handler.removeCallbacksAndMessages(null);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {

				if (!gridMode) {
					// The list target is index × floor(scrollStepX) + index × scrollOffsetX,
					// rounded. Example: step 200.7, offset 8 and index 3 give 600 + 24 = 624, and
					// with scrolledX at 200 the list scrolls by 424.
					int newX = new Double(Math.round(index * Math.floor(scrollStepX) + index * scrollOffsetX)).intValue();

					int diffX = newX - scrolledX;

					recyclerView.smoothScrollBy(diffX, 0, new AccelerateDecelerateInterpolator());
				} else {

					// Example: rowsPerPage 2, scrollStepY 300, scrollOffsetY 10 and page-start
					// index 4 give 0.5 × 4 × 300 = 600, plus floor(2) × 10 = 20, for a target of
					// 620.
					int diffY = new Double(Math.round(
							(1 / (float) rowsPerPage) * index * Math.floor(scrollStepY)  //Shift Offset
									+ Math.floor(index / (float) rowsPerPage) * Math.floor(scrollOffsetY)   //Page Offset
					)).intValue();
					// A target below one step becomes 0, so index 0 scrolls back to the top.
					if (diffY < scrollStepY) {
						diffY = 0;
					}

					diffY = diffY - scrolledY;
					recyclerView.smoothScrollBy(0, diffY, new AccelerateDecelerateInterpolator());
				}
			}
		}, delay);
	}

	public void setTurnInput2(final int row, final boolean turn) {
		// Rebinding is needed because a change of mode changes the view type and so the layout.
		// Nothing happens when the mode is already set.
		if (this.scoreCards.get(row).isTurnInput() != turn) {
			this.scoreCards.get(row).setTurnInput(turn);
			if(scoreCardAdapter != null){
				scoreCardAdapter.notifyItemChanged(row);
			}
		}
	}

	public void setDartScore2(int row, int dartnr, int score) {
		// The data is updated even when the row is off screen, so a later bind shows the new
		// score. Dart numbers outside 0 to 2 update only the data.
		scoreCards.get(row).setDartScore(dartnr, score);

		ScoreCardAdapter.ScoreCardViewHolder view = getViewHolder(row);
		if (view == null) {
			return;
		}

		TextView dartView = null;
		switch (dartnr) {
			case 0:
				dartView = view.dart1ScoreView;
				break;
			case 1:
				dartView = view.dart2ScoreView;
				break;
			case 2:
				dartView = view.dart3ScoreView;
				break;
		}
		if (dartView != null) {
			// parseInt needs the view to hold a plain integer, which is how the adapter writes it,
			// and the count animates from that shown value.
			int currentScore = Integer.parseInt(dartView.getText().toString());
			AppUtils.animateCount(currentScore, score, dartView);
		}
	}

	public void setTotal2(int row, int value) {
		// Same pattern as setDartScore2: store the value, then animate the visible total from its
		// displayed number.
		scoreCards.get(row).setTotal(value);
		ScoreCardAdapter.ScoreCardViewHolder holder = getViewHolder(row);
		if (holder != null) {
			if (holder.totalScoreView != null) {
				int currentScore = Integer.parseInt(holder.totalScoreView.getText().toString());
				AppUtils.animateCount(currentScore, value, holder.totalScoreView);
			}
		}

	}

	public void setRecoms2(int row, String[] data) {
		// data needs three entries whenever the row is visible with its recommendation views.
		scoreCards.get(row).setRecoms(data);
		ScoreCardAdapter.ScoreCardViewHolder holder = getViewHolder(row);
		if (holder != null) {
			for (int i = 0; i < 3; i++) {
				TextView recomText = holder.getRecomView(i);
				if (recomText != null) {
					recomText.setText(data[i]);
				}
			}
		}
	}

	public void setLegs2(int row, int legs, int sets) {
		// The stored leg text is already formatted, so a later rebind by the adapter shows the
		// same string as the direct update.
		String newLegString = context.getString(R.string.main_legstring, Integer.toString(legs), Integer.toString(sets));
		scoreCards.get(row).setLegs(newLegString);
		ScoreCardAdapter.ScoreCardViewHolder holder = getViewHolder(row);
		if (holder != null) {
			if(holder.legsView != null){
				holder.legsView.setText(newLegString);
			}
		}
	}

	public void highlightRow(int row) {
		// lastActive is the highest-index row that is not dark, or 0 if every row is dark. The
		// target row is processed last, so its data ends up not dark even when it was that row.
		int lastActive = 0;
		for (int i = 0; i < scoreCards.size(); i++) {
			if (!scoreCards.get(i).isDark()) {
				lastActive = i;
			}
		}
		setDark2(lastActive, true);
		setDark2(row, false);
	}

	private void setDark2(final int row, final boolean dark) {
		// The fade runs for 300 ms, from 1 to 0.6 when dimming and from 0.6 to 1 otherwise. The
		// holder is captured once. If the row is off screen, the first update cancels the fade and
		// asks the adapter to rebind the row from its dark flag, which needs scoreCardAdapter to
		// be set.
		scoreCards.get(row).setDark(dark);

		final ScoreCardAdapter.ScoreCardViewHolder holder = getViewHolder(row);
		
		
		float start = 1f;
		float goal = 0.6f;
		if(!scoreCards.get(row).isDark()){
			start = 0.6f;
			goal = 1.0f;
		}
		
		ValueAnimator o = ValueAnimator.ofFloat(start, goal);

		o.setDuration(300);
		o.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				if (holder != null && holder.itemView != null) {
					float value = (float) animation.getAnimatedValue();
					holder.itemView.setAlpha(value);
				} else {
					// the row is not on screen, let the adapter rebind it
					animation.cancel();
					scoreCardAdapter.notifyItemChanged(row);
				}
			}
		});
		o.start();
	}

	public void setRedDn2(int row, int dart) {
		int oridn = selectedDart;
		int orirow = selectedRow;
		selectedDart = dart;
		selectedRow = row;
		// The old marker is cleared before the new one is set, so when the row is the same, the
		// new dart ends up marked. For each of the two rows, a turn input row recolours its total
		// and a dart row recolours its dart view. When the view is missing, the row falls back to
		// a rebind.
		scoreCards.get(orirow).setRedDn(-1);
		scoreCards.get(selectedRow).setRedDn(selectedDart);

		ScoreCardAdapter.ScoreCardViewHolder vholdOri = getViewHolder(orirow);
		ScoreCardAdapter.ScoreCardViewHolder vholdNew = getViewHolder(selectedRow);

		if(scoreCardAdapter != null || vholdOri != null || vholdNew != null){
			boolean oriDart = scoreCards.get(orirow).isTurnInput();
			boolean newDart = scoreCards.get(selectedRow).isTurnInput();

			if (oriDart) {
				if(vholdOri != null && vholdOri.totalScoreView != null){
					vholdOri.totalScoreView.setTextColor(ContextCompat.getColor(context, R.color.scorecard_inactive_dart_color));
				}else{
					scoreCardAdapter.notifyItemChanged(orirow);
				}
			} else {
				if(!oriDart){
					if(vholdOri != null &&  vholdOri.getDartScoreView(oridn) != null){
						vholdOri.getDartScoreView(oridn).setTextColor(ContextCompat.getColor(context, R.color.scorecard_inactive_dart_color));
					}else{
						scoreCardAdapter.notifyItemChanged(orirow);
					}
				}
			}

			if (newDart) {
				if(vholdNew != null && vholdNew.totalScoreView != null){
					vholdNew.totalScoreView.setTextColor(ContextCompat.getColor(context, R.color.scorecard_active_dart_color));
				}else{
					scoreCardAdapter.notifyItemChanged(selectedRow);
				}
			} else {
				if(!newDart){
					if(vholdNew != null &&  vholdNew.getDartScoreView(selectedDart) != null){
						vholdNew.getDartScoreView(selectedDart).setTextColor(ContextCompat.getColor(context, R.color.scorecard_active_dart_color));
					}else{
						scoreCardAdapter.notifyItemChanged(selectedRow);
					}
				}
			}
		}
	}


	public void setUnderlinedPn2(int row) {
		// Finds the last underlined row, or 0 if none is underlined, and clears it before
		// underlining the new row. The bitwise flag edits leave every other paint flag unchanged.
		int active = 0;
		for (int i = 0; i < this.scoreCards.size(); i++) {
			if (scoreCards.get(i).isUnderlinedPn()) {
				active = i;
			}
		}
		scoreCards.get(active).setUnderlinedPn(false);
		ScoreCardAdapter.ScoreCardViewHolder vholdOld = getViewHolder(active);
		if (vholdOld != null) {
			if (vholdOld.nameView != null) {
				vholdOld.nameView.setPaintFlags(vholdOld.nameView.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
			}
		}

		scoreCards.get(row).setUnderlinedPn(true);
		ScoreCardAdapter.ScoreCardViewHolder vholdNew = getViewHolder(row);
		if (vholdNew != null) {
			if (vholdNew.nameView != null) {
				vholdNew.nameView.setPaintFlags(vholdNew.nameView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			}
		}
	}

	public void scrollTo(int index, int delay, boolean force) {
		// force scrolls even when the target is already visible.
		int visible_first;
		int visible_last;
		GridLayoutManager gm = ((GridLayoutManager) recyclerView.getLayoutManager());
		visible_first = gm.findFirstVisibleItemPosition();
		visible_last = gm.findLastVisibleItemPosition();

		if (gridMode) {
			// snap to the first card of the page containing the index
			int cardsPerPage = (rowsPerPage * itemsPerRow);
			double cardsPerPageD = cardsPerPage;

			int page = (int) Math.floor(index / cardsPerPageD);
			int newIndex = page * cardsPerPage;

			if (headerShown && index > 0) {
				index = index + 1;
				int page2 = (int) Math.floor(index / cardsPerPageD);
				newIndex = page2 * cardsPerPage;
			}


			index = newIndex;

		}
		// The visibility check uses the snapped index, so in grid mode any card on an already
		// visible page start causes no scroll.
		if (force || index < visible_first || index > visible_last) {
			postScroll(index, delay);
		}

	}

	public ScoreCardAdapter.ScoreCardViewHolder getViewHolder(int index) {
		// findViewHolderForLayoutPosition returns null when the position is not laid out, and
		// every caller treats null as off screen. The cast assumes the list's adapter is
		// ScoreCardAdapter.
		RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(index);
		if (holder != null) {
			return (ScoreCardAdapter.ScoreCardViewHolder) holder;
		} else {
			return null;
		}
	}

	public ScoreCardDataHolder getScoreCard(int index) {
		return scoreCards.get(index);
	}

	/**
	 * Returns the same list the manager edits, not a copy.
	 */
	public ArrayList<ScoreCardDataHolder> getScoreCards() {
		return scoreCards;
	}
}
