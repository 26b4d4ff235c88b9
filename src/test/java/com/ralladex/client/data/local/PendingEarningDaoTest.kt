/*
 * Tests the pending-earning DAO: queuing credits, reading them by task, order, account and source,
 * totalling the queue, review flags, and deletes of widening reach. queue names each taskId task-
 * plus the id.
 */
package com.ralladex.client.data.local

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class PendingEarningDaoTest : DbTest() {
    private val dao get() = db.pendingEarningDao()

    private suspend fun queue(id: String, order: String? = "o", account: String = "a", coins: Long = 1,
                              source: String = "LEGACY", at: Long = 0) =
        call<Unit> { dao.upsert(PendingEarningEntity(id, "task-$id", order, account, coins, source, at), it) }

    private suspend fun all() = call<List<PendingEarningEntity>> { dao.getAll(it) }

    private fun List<PendingEarningEntity>.ids() = map { it.id }

    @Test
    fun queuesAndReadsCredits() = runBlocking {
        queue("2", at = 20)
        queue("1", at = 10, account = "b")
        // Upserting id 2 again replaces its row, which later reads show with 5 coins.
        queue("2", at = 30, coins = 5)
        assertEquals(listOf("1", "2"), all().ids())
        assertEquals(5L, all()[1].rewardCoins)
        assertEquals(listOf("1", "2"), dao.observeAll().first().map { it.id })
        // getByTaskId finds task-1 through the queue helper's naming and gives null for an unknown
        // task.
        assertEquals("1", call<PendingEarningEntity?> { dao.getByTaskId("task-1", it) }!!.id)
        assertNull(call<PendingEarningEntity?> { dao.getByTaskId("task-9", it) })
        assertEquals(listOf("1"), call<List<PendingEarningEntity>> { dao.getByOrderAndAccount("o", "b", it) }.ids())
    }

    @Test
    fun readsBySourceAndLeavesOutListedSources() = runBlocking {
        queue("1", source = "LEGACY")
        queue("2", source = "AUTO_RETRY")
        queue("3", source = "MANUAL")
        assertEquals(listOf("2"), call<List<PendingEarningEntity>> { dao.getBySource("AUTO_RETRY", it) }.ids())
        assertEquals(listOf("1", "3"),
            call<List<PendingEarningEntity>> { dao.getBySources(listOf("LEGACY", "MANUAL"), it) }.ids().sorted())
        // getByUnknownSources is the complement of getBySources: with LEGACY and AUTO_RETRY
        // listed, only the MANUAL row remains.
        assertEquals(listOf("3"),
            call<List<PendingEarningEntity>> { dao.getByUnknownSources(listOf("LEGACY", "AUTO_RETRY"), it) }.ids())
    }

    @Test
    fun totalsTheQueueAndGivesZeroWhenEmpty() = runBlocking {
        // An empty queue totals 0, not null, both as a one-off read and as the flow's first value.
        assertEquals(0L, call<Long> { dao.getPendingTotal(it) })
        assertEquals(0L, dao.observePendingTotal().first())
        queue("1", coins = 4)
        queue("2", coins = 6)
        assertEquals(10L, call<Long> { dao.getPendingTotal(it) })
        assertEquals(10L, dao.observePendingTotal().first())
    }

    @Test
    fun marksCreditsForReviewAndCountsRetries() = runBlocking {
        queue("1")
        queue("2")
        call<Unit> { dao.incrementZeroCoinRetry("1", it) }
        call<Unit> { dao.incrementZeroCoinRetry("1", it) }
        call<Unit> { dao.markNeedsReview("2", "zero coins", it) }
        // Two retries took row 1 to 2; marking row 2 for review leaves its retry count at 0.
        assertEquals(mapOf("1" to 2, "2" to 0), all().associate { it.id to it.zeroCoinRetryCount })
        // Only the flagged row is watched, and it carries the reason passed to markNeedsReview.
        val review = dao.observeReviewNeeded().first()
        assertEquals(listOf(PendingEarningEntity("2", "task-2", "o", "a", 1, createdAtMs = 0, needsReview = true,
            lastReviewReason = "zero coins")), review)
        assertEquals(1, dao.observeReviewNeededCount().first())
    }

    @Test
    fun removesCreditsAndTheAutoRetryDeleteIsNarrower() = runBlocking {
        queue("1", source = "AUTO_RETRY")
        queue("2")
        queue("3", account = "b")
        queue("4", order = "p")
        queue("5", order = "q")
        // Only the AUTO_RETRY row 1 goes; row 2 shares order o and account a but has another
        // source, so it stays.
        call<Unit> { dao.deleteAutoRetryByOrderAndAccount("o", "a", it) }
        assertEquals(listOf("2", "3", "4", "5"), all().ids().sorted())
        // The wider delete then takes row 2; row 3 stays because its account is b.
        call<Unit> { dao.deleteByOrderAndAccount("o", "a", it) }
        assertEquals(listOf("3", "4", "5"), all().ids().sorted())
        // Deleting by order p takes row 4 and deleting by id takes row 5, leaving only 3.
        call<Unit> { dao.deleteByOrderId("p", it) }
        call<Unit> { dao.deleteById("5", it) }
        assertEquals(listOf("3"), all().ids())
        call<Unit> { dao.clearAll(it) }
        assertEquals(listOf<String>(), all().ids())
    }
}
