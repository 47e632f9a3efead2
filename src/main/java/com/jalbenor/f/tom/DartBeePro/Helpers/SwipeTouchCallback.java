/*
 * Drives drag and swipe gestures for a RecyclerView through ItemTouchHelper and reports moves and
 * dismissals to an ItemTouchAdapter. Movement flags depend on the layout manager, swipes are drawn
 * with a fade, and holders marked Selectable are recoloured when a gesture starts and again in
 * clearView when it ends.
 */
package com.jalbenor.f.tom.DartBeePro.Helpers;

import android.graphics.Canvas;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.jalbenor.f.tom.DartBeePro.adapters.PlayerSelectorAdapter;

/**
 * SwipeTouchCallback is used to handle various UI related functionalities of a given
 * adapter, implementing the ItemTouchAdapter interface:
 * activating and deactivating longpress dragging, fading items out while they are swiped
 * and coloring the selected item
 */
public final class SwipeTouchCallback extends ItemTouchHelper.Callback {

	private final ItemTouchAdapter listener;
	/**
	 * Fixed at construction; with false, a drag starts only if the caller starts it on the
	 * ItemTouchHelper directly.
	 */
	private boolean longPressDragEnabled;

	public SwipeTouchCallback(ItemTouchAdapter listener, boolean longPressDragEnabled) {
		this.listener = listener;
		this.longPressDragEnabled = longPressDragEnabled;
	}

	@Override
	public boolean isLongPressDragEnabled() {
		return longPressDragEnabled;
	}

	@Override
	public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

		// Grid layouts allow drag in all four directions and no swipe; any other layout allows
		// vertical drag and horizontal swipe.
		if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
			final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN
					| ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
			final int swipeFlags = 0;
			return makeMovementFlags(dragFlags, swipeFlags);
		} else {
			// START and END follow layout direction, so swipes work both ways in right-to-left
			// layouts as well.
			final int dragFlags = (ItemTouchHelper.UP | ItemTouchHelper.DOWN);
			//both directions
			final int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
			return makeMovementFlags(dragFlags, swipeFlags);

		}
	}

	@Override
	public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder
			target) {

		// Moves between holders whose view types differ are refused, and the adapter is not told.
		if (source.getItemViewType() != target.getItemViewType()) {
			return false;
		}
		// ItemTouchHelper is told the move happened whatever onItemMove returns; positions are
		// read at the moment of the move.
		listener.onItemMove(source.getAdapterPosition(),
				target.getAdapterPosition());
		return true;
	}

	@Override
	public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
		// The adapter is expected to remove the item at this position; ItemTouchHelper leaves the
		// swiped view out of place until the adapter changes.
		listener.onItemDismiss(viewHolder.getAdapterPosition());
	}

	@Override
	public void onChildDraw(Canvas c, RecyclerView recyclerView,
								RecyclerView.ViewHolder viewHolder, float
											dX, float dY, int actionState, boolean
											isCurrentlyActive) {
		if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
			// fade the item out the further it is swiped
			float alpha = 1.0f - Math.abs(dX) / (float) viewHolder.itemView.getWidth();
			viewHolder.itemView.setAlpha(alpha);
			// Translation is set here instead of by super, which is why super runs only for other
			// action states.
			viewHolder.itemView.setTranslationX(dX);
		} else {
			super.onChildDraw(c, recyclerView, viewHolder, dX, dY,
					actionState, isCurrentlyActive);
		}

	}

	@Override
	public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
		// We only want the active item
		if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
			// Both drag and swipe states apply the active colour; clearView restores the idle
			// colour when the gesture ends.
			if (viewHolder instanceof Selectable) {
				PlayerSelectorAdapter.SpinnerViewHolder itemViewHolder = (PlayerSelectorAdapter.SpinnerViewHolder) viewHolder;
				itemViewHolder.itemView.setBackgroundColor(itemViewHolder.activeColor);
			} else {
				getClass();
			}
		}
		super.onSelectedChanged(viewHolder, actionState);
	}

	@Override
	public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		super.clearView(recyclerView, viewHolder);

		// Undoes the fade from onChildDraw so a returned or recycled view is not left transparent.
		viewHolder.itemView.setAlpha(1.0f);

		if (viewHolder instanceof Selectable) {
			PlayerSelectorAdapter.SpinnerViewHolder itemViewHolder = (PlayerSelectorAdapter.SpinnerViewHolder) viewHolder;
			itemViewHolder.itemView.setBackgroundColor(itemViewHolder.idleColor);
		} else {
			getClass();
		}
	}
}
