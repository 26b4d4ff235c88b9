/*
 * Builds the schema through DbTest, checks that each expected table exists and that every DAO the
 * database hands out answers a first query on empty tables.
 */
package com.ralladex.client.data.local

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test

class AppDatabaseTest : DbTest() {
    @Test
    fun createsEveryTableAndHandsOutWorkingDaos() = runBlocking {
        val cursor = db.openHelper.readableDatabase.query("SELECT name FROM sqlite_master WHERE type = 'table'")
        // moveToNext returning false ends the sequence; containsAll then lets extra tables that
        // SQLite or Room add for themselves pass.
        val tables = generateSequence { if (cursor.moveToNext()) cursor.getString(0) else null }.toSet()
        cursor.close()
        assertTrue(tables.containsAll(listOf("accounts", "account_logs", "pending_earnings", "wallet",
            "wallet_transactions", "withdrawals", "tasks")))
        assertEquals(emptyList<AccountEntity>(), call<List<AccountEntity>> { db.accountDao().getAll(it) })
        assertEquals(0, call<Int> { db.accountLogDao().getDailyCountForAccountAction("a", "like", 0, it) })
        assertEquals(emptyList<PendingEarningEntity>(), call<List<PendingEarningEntity>> { db.pendingEarningDao().getAll(it) })
        assertEquals(false, call<Boolean> { db.walletDao().hasAnyTransaction(it) })
        assertEquals(emptyList<WithdrawalEntity>(), db.withdrawalDao().observeAll().first())
        assertEquals(0, db.taskDao().pendingCount())
        // These two DAOs declare no queries, so a non-null instance is all there is to check.
        assertNotNull(db.orderHistoryDao())
        assertNotNull(db.smmProviderDao())
    }
}
