package com.ralladex.client.data.local;

import java.util.List;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;
import kotlin.Unit;

/**
 * Suspend-style access to stored accounts. Each Object-returning method hands its result to the
 * given Continuation. observeAll returns a Flow instead.
 */
public interface AccountDao {
    Object clearAll(Continuation<? super Unit> $completion);

    // Marks every account except the given one as logged out.
    Object clearLoginStatusExcept(String accountId, Continuation<? super Unit> $completion);

    Object deleteById(String id, Continuation<? super Unit> $completion);

    // Give back all accounts.
    Object getAll(Continuation<? super List<AccountEntity>> $completion);

    // Give back the one account whose ID matches
    Object getById(String id, Continuation<? super AccountEntity> $completion);

    /**
     * Adds coins to the stored total. setCoinsEarned overwrites the total instead.
     */
    Object incrementCoinsEarned(String id, long coins, Continuation<? super Unit> $completion);

    // Watch all accounts changes
    Flow<List<AccountEntity>> observeAll();

    // Moves the account's log rows from one account id to another.
    Object reassignAccountLogs(String oldAccountId, String newAccountId, Continuation<? super Unit> $completion);

    // Moves the account's pending earnings from one account id to another.
    Object reassignPendingEarnings(String oldAccountId, String newAccountId, Continuation<? super Unit> $completion);

    // Moves the account's tasks from one account id to another.
    Object reassignTasks(String oldAccountId, String newAccountId, Continuation<? super Unit> $completion);

    Object setCoinsEarned(String id, long coins, Continuation<? super Unit> $completion);

    /**
     * completedAt is a boxed Long, so null can be passed as well as a time.
     */
    Object updateBioTaskCompletedAt(String id, Long completedAt, Continuation<? super Unit> $completion);

    Object updateGender(String id, String gender, Continuation<? super Unit> $completion);

    /**
     * Sets one account's flag only. clearLoginStatusExcept clears the flag on every other account.
     */
    Object updateLoginStatus(String id, boolean loggedIn, Continuation<? super Unit> $completion);

    Object updateProfileTaskCompletedAt(String id, Long completedAt, Continuation<? super Unit> $completion);

    Object updateSessionCookies(String id, String cookies, Continuation<? super Unit> $completion);

    Object updateStatus(String id, String status, Continuation<? super Unit> $completion);

    Object updateUpgradedAt(String id, String upgradedAt, Continuation<? super Unit> $completion);

    // Insert or replace the whole list of accounts in one go.
    Object upsertAll(List<AccountEntity> accounts, Continuation<? super Unit> $completion);
}
