/*
 * Checks that withdrawals are upserted by id, watched through a flow and cleared.
 */
package com.ralladex.client.data.local

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class WithdrawalDaoTest : DbTest() {
    @Test
    fun savesWatchesAndClearsWithdrawals() = runBlocking {
        val dao = db.withdrawalDao()
        val pending = WithdrawalEntity("1", 100, 1.5, "paypal", "pending", "2026-02-01", null)
        val paid = WithdrawalEntity("2", 200, 3.0, "paypal", "paid", "2026-03-01", "2026-03-02")
        call<Unit> { dao.upsertAll(listOf(pending, paid.copy(status = "pending", processedAt = null)), it) }
        // The second upsert replaces row 2 with its paid form; row 2, with the later createdAt,
        // then lists before row 1.
        call<Unit> { dao.upsertAll(listOf(paid), it) }
        assertEquals(listOf(paid, pending), dao.observeAll().first())
        call<Unit> { dao.clearAll(it) }
        assertEquals(listOf<WithdrawalEntity>(), dao.observeAll().first())
    }
}
