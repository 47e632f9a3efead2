package com.jalbenor.f.tom.DartBeePro

import com.jalbenor.f.tom.DartBeePro.model.GameVariant
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    private fun bots(): List<GameVariant> {
        val realm = Realm.getDefaultInstance()
        try {
            return realm.where(GameVariant::class.java).equalTo("bot", true).findAll().toList()
        } finally {
            realm.close()
        }
    }

    @Test
    fun startMakesOneBotAndASecondStartKeepsIt() {
        val app = RuntimeEnvironment.getApplication() as DartBeeApplication
        assertEquals(1, bots().size)
        assertEquals("DartBot", bots()[0].label)
        assertTrue(File(app.filesDir, "dartBeeData.realm").exists())
        app.onCreate()
        assertEquals(1, bots().size)
    }
}
