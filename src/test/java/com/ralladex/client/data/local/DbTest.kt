/*
 * Shared setup for the DAO tests plus call; call returns the block's value at once unless the
 * block returns the suspension marker, in which case the coroutine waits until the DAO resumes the
 * continuation.
 */
package com.ralladex.client.data.local

import androidx.room.Room
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Opens a fresh in-memory AppDatabase for each test, as a caller would. */
@RunWith(RobolectricTestRunner::class)
abstract class DbTest {
    /**
     * Set anew before each test; reading it earlier throws.
     */
    protected lateinit var db: AppDatabase

    @Before
    fun open() {
        db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase::class.java).build()
    }

    @After
    fun close() = db.close()
}

/** Calls a suspend-style Java DAO method, which hands its result to the given Continuation. */
suspend fun <T> call(block: (Continuation<T>) -> Any?): T = suspendCoroutineUninterceptedOrReturn(block)
