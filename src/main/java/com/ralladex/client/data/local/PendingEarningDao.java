package com.ralladex.client.data.local;

import java.util.List;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;
import kotlin.Unit;

/**
 * Queue of credits that are owed but not yet applied. Lookups and writes suspend through the
 * Continuation, and the observe methods return Flows that emit on change.
 */
public interface PendingEarningDao {
    Object clearAll(Continuation<? super Unit> $completion);

    /**
     * A separate, narrower delete than deleteByOrderAndAccount, which also takes the same order
     * and account ids.
     */
    Object deleteAutoRetryByOrderAndAccount(String orderId, String accountId, Continuation<? super Unit> $completion);

    // Delete a single pending credit by its id.
    Object deleteById(String id, Continuation<? super Unit> $completion);

    Object deleteByOrderAndAccount(String orderId, String accountId, Continuation<? super Unit> $completion);

    // Delete every pending credit linked to a specific order id.
    Object deleteByOrderId(String orderId, Continuation<? super Unit> $completion);

    Object getAll(Continuation<? super List<PendingEarningEntity>> $completion);

    // Look up every pending credit for a specific order and social account.
    Object getByOrderAndAccount(String orderId, String accountId, Continuation<? super List<PendingEarningEntity>> $completion);

    Object getBySource(String source, Continuation<? super List<PendingEarningEntity>> $completion);

    Object getBySources(List<String> sources, Continuation<? super List<PendingEarningEntity>> $completion);

    /**
     * Returns a single entity, while the order, account and source lookups return lists.
     */
    Object getByTaskId(String taskId, Continuation<? super PendingEarningEntity> $completion);

    Object getByUnknownSources(List<String> sources, Continuation<? super List<PendingEarningEntity>> $completion);

    Object getPendingTotal(Continuation<? super Long> $completion);

    Object incrementZeroCoinRetry(String id, Continuation<? super Unit> $completion);

    Object markNeedsReview(String id, String note, Continuation<? super Unit> $completion);

    // Reactive watch for the queue.
    Flow<List<PendingEarningEntity>> observeAll();

    /**
     * Flow form of getPendingTotal.
     */
    Flow<Long> observePendingTotal();

    Flow<List<PendingEarningEntity>> observeReviewNeeded();

    /**
     * Count-only form of observeReviewNeeded.
     */
    Flow<Integer> observeReviewNeededCount();

    // Remember that money is owed but not yet credited.
    Object upsert(PendingEarningEntity entity, Continuation<? super Unit> $completion);
}
