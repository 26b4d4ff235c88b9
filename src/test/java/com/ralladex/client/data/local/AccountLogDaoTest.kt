/*
 * Covers the account-log DAO: inserting rows, watching one account's newest rows through a capped
 * flow, and lookups of past actions and targets. log defaults every field, so each call names only
 * what its case varies.
 */
package com.ralladex.client.data.local

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class AccountLogDaoTest : DbTest() {
    private val dao get() = db.accountLogDao()

    private suspend fun log(id: String, account: String = "a", action: String = "like", target: String = "t",
                            success: Boolean = true, message: String = "ok", at: Long = 0) =
        call<Unit> { dao.insert(AccountLogEntity(id, account, action, target, success, message, at), it) }

    private suspend fun ids(account: String, limit: Int) =
        dao.observeForAccount(account, limit).first().map { it.id }

    @Test
    fun watchesNewestFirstCappedAndWithoutRestoredRows() = runBlocking {
        log("1", at = 1)
        log("2", at = 2)
        log("3", at = 3, message = "Restored from backend history")
        log("4", at = 4)
        log("5", account = "b", at = 5)
        // Reusing id 1 replaces that row, now at 9.
        log("1", at = 9, message = "replaced")
        // Newest first by at, so 1 (9), 4, 2; row 3 is dropped for its restored message and 5
        // belongs to b. A limit of 2 keeps 1 and 4.
        assertEquals(listOf("1", "4", "2"), ids("a", 20))
        assertEquals(listOf("1", "4"), ids("a", 2))
        call<Unit> { dao.clearForAccount("a", it) }
        assertEquals(listOf<String>(), ids("a", 20))
        assertEquals(listOf("5"), ids("b", 20))
        call<Unit> { dao.clearAll(it) }
        assertEquals(listOf<String>(), ids("b", 20))
    }

    @Test
    fun looksUpPastActionsAndTargets() = runBlocking {
        log("1", target = "x", success = false, at = 100)
        log("2", target = "y", at = 99)
        log("3", target = "y", at = 100)
        log("4", target = "y", at = 101)
        log("5", action = "follow", target = "z", at = 200)
        // Existence ignores success: the only x row failed, yet like on x is found, while follow
        // on x is not.
        assertEquals(true, call<Boolean> { dao.existsForAccountActionTarget("a", "like", "x", it) })
        assertEquals(false, call<Boolean> { dao.existsForAccountActionTarget("a", "follow", "x", it) })
        // Only successful rows count, from since on, the bound included.
        assertEquals(2, call<Int> { dao.getDailyCountForAccountAction("a", "like", 100, it) })
        // The failed x row counts here too; since 101 excludes it.
        assertEquals(true, call<Boolean> { dao.hasAccountCompletedTarget("a", "x", 100, it) })
        assertEquals(false, call<Boolean> { dao.hasAccountCompletedTarget("a", "x", 101, it) })
        // Targets of both actions since 100, each once: y has rows at 100 and 101 yet appears a
        // single time.
        assertEquals(listOf("x", "y", "z"),
            call<List<String>> { dao.getInteractedTargetsForAccount("a", 100, it) }.sorted())
    }
}
