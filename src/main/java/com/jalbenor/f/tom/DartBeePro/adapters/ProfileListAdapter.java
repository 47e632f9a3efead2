/*
 * Binds a Realm-backed list of GameVariant profiles into a RecyclerView, one row per profile,
 * showing its display name and a small circle tinted with its colour. Every row is inflated from
 * one layout, and each holder keeps a reference to the profile it last showed so that click
 * handling can reach it.
 */
package com.jalbenor.f.tom.DartBeePro.adapters;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalbenor.f.tom.DartBeePro.model.GameVariant;
import com.jalbenor.f.tom.DartsBee.R;

import io.realm.OrderedRealmCollection;

public final class ProfileListAdapter extends RealmBaseAdapter {

	/**
	 * Looks up the row's views once, at creation. The profile field is replaced on every bind, and
	 * becomes null when the collection is no longer valid.
	 */
	final class ProfileViewHolder extends RecyclerView.ViewHolder {
		TextView nameText;
		View colorCircleView;
		RelativeLayout rootLayout;
		public GameVariant profile;


		ProfileViewHolder(View itemView) {
			super(itemView);
			nameText = (TextView) itemView.findViewById(R.id.profileListName);
			colorCircleView = itemView.findViewById(R.id.colorCircleView);
			rootLayout = (RelativeLayout) itemView.findViewById(R.id.rootLayout_profile_list_items);
		}
	}

	public ProfileListAdapter(OrderedRealmCollection data) {
		super(data);
		this.setHasStableIds(true);
	}



	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View v = inflater.inflate(R.layout.list_item_profilelist, parent, false);
		return new ProfileViewHolder(v);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		final ProfileViewHolder profileHolder = (ProfileViewHolder) holder;
		// When the data is invalid, the holder gets a null profile and its views keep whatever
		// name and tint they had from an earlier bind.
		GameVariant obj = super.isDataValid() ? (GameVariant) this.collection.get(position) : null;
		profileHolder.profile = obj;
		if(obj != null){
			profileHolder.nameText.setText(obj.getDisplayName());

			obj.getColor();
			// tint the circle's background with the profile colour
			int finColor = Color.parseColor(obj.getColor());
			profileHolder.colorCircleView.getBackground().setColorFilter(finColor, PorterDuff.Mode.SRC_ATOP);

		}

	}

	/**
	 * The id is the position itself, so row 3 always reports id 3, whatever profile is at that
	 * slot.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

}
