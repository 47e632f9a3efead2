/*
 * Extends the toast library's parcelable Style with a group key, prefix, message list and suffix,
 * so grouped toasts can be rebuilt after being saved to a Bundle.
 */
package com.jalbenor.f.tom.DartBeePro.Helpers.toast;

import android.os.Parcel;

import com.github.johnpersano.supertoasts.library.Style;

import java.util.ArrayList;

public final class ToastState extends Style {
    public String key;
    public String prefix;
    public ArrayList<String> messages;
    public String suffix;

    public ToastState(String key, String prefix, ArrayList<String> messages, String suffix) {
        this.key = key;
        this.prefix = prefix;
        this.messages = messages;
        this.suffix = suffix;
    }

    /**
     * Reads in the same order writeToParcel writes: base Style fields first, then key, prefix,
     * messages and suffix; changing either side alone misreads the parcel.
     */
    private ToastState(Parcel in) {
        super(in);
        key = in.readString();
        prefix = in.readString();
        messages = in.createStringArrayList();
        suffix = in.readString();
    }

    /**
     * Lets Android rebuild a ToastState, not a plain Style, when unparcelling.
     */
    public static final Creator<ToastState> CREATOR = new Creator<ToastState>() {
        @Override public ToastState createFromParcel(Parcel in) { return new ToastState(in); }
        @Override public ToastState[] newArray(int size) { return new ToastState[size]; }
    };

    @Override
    public final void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(key);
        dest.writeString(prefix);
        dest.writeStringList(messages);
        dest.writeString(suffix);
    }
}
