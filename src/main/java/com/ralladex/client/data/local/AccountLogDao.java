/*
 * Declares reads and writes on account_logs that callers suspend on. Several of them filter by
 * accountId together with action, target or a long since bound.
 * AccountDao_Impl.reassignAccountLogs rewrites that same accountId column when rows move to
 * another account.
 */
package com.ralladex.client.data.local;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

/**
 * Suspend-style access to the account_logs table. Each Object-returning method hands its result to
 * the given Continuation. observeForAccount returns a Flow instead.
 */
public interface AccountLogDao {
    Object clearAll(Continuation<? super Unit> $completion);

    Object clearForAccount(String accountId, Continuation<? super Unit> $completion);

    Object existsForAccountActionTarget(String accountId, String action, String target, Continuation<? super Boolean> $completion);

    Object getDailyCountForAccountAction(String accountId, String action, long since, Continuation<? super Integer> $completion);

    Object getInteractedTargetsForAccount(String accountId, long since, Continuation<? super List<String>> $completion);

    Object hasAccountCompletedTarget(String accountId, String target, long since, Continuation<? super Boolean> $completion);

    Object insert(AccountLogEntity log, Continuation<? super Unit> $completion);

    Flow<List<AccountLogEntity>> observeForAccount(String accountId, int limit);
}
