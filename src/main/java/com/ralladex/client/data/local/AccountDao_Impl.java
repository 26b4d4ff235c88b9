/*
 * Stores and reads rows of the accounts table through suspend calls that take a Continuation, plus
 * one Flow. The constructor builds one insertion adapter and one SharedWrite per fixed UPDATE or
 * DELETE. Each write method packs its arguments in SQL placeholder order and hands them to its
 * SharedWrite, which opens a transaction for that single call. Every read acquires a
 * RoomSQLiteQuery, binds it and turns the cursor into AccountEntity objects through the shared
 * __accounts mapper.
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
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

/**
 * SQL-backed AccountDao over the accounts table. Writes run in transactions; the reassign methods
 * move rows of account_logs, pending_earnings and tasks to another account id.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AccountDao_Impl implements AccountDao {
  // Database that every query and write runs against; it is also handed to each SharedWrite and to
  // the insertion adapter.
  private final RoomDatabase __db;

  // Used only by upsertAll. The order of values in its bind must match the column list in
  // createQuery.
  private final EntityInsertionAdapter<AccountEntity> __insertionAdapterOfAccountEntity;

  // Each SharedWrite field holds one SQL text fixed in the constructor. Callers pass values in the
  // order the ? marks appear, so for the UPDATE ... SET x = ? WHERE id = ? forms the new value
  // comes first and the id last.
  private final SharedWrite __preparedStmtOfClearAll;

  private final SharedWrite __preparedStmtOfClearLoginStatusExcept;

  private final SharedWrite __preparedStmtOfDeleteById;

  private final SharedWrite __preparedStmtOfIncrementCoinsEarned;

  private final SharedWrite __preparedStmtOfReassignAccountLogs;

  private final SharedWrite __preparedStmtOfReassignPendingEarnings;

  private final SharedWrite __preparedStmtOfReassignTasks;

  private final SharedWrite __preparedStmtOfSetCoinsEarned;

  private final SharedWrite __preparedStmtOfUpdateBioTaskCompletedAt;

  private final SharedWrite __preparedStmtOfUpdateGender;

  private final SharedWrite __preparedStmtOfUpdateLoginStatus;

  private final SharedWrite __preparedStmtOfUpdateProfileTaskCompletedAt;

  private final SharedWrite __preparedStmtOfUpdateSessionCookies;

  private final SharedWrite __preparedStmtOfUpdateStatus;

  private final SharedWrite __preparedStmtOfUpdateUpgradedAt;

  public AccountDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR REPLACE keys on id, so an account whose id is already stored overwrites that row.
    this.__insertionAdapterOfAccountEntity = new EntityInsertionAdapter<AccountEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `accounts` (`id`,`status`,`gender`,`sessionCookies`,`isLoggedIn`,`coinsEarned`,`upgradedAt`,`profileTaskCompletedAt`,`bioTaskCompletedAt`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final AccountEntity entity) {
        // The nine values follow the nine columns above. isLoggedIn is stored as 1 or 0 and null
        // fields as SQL NULL, which __accounts reads back with != 0 and isNull.
        SimpleSQLiteQuery.bind(statement, new Object[] {entity.getId(), entity.getStatus(),
            entity.getGender(), entity.getSessionCookies(), entity.isLoggedIn(),
            entity.getCoinsEarned(), entity.getUpgradedAt(), entity.getProfileTaskCompletedAt(),
            entity.getBioTaskCompletedAt()});
      }
    };
    this.__preparedStmtOfClearAll = new SharedWrite(__db, "DELETE FROM accounts");
    this.__preparedStmtOfClearLoginStatusExcept = new SharedWrite(__db, "UPDATE accounts SET isLoggedIn = 0 WHERE id != ?");
    this.__preparedStmtOfDeleteById = new SharedWrite(__db, "DELETE FROM accounts WHERE id = ?");
    this.__preparedStmtOfIncrementCoinsEarned = new SharedWrite(__db, "UPDATE accounts SET coinsEarned = coinsEarned + ? WHERE id = ?");
    this.__preparedStmtOfReassignAccountLogs = new SharedWrite(__db, "UPDATE account_logs SET accountId = ? WHERE accountId = ?");
    this.__preparedStmtOfReassignPendingEarnings = new SharedWrite(__db, "UPDATE pending_earnings SET accountId = ? WHERE accountId = ?");
    this.__preparedStmtOfReassignTasks = new SharedWrite(__db, "UPDATE tasks SET accountId = ? WHERE accountId = ?");
    this.__preparedStmtOfSetCoinsEarned = new SharedWrite(__db, "UPDATE accounts SET coinsEarned = ? WHERE id = ?");
    this.__preparedStmtOfUpdateBioTaskCompletedAt = new SharedWrite(__db, "UPDATE accounts SET bioTaskCompletedAt = ? WHERE id = ?");
    this.__preparedStmtOfUpdateGender = new SharedWrite(__db, "UPDATE accounts SET gender = ? WHERE id = ?");
    this.__preparedStmtOfUpdateLoginStatus = new SharedWrite(__db, "UPDATE accounts SET isLoggedIn = ? WHERE id = ?");
    this.__preparedStmtOfUpdateProfileTaskCompletedAt = new SharedWrite(__db, "UPDATE accounts SET profileTaskCompletedAt = ? WHERE id = ?");
    this.__preparedStmtOfUpdateSessionCookies = new SharedWrite(__db, "UPDATE accounts SET sessionCookies = ? WHERE id = ?");
    this.__preparedStmtOfUpdateStatus = new SharedWrite(__db, "UPDATE accounts SET status = ? WHERE id = ?");
    this.__preparedStmtOfUpdateUpgradedAt = new SharedWrite(__db, "UPDATE accounts SET upgradedAt = ? WHERE id = ?");
  }

  @Override
  public Object clearAll(final Continuation<? super Unit> $completion) {
    return __preparedStmtOfClearAll.execute(new Object[0], $completion);
  }

  // Sets isLoggedIn to 0 on every row except accountId, and leaves that row as it is. If accountId
  // matches no row, every row is cleared. Making one account the only logged-in one also needs
  // updateLoginStatus(accountId, true), which runs in its own transaction, so the two calls are
  // not atomic together.
  @Override
  public Object clearLoginStatusExcept(final String accountId,
      final Continuation<? super Unit> $completion) {
    return __preparedStmtOfClearLoginStatusExcept.execute(new Object[] {accountId}, $completion);
  }

  // An id with no row deletes nothing and completes normally.
  @Override
  public Object deleteById(final String id, final Continuation<? super Unit> $completion) {
    return __preparedStmtOfDeleteById.execute(new Object[] {id}, $completion);
  }

  // Runs through CoroutinesRoom.execute without a transaction. An empty table yields an empty
  // list, not null.
  @Override
  public Object getAll(final Continuation<? super List<AccountEntity>> $completion) {
    final String _sql = "SELECT * FROM accounts";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The signal lets Room cancel the running query when the calling coroutine is cancelled.
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<AccountEntity>>() {
      @Override
      public List<AccountEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          return __accounts(_cursor);
        } finally {
          _cursor.close();
          // Releasing returns the query object to RoomSQLiteQuery's pool, so it happens once,
          // after the cursor is closed.
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getById(final String id, final Continuation<? super AccountEntity> $completion) {
    final String _sql = "SELECT * FROM accounts WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindString(1, id);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<AccountEntity>() {
      @Override
      public AccountEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          // id is the primary key, so at most one row comes back. None yields null.
          final List<AccountEntity> _rows = __accounts(_cursor);
          return _rows.isEmpty() ? null : _rows.get(0);
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // The addition happens in SQL on the stored value, not on a value the caller read earlier. For
  // example, 40 stored plus 15 passed gives 55. A negative coins value lowers the total, and an
  // unknown id changes nothing.
  @Override
  public Object incrementCoinsEarned(final String id, final long coins,
      final Continuation<? super Unit> $completion) {
    return __preparedStmtOfIncrementCoinsEarned.execute(new Object[] {coins, id}, $completion);
  }

  // Only changes to accounts re-run the query. The reassign methods write other tables, so they
  // trigger no emission here.
  @Override
  public Flow<List<AccountEntity>> observeAll() {
    final String _sql = "SELECT * FROM accounts";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Re-runs whenever accounts changes. The query object serves every emission, so it is
    // released only when the callable is finalized.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"accounts"}, new Callable<List<AccountEntity>>() {
      @Override
      public List<AccountEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          return __accounts(_cursor);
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

  // Arguments are passed reversed, new then old, because SET comes before WHERE.
  // reassignAccountLogs("a1", "b2") runs UPDATE account_logs SET accountId = 'b2' WHERE accountId
  // = 'a1'. Each reassign call has its own transaction, and none of them checks that either id
  // exists in accounts.
  @Override
  public Object reassignAccountLogs(final String oldAccountId, final String newAccountId,
      final Continuation<? super Unit> $completion) {
    return __preparedStmtOfReassignAccountLogs.execute(new Object[] {newAccountId, oldAccountId}, $completion);
  }

  // Same argument order as reassignAccountLogs, applied to pending_earnings.
  @Override
  public Object reassignPendingEarnings(final String oldAccountId, final String newAccountId,
      final Continuation<? super Unit> $completion) {
    return __preparedStmtOfReassignPendingEarnings.execute(new Object[] {newAccountId, oldAccountId}, $completion);
  }

  // Same argument order as reassignAccountLogs, applied to tasks.
  @Override
  public Object reassignTasks(final String oldAccountId, final String newAccountId,
      final Continuation<? super Unit> $completion) {
    return __preparedStmtOfReassignTasks.execute(new Object[] {newAccountId, oldAccountId}, $completion);
  }

  // Overwrites rather than adds. With 40 stored, setCoinsEarned(id, 15) leaves 15, where
  // incrementCoinsEarned would leave 55.
  @Override
  public Object setCoinsEarned(final String id, final long coins,
      final Continuation<? super Unit> $completion) {
    return __preparedStmtOfSetCoinsEarned.execute(new Object[] {coins, id}, $completion);
  }

  // A null completedAt binds as SQL NULL and clears the field, which __accounts then reads back as
  // null.
  @Override
  public Object updateBioTaskCompletedAt(final String id, final Long completedAt,
      final Continuation<? super Unit> $completion) {
    return __preparedStmtOfUpdateBioTaskCompletedAt.execute(new Object[] {completedAt, id}, $completion);
  }

  @Override
  public Object updateGender(final String id, final String gender,
      final Continuation<? super Unit> $completion) {
    return __preparedStmtOfUpdateGender.execute(new Object[] {gender, id}, $completion);
  }

  // loggedIn binds as 1 or 0, the form that __accounts turns back into a boolean with != 0.
  @Override
  public Object updateLoginStatus(final String id, final boolean loggedIn,
      final Continuation<? super Unit> $completion) {
    return __preparedStmtOfUpdateLoginStatus.execute(new Object[] {loggedIn, id}, $completion);
  }

  // As with the bio timestamp, a null completedAt clears the column.
  @Override
  public Object updateProfileTaskCompletedAt(final String id, final Long completedAt,
      final Continuation<? super Unit> $completion) {
    return __preparedStmtOfUpdateProfileTaskCompletedAt.execute(new Object[] {completedAt, id}, $completion);
  }

  // A null cookies value clears the column.
  @Override
  public Object updateSessionCookies(final String id, final String cookies,
      final Continuation<? super Unit> $completion) {
    return __preparedStmtOfUpdateSessionCookies.execute(new Object[] {cookies, id}, $completion);
  }

  @Override
  public Object updateStatus(final String id, final String status,
      final Continuation<? super Unit> $completion) {
    return __preparedStmtOfUpdateStatus.execute(new Object[] {status, id}, $completion);
  }

  // upgradedAt is stored as the String given, unlike the two task timestamps, which are Long.
  @Override
  public Object updateUpgradedAt(final String id, final String upgradedAt,
      final Continuation<? super Unit> $completion) {
    return __preparedStmtOfUpdateUpgradedAt.execute(new Object[] {upgradedAt, id}, $completion);
  }

  // Each account replaces any stored row with the same id, including fields the caller left at
  // their defaults. An empty list still opens and commits a transaction and changes nothing. This
  // is the only write that uses the insertion adapter instead of a SharedWrite.
  @Override
  public Object upsertAll(final List<AccountEntity> accounts,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // One transaction for the whole list, so a failure on any account stores none of them.
        __db.beginTransaction();
        try {
          __insertionAdapterOfAccountEntity.insert(accounts);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /** Maps every row of the cursor to an AccountEntity; columns are looked up by name. */
  private static List<AccountEntity> __accounts(final Cursor _cursor) {
    // Column indexes are resolved once, before the loop. A missing column throws
    // IllegalArgumentException instead of reading the wrong field.
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
    final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
    final int _cursorIndexOfSessionCookies = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionCookies");
    final int _cursorIndexOfIsLoggedIn = CursorUtil.getColumnIndexOrThrow(_cursor, "isLoggedIn");
    final int _cursorIndexOfCoinsEarned = CursorUtil.getColumnIndexOrThrow(_cursor, "coinsEarned");
    final int _cursorIndexOfUpgradedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "upgradedAt");
    final int _cursorIndexOfProfileTaskCompletedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "profileTaskCompletedAt");
    final int _cursorIndexOfBioTaskCompletedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "bioTaskCompletedAt");
    // getCount only presizes the list. moveToNext starts from before the first row, so an empty
    // cursor gives an empty list.
    final List<AccountEntity> _result = new ArrayList<AccountEntity>(_cursor.getCount());
    while (_cursor.moveToNext()) {
      // Nullable columns are checked with isNull, because getString and getLong do not give null.
      _result.add(new AccountEntity(
          _cursor.getString(_cursorIndexOfId),
          _cursor.getString(_cursorIndexOfStatus),
          _cursor.isNull(_cursorIndexOfGender) ? null : _cursor.getString(_cursorIndexOfGender),
          _cursor.isNull(_cursorIndexOfSessionCookies) ? null : _cursor.getString(_cursorIndexOfSessionCookies),
          _cursor.getInt(_cursorIndexOfIsLoggedIn) != 0,
          _cursor.getLong(_cursorIndexOfCoinsEarned),
          _cursor.isNull(_cursorIndexOfUpgradedAt) ? null : _cursor.getString(_cursorIndexOfUpgradedAt),
          _cursor.isNull(_cursorIndexOfProfileTaskCompletedAt) ? null : _cursor.getLong(_cursorIndexOfProfileTaskCompletedAt),
          _cursor.isNull(_cursorIndexOfBioTaskCompletedAt) ? null : _cursor.getLong(_cursorIndexOfBioTaskCompletedAt)));
    }
    return _result;
  }
}
