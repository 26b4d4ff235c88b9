/*
 * Room data access for the tasks table: queries, status changes, account claiming and cleanup. A
 * row starts pending with no accountId, is bound to an account as assigned, and then ends up
 * completed or skipped. A row counts as live while timesReported < 1 and status is not 'removed'.
 * Backend-issued rows are told apart by a 'backend_' pattern on orderId or on id, and lease
 * cleanup, lease lookup and counters work on that subset. claimForAccount is the only method with
 * a body; it chains the assigned read, the pending read, the bind update and a re-read.
 */
package com.ralladex.client.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface TaskDao {

    /**
     * Room re-emits the list whenever the tasks table changes, with the highest
     * absoluteOrderNumber first.
     */
    @Query("SELECT * FROM tasks ORDER BY absoluteOrderNumber DESC")
    fun observeAll(): Flow<List<TaskEntity>>

    /**
     * Returns null when no row has this id.
     */
    @Query("SELECT * FROM tasks WHERE id = :id")
    suspend fun getById(id: String): TaskEntity?

    /** Reads the preloaded comment_text for a target. */
    @Query("SELECT comment_text FROM tasks WHERE target = :target AND comment_text IS NOT NULL LIMIT 1")
    suspend fun getCommentTextForTarget(target: String): String?

    /** Inserts rows, keeping any row whose id already exists. */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertNew(tasks: List<TaskEntity>)

    /** Inserts rows, replacing any row whose id already exists. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(tasks: List<TaskEntity>)

    /**
     * Only rows that are still pending and unassigned change. Ids that another account already
     * took, or whose status moved on, are left alone without error.
     */
    @Query("""
        UPDATE tasks SET accountId = :accountId, status = 'assigned'
        WHERE id IN (:taskIds) AND status = 'pending' AND accountId IS NULL
    """)
    suspend fun assignPendingToAccount(taskIds: List<String>, accountId: String)

    /**
     * Uses the same newest-first order as pending(), so claimed and newly bound rows sort alike.
     */
    @Query("""
        SELECT * FROM tasks
        WHERE accountId = :accountId AND status = 'assigned'
        ORDER BY absoluteOrderNumber DESC
        LIMIT :limit
    """)
    suspend fun assignedForAccount(accountId: String, limit: Int): List<TaskEntity>

    /** Same as [assignedForAccount], limited to the given task types. */
    @Query("""
        SELECT * FROM tasks
        WHERE accountId = :accountId AND status = 'assigned'
          AND type IN (:types)
        ORDER BY absoluteOrderNumber DESC
        LIMIT :limit
    """)
    suspend fun assignedForAccountAndTypes(
        accountId: String, types: List<String>, limit: Int
    ): List<TaskEntity>

    /**
     * The status string is written as given and is not checked. An unknown id updates nothing.
     */
    @Query("""
        UPDATE tasks SET status = :status WHERE id = :taskId
    """)
    suspend fun updateStatus(taskId: String, status: String)

    /**
     * A single call lifts timesReported from 0 to 1, which takes the row out of every live filter
     * below.
     */
    @Query("""
        UPDATE tasks SET timesReported = timesReported + 1 WHERE id = :taskId
    """)
    suspend fun markTaskReported(taskId: String)

    /**
     * Counts only unclaimed work, because assignPendingToAccount changes claimed rows to
     * 'assigned'.
     */
    @Query("SELECT COUNT(*) FROM tasks WHERE status = 'pending'")
    suspend fun pendingCount(): Int

    /** Returns the rows whose id is in [ids]. */
    @Query("SELECT * FROM tasks WHERE id IN (:ids)")
    suspend fun byIds(ids: List<String>): List<TaskEntity>

    /** Deletes every task row whose id is in [ids]. Returns the
     *  number of rows removed. */
    @Query("DELETE FROM tasks WHERE id IN (:ids)")
    suspend fun deleteByIds(ids: List<String>): Int

    /** Marks every PENDING row of the order as `skipped`. */
    @Query("""
        UPDATE tasks
        SET status = 'skipped'
        WHERE orderId = :orderId
          AND status = 'pending'
    """)
    /**
     * Rows already 'assigned' or in any other status keep their status.
     */
    suspend fun skipAllPendingForOrder(orderId: String)

    /**
     * Returns up to [limit] tasks assigned to [accountId], optionally limited
     * to [types] (trimmed, blank entries dropped, duplicates removed).
     * When fewer are assigned, unassigned pending rows are bound to the
     * account and the assigned set is read again.
     */
    suspend fun claimForAccount(
        accountId: String,
        limit: Int,
        types: List<String>? = null,
    ): List<TaskEntity> {
        // Example: [" like", "", "like"] becomes ["like"]. A null or all-blank list gives empty,
        // which picks the unfiltered queries, so the type-filtered queries never get an empty list
        // from here.
        val wantedTypes = types?.map { it.trim() }?.filter { it.isNotBlank() }?.distinct() ?: emptyList()
        val assigned = if (wantedTypes.isEmpty()) assignedForAccount(accountId, limit)
            else assignedForAccountAndTypes(accountId, wantedTypes, limit)
        // When the account already holds at least limit rows, nothing new is claimed.
        if (assigned.size >= limit) return assigned
        // Example: limit 5 with 2 assigned gives a deficit of 3, so at most 3 pending rows are
        // fetched and bound.
        val deficit = limit - assigned.size
        val localPending = if (wantedTypes.isEmpty()) pending(deficit)
            else pendingForTypes(wantedTypes, deficit)
        if (localPending.isNotEmpty()) {
            val pendingIds = localPending.map { it.id }
            assignPendingToAccount(pendingIds, accountId)
        }
        // With nothing to bind, the first read is still current, so it is returned without a
        // second query.
        if (localPending.isEmpty()) return assigned
        // Reads again instead of appending localPending, because the bind update skips rows that
        // stopped being pending and unassigned. The result may therefore hold fewer than limit
        // rows.
        return if (wantedTypes.isEmpty()) assignedForAccount(accountId, limit)
            else assignedForAccountAndTypes(accountId, wantedTypes, limit)
    }

    /**
     * Removes rows whatever their status, processed or timesReported, unlike
     * deleteUnprocessedForOrderAndType.
     */
    @Query("""
        DELETE FROM tasks
        WHERE orderId = :orderId AND type = :type
    """)
    suspend fun deleteAllForOrderAndType(orderId: String, type: String)

    /**
     * Wipes every row, including backend-issued and already reported ones.
     */
    @Query("DELETE FROM tasks")
    suspend fun clearAll()

    /**
     * Takes up to `limit` unassigned pending rows.
     */
    @Query("""
        SELECT * FROM tasks
        WHERE accountId IS NULL AND status = 'pending'
        ORDER BY absoluteOrderNumber DESC
        LIMIT :limit
    """)
    /**
     * Only unassigned rows qualify, so rows another account holds are never offered for claiming.
     */
    suspend fun pending(limit: Int): List<TaskEntity>

    /** Same as [pending], limited to the given task types. */
    @Query("""
        SELECT * FROM tasks
        WHERE accountId IS NULL AND status = 'pending'
          AND type IN (:types)
        ORDER BY absoluteOrderNumber DESC
        LIMIT :limit
    """)
    suspend fun pendingForTypes(types: List<String>, limit: Int): List<TaskEntity>

    /* ═══ Backend-authoritative lease ops ═══ */

    /**
     * Deletes every unprocessed row for a given (order, type).
     */
    @Query("""
        DELETE FROM tasks
        WHERE orderId = :orderId AND type = :type AND processed = 0
    """)
    /**
     * Processed rows for the pair are kept.
     */
    suspend fun deleteUnprocessedForOrderAndType(orderId: String, type: String)

    /**
     * Flips every unprocessed, not completed row for `(order, type)` to `skipped`.
     */
    @Query("""
        UPDATE tasks
        SET status = 'skipped'
        WHERE orderId = :orderId AND type = :type AND processed = 0 AND status != 'completed'
    """)
    /**
     * Any status other than 'completed' becomes 'skipped', including 'assigned'. Processed rows
     * are not touched.
     */
    suspend fun skipAllPendingForOrderAndType(orderId: String, type: String)

    /**
     * Force-marks the order's tasks as reported and completed, so they leave
     * the "live" filter (`timesReported < 1`).
     */
    @Query("""
        UPDATE tasks
        SET timesReported = 1, status = 'completed'
        WHERE orderId = :orderId
    """)
    /**
     * Ignores accountId and processed, so every account's rows for the order are closed.
     */
    suspend fun markOrderTasksReported(orderId: String)

    @Query("""
        UPDATE tasks
        SET timesReported = 1, status = 'completed'
        WHERE orderId = :orderId AND type = :type
    """)
    /**
     * Same as markOrderTasksReported, narrowed to one type.
     */
    suspend fun markOrderTasksReportedForType(orderId: String, type: String)

    /**
     * Per-account variant: only the rows owned by `accountId` are marked,
     * other accounts' rows for the same order are left untouched.
     */
    @Query("""
        UPDATE tasks
        SET timesReported = 1, status = 'completed'
        WHERE orderId = :orderId AND accountId = :accountId
    """)
    suspend fun markOrderTasksReportedForAccount(orderId: String, accountId: String)

    /**
     * Combines the per-account and per-type narrowing of the two methods above.
     */
    @Query("""
        UPDATE tasks
        SET timesReported = 1, status = 'completed'
        WHERE orderId = :orderId AND accountId = :accountId AND type = :type
    """)
    suspend fun markOrderTasksReportedForAccountAndType(
        orderId: String,
        accountId: String,
        type: String,
    )

    /**
     * Returns all backend-issued tasks still held locally and not yet reported.
     */
    @Query("""
        SELECT * FROM tasks
        WHERE orderId LIKE 'backend_%' AND timesReported < 1 AND status != 'removed'
    """)
    /**
     * The orderId test uses LIKE, where _ matches any one character and SQLite ignores ASCII case
     * by default.
     */
    suspend fun activeBackendTasksHeldLocally(): List<TaskEntity>

    /**
     * Counts rows for `(orderId, accountId)` present in the local DB,
     * regardless of `processed`/`timesReported` flags.
     */
    @Query("""
        SELECT COUNT(*) FROM tasks
        WHERE orderId = :orderId AND accountId = :accountId
    """)
    suspend fun completedCountForOrderAndAccount(orderId: String, accountId: String): Int

    /**
     * Same as `completedCountForOrderAndAccount` but restricted to a
     * specific `taskType`.
     */
    @Query("""
        SELECT COUNT(*) FROM tasks
        WHERE orderId = :orderId AND accountId = :accountId AND type = :taskType
    """)
    suspend fun completedCountForOrderAccountAndType(
        orderId: String,
        accountId: String,
        taskType: String,
    ): Int

    /**
     * Returns live backend-issued tasks for an account or unassigned ones.
     */
    @Query("""
        SELECT * FROM tasks
        WHERE orderId LIKE 'backend_%' AND timesReported < 1 AND status != 'removed'
          AND (accountId = :accountId OR accountId IS NULL OR accountId = '')
    """)
    /**
     * An empty-string accountId is treated the same as NULL, that is, as unassigned.
     */
    suspend fun activeBackendTasksForAccountOrUnassigned(accountId: String): List<TaskEntity>

    /**
     * GROUP BY returns each matching orderId once; the order of the list is not fixed.
     */
    @Query("""
        SELECT orderId FROM tasks
        WHERE orderId LIKE 'backend_%' AND timesReported < 1 AND status != 'removed'
          AND (accountId = :accountId OR accountId IS NULL OR accountId = '')
        GROUP BY orderId
    """)
    suspend fun activeBackendOrderIdsForAccountOrUnassigned(accountId: String): List<String>

    @Query("""
        SELECT orderId FROM tasks
        WHERE orderId LIKE 'backend_%' AND timesReported < 1 AND status != 'removed'
        GROUP BY orderId
    """)
    /**
     * Same as above with no account filter.
     */
    suspend fun activeBackendOrderIdsHeldLocally(): List<String>

    /**
     * Uses the same predicate as activeBackendTasksForAccountOrUnassigned and returns the number
     * of rows deleted.
     */
    @Query("""
        DELETE FROM tasks
        WHERE orderId LIKE 'backend_%' AND timesReported < 1 AND status != 'removed'
          AND (accountId = :accountId OR accountId IS NULL OR accountId = '')
    """)
    suspend fun deleteActiveBackendTasksForAccountOrUnassigned(accountId: String): Int

    /**
     * Deletes backend-owned local task rows for one leaseId, matched by the
     * lease prefix of the row id.
     */
    @Query("""
        DELETE FROM tasks
        WHERE orderId = :orderId
          AND substr(id, 1, length(:leaseId) + 1) = :leaseId || '_'
          AND timesReported < 1
          AND status != 'removed'
    """)
    /**
     * Example: leaseId "L7" compares the first 3 characters of id with "L7_". So "L7_0" matches
     * and "L70_1" does not. Returns the number of rows deleted.
     */
    suspend fun deleteActiveBackendTasksForLease(orderId: String, leaseId: String): Int

    /**
     * Tests id rather than orderId for the backend pattern, and only considers processed, live
     * rows.
     */
    @Query("""
        SELECT id FROM tasks
        WHERE orderId = :orderId
          AND id LIKE 'backend_%'
          AND processed = 1
          AND timesReported < 1
          AND status != 'removed'
          AND (accountId = :accountId OR accountId IS NULL OR accountId = '')
        ORDER BY absoluteOrderNumber DESC
        LIMIT 1
    """)
    /**
     * Returns the id column of the newest matching row, or null when there is none.
     */
    suspend fun activeLeaseIdForOrderAndAccount(
        orderId: String,
        accountId: String,
    ): String?

    @Query("""
        DELETE FROM tasks
        WHERE id NOT LIKE 'backend_%'
          AND timesReported < 1
          AND status != 'removed'
          AND (accountId = :accountId OR accountId IS NULL OR accountId = '')
    """)
    /**
     * Selects non-backend rows by id, not by orderId, and only live ones visible to the account.
     * Returns the number deleted.
     */
    suspend fun deleteActiveLegacyTasksForAccountOrUnassigned(
        accountId: String,
    ): Int

    @Query("""
        DELETE FROM tasks
        WHERE orderId = :orderId
          AND id LIKE 'backend_%'
          AND processed = 0
          AND timesReported < 1
          AND status != 'removed'
          AND (accountId = :accountId OR accountId IS NULL OR accountId = '')
    """)
    /**
     * Deletes only unprocessed rows, so the processed rows that activeLeaseIdForOrderAndAccount
     * reads stay in place.
     */
    suspend fun deleteActiveBackendTasksForOrderWithoutLease(
        orderId: String,
        accountId: String,
    ): Int

    /**
     * Returns the number of backend-issued rows still present locally
     * for this order.
     */
    @Query("""
        SELECT COUNT(*) FROM tasks
        WHERE orderId = :orderId
          AND id LIKE 'backend_%'
    """)
    /**
     * Counts regardless of status, processed or timesReported.
     */
    suspend fun liveLocalRowsForOrder(orderId: String): Int

    @Query("""
        SELECT COUNT(*) FROM tasks
        WHERE orderId = :orderId
          AND (type = :type OR taskType = :type)
    """)
    /**
     * A row matches when either its type or its taskType column equals the value. Status and flags
     * are not checked.
     */
    suspend fun completedCountForOrderAndType(orderId: String, type: String): Int

    @Query("""
        DELETE FROM tasks
        WHERE orderId = :orderId AND processed = 0 AND timesReported < 1 AND status != 'removed'
    """)
    /**
     * Processed or already reported rows survive.
     */
    suspend fun deleteUnprocessedForOrder(orderId: String)

    @Query("""
        SELECT COUNT(*) FROM tasks
        WHERE orderId = :orderId
          AND id LIKE 'backend_%'
          AND processed = 1
          AND timesReported < 1
          AND status != 'removed'
    """)
    /**
     * Counts backend rows that are processed but not yet reported.
     */
    suspend fun completedCountForOrder(orderId: String): Int

    @Query("""
        SELECT COUNT(*) FROM tasks
        WHERE orderId = :orderId AND processed = 0 AND timesReported < 1 AND status != 'removed'
    """)
    /**
     * Counts unprocessed live rows with any status other than 'removed'.
     */
    suspend fun pendingCountForOrder(orderId: String): Int

    @Query("""
        SELECT COUNT(*) FROM tasks
        WHERE orderId = :orderId
          AND (type = :type OR taskType = :type)
          AND timesReported < 1
          AND status != 'removed'
    """)
    /**
     * Unlike pendingCountForOrder, processed rows are counted too, as long as they are live.
     */
    suspend fun pendingCountForOrderAndType(orderId: String, type: String): Int

    @Query("""
        UPDATE tasks
        SET timesReported = 1, status = 'skipped'
        WHERE orderId LIKE 'backend_%' AND processed = 0
          AND timesReported < 1 AND status != 'removed'
          AND leaseId = :leaseId
    """)
    /**
     * Matches on the leaseId column, unlike deleteActiveBackendTasksForLease, which parses the id
     * prefix. Setting timesReported to 1 takes the rows out of live filters. Returns the number of
     * rows changed.
     */
    suspend fun skipUnprocessedForLease(leaseId: String): Int

    /**
     * Dashboard counters: rows still in flight (`timesReported < 1`) and
     * rows already reported (`timesReported >= 1`).
     */
    @Query("SELECT COUNT(*) FROM tasks WHERE timesReported < 1 AND status != 'removed' AND orderId NOT LIKE 'backend_%'")
    fun observeRunningCount(): Flow<Int>

    /**
     * Includes backend and 'removed' rows, which observeRunningCount leaves out, so the two counts
     * need not add up to the table size.
     */
    @Query("SELECT COUNT(*) FROM tasks WHERE timesReported >= 1")
    fun observeCompletedCount(): Flow<Int>
}
