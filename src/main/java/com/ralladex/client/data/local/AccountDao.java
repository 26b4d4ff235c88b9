package com.ralladex.client.data.local;

import java.util.List;

import unnamed.Continuation;
import unnamed.Flow;
import unnamed.UnitValue;

/**
 * Suspend-style access to stored accounts. Each Object-returning method hands its result to the
 * given Continuation. observeAll returns a Flow instead.
 */
public interface AccountDao {
    Object clearAll(Continuation<? super UnitValue> $completion);

    // Marks every account except the given one as logged out.
    Object clearLoginStatusExcept(String accountId, Continuation<? super UnitValue> $completion);

    Object deleteById(String id, Continuation<? super UnitValue> $completion);

    // Give back all accounts.
    Object getAll(Continuation<? super List<AccountEntity>> $completion);

    // Give back the one account whose ID matches
    Object getById(String id, Continuation<? super AccountEntity> $completion);

    /**
     * Adds coins to the stored total. setCoinsEarned overwrites the total instead.
     */
    Object incrementCoinsEarned(String id, long coins, Continuation<? super UnitValue> $completion);

    // Watch all accounts changes
    Flow observeAll();

    // Moves the account's log rows from one account id to another.
    Object reassignAccountLogs(String oldAccountId, String newAccountId, Continuation<? super UnitValue> $completion);

    // Moves the account's pending earnings from one account id to another.
    Object reassignPendingEarnings(String oldAccountId, String newAccountId, Continuation<? super UnitValue> $completion);

    // Moves the account's tasks from one account id to another.
    Object reassignTasks(String oldAccountId, String newAccountId, Continuation<? super UnitValue> $completion);

    Object setCoinsEarned(String id, long coins, Continuation<? super UnitValue> $completion);

    /**
     * completedAt is a boxed Long, so null can be passed as well as a time.
     */
    Object updateBioTaskCompletedAt(String id, Long completedAt, Continuation<? super UnitValue> $completion);

    Object updateGender(String id, String gender, Continuation<? super UnitValue> $completion);

    /**
     * Sets one account's flag only. clearLoginStatusExcept clears the flag on every other account.
     */
    Object updateLoginStatus(String id, boolean loggedIn, Continuation<? super UnitValue> $completion);

    Object updateProfileTaskCompletedAt(String id, Long completedAt, Continuation<? super UnitValue> $completion);

    Object updateSessionCookies(String id, String cookies, Continuation<? super UnitValue> $completion);

    Object updateStatus(String id, String status, Continuation<? super UnitValue> $completion);

    Object updateUpgradedAt(String id, String upgradedAt, Continuation<? super UnitValue> $completion);

    // Insert or replace the whole list of accounts in one go.
    Object upsertAll(List<AccountEntity> accounts, Continuation<? super UnitValue> $completion);
}
