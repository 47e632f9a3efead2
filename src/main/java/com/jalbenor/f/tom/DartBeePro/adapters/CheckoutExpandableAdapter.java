/*
 * Renders checkout suggestions as a two-level list. The library asks for group and child holders,
 * and the bind methods fill them from each group's main DartCombo and from its child combos. Both
 * row kinds show up to three dart slots. Each dart is coloured by its multiplier, using the
 * Context given to the constructor; that Context is the only state the adapter keeps besides the
 * groups passed to the superclass. Group rows also show a count of alternative sub-combos and one
 * help label, chosen from the combo's flags and the row's position.
 */
package com.jalbenor.f.tom.DartBeePro.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.jalbenor.f.tom.DartBeePro.Dataholders.WrappedItem;
import com.jalbenor.f.tom.DartBeePro.checkout.Dart;
import com.jalbenor.f.tom.DartBeePro.checkout.DartCombo;
import com.jalbenor.f.tom.DartsBee.R;

import java.util.ArrayList;

/**
 * Expandable list of checkout options. Each group is a WrappedItem holding the main DartCombo, and
 * its children are the DartCombos in the group's getItems() list.
 */
public final class CheckoutExpandableAdapter extends ExpandableRecyclerViewAdapter {

    /**
     * Holds the views of a group row. The three dart views are indexed 0 to 2 in throw order,
     * which matches the index into getDarts() used when binding.
     */
    final class GroupViewHolder extends com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder {

        public LinearLayout missLayout;
        public TextView preferDoubleText;
        public TextView finishCountText;
        public TextView missText;
        public TextView numberText;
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

    /**
     * Child rows use the same view ids as group rows for the number and dart slots, but they have
     * no help text or miss views.
     */
    final class ChildViewHolder extends com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder {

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

    /**
     * Used only to look up colour resources while binding.
     */
    private final Context context;

    public CheckoutExpandableAdapter(ArrayList<WrappedItem> combos, Context context) {
        // The list is handed to the library, which owns group order and expansion; getGroups()
        // later returns it so group rows can be numbered.
        super(combos);
        this.context = context;
    }

    // Creates the view holder of a child row
    @Override
    public final com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.list_item_checkout_child, parent, false);
        return new ChildViewHolder(v);
    }

    // Creates the view holder of a group row
    @Override
    public final com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_checkoutoption, parent, false);
        return new GroupViewHolder(v);
    }

    // Binds a child row
    @Override
    public final void onBindChildViewHolder(com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder holder, int flatPosition, ExpandableGroup group, int childIndex) {
        ChildViewHolder childViewHolder = (ChildViewHolder) holder;

        // Numbering starts at 1 within each group, so the first child reads "1.".
        childViewHolder.numberText.setText((1 + childIndex) + ".");
        // Every entry of group.getItems() must be a DartCombo or this cast throws.
        DartCombo combo = (DartCombo) group.getItems().get(childIndex);

        // The loop always visits all three slots, so a recycled view never keeps a dart from a
        // longer combo; a two-dart combo fills slots 0 and 1 and hides slot 2.
        for (int i = 0; i < 3; i++) {
            TextView dartView = childViewHolder.dartViews[i];

            if (i >= combo.getDarts().size()) {
                // INVISIBLE rather than GONE keeps the slot's width, so darts stay in the same
                // columns across rows.
                dartView.setVisibility(View.INVISIBLE);
            } else {
                dartView.setVisibility(View.VISIBLE);
                Dart dart = combo.getDarts().get(i);
                dartView.setText(dart.label());


                    // Single, double and treble map to three colours; a multiplier outside 1 to 3
                    // sets no colour here.
                    switch (dart.getMultiplier()) {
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
    public final void onBindGroupViewHolder(com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder groupViewHolder, int flatPosition, ExpandableGroup group) {
        GroupViewHolder holder = (GroupViewHolder) groupViewHolder;
        // indexOf searches the group list, so the number reflects the group's place in that list;
        // the first group gets index 0 and reads "1.".
        int groupIndex = getGroups().indexOf(group);

        holder.numberText.setText((1 + groupIndex) + ".");
        // Every group must be a WrappedItem, or this cast throws.
        DartCombo mainCombo = ((WrappedItem) group).dart;

        //Subcombos under "main" checkout option
        if (mainCombo.getSubCombos().size() > 0) {
            holder.missLayout.setVisibility(View.VISIBLE);

            // Only the first sub-combo is written out, but the count covers all of them; with
            // three sub-combos the row shows the first one's dart string next to "+3".
            holder.missText.setText(mainCombo.getSubCombos().get(0).toDartString());
            holder.finishCountText.setText("+" + mainCombo.getSubCombos().size());
        } else {
            // GONE removes the miss row's space when there are no sub-combos.
            holder.missLayout.setVisibility(View.GONE);
        }

        // The checks run in order, so a combo that both prefers a double and ends on one shows the
        // preferred-double text. The best-option text appears only on the first group, and only
        // when neither flag is set.
        if (mainCombo.getPreferDouble()) {
            holder.preferDoubleText.setVisibility(View.VISIBLE);
            holder.preferDoubleText.setText(R.string.checkout_help_prefered_double_text);
        } else if (mainCombo.getEndsOnDouble()) {
            holder.preferDoubleText.setVisibility(View.VISIBLE);
            holder.preferDoubleText.setText(R.string.checkout_help_flashy_alternative);
        } else if (groupIndex == 0) {
            holder.preferDoubleText.setVisibility(View.VISIBLE);
            holder.preferDoubleText.setText(R.string.checkout_help_best_option);
        } else {
            // INVISIBLE keeps the label's space, so rows keep a steady height.
            holder.preferDoubleText.setVisibility(View.INVISIBLE);
        }

        // Fills and colours the three slots the same way as child rows do, but from the main
        // combo.
        for (int i = 0; i < 3; i++) {
            TextView dartView = holder.dartViews[i];

            if (i >= mainCombo.getDarts().size()) {
                dartView.setVisibility(View.INVISIBLE);
            } else {
                dartView.setVisibility(View.VISIBLE);
                Dart dart = mainCombo.getDarts().get(i);
                dartView.setText(dart.label());


                    switch (dart.getMultiplier()) {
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
