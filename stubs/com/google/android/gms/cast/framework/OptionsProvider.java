// Stand-in for the Google Cast framework (com.google.android.gms.cast.framework): a small working replacement with no device behind it, see README.
package com.google.android.gms.cast.framework;

import android.content.Context;

import java.util.List;

public interface OptionsProvider {
    CastOptions getCastOptions(Context context);

    List<SessionProvider> getAdditionalSessionProviders(Context context);
}
