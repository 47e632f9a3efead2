// Stand-in for the Google Cast framework (com.google.android.gms.cast.framework): a small working replacement with no device behind it, see README.
package com.google.android.gms.cast.framework;

import android.content.Context;

/** A provider of sessions of another kind than Cast; the stand-in starts Cast sessions only. */
public abstract class SessionProvider {
    private final Context context;

    protected SessionProvider(Context context, String category) {
        this.context = context;
    }

    public final Context getContext() {
        return context;
    }
}
