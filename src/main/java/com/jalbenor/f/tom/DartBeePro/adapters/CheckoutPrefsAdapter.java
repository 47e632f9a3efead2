/*
 * Shows a reorderable list of integers, each as the label followed by the value, and passes drag
 * gestures to the DragListener given at construction. Touching a row's handle starts a drag
 * through that listener. The touch helper's move events come back through onItemMove, which
 * forwards the move and then animates the rows.
 */
package com.jalbenor.f.tom.DartBeePro.adapters;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalbenor.f.tom.DartBeePro.Helpers.DragListener;
import com.jalbenor.f.tom.DartBeePro.Helpers.ItemTouchAdapter;
import com.jalbenor.f.tom.DartsBee.R;

import java.util.ArrayList;

public final class CheckoutPrefsAdapter extends RecyclerView.Adapter implements ItemTouchAdapter {

    DragListener callback;
    public ArrayList<Integer> values;

    private String label;

    public static final class CheckoutPrefsViewHolder extends RecyclerView.ViewHolder {

        public TextView numberText;
        public ImageView handleView;

        public CheckoutPrefsViewHolder(View itemView) {
            super(itemView);

            numberText = (TextView) itemView.findViewById(R.id.numberText);
            handleView = (ImageView) itemView.findViewById(R.id.checkout_prefs_handle);
        }
    }

    public CheckoutPrefsAdapter(DragListener callback, ArrayList<Integer> values, String label) {
        this.callback = callback;
        this.values = values;
        this.label = label;
    }

    @Override
    public final boolean onItemMove(int fromPosition, int toPosition) {
        callback.onItemMove(fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        final CheckoutPrefsViewHolder viewHolder = (CheckoutPrefsViewHolder) holder;
        String value = Integer.toString(values.get(i));
        viewHolder.numberText.setText(label + " " + value);

        // A new listener is set on every bind, so a recycled handle starts a drag for the holder
        // it now belongs to.
        viewHolder.handleView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    callback.onStartDrag(viewHolder);
                }
                // Returning false leaves the touch unconsumed, so other handlers on the view still
                // receive it.
                return false;
            }
        });
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_checkoutprefs, viewGroup, false);
        return new CheckoutPrefsViewHolder(v);
    }

    @Override
    public final int getItemCount() {
        return values.size();
    }

    @Override
    public final void onItemDismiss(int position) {

    }
}
