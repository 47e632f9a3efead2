/*
 * Realm transaction that calls finishVariant on each given guest variant, run by
 * BaseNewGameActivity.updateGuests.
 */
package com.jalbenor.f.tom.DartBeePro.Activity.game

import com.jalbenor.f.tom.DartBeePro.model.GameVariant
import io.realm.Realm

internal class GuestUpdateTransaction(private val guests: List<GameVariant>) : Realm.Transaction {
    override fun execute(realm: Realm) {
        guests.forEach { it.finishVariant() }
    }
}
