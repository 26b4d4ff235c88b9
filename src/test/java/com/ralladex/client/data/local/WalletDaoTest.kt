/*
 * Checks the wallet DAO: the wallet row, read with get() as null until stored and replaced by each
 * upsert, and the transaction table beside it. tx writes one transaction with a fixed 1 coin and
 * type earn.
 */
package com.ralladex.client.data.local

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class WalletDaoTest : DbTest() {
    private val dao get() = db.walletDao()

    private suspend fun tx(id: String, date: String, reference: String? = null) =
        call<Unit> { dao.upsertTransactions(listOf(WalletTransactionEntity(id, 1, "earn", reference, date)), it) }

    @Test
    fun storesAndUpdatesTheWalletRow() = runBlocking {
        assertNull(call<WalletEntity?> { dao.get(it) })
        assertNull(dao.observe().first())
        call<Unit> { dao.upsert(WalletEntity("w", 1, 2, 3, 4, "t1", 5), it) }
        val updated = WalletEntity("w", 10, 20, 30, 40, "t2", 50)
        // The second upsert with the same id replaces every field, so get and observe both return
        // updated.
        call<Unit> { dao.upsert(updated, it) }
        assertEquals(updated, call<WalletEntity?> { dao.get(it) })
        assertEquals(updated, dao.observe().first())
        tx("x", "2026-01-01")
        // Clearing the wallet leaves transactions, which are cleared separately.
        call<Unit> { dao.clearWallet(it) }
        assertNull(call<WalletEntity?> { dao.get(it) })
        assertEquals(true, call<Boolean> { dao.hasAnyTransaction(it) })
    }

    @Test
    fun storesAndReadsTransactions() = runBlocking {
        assertEquals(false, call<Boolean> { dao.hasAnyTransaction(it) })
        tx("a", "2026-01-01T10:00:00Z", "ref")
        tx("b", "2026-03-01T10:00:00Z")
        tx("c", "2026-02-01T10:00:00Z")
        tx("a", "2026-01-01T10:00:00Z", "changed")
        val rows = dao.observeTransactions().first()
        // Newest createdDate first; a, upserted twice, keeps one row with the second reference.
        assertEquals(listOf("b", "c", "a"), rows.map { it.id })
        assertEquals("changed", rows[2].reference)
        assertNull(rows[0].reference)
        // Only stored ids come back, each once: z is unknown and a, asked for twice, appears once.
        assertEquals(listOf("a", "c"),
            call<List<String>> { dao.transactionIdsIn(listOf("c", "z", "a", "a"), it) }.sorted())
        assertEquals(true, call<Boolean> { dao.hasAnyTransaction(it) })
        call<Unit> { dao.clearTransactions(it) }
        assertEquals(false, call<Boolean> { dao.hasAnyTransaction(it) })
    }
}
