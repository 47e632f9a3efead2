// Stand-in for SuperToasts 2.0 (com.github.johnpersano.supertoasts.library): a small working replacement, see README.
package com.github.johnpersano.supertoasts.library;

import android.os.Parcel;
import android.os.Parcelable;

/** What a toast shows: its text, how long, its colour and whether a touch dismisses it. */
public class Style implements Parcelable {
    public String message;
    public int duration = 2000;
    public int color = 0xFF323232;
    public boolean touchToDismiss;

    public Style() {}

    protected Style(Parcel in) {
        message = in.readString();
        duration = in.readInt();
        color = in.readInt();
        touchToDismiss = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(message);
        dest.writeInt(duration);
        dest.writeInt(color);
        dest.writeInt(touchToDismiss ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Style> CREATOR = new Creator<Style>() {
        @Override public Style createFromParcel(Parcel in) { return new Style(in); }
        @Override public Style[] newArray(int size) { return new Style[size]; }
    };
}
