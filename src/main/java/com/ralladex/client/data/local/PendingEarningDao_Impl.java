/*
 * Keeps rows of pending_earnings, each tied to a task, an account, an optional order and a source
 * label and carrying a rewardCoins amount, and exposes them through suspend calls and Flows.
 * Writes go through one insertion adapter and seven SharedWrite statements. One-shot row reads
 * share __rows, live row reads share __observeRows, and both map cursors with __entities.
 * markNeedsReview and incrementZeroCoinRetry change rows in place, and any write to the table
 * makes every Flow here query again.
 */
package com.ralladex.client.data.local;

import android.database.Cursor;
import android.os.CancellationSignal;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

/**
 * SQL-backed PendingEarningDao over the pending_earnings table. Writes run in transactions, and the
 * observe methods re-run their query whenever pending_earnings changes.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PendingEarningDao_Impl implements PendingEarningDao {
  private final RoomDatabase __db;

  // Used only by upsert. The order of values in its bind must match the column list in
  // createQuery.
  private final EntityInsertionAdapter<PendingEarningEntity> __insertionAdapterOfPendingEarningEntity;

  // Each SharedWrite holds one fixed statement, and callers pass values in the order the ? marks
  // appear.
  private final SharedWrite __preparedStmtOfClearAll;

  private final SharedWrite __preparedStmtOfDeleteAutoRetryByOrderAndAccount;

  private final SharedWrite __preparedStmtOfDeleteById;

  private final SharedWrite __preparedStmtOfDeleteByOrderAndAccount;

  private final SharedWrite __preparedStmtOfDeleteByOrderId;

  private final SharedWrite __preparedStmtOfIncrementZeroCoinRetry;

  private final SharedWrite __preparedStmtOfMarkNeedsReview;

  public PendingEarningDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR REPLACE keys on id, so a credit whose id is already queued overwrites that row.
    this.__insertionAdapterOfPendingEarningEntity = new EntityInsertionAdapter<PendingEarningEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `pending_earnings` (`id`,`taskId`,`orderId`,`accountId`,`rewardCoins`,`source`,`createdAtMs`,`zeroCoinRetryCount`,`needsReview`,`lastReviewReason`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final PendingEarningEntity entity) {
        // The ten values follow the column order. needsReview binds as 1 or 0, and a null orderId
        // or lastReviewReason binds as SQL NULL, matching how __entities reads them back.
        SimpleSQLiteQuery.bind(statement, new Object[] {entity.getId(), entity.getTaskId(),
            entity.getOrderId(), entity.getAccountId(), entity.getRewardCoins(), entity.getSource(),
            entity.getCreatedAtMs(), entity.getZeroCoinRetryCount(), entity.getNeedsReview(),
            entity.getLastReviewReason()});
      }
    };
    this.__preparedStmtOfClearAll = new SharedWrite(__db, "DELETE FROM pending_earnings");
    this.__preparedStmtOfDeleteAutoRetryByOrderAndAccount = new SharedWrite(__db, "DELETE FROM pending_earnings WHERE orderId = ? AND accountId = ? AND source = 'AUTO_RETRY'");
    this.__preparedStmtOfDeleteById = new SharedWrite(__db, "DELETE FROM pending_earnings WHERE id = ?");
    this.__preparedStmtOfDeleteByOrderAndAccount = new SharedWrite(__db, "DELETE FROM pending_earnings WHERE orderId = ? AND accountId = ?");
    this.__preparedStmtOfDeleteByOrderId = new SharedWrite(__db, "DELETE FROM pending_earnings WHERE orderId = ?");
    this.__preparedStmtOfIncrementZeroCoinRetry = new SharedWrite(__db, "UPDATE pending_earnings SET zeroCoinRetryCount = zeroCoinRetryCount + 1 WHERE id = ?");
    this.__preparedStmtOfMarkNeedsReview = new SharedWrite(__db, "UPDATE pending_earnings SET needsReview = 1, lastReviewReason = ? WHERE id = ?");
  }

  @Override
  public Object clearAll(final Continuation<? super Unit> $completion) {
    return __preparedStmtOfClearAll.execute(new Object[0], $completion);
  }

  // Unlike deleteByOrderAndAccount, this removes only rows whose source is the literal AUTO_RETRY.
  // Rows with other sources for the same order and account stay.
  @Override
  public Object deleteAutoRetryByOrderAndAccount(final String orderId, final String accountId,
      final Continuation<? super Unit> $completion) {
    return __preparedStmtOfDeleteAutoRetryByOrderAndAccount.execute(new Object[] {orderId, accountId}, $completion);
  }

  @Override
  public Object deleteById(final String id, final Continuation<? super Unit> $completion) {
    return __preparedStmtOfDeleteById.execute(new Object[] {id}, $completion);
  }

  @Override
  public Object deleteByOrderAndAccount(final String orderId, final String accountId,
      final Continuation<? super Unit> $completion) {
    return __preparedStmtOfDeleteByOrderAndAccount.execute(new Object[] {orderId, accountId}, $completion);
  }

  // Removes the order's rows across every account and source.
  @Override
  public Object deleteByOrderId(final String orderId, final Continuation<? super Unit> $completion) {
    return __preparedStmtOfDeleteByOrderId.execute(new Object[] {orderId}, $completion);
  }

  // Oldest createdAtMs first. Rows with equal times come back in no fixed order.
  @Override
  public Object getAll(final Continuation<? super List<PendingEarningEntity>> $completion) {
    final String _sql = "SELECT * FROM pending_earnings ORDER BY createdAtMs ASC";
    return __rows(RoomSQLiteQuery.acquire(_sql, 0), $completion);
  }

  // Returns a list because nothing here stops several rows sharing an order and account. An empty
  // list means there are none.
  @Override
  public Object getByOrderAndAccount(final String orderId, final String accountId,
      final Continuation<? super List<PendingEarningEntity>> $completion) {
    final String _sql = "SELECT * FROM pending_earnings WHERE orderId = ? AND accountId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindString(1, orderId);
    _statement.bindString(2, accountId);
    return __rows(_statement, $completion);
  }

  @Override
  public Object getBySource(final String source,
      final Continuation<? super List<PendingEarningEntity>> $completion) {
    final String _sql = "SELECT * FROM pending_earnings WHERE source = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindString(1, source);
    return __rows(_statement, $completion);
  }

  // For sources ["A", "B"] the SQL becomes ... WHERE source IN (?,?), with A bound at 1 and B at
  // 2. With an empty list the query is source IN (), which SQLite treats as false, so no rows come
  // back.
  @Override
  public Object getBySources(final List<String> sources,
      final Continuation<? super List<PendingEarningEntity>> $completion) {
    return __rows(__sourceQuery("SELECT * FROM pending_earnings WHERE source IN (", sources), $completion);
  }

  // With LIMIT 1 and no ORDER BY, SQLite picks the row when several share the taskId.
  @Override
  public Object getByTaskId(final String taskId,
      final Continuation<? super PendingEarningEntity> $completion) {
    final String _sql = "SELECT * FROM pending_earnings WHERE taskId = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindString(1, taskId);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<PendingEarningEntity>() {
      @Override
      public PendingEarningEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          // No row for the task yields null.
          final List<PendingEarningEntity> _rows = __entities(_cursor);
          return _rows.isEmpty() ? null : _rows.get(0);
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Complement of getBySources for the same list: rows whose source equals any listed value are
  // dropped. An empty list gives NOT IN (), which holds for every row, so all rows come back.
  @Override
  public Object getByUnknownSources(final List<String> sources,
      final Continuation<? super List<PendingEarningEntity>> $completion) {
    return __rows(__sourceQuery("SELECT * FROM pending_earnings WHERE source NOT IN (", sources), $completion);
  }

  // Sums rewardCoins over all rows, whatever their needsReview or source. For example, rows of 30
  // and 12 give 42.
  @Override
  public Object getPendingTotal(final Continuation<? super Long> $completion) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(PENDING_TOTAL_SQL, 0);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          // The aggregate always yields one row, so the 0L fallback applies only if the cursor has
          // none.
          return _cursor.moveToFirst() ? _cursor.getLong(0) : 0L;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // The count goes up by one in SQL, so 2 becomes 3. An id with no row changes nothing.
  @Override
  public Object incrementZeroCoinRetry(final String id, final Continuation<? super Unit> $completion) {
    return __preparedStmtOfIncrementZeroCoinRetry.execute(new Object[] {id}, $completion);
  }

  // The note is bound first and the id second. Once needsReview is set, the row shows up in
  // observeReviewNeeded and its count, and a later call overwrites lastReviewReason.
  @Override
  public Object markNeedsReview(final String id, final String note,
      final Continuation<? super Unit> $completion) {
    return __preparedStmtOfMarkNeedsReview.execute(new Object[] {note, id}, $completion);
  }

  @Override
  public Flow<List<PendingEarningEntity>> observeAll() {
    final String _sql = "SELECT * FROM pending_earnings ORDER BY createdAtMs ASC";
    return __observeRows(RoomSQLiteQuery.acquire(_sql, 0));
  }

  // Live form of getPendingTotal that runs again whenever pending_earnings changes. The shared
  // query object is released in finalize, not after each run.
  @Override
  public Flow<Long> observePendingTotal() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(PENDING_TOTAL_SQL, 0);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"pending_earnings"}, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          return _cursor.moveToFirst() ? _cursor.getLong(0) : 0L;
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  // Emits rows that have needsReview set. Nothing here clears the flag except deleting the row or
  // upserting it with needsReview false.
  @Override
  public Flow<List<PendingEarningEntity>> observeReviewNeeded() {
    final String _sql = "SELECT * FROM pending_earnings WHERE needsReview = 1";
    return __observeRows(RoomSQLiteQuery.acquire(_sql, 0));
  }

  // Counts the same rows that observeReviewNeeded emits and reads the count with getInt.
  @Override
  public Flow<Integer> observeReviewNeededCount() {
    final String _sql = "SELECT COUNT(*) FROM pending_earnings WHERE needsReview = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"pending_earnings"}, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  // Replaces any stored row with the same id. Its zeroCoinRetryCount, needsReview and
  // lastReviewReason are reset to the values in entity.
  @Override
  public Object upsert(final PendingEarningEntity entity, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfPendingEarningEntity.insert(entity);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // SUM over no rows is NULL, so COALESCE makes the total of an empty queue 0.
  private static final String PENDING_TOTAL_SQL = "SELECT COALESCE(SUM(rewardCoins), 0) FROM pending_earnings";

  /** One placeholder per source, each bound in order, then the closing parenthesis. */
  private static RoomSQLiteQuery __sourceQuery(final String _prefix, final List<String> sources) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append(_prefix);
    StringUtil.appendPlaceholders(_stringBuilder, sources.size());
    _stringBuilder.append(")");
    // The argument count given to acquire equals the number of placeholders, so the loop below
    // fills every ?.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_stringBuilder.toString(), sources.size());
    int _argIndex = 1;
    for (String _item : sources) {
      _statement.bindString(_argIndex, _item);
      _argIndex++;
    }
    return _statement;
  }

  /** Runs a one-shot row query and releases the statement right after use. */
  private Object __rows(final RoomSQLiteQuery _statement,
      final Continuation<? super List<PendingEarningEntity>> $completion) {
    // The caller hands over a freshly acquired, fully bound query and must not use it again,
    // because it is released in the finally below.
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<PendingEarningEntity>>() {
      @Override
      public List<PendingEarningEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          return __entities(_cursor);
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  /** Re-runs a row query on every change; the statement is kept until the callable is finalized. */
  private Flow<List<PendingEarningEntity>> __observeRows(final RoomSQLiteQuery _statement) {
    // Serves observeAll and observeReviewNeeded, and watches only pending_earnings.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"pending_earnings"}, new Callable<List<PendingEarningEntity>>() {
      @Override
      public List<PendingEarningEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          return __entities(_cursor);
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  /** Maps every row of the cursor to a PendingEarningEntity; columns are looked up by name. */
  private static List<PendingEarningEntity> __entities(final Cursor _cursor) {
    // Column indexes are resolved once per cursor. orderId and lastReviewReason are the only
    // columns read through isNull, and needsReview turns back into a boolean with != 0.
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
    final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "orderId");
    final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "accountId");
    final int _cursorIndexOfRewardCoins = CursorUtil.getColumnIndexOrThrow(_cursor, "rewardCoins");
    final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
    final int _cursorIndexOfCreatedAtMs = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAtMs");
    final int _cursorIndexOfZeroCoinRetryCount = CursorUtil.getColumnIndexOrThrow(_cursor, "zeroCoinRetryCount");
    final int _cursorIndexOfNeedsReview = CursorUtil.getColumnIndexOrThrow(_cursor, "needsReview");
    final int _cursorIndexOfLastReviewReason = CursorUtil.getColumnIndexOrThrow(_cursor, "lastReviewReason");
    final List<PendingEarningEntity> _result = new ArrayList<PendingEarningEntity>(_cursor.getCount());
    while (_cursor.moveToNext()) {
      _result.add(new PendingEarningEntity(
          _cursor.getString(_cursorIndexOfId),
          _cursor.getString(_cursorIndexOfTaskId),
          _cursor.isNull(_cursorIndexOfOrderId) ? null : _cursor.getString(_cursorIndexOfOrderId),
          _cursor.getString(_cursorIndexOfAccountId),
          _cursor.getLong(_cursorIndexOfRewardCoins),
          _cursor.getString(_cursorIndexOfSource),
          _cursor.getLong(_cursorIndexOfCreatedAtMs),
          _cursor.getInt(_cursorIndexOfZeroCoinRetryCount),
          _cursor.getInt(_cursorIndexOfNeedsReview) != 0,
          _cursor.isNull(_cursorIndexOfLastReviewReason) ? null : _cursor.getString(_cursorIndexOfLastReviewReason)));
    }
    return _result;
  }
}
