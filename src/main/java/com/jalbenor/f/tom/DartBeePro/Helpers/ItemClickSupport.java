/*
 * Routes clicks on RecyclerView item views to position-based callbacks. One instance is stored as
 * a view tag on the RecyclerView, so get returns the same instance on repeated calls and remove
 * detaches it. When a child view is attached, click and long-click listeners are put on it only if
 * the matching callback is already set, so callbacks should be set before items attach.
 */
package com.jalbenor.f.tom.DartBeePro.Helpers;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jalbenor.f.tom.DartsBee.R;

/**
 * Helper class to facilitate implementing item click/long click events on
 * items within a RecyclerView.
 */
public final class ItemClickSupport {
	final RecyclerView recyclerView;
	public OnItemClickListener onItemClickListener;
	public OnItemLongClickListener onItemLongClickListener;

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (onItemClickListener != null) {
				// getAdapterPosition can be RecyclerView.NO_POSITION (-1) while adapter changes
				// are pending; that value is passed on as is.
				RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
				onItemClickListener.onItemClick(holder.getAdapterPosition());
			}
		}
	};


	View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			if (onItemLongClickListener != null) {
				RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
				holder.getAdapterPosition();
				// The returned value tells Android whether the long press was consumed; returning
				// false when no callback is set lets normal long-press handling continue.
				return onItemLongClickListener.onItemLongClick();
			}

			return false;
		}
	};

	private RecyclerView.OnChildAttachStateChangeListener attachListener
			= new RecyclerView.OnChildAttachStateChangeListener() {
		@Override
		public void onChildViewAttachedToWindow(View view) {
			if (onItemClickListener != null) {
				view.setOnClickListener(clickListener);
			}
			if (onItemLongClickListener != null) {
				view.setOnLongClickListener(longClickListener);
			}
		}

		@Override
		public void onChildViewDetachedFromWindow(View view) {

		}
	};

	private ItemClickSupport(RecyclerView recyclerView) {
		this.recyclerView = recyclerView;
		// The tag lets get find this instance again instead of registering a second attach
		// listener.
		this.recyclerView.setTag(R.id.item_click_support, this);
		this.recyclerView.addOnChildAttachStateChangeListener(attachListener);

	}

	public static ItemClickSupport get(RecyclerView view) {
		ItemClickSupport itemClickSupport = (ItemClickSupport) view.getTag(R.id.item_click_support);
		if (itemClickSupport == null) {
			itemClickSupport = new ItemClickSupport(view);
		}
		return itemClickSupport;
	}

	/**
	 * Returns null when nothing was attached; only the attach listener and tag are removed, so
	 * child views that already got listeners keep them.
	 */
	public static ItemClickSupport remove(RecyclerView view) {
		ItemClickSupport itemClickSupport = (ItemClickSupport) view.getTag(R.id.item_click_support);
		if (itemClickSupport != null) {
			itemClickSupport.detach(view);
		}
		return itemClickSupport;
	}

	public final ItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
		return this;
	}

	private void detach(RecyclerView view) {
		view.removeOnChildAttachStateChangeListener(attachListener);
		view.setTag(R.id.item_click_support, null);
	}

	public interface OnItemClickListener {
		void onItemClick(int position);
	}

	public interface OnItemLongClickListener {
		boolean onItemLongClick();
	}
}
