// Stand-in for thoughtbot expandable-recycler-view (com.thoughtbot.expandablerecyclerview): a small working replacement, see README.
package com.thoughtbot.expandablerecyclerview.models;

import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/** A titled group of child items that can be shown expanded or collapsed. */
public class ExpandableGroup<T extends Parcelable> {
    private final String title;
    private final List<T> items;

    public ExpandableGroup(String title, List<T> items) {
        this.title = title;
        this.items = items == null ? new ArrayList<T>() : items;
    }

    public String getTitle() { return title; }

    public List<T> getItems() { return items; }

    public int getItemCount() { return items.size(); }
}
