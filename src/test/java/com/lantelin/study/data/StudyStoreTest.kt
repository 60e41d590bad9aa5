/*
 * Exercises StudyStore against the test application's storage: first load, changes read back after
 * close and reopen, backup export, inspection, restore and refusal, and profiles with separate
 * progress. Each test opens a store and waits for its first load before acting.
 */
package com.lantelin.study.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.lantelin.study.clearEverything
import com.lantelin.study.news.NewsCache
import java.io.File
import com.lantelin.study.core.Grade
import com.lantelin.study.core.LearningCatalog
import com.lantelin.study.core.SessionMode
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class StudyStoreTest {
    /**
     * Blocks until the state flow emits a value with loading false, so callers read a loaded
     * state.
     */
    private fun open() = StudyStore(ApplicationProvider.getApplicationContext()).also { store ->
        runBlocking { store.state.first { !it.loading } }
    }

    /**
     * fail throws an AssertionError, not a BackupException, so a block that succeeds fails the
     * test instead of being caught.
     */
    private fun refused(reason: BackupException.Reason, block: suspend () -> Unit) = runBlocking {
        try {
            block()
            fail("no $reason")
        } catch (error: BackupException) {
            assertEquals(reason, error.reason)
        }
    }

    @Test fun firstStartLoadsBothBanksAndEveryChangeIsReadBackAfterReopening() = runBlocking {
        val store = open()
        val state = store.state.value
        assertEquals(null, state.error)
        // The two banks load with 100 and 128 questions, and a fresh store has exactly one
        // profile.
        assertEquals(100, state.allQuestions.count { it.bankVersion == "2008" })
        assertEquals(128, state.allQuestions.count { it.bankVersion == "2025" })
        assertEquals(1, state.profiles.size)
        store.toggleFavorite("2025-001")
        store.setPreferences { it.copy(bank = "2008", onboardingComplete = true) }
        store.setChecklist("notice", true)
        store.recordLearning(LearningCatalog.ids.first(), true, false)
        store.startInterview(true)
        // The first question of a five-question practice session is marked tried, revealed and
        // graded REVIEW, so exactly one attempt should be stored for it.
        store.startSession(SessionMode.PRACTICE, length = 5)
        val asked = store.state.value.activeSession!!.currentQuestion!!.id
        store.markTried(asked)
        store.reveal(asked)
        store.answer(asked, Grade.REVIEW)
        assertEquals(null, store.state.value.error)
        store.close()
        // A second store opened on the same storage must read back every change made above.
        val again = open().state.value
        assertTrue(again.progress.getValue("2025-001").favorite)
        assertEquals("2008", again.preferences.bank)
        assertEquals(setOf("notice"), again.preparation.checked)
        assertTrue(again.preparation.interview != null)
        assertEquals(setOf(LearningCatalog.ids.first()), again.learningProgress.keys)
        assertEquals(listOf(Grade.REVIEW), again.activeSession!!.attempts.map { it.grade })
        assertEquals(1, again.progress.getValue(asked).totalAttempts)
    }

    @Test fun backupRoundTripsThroughClearingEverythingAndRefusesForeignFiles() = runBlocking {
        val store = open()
        store.toggleFavorite("2008-010")
        store.createProfile("Ana")
        val bytes = store.exportBackup()
        val context = ApplicationProvider.getApplicationContext<Context>()
        // A news cache file is planted so the test can check that clearing removes it as well.
        val news = File(NewsCache.location(context), "edition.json").apply { parentFile!!.mkdirs(); writeText("{}") }
        store.clearEverything(context)
        assertFalse(news.exists())
        // After clearing, the favorite is absent or false, the profiles fall back to one and
        // onboarding is undone.
        assertEquals(false, store.state.value.progress["2008-010"]?.favorite == true)
        assertEquals(1, store.state.value.profiles.size)
        assertEquals(false, store.state.value.preferences.onboardingComplete)
        val preview = store.inspectBackup(bytes)
        assertEquals(1, preview.favorites)
        // The two profiles are the one a fresh store creates and the one created above.
        assertEquals(2, preview.profiles)
        // Restoring the bytes exported before clearing brings back both the favorite and the
        // second profile.
        store.restoreBackup(bytes)
        assertTrue(store.state.value.progress.getValue("2008-010").favorite)
        assertEquals(2, store.state.value.profiles.size)
        refused(BackupException.Reason.EMPTY) { store.inspectBackup(ByteArray(0)) }
        refused(BackupException.Reason.INVALID) { store.inspectBackup("{}".toByteArray()) }
        // A zero-filled array one byte past BackupCodec.MAX_BYTES is refused for its size, not as
        // invalid.
        refused(BackupException.Reason.TOO_LARGE) { store.inspectBackup(ByteArray(BackupCodec.MAX_BYTES + 1)) }
        // Only the schema number of a real export is changed, to 99, so the version alone makes it
        // unsupported; the regex accepts spaces after the colon.
        val later = String(bytes).replaceFirst(Regex("\"schema\":\\s*\\d+"), "\"schema\":99")
        refused(BackupException.Reason.UNSUPPORTED) { store.inspectBackup(later.toByteArray()) }
    }

    @Test fun profilesKeepTheirOwnProgressAndTheLastOneStays() = runBlocking {
        val store = open()
        val first = store.state.value.activeProfile.id
        store.toggleFavorite("2025-002")
        store.createProfile("Luis")
        val second = store.state.value.profiles.single { it.alias == "Luis" }.id
        store.switchProfile(second)
        // The second profile starts without the first profile's favorite.
        assertTrue(store.state.value.progress["2025-002"]?.favorite != true)
        store.deleteProfile(second)
        assertEquals(listOf(first), store.state.value.profiles.map { it.id })
        // Deleting the active second profile makes the first active again, with its favorite
        // intact.
        assertTrue(store.state.value.progress.getValue("2025-002").favorite)
        store.deleteProfile(first)
        // Deleting the only remaining profile leaves the list unchanged and does not throw.
        assertEquals(listOf(first), store.state.value.profiles.map { it.id })
    }
}
