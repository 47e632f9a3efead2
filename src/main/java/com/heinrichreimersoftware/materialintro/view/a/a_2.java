package com.heinrichreimersoftware.materialintro.view.a;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.heinrichreimersoftware.materialintro.a.e;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Holds the first view found in the created layout that implements b, or null if none does.
 */
public class a_2 extends e implements b {
    private b a;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        b slide = null;
// Initialize queue with view
        final Queue<View> views = new LinkedList<>();
        views.add(view);

// Breadth-first search for the first view implementing b
        while (!views.isEmpty()) {
            View v = views.remove();

            if (v instanceof b) {
                slide = (b) v;
                break;
            } else if (v instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) v;
                // Children go in last to first, so a later sibling is checked before an earlier
                // one at the same depth.
                for (int i = group.getChildCount() - 1; i >= 0; --i) {
                    views.add(group.getChildAt(i));
                }
            }
        }

        this.a = slide;
    }
}
