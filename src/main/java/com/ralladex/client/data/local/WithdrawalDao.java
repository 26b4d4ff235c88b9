/*
 * Declares withdrawal storage: bulk upsert and a full clear as suspend calls, plus a Flow of every
 * row that re-emits when the table changes.
 */
package com.ralladex.client.data.local;

import java.util.List;

import kotlin.Unit;
import kotlinx.coroutines.flow.Flow;
import kotlin.coroutines.Continuation;

public interface WithdrawalDao {
  public abstract Object upsertAll(final List<WithdrawalEntity> items,
      final Continuation<? super Unit> $completion);

  public abstract Flow<List<WithdrawalEntity>> observeAll();

  public abstract Object clearAll(final Continuation<? super Unit> $completion);
}
