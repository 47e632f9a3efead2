/*
 * Narrows the Cast framework's session listener to CastSession events under a single interface.
 */
package com.jalbenor.f.tom.DartBeePro.Helpers.Cast;

import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;

public interface CastSessionListener extends SessionManagerListener<CastSession> {
}
