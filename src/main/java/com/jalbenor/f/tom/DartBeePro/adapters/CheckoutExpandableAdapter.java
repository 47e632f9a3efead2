package com.jalbenor.f.tom.DartBeePro.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.b.a.b_2;
import com.jalbenor.f.tom.DartBeePro.Dataholders.WrappedItem;
import com.jalbenor.f.tom.DartBeePro.model.checkout.Dart;
import com.jalbenor.f.tom.DartBeePro.model.checkout.DartCombo;
import com.jalbenor.f.tom.DartsBee.R;

import java.util.ArrayList;

/**
 * Expandable list of checkout options. Each group is a WrappedItem holding the main DartCombo, and
 * its children are the DartCombos in the group's b list.
 */
public final class CheckoutExpandableAdapter extends b_2 {

    final class GroupViewHolder extends com.b.a.c.b {

        public LinearLayout missLayout;
        public TextView preferDoubleText;
        public TextView finishCountText;
        public TextView missText;
        public TextView numberText;
        /**
         * Three slots per row: combos with fewer darts hide the spare slots, and darts past the
         * third are never shown.
         */
        public TextView[] dartViews = new TextView[3];

        public GroupViewHolder(View itemView) {
            super(itemView);

            this.preferDoubleText = (TextView) itemView.findViewById(R.id.prefDoubleTv);
            this.missLayout = (LinearLayout) itemView.findViewById(R.id.missTextLayout);
            this.finishCountText = (TextView) itemView.findViewById(R.id.childFinishCountTv);
            this.missText = (TextView) itemView.findViewById(R.id.checkout_list_item_misstext);
            this.numberText = (TextView) itemView.findViewById(R.id.list_item_checkout_number);
            this.dartViews[0] = (TextView) itemView.findViewById(R.id.list_item_checkout_dart1);
            this.dartViews[1] = (TextView) itemView.findViewById(R.id.list_item_checkout_dart2);
            this.dartViews[2] = (TextView) itemView.findViewById(R.id.list_item_checkout_dart3);
        }
    }

    final class ChildViewHolder extends com.b.a.c.a_2 {

        public TextView numberText;
        public TextView[] dartViews = new TextView[3];

        public ChildViewHolder(View itemView) {
            super(itemView);

            this.numberText = (TextView) itemView.findViewById(R.id.list_item_checkout_number);
            this.dartViews[0] = (TextView) itemView.findViewById(R.id.list_item_checkout_dart1);
            this.dartViews[1] = (TextView) itemView.findViewById(R.id.list_item_checkout_dart2);
            this.dartViews[2] = (TextView) itemView.findViewById(R.id.list_item_checkout_dart3);
        }
    }

    private final Context context;

    public CheckoutExpandableAdapter(ArrayList<WrappedItem> combos, Context context) {
        super(combos);
        this.context = context;
    }

    // Creates the view holder of a child row
    @Override
    public final com.b.a.c.a_2 a(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.list_item_checkout_child, parent, false);
        return new ChildViewHolder(v);
    }

    // Creates the view holder of a group row
    @Override
    public final com.b.a.c.b b(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_checkoutoption, parent, false);
        return new GroupViewHolder(v);
    }

    // Binds a child row
    @Override
    public final void a(com.b.a.c.a_2 holder, com.b.a.b.a_2 group, int childIndex) {
        ChildViewHolder childViewHolder = (ChildViewHolder) holder;

        // Rows are numbered from 1, so childIndex 0 shows "1.".
        childViewHolder.numberText.setText((1 + childIndex) + ".");
        // Every entry of group.b must be a DartCombo or this cast throws.
        DartCombo combo = (DartCombo) group.b.get(childIndex);

        for (int i = 0; i < 3; i++) {
            TextView dartView = childViewHolder.dartViews[i];

            if (i >= combo.darts2.size()) {
                // INVISIBLE rather than GONE keeps the slot's space, so dart columns line up
                // across rows with one, two or three darts.
                dartView.setVisibility(View.INVISIBLE);
            } else {
                dartView.setVisibility(View.VISIBLE);
                Dart dart = combo.darts2.get(i);
                dartView.setText(dart.label());


                    // Colour by multiplier: 1 uses the primary text colour, 2 the primary colour
                    // and 3 the secondary colour. Any other value keeps whatever colour the
                    // recycled view last had.
                    switch (dart.multiplier) {
                        case 1:
                            dartView.setTextColor(context.getResources().getColor(R.color.textColorPrimary));
                            break;
                        case 2:
                            dartView.setTextColor(context.getResources().getColor(R.color.primaryColor));
                            break;
                        case 3:
                            dartView.setTextColor(context.getResources().getColor(R.color.secondaryColor));
                            break;
                    }
            }
        }
    }

    // Binds a group row
    @Override
    public final void a(com.b.a.c.b groupViewHolder, int groupIndex, com.b.a.b.a_2 group) {
        GroupViewHolder holder = (GroupViewHolder) groupViewHolder;

        holder.numberText.setText((1 + groupIndex) + ".");
        // Every group must be a WrappedItem or this cast throws.
        DartCombo mainCombo = ((WrappedItem) group).combo;

        //Subcombos under "main" checkout option
        if (mainCombo.subCombos.size() > 0) {
            holder.missLayout.setVisibility(View.VISIBLE);

            holder.missText.setText(mainCombo.subCombos.get(0).toDartString());
            holder.finishCountText.setText("+" + mainCombo.subCombos.size());
        } else {
            holder.missLayout.setVisibility(View.GONE);
        }

        // Labels in priority order: prefer-double beats ends-on-double, which beats the
        // best-option label on the first group. Later groups with neither flag hide the label.
        if (mainCombo.preferDouble) {
            holder.preferDoubleText.setVisibility(View.VISIBLE);
            holder.preferDoubleText.setText(R.string.checkout_help_prefered_double_text);
        } else if (mainCombo.endsOnDouble) {
            holder.preferDoubleText.setVisibility(View.VISIBLE);
            holder.preferDoubleText.setText(R.string.checkout_help_flashy_alternative);
        } else if (groupIndex == 0) {
            holder.preferDoubleText.setVisibility(View.VISIBLE);
            holder.preferDoubleText.setText(R.string.checkout_help_best_option);
        } else {
            // INVISIBLE keeps the label's space so rows with and without a label keep the same
            // layout.
            holder.preferDoubleText.setVisibility(View.INVISIBLE);
        }

        // Same three-slot rendering and colouring as the child rows.
        for (int i = 0; i < 3; i++) {
            TextView dartView = holder.dartViews[i];

            if (i >= mainCombo.darts2.size()) {
                dartView.setVisibility(View.INVISIBLE);
            } else {
                dartView.setVisibility(View.VISIBLE);
                Dart dart = mainCombo.darts2.get(i);
                dartView.setText(dart.label());


                    switch (dart.multiplier) {
                        case 1:
                            dartView.setTextColor(context.getResources().getColor(R.color.textColorPrimary));
                            break;
                        case 2:
                            dartView.setTextColor(context.getResources().getColor(R.color.primaryColor));
                            break;
                        case 3:
                            dartView.setTextColor(context.getResources().getColor(R.color.secondaryColor));
                            break;
                    }
            }
        }
    }
}
