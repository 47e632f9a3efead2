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
	private boolean longPressDragEnabled;

	public SwipeTouchCallback(ItemTouchAdapter listener, boolean longPressDragEnabled) {
		this.listener = listener;
		this.longPressDragEnabled = longPressDragEnabled;
	}

	@Override
	public boolean a() {
		return longPressDragEnabled;
	}

	@Override
	public int a(RecyclerView recyclerView) {

		// Grids drag in all four directions and never swipe. Lists drag vertically and swipe both
		// ways; START and END follow layout direction.
		if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
			final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN
					| ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
			final int swipeFlags = 0;
			return b(dragFlags, swipeFlags);
		} else {
			final int dragFlags = (ItemTouchHelper.UP | ItemTouchHelper.DOWN);
			//both directions
			final int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
			return b(dragFlags, swipeFlags);

		}
	}

	@Override
	public boolean a(RecyclerView.ViewHolder source, RecyclerView.ViewHolder
			target) {

		// Moves between holders whose u_2 differ are refused, and the adapter is not told.
		if (source.u_2 != target.u_2) {
			return false;
		}
		// Returns true regardless of what onItemMove reports.
		listener.onItemMove(source.d(),
				target.d());
		return true;
	}

	@Override
	public void a(RecyclerView.ViewHolder viewHolder) {
		listener.onItemDismiss(viewHolder.d());
	}

	@Override
	public void a(Canvas c, RecyclerView recyclerView,
								RecyclerView.ViewHolder viewHolder, float
											dX, float dY, int actionState, boolean
											isCurrentlyActive) {
		if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
			// fade the item out the further it is swiped
			float alpha = 1.0f - Math.abs(dX) / (float) viewHolder.itemView.getWidth();
			viewHolder.itemView.setAlpha(alpha);
			viewHolder.itemView.setTranslationX(dX);
		} else {
			super.a(c, recyclerView, viewHolder, dX, dY,
					actionState, isCurrentlyActive);
		}

	}

	@Override
	public void a(RecyclerView.ViewHolder viewHolder, int actionState) {
		// We only want the active item
		if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
			// Any Selectable holder must be a PlayerSelectorAdapter.SpinnerViewHolder, or the cast
			// throws.
			if (viewHolder instanceof Selectable) {
				PlayerSelectorAdapter.SpinnerViewHolder itemViewHolder = (PlayerSelectorAdapter.SpinnerViewHolder) viewHolder;
				itemViewHolder.itemView.setBackgroundColor(itemViewHolder.activeColor);
			} else {
				getClass();
			}
		}
		super.a(viewHolder, actionState);
	}

	@Override
	public void a(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		// Undoes the swipe fade and restores the idle background after the drag or swipe ends.
		super.a(recyclerView, viewHolder);

		viewHolder.itemView.setAlpha(1.0f);

		if (viewHolder instanceof Selectable) {
			PlayerSelectorAdapter.SpinnerViewHolder itemViewHolder = (PlayerSelectorAdapter.SpinnerViewHolder) viewHolder;
			itemViewHolder.itemView.setBackgroundColor(itemViewHolder.idleColor);
		} else {
			getClass();
		}
	}
}
