/*
 * Runs against a named database file instead of DbTest's in-memory one, and reuses the tests' call
 * helper for the DAO methods that take a continuation, while task DAO methods are called directly.
 */
package com.ralladex.client.example

import androidx.room.Room
import com.ralladex.client.data.local.AccountEntity
import com.ralladex.client.data.local.AppDatabase
import com.ralladex.client.data.local.TaskEntity
import com.ralladex.client.data.local.WalletEntity
import com.ralladex.client.data.local.call
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The README's example, written as a caller would: it opens the database, stores a wallet, an
 * account and two pending tasks, claims one task for the account and prints what it reads back.
 * Robolectric is its Android host; its name matches no test pattern, so the test run leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() = runBlocking {
        // Unlike Room.inMemoryDatabaseBuilder, this writes to a database file named example.db.
        val db = Room.databaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase::class.java, "example.db").build()
        try {
            call<Unit> { db.walletDao().upsert(WalletEntity("main", 120, 500, 30, 380, "2026-12-15T10:00:00Z", 120), it) }
            call<Unit> { db.accountDao().upsertAll(listOf(AccountEntity("acc-1", "active", isLoggedIn = true)), it) }
            db.taskDao().insertNew(listOf(
                TaskEntity("task-1", "order-1", type = "like", target = "post-1", absoluteOrderNumber = 2),
                TaskEntity("task-2", "order-1", type = "follow", target = "user-1", absoluteOrderNumber = 1)))
            // With acc-1 holding no task and a limit of 1, the pending task with the higher
            // absoluteOrderNumber is bound: task-1 (2) over task-2 (1).
            val claimed = db.taskDao().claimForAccount("acc-1", 1)
            println("wallet:  " + call<WalletEntity?> { db.walletDao().get(it) })
            println("account: " + call<AccountEntity?> { db.accountDao().getById("acc-1", it) })
            // single() throws unless exactly one task was claimed.
            println("claimed: " + claimed.single())
        } finally {
            db.close()
        }
    }
}
