/*
 * Checks the task DAO, whose methods are called directly rather than through call: storing rows,
 * claiming pending work for an account, per-order counts, skips, report marks and deletes, and
 * lease operations on backend rows. states reduces each row to status/timesReported, so one map
 * shows what a step changed.
 */
package com.ralladex.client.data.local

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class TaskDaoTest : DbTest() {
    private val dao get() = db.taskDao()

    /**
     * Builds rows positionally; n fills absoluteOrderNumber and the target is always target- plus
     * the id.
     */
    private fun task(id: String, order: String = "o", account: String? = null, type: String = "like",
                     status: String = "pending", n: Long = 0, processed: Boolean = false, reported: Int = 0,
                     lease: String? = null, taskType: String? = null, comment: String? = null) =
        TaskEntity(id, order, account, type, taskType, "target-$id", status, n, reported, processed, lease, comment)

    private suspend fun states() = dao.observeAll().first().associate { it.id to "${it.status}/${it.timesReported}" }

    @Test
    fun storesKeepsReplacesReadsAndDeletesTasks() = runBlocking {
        dao.insertNew(listOf(task("1", n = 1), task("2", n = 2, comment = "nice")))
        // insertNew leaves an existing id alone, so row 1 keeps type like.
        dao.insertNew(listOf(task("1", n = 1, type = "follow")))
        assertEquals("like", dao.getById("1")!!.type)
        dao.upsertAll(listOf(task("1", n = 3, type = "follow")))
        assertEquals("follow", dao.getById("1")!!.type)
        assertEquals(listOf("1", "2"), dao.observeAll().first().map { it.id })
        assertNull(dao.getById("9"))
        assertEquals(listOf("2"), dao.byIds(listOf("2", "9")).map { it.id })
        assertEquals("nice", dao.getCommentTextForTarget("target-2"))
        assertNull(dao.getCommentTextForTarget("target-1"))
        assertEquals(1, dao.deleteByIds(listOf("1", "9")))
        dao.clearAll()
        assertEquals(0, dao.observeAll().first().size)
    }

    @Test
    fun claimTakesAssignedRowsFirstThenBindsTheDeficitOfPendingRows() = runBlocking {
        dao.insertNew(listOf(task("a1", account = "acc", status = "assigned", n = 1), task("p1", n = 5),
            task("p2", n = 4), task("p3", n = 3), task("x", account = "other", status = "assigned", n = 9)))
        // a1 already belongs to acc and fills one of the 2 slots, so one pending row is bound: p1,
        // whose absoluteOrderNumber 5 beats 4 and 3. x belongs to other.
        assertEquals(listOf("a1", "p1"), dao.claimForAccount("acc", 2).map { it.id }.sorted())
        assertEquals(2, dao.pendingCount())
        // acc already holds two rows, so nothing new is bound; the same rows return, highest
        // absoluteOrderNumber first.
        assertEquals(listOf("p1", "a1"), dao.claimForAccount("acc", 2).map { it.id })
        assertEquals(2, dao.pendingCount())
        // Only rows still pending move: a1 and x are already assigned, so b receives p2 alone.
        dao.assignPendingToAccount(listOf("p2", "a1", "x"), "b")
        assertEquals(listOf("p2"), dao.assignedForAccount("b", 10).map { it.id })
        assertEquals(listOf("p3"), dao.pending(10).map { it.id })
    }

    @Test
    fun claimTrimsTypesAndDropsBlanksAndDuplicates() = runBlocking {
        dao.insertNew(listOf(task("l", type = "like", n = 3), task("f", type = "follow", n = 2),
            task("c", type = "comment", n = 1)))
        // Types are trimmed, blanks dropped and duplicates merged, so only like and follow match;
        // l (3) comes before f (2).
        assertEquals(listOf("l", "f"), dao.claimForAccount("acc", 5, listOf(" like ", "", "follow", "like")).map { it.id })
        assertEquals(listOf("c"), dao.pendingForTypes(listOf("comment"), 5).map { it.id })
        // A list of only blanks sets no type filter, so c is bound as well.
        assertEquals(listOf("l", "f", "c"), dao.claimForAccount("acc", 5, listOf(" ")).map { it.id })
        assertEquals(listOf("f"), dao.assignedForAccountAndTypes("acc", listOf("follow"), 5).map { it.id })
    }

    @Test
    fun changesOneTasksStateAndReportCount() = runBlocking {
        dao.insertNew(listOf(task("1"), task("2")))
        dao.updateStatus("1", "completed")
        // Each report adds one to timesReported without changing the status, so row 1 ends
        // completed/2.
        dao.markTaskReported("1")
        dao.markTaskReported("1")
        assertEquals(mapOf("1" to "completed/2", "2" to "pending/0"), states())
    }

    @Test
    fun actsOnOneOrdersTasks() = runBlocking {
        dao.insertNew(listOf(task("1"), task("2", type = "follow", taskType = "like"),
            task("3", account = "acc", status = "completed", processed = true), task("6", type = "comment"),
            task("4", order = "p"), task("5", order = "p", account = "acc", type = "follow")))
        // Row 2 counts as like through its taskType although its type is follow.
        assertEquals(3, dao.completedCountForOrderAndType("o", "like"))
        assertEquals(1, dao.completedCountForOrderAndAccount("o", "acc"))
        assertEquals(0, dao.completedCountForOrderAccountAndType("o", "acc", "follow"))
        assertEquals(3, dao.pendingCountForOrder("o"))
        // This skip matches on type alone: row 2, type follow with taskType like, stays pending
        // while row 1 is skipped.
        dao.skipAllPendingForOrderAndType("o", "like")
        dao.skipAllPendingForOrder("p")
        assertEquals(mapOf("1" to "skipped/0", "2" to "pending/0", "3" to "completed/0", "6" to "pending/0",
            "4" to "skipped/0", "5" to "skipped/0"), states())
        dao.skipAllPendingForOrder("o")
        // Reporting sets completed and adds one report even on a skipped row: row 2, skipped just
        // above, ends completed/1.
        dao.markOrderTasksReportedForType("o", "follow")
        assertEquals(2, dao.pendingCountForOrderAndType("o", "like"))
        dao.markOrderTasksReportedForAccountAndType("o", "acc", "like")
        // Row 5 goes from skipped to completed/1; row 4 on the same order has no account and stays
        // skipped.
        dao.markOrderTasksReportedForAccount("p", "acc")
        assertEquals(mapOf("1" to "skipped/0", "2" to "completed/1", "3" to "completed/1", "6" to "skipped/0",
            "4" to "skipped/0", "5" to "completed/1"), states())
        dao.markOrderTasksReported("p")
        assertEquals("completed/1", states()["4"])
        // Unprocessed deletes take rows 1 and 6 but spare the reported rows 2 and 3; the
        // delete-all takes row 5, reported or not.
        dao.deleteUnprocessedForOrderAndType("o", "like")
        dao.deleteUnprocessedForOrder("o")
        dao.deleteAllForOrderAndType("p", "follow")
        assertEquals(setOf("2", "3", "4"), states().keys)
    }

    @Test
    fun leaseOpsTouchOnlyLiveBackendRows() = runBlocking {
        dao.insertNew(listOf(
            task("backend_L1_1", "backend_o1", processed = true, lease = "backend_L1", n = 2),
            task("backend_L1_2", "backend_o1", "acc", lease = "backend_L1", n = 1),
            task("backend_L2_1", "backend_o2", "other", lease = "backend_L2"),
            task("backend_L3_1", "backend_o1", "acc", processed = true, reported = 1),
            task("backend_L4_1", "backend_o3", status = "removed"),
            task("backend_L5_1", "backend_o5", ""),
            task("local_1", "o", "acc")))
        // L3_1 (reported once), L4_1 (removed) and local_1 (no backend prefix) drop out; L1_1
        // stays although processed.
        assertEquals(listOf("backend_L1_1", "backend_L1_2", "backend_L2_1", "backend_L5_1"),
            dao.activeBackendTasksHeldLocally().map { it.id }.sorted())
        assertEquals(listOf("backend_L1_1", "backend_L1_2", "backend_L5_1"),
            dao.activeBackendTasksForAccountOrUnassigned("acc").map { it.id }.sorted())
        assertEquals(listOf("backend_o1", "backend_o5"), dao.activeBackendOrderIdsForAccountOrUnassigned("acc").sorted())
        assertEquals(listOf("backend_o1", "backend_o2", "backend_o5"), dao.activeBackendOrderIdsHeldLocally().sorted())
        assertEquals("backend_L1_1", dao.activeLeaseIdForOrderAndAccount("backend_o1", "acc"))
        assertNull(dao.activeLeaseIdForOrderAndAccount("backend_o2", "acc"))
        assertEquals(1, dao.completedCountForOrder("backend_o1"))
        assertEquals(3, dao.liveLocalRowsForOrder("backend_o1"))
        // Skipping the unprocessed row of lease backend_L2 also adds one report, so it reads
        // skipped/1.
        assertEquals(1, dao.skipUnprocessedForLease("backend_L2"))
        assertEquals("skipped/1", states()["backend_L2_1"])
        // The four deletes remove one row each, taking L1_1, L1_2, L5_1 and local_1 between them.
        assertEquals(1, dao.deleteActiveBackendTasksForOrderWithoutLease("backend_o1", "acc"))
        assertEquals(1, dao.deleteActiveBackendTasksForLease("backend_o1", "backend_L1"))
        assertEquals(1, dao.deleteActiveBackendTasksForAccountOrUnassigned("acc"))
        assertEquals(1, dao.deleteActiveLegacyTasksForAccountOrUnassigned("acc"))
        assertEquals(setOf("backend_L2_1", "backend_L3_1", "backend_L4_1"), states().keys)
    }

    @Test
    fun countsRunningAndCompletedTasks() = runBlocking {
        dao.insertNew(listOf(task("1"), task("2", reported = 1), task("3", status = "removed"),
            task("backend_1", "backend_o")))
        // Three rows are pending yet one runs, and none is completed yet one counts, so neither
        // count rests on status alone.
        assertEquals(1, dao.observeRunningCount().first())
        assertEquals(1, dao.observeCompletedCount().first())
    }
}
