/*
 * Binds each entry of the caller's list to a row inflated from backup_list_item, by position. The
 * list is kept by reference, not copied, so the caller edits that same list and then calls
 * refreshItems to redraw the rows.
 */
package com.jalbenor.f.tom.DartBeePro.adapters;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalbenor.f.tom.DartBeePro.Activity.BackupListItem;
import com.jalbenor.f.tom.DartBeePro.AppUtils;
import com.jalbenor.f.tom.DartsBee.R;

import java.util.List;

/**
 * The backups on Drive, one row each with its date and size, in the order of the list given.
 */
public final class BackupRestoreAdapter extends RecyclerView.Adapter<BackupRestoreAdapter.BackupViewHolder> {

    private final List<BackupListItem> items;
    private final Context context;

    static final class BackupViewHolder extends RecyclerView.ViewHolder {
        final TextView dateText;
        final TextView sizeText;

        BackupViewHolder(View itemView) {
            super(itemView);
            dateText = itemView.findViewById(R.id.backup_item_date);
            sizeText = itemView.findViewById(R.id.backup_item_size);
        }
    }

    public BackupRestoreAdapter(List<BackupListItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    /** Shows the list again after it has changed. */
    public void refreshItems() {
        // Rebinds every row, since the adapter is not told which entries changed.
        notifyDataSetChanged();
    }

    @Override
    public BackupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Not attached here, because RecyclerView adds the row itself.
        return new BackupViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.backup_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(BackupViewHolder holder, int position) {
        BackupListItem item = items.get(position);
        // A backup with no date shows the backup_unknown_date text instead of a formatted date.
        holder.dateText.setText(item.getDate() == null
                ? context.getString(R.string.backup_unknown_date) : AppUtils.formatLongDate(item.getDate()));
        // The size goes to the platform formatter as a byte count and is shown with units.
        holder.sizeText.setText(Formatter.formatFileSize(context, item.getFileSize()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
