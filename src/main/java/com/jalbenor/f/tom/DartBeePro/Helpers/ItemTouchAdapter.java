package com.jalbenor.f.tom.DartBeePro.Helpers;

/**
 * Receives the move and dismiss events of a swipe/drag callback.
 *
 * @see SwipeTouchCallback
 */

public interface ItemTouchAdapter {
	/**
	 * SwipeTouchCallback ignores the returned value.
	 */
	boolean onItemMove(int fromPosition, int toPosition);

	void onItemDismiss(int position);
}
