/*
 * Extends the AppCompat spinner with two features: a callback when its drop-down closes, and an
 * adapter whose first row is a disabled, bold hint. performClick marks the spinner as opened, and
 * the next time the window gains focus the mark is cleared and the listener is called.
 */
package com.jalbenor.f.tom.DartBeePro.Helpers;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

import com.jalbenor.f.tom.DartsBee.R;

public class CustomSpinner extends AppCompatSpinner {

    /**
     * Set only by performClick, so focus changes that do not follow a click never notify the
     * listener.
     */
    private boolean opened = false;
    private SpinnerEventsListener listener;
    private ArrayAdapter adapter;

    public CustomSpinner(Context context) {
        super(context);
    }

    public CustomSpinner(Context context, int mode) {
        super(context, mode);
    }

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomSpinner(Context context, AttributeSet attrs, int defStyleAttr, int mode) {
        super(context, attrs, defStyleAttr, mode);
    }

    @Override
    public boolean performClick() {
        // register that the Spinner was opened so we have a status
        // indicator for when the container holding this spinner may lose focus
        opened = true;
        return super.performClick();
    }

    public void setSpinnerEventsListener(SpinnerEventsListener onSpinnerEventsListener) {
        listener = onSpinnerEventsListener;
    }

    @Override
    public void onWindowFocusChanged(boolean hasBeenOpened) {
        super.onWindowFocusChanged(hasBeenOpened);

        // The parameter is true when the window regains focus. Together with opened, this detects
        // the return from the drop-down, and resetting opened makes the callback fire once per
        // opening.
        if (opened && hasBeenOpened) {
            opened = false;
            if (listener != null)
                listener.onSpinnerClosed();
        }
    }

    public final void setItemsWithHint(String[] items, String hint) {
        // Each call builds a new adapter. The root of R.layout.spinner_item must be a TextView,
        // because both ArrayAdapter and the cast below need one.
        adapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_item) {
            @Override
            public final View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                if (position == 0) {
                    tv.setTypeface(null, Typeface.BOLD);
                } else {
                    // A recycled hint row must not stay bold.
                    tv.setTypeface(null, Typeface.NORMAL);
                }
                return view;
            }

            @Override
            public final boolean isEnabled(int position) {
                // Disables the hint row so it cannot be chosen from the drop-down.
                return position != 0;
            }
        };
        // The hint takes position 0, so selected positions are shifted by one: with items {A, B},
        // picking B gives position 2, which is items[1].
        adapter.add(hint);
        adapter.addAll(items);
        setAdapter(adapter);
    }
    public interface SpinnerEventsListener {
        void onSpinnerClosed();
    }
}
