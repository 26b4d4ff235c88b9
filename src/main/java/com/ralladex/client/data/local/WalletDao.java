/*
 * Declares the operations on the wallet row and its transaction rows. The suspend methods return
 * through their Continuation, while both observe methods give Flows that emit again when the
 * stored data changes.
 */
package com.ralladex.client.data.local;

import java.util.List;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;
import kotlin.Unit;

public interface WalletDao {
    Object clearTransactions(Continuation<? super Unit> $completion);

    Object clearWallet(Continuation<? super Unit> $completion);

    Object get(Continuation<? super WalletEntity> $completion);

    Object hasAnyTransaction(Continuation<? super Boolean> $completion);

    // Reactive watch.
    Flow<WalletEntity> observe();

    // Reactive watch.
    Flow<List<WalletTransactionEntity>> observeTransactions();

    // Returns which of the given transaction ids are already stored.
    Object transactionIdsIn(List<String> ids, Continuation<? super List<String>> $completion);

    Object upsert(WalletEntity wallet, Continuation<? super Unit> $completion);

    /**
     * Writes the whole list of transaction rows in one call.
     */
    Object upsertTransactions(List<WalletTransactionEntity> rows, Continuation<? super Unit> $completion);
}
