/*
 * Supplies the Cast framework's options, with the receiver application id read from the
 * receiver_id string resource. Returning null adds no session providers beyond the default one.
 */
package com.jalbenor.f.tom.DartBeePro.Helpers.Cast

import android.content.Context
import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.cast.framework.SessionProvider
import com.jalbenor.f.tom.DartsBee.R

class CastOptionsProvider : OptionsProvider {
    override fun getCastOptions(ctx: Context): CastOptions {
        val receiverAppId = ctx.getString(R.string.receiver_id)
        return CastOptions.Builder()
                .setReceiverApplicationId(receiverAppId)
                .build()
    }

    override fun getAdditionalSessionProviders(ctx: Context): MutableList<SessionProvider>? {
        return null
    }
}
