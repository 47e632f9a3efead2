/*
 * Lists the players of a game, each with a spinner for picking a profile. Each spinner offers a
 * guest entry, then a new-profile entry, then the player's slots. When the spinner closes, the
 * chosen index is written back into the player's TurnHolder, so the choice survives recycling and
 * can be read from the list later.
 */
package com.jalbenor.f.tom.DartBeePro.adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalbenor.f.tom.DartBeePro.Dataholders.TurnHolder;
import com.jalbenor.f.tom.DartBeePro.Helpers.CustomSpinner;
import com.jalbenor.f.tom.DartsBee.R;

import java.util.ArrayList;

public final class ImportGamesAdapter extends RecyclerView.Adapter {

    public final class ImportGamesViewHolder extends RecyclerView.ViewHolder {

        public TextView playerName;
        public CustomSpinner spinner;

        public ImportGamesViewHolder(View itemView) {
            super(itemView);

            playerName = (TextView) itemView.findViewById(R.id.playername_import);
            spinner = (CustomSpinner) itemView.findViewById(R.id.import_games_spinner);

        }
    }

    ArrayList<TurnHolder> players;

    public ImportGamesAdapter(ArrayList<TurnHolder> players) {
        this.players = players;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.listitem_importgames_spinner, parent, false);
        return new ImportGamesViewHolder(v);
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder vhs, int i) {
        final ImportGamesViewHolder viewHolder = (ImportGamesViewHolder) vhs;
        TurnHolder playerItem = players.get(i);

        viewHolder.playerName.setText(playerItem.theme.getName());
        // parseColor throws IllegalArgumentException if the theme's colour string cannot be
        // parsed.
        viewHolder.playerName.setTextColor(Color.parseColor(playerItem.theme.getColorString()));

        // The two fixed entries come first, so slot j sits at index j + 2. With three slots the
        // array has five entries, and picking the second slot stores 3.
        String[] profileNames = new String[playerItem.slots.length + 2];
        profileNames[0] = playerItem.context.getString(R.string.import_games_guest_profile);
        profileNames[1] = playerItem.context.getString(R.string.import_games_new_profile);

        for (int j = 0; j < playerItem.slots.length; j++) {
            profileNames[j + 2] = playerItem.slots[j].getDisplayName();
        }

        viewHolder.spinner.setItemsWithHint(profileNames, playerItem.label);
        // count holds the last chosen index and restores it when the row is bound again.
        viewHolder.spinner.setSelection(playerItem.count);

        viewHolder.spinner.setSpinnerEventsListener(new CustomSpinner.SpinnerEventsListener() {
            @Override
            public final void onSpinnerClosed() {
                // The position is read when the spinner closes rather than captured at bind, so a
                // recycled holder writes to the player it now shows.
                players.get(viewHolder.getAdapterPosition()).count = viewHolder.spinner.getSelectedItemPosition();
            }
        });
    }

    @Override
    public final int getItemCount() {
        return players.size();
    }
}
