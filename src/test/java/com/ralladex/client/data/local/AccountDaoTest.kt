/*
 * Exercises the account DAO on a fresh in-memory database, reaching its continuation-taking
 * methods through call. Each test seeds rows with save, drives one group of DAO methods and reads
 * back with getById or getAll; the last also writes through the log, pending-earning and task
 * DAOs, which the reassign methods change.
 */
package com.ralladex.client.data.local

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class AccountDaoTest : DbTest() {
    /**
     * A getter, not a stored property: an initializer would run when the class is built, before
     * open() sets the lateinit db, and would throw.
     */
    private val dao get() = db.accountDao()

    private suspend fun account(id: String): AccountEntity? = call { dao.getById(id, it) }

    private suspend fun save(vararg accounts: AccountEntity) = call<Unit> { dao.upsertAll(accounts.toList(), it) }

    @Test
    fun savesReplacesReadsAndDeletesAccounts() = runBlocking {
        save(AccountEntity("a", "new"), AccountEntity("b", "new"))
        // Replaces a: the expected list has a active with 7 coins, while b keeps its first form.
        save(AccountEntity("a", "active", coinsEarned = 7))
        assertEquals(listOf(AccountEntity("a", "active", coinsEarned = 7), AccountEntity("b", "new")),
            call<List<AccountEntity>> { dao.getAll(it) }.sortedBy { it.id })
        assertNull(account("missing"))
        assertEquals(2, dao.observeAll().first().size)
        call<Unit> { dao.deleteById("a", it) }
        assertEquals(listOf("b"), call<List<AccountEntity>> { dao.getAll(it) }.map { it.id })
        call<Unit> { dao.clearAll(it) }
        assertEquals(0, call<List<AccountEntity>> { dao.getAll(it) }.size)
    }

    @Test
    fun changesOneAccountsFieldsAndSetsCompletionTimesBackToNull() = runBlocking {
        save(AccountEntity("a", "new"), AccountEntity("b", "new"))
        // Each update writes one column of a; b still equal to its saved form at the end shows
        // that nothing spills over.
        call<Unit> { dao.updateStatus("a", "banned", it) }
        call<Unit> { dao.updateGender("a", "f", it) }
        call<Unit> { dao.updateSessionCookies("a", "sid=1", it) }
        call<Unit> { dao.updateUpgradedAt("a", "2026-01-01", it) }
        call<Unit> { dao.updateProfileTaskCompletedAt("a", 10L, it) }
        call<Unit> { dao.updateBioTaskCompletedAt("a", 20L, it) }
        assertEquals(AccountEntity("a", "banned", "f", "sid=1", upgradedAt = "2026-01-01",
            profileTaskCompletedAt = 10L, bioTaskCompletedAt = 20L), account("a"))
        // Null is written through, so a completion time can be cleared as well as set.
        call<Unit> { dao.updateBioTaskCompletedAt("a", null, it) }
        call<Unit> { dao.updateProfileTaskCompletedAt("a", null, it) }
        assertNull(account("a")!!.bioTaskCompletedAt)
        assertNull(account("a")!!.profileTaskCompletedAt)
        assertEquals(AccountEntity("b", "new"), account("b"))
    }

    @Test
    fun loginFlagIsSetForOneAccountAndClearedOnAllOthers() = runBlocking {
        save(AccountEntity("a", "new"), AccountEntity("b", "new"), AccountEntity("c", "new"))
        // updateLoginStatus changes only the named row, so b keeps false.
        call<Unit> { dao.updateLoginStatus("a", true, it) }
        assertEquals(listOf(true, false), listOf(account("a")!!.isLoggedIn, account("b")!!.isLoggedIn))
        call<Unit> { dao.updateLoginStatus("b", true, it) }
        // Setting b alone would leave a logged in too; clearLoginStatusExcept then sets every
        // other row to false, a and c included.
        call<Unit> { dao.clearLoginStatusExcept("b", it) }
        assertEquals(listOf(false, true, false), listOf("a", "b", "c").map { account(it)!!.isLoggedIn })
    }

    @Test
    fun incrementAddsToCoinsAndSetOverwritesThem() = runBlocking {
        save(AccountEntity("a", "new", coinsEarned = 5))
        // Each increment adds to the stored count: 5 + 3 + 4 = 12.
        call<Unit> { dao.incrementCoinsEarned("a", 3, it) }
        call<Unit> { dao.incrementCoinsEarned("a", 4, it) }
        assertEquals(12L, account("a")!!.coinsEarned)
        call<Unit> { dao.setCoinsEarned("a", 2, it) }
        assertEquals(2L, account("a")!!.coinsEarned)
    }

    @Test
    fun reassignMovesOnlyTheOldAccountsRows() = runBlocking {
        // One log, one pending earning and one task for each owner, so every reassign has a row to
        // move and a row it must leave alone.
        for (owner in listOf("old", "other")) {
            call<Unit> { db.accountLogDao().insert(AccountLogEntity("l-$owner", owner, "like", "t", true, "", 1), it) }
            call<Unit> { db.pendingEarningDao().upsert(PendingEarningEntity("p-$owner", "t", "o", owner, 1), it) }
            db.taskDao().insertNew(listOf(TaskEntity("t-$owner", "o", owner, "like", target = "t", absoluteOrderNumber = 1)))
        }
        // Each reassign moves old's rows in one table only, so all three calls are needed.
        call<Unit> { dao.reassignAccountLogs("old", "new", it) }
        call<Unit> { dao.reassignPendingEarnings("old", "new", it) }
        call<Unit> { dao.reassignTasks("old", "new", it) }
        // With since 0 every successful like counts: new now holds one, other keeps its own and
        // old has none.
        assertEquals(1, call<Int> { db.accountLogDao().getDailyCountForAccountAction("new", "like", 0, it) })
        assertEquals(1, call<Int> { db.accountLogDao().getDailyCountForAccountAction("other", "like", 0, it) })
        assertEquals(0, call<Int> { db.accountLogDao().getDailyCountForAccountAction("old", "like", 0, it) })
        assertEquals(mapOf("p-old" to "new", "p-other" to "other"),
            call<List<PendingEarningEntity>> { db.pendingEarningDao().getAll(it) }.associate { it.id to it.accountId })
        assertEquals(mapOf("t-old" to "new", "t-other" to "other"),
            db.taskDao().observeAll().first().associate { it.id to it.accountId })
    }
}
