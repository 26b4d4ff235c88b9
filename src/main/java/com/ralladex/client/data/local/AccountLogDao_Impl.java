/*
 * Persists and queries per-account action log rows in the account_logs table through Room. The
 * constructor binds one insert adapter and two reusable delete statements to the database; each
 * write acquires its statement, binds arguments, runs inside an explicit transaction and releases
 * the statement in a finally block. One-shot reads build a RoomSQLiteQuery, run it through
 * DBUtil.query on a cancellable coroutine, and close the cursor and release the query when done.
 * observeForAccount instead returns a Flow that re-runs its query whenever account_logs changes.
 */
package com.ralladex.client.data.local;

import android.database.Cursor;
import android.os.CancellationSignal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;
import androidx.room.util.CursorUtil;
import androidx.room.CoroutinesRoom;
import androidx.room.util.DBUtil;
import kotlinx.coroutines.flow.Flow;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;
import kotlin.Unit;

public final class AccountLogDao_Impl implements AccountLogDao {
   private final RoomDatabase __db;

   /**
    * Uses INSERT OR REPLACE, so a row that hits a uniqueness conflict overwrites the stored row
    * instead of making the insert fail.
    */
   private final EntityInsertionAdapter __insertionAdapterOfAccountLogEntity;

   /**
    * Shared statements are reused across calls; every acquire must be paired with a release, or
    * later callers cannot get the statement back.
    */
   private final SharedSQLiteStatement __preparedStmtOfClearForAccount;

   private final SharedSQLiteStatement __preparedStmtOfClearAll;
   public AccountLogDao_Impl(final RoomDatabase __db) {
      this.__db = __db;
      this.__insertionAdapterOfAccountLogEntity = new EntityInsertionAdapter<AccountLogEntity>(__db) {
         @Override
         public String createQuery() {
            return "INSERT OR REPLACE INTO `account_logs` (`id`,`accountId`,`action`,`target`,`success`,`message`,`timestampMs`) VALUES (?,?,?,?,?,?,?)";
         }

         @Override
         public void bind(final SupportSQLiteStatement statement, final AccountLogEntity entity) {
            // Bind positions 1 to 7 follow the column order in the INSERT text above; reordering
            // either side would store values in the wrong columns.
            statement.bindString(1, entity.getId());
            statement.bindString(2, entity.getAccountId());
            statement.bindString(3, entity.getAction());
            statement.bindString(4, entity.getTarget());
            // The boolean is stored as 1 or 0, and the read path turns any nonzero value back into
            // true.
            statement.bindLong(5, entity.getSuccess() ? 1 : 0);
            statement.bindString(6, entity.getMessage());
            statement.bindLong(7, entity.getTimestampMs());
         }
      };
      this.__preparedStmtOfClearForAccount = new SharedSQLiteStatement(__db) {
         @Override
         public String createQuery() {
            return "DELETE FROM account_logs WHERE accountId = ?";
         }
      };
      this.__preparedStmtOfClearAll = new SharedSQLiteStatement(__db) {
         @Override
         public String createQuery() {
            return "DELETE FROM account_logs";
         }
      };
   }

   /**
    * Returns an empty list because every column here maps to a plain string, integer or long
    * without a type converter.
    */
   public static List<Class<?>> getRequiredConverters() {
      return Collections.emptyList();
   }

   @Override
   public Object insert(final AccountLogEntity log, final Continuation<? super Unit> $completion) {
      // The true flag makes Room run the callable as a write transaction; the explicit begin and
      // end still wrap the insert itself.
      return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
         @Override
         public Unit call() throws Exception {
            __db.beginTransaction();
            try {
               __insertionAdapterOfAccountLogEntity.insert(log);
               // Without marking the transaction successful, endTransaction in the finally block
               // rolls the insert back.
               __db.setTransactionSuccessful();
               return Unit.INSTANCE;
            } finally {
               __db.endTransaction();
            }
         }
      }, $completion);
   }

   @Override
   public Object clearForAccount(final String accountId,
       final Continuation<? super Unit> $completion) {
      return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
         @Override
         public Unit call() throws Exception {
            // The statement is acquired outside both try blocks, so the outer finally releases it
            // even if the delete or the transaction throws.
            final SupportSQLiteStatement _stmt = __preparedStmtOfClearForAccount.acquire();
            int _argIndex = 1;
            _stmt.bindString(_argIndex, accountId);
            try {
               __db.beginTransaction();
               try {
                 // Removes every row for the account; when no row matches, nothing changes and no
                 // error is raised.
                 _stmt.executeUpdateDelete();
                 __db.setTransactionSuccessful();
                 return Unit.INSTANCE;
               } finally {
                 __db.endTransaction();
               }
             } finally {
                  __preparedStmtOfClearForAccount.release(_stmt);
             }
             }
      }, $completion);
   }

   @Override
   public Object clearAll(final Continuation<? super Unit> $completion) {
      return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
         @Override
         public Unit call() throws Exception {
            final SupportSQLiteStatement _stmt = __preparedStmtOfClearAll.acquire();
            try {
              __db.beginTransaction();
              try {
                // Empties the whole table for all accounts.
                _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
                return Unit.INSTANCE;
              } finally {
                __db.endTransaction();
              }
            } finally {
                 __preparedStmtOfClearAll.release(_stmt);
            }
            }
      }, $completion);
   }

   @Override
   public Flow<List<AccountLogEntity>> observeForAccount(final String accountId, final int limit) {
      // Newest rows come first and at most limit rows are returned; rows carrying the excluded
      // message text never appear. For example, 80 matching rows with limit 50 give the 50 latest.
      // In SQLite a negative LIMIT means no upper bound.
      final String _sql = "SELECT * FROM account_logs WHERE accountId = ? AND message != 'Restored from backend history' ORDER BY timestampMs DESC LIMIT ?";
      // The 2 is the number of placeholders bound below.
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
      int _argIndex = 1;
      _statement.bindString(_argIndex, accountId);
      _argIndex = 2;
      _statement.bindLong(_argIndex, limit);
      // The table array makes Room re-run call() whenever account_logs is invalidated, so the same
      // bound statement serves every emission.
      return CoroutinesRoom.createFlow(__db, false, new String[] {"account_logs"}, new Callable<List<AccountLogEntity>>() {
         @Override
         public void finalize() {
            // The query is released only here, not after each run, because each re-run of the flow
            // reuses it.
            _statement.release();
         }

         @Override
         public List<AccountLogEntity> call() throws Exception {
            final Cursor _cursor = DBUtil.query(__db, _statement, false);
            try {
               // Column indexes are resolved by name once per run, so the mapping stays correct
               // even if SELECT * returns columns in a different order.
               final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "id");
               final int _cursorIndexOfAccountId = CursorUtil.getColumnIndex(_cursor, "accountId");
               final int _cursorIndexOfAction = CursorUtil.getColumnIndex(_cursor, "action");
               final int _cursorIndexOfTarget = CursorUtil.getColumnIndex(_cursor, "target");
               final int _cursorIndexOfSuccess = CursorUtil.getColumnIndex(_cursor, "success");
               final int _cursorIndexOfMessage = CursorUtil.getColumnIndex(_cursor, "message");
               final int _cursorIndexOfTimestampMs = CursorUtil.getColumnIndex(_cursor, "timestampMs");
               // The list is sized to the row count up front so it never has to grow while rows
               // are copied.
               final List<AccountLogEntity> _result = new ArrayList<AccountLogEntity>(_cursor.getCount());
               while (_cursor.moveToNext()) {
                 final AccountLogEntity _item;
                 final String _tmpId;
                 _tmpId = _cursor.getString(_cursorIndexOfId);
                 final String _tmpAccountId;
                 _tmpAccountId = _cursor.getString(_cursorIndexOfAccountId);
                 final String _tmpAction;
                 _tmpAction = _cursor.getString(_cursorIndexOfAction);
                 final String _tmpTarget;
                 _tmpTarget = _cursor.getString(_cursorIndexOfTarget);
                 final boolean _tmpSuccess;
                 final int _tmp;
                 _tmp = _cursor.getInt(_cursorIndexOfSuccess);
                 _tmpSuccess = _tmp != 0;
                 final String _tmpMessage;
                 _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
                 final long _tmpTimestampMs;
                 _tmpTimestampMs = _cursor.getLong(_cursorIndexOfTimestampMs);
                 _item = new AccountLogEntity(_tmpId,_tmpAccountId,_tmpAction,_tmpTarget,_tmpSuccess,_tmpMessage,_tmpTimestampMs);
                 _result.add(_item);
               }
               return _result;
            } finally {
               _cursor.close();
            }
         }
      });
   }

   @Override
   public Object existsForAccountActionTarget(final String accountId, final String action,
       final String target, final Continuation<? super Boolean> $completion) {
      // COUNT(*) > 0 yields 1 or 0; all three fields must match exactly, and there is no time
      // window, so any past row counts, whether it succeeded or failed.
      final String _sql = "SELECT COUNT(*) > 0 FROM account_logs WHERE accountId = ? AND action = ? AND target = ?";
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
      int _argIndex = 1;
      _statement.bindString(_argIndex, accountId);
      _argIndex = 2;
      _statement.bindString(_argIndex, action);
      _argIndex = 3;
      _statement.bindString(_argIndex, target);
      // The cancellation signal lets a cancelled coroutine abort the running query.
      final CancellationSignal _cancellationSignal = new CancellationSignal();
      return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Boolean>() {
         @Override
         public Boolean call() throws Exception {
            final Cursor _cursor = DBUtil.query(__db, _statement, false);
            try {
               final Boolean _result;
               // An aggregate query always returns one row; the else branch is only a fallback
               // that gives false.
               if (_cursor.moveToFirst()) {
                 _result = _cursor.getInt(0) != 0;
               } else {
                 _result = false;
               }
               return _result;
            } finally {
               _cursor.close();
               // A one-shot query is released right after its single run, unlike the statement
               // behind the flow.
               _statement.release();
            }
         }
      }, $completion);
   }

   @Override
   public Object getDailyCountForAccountAction(final String accountId, final String action,
       final long since, final Continuation<? super Integer> $completion) {
      // Counts only successful rows at or after since, inclusive. For example, with since set to
      // the start of a period, three successful rows and one failed row in that period give 3.
      final String _sql = "SELECT COUNT(*) FROM account_logs WHERE accountId = ? AND action = ? AND success = 1 AND timestampMs >= ?";
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
      int _argIndex = 1;
      _statement.bindString(_argIndex, accountId);
      _argIndex = 2;
      _statement.bindString(_argIndex, action);
      _argIndex = 3;
      _statement.bindLong(_argIndex, since);
      final CancellationSignal _cancellationSignal = new CancellationSignal();
      return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
         @Override
         public Integer call() throws Exception {
            final Cursor _cursor = DBUtil.query(__db, _statement, false);
            try {
               final Integer _result;
               if (_cursor.moveToFirst()) {
                 _result = _cursor.getInt(0);
               } else {
                 // An empty cursor gives 0 rather than null.
                 _result = 0;
               }
               return _result;
            } finally {
               _cursor.close();
               _statement.release();
            }
         }
      }, $completion);
   }

   @Override
   public Object hasAccountCompletedTarget(final String accountId, final String target,
       final long since, final Continuation<? super Boolean> $completion) {
      // Unlike the count above, this ignores both action and success, so a failed attempt on the
      // target after since also gives true.
      final String _sql = "SELECT COUNT(*) > 0 FROM account_logs WHERE accountId = ? AND target = ? AND timestampMs >= ?";
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
      int _argIndex = 1;
      _statement.bindString(_argIndex, accountId);
      _argIndex = 2;
      _statement.bindString(_argIndex, target);
      _argIndex = 3;
      _statement.bindLong(_argIndex, since);
      final CancellationSignal _cancellationSignal = new CancellationSignal();
      return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Boolean>() {
         @Override
         public Boolean call() throws Exception {
            final Cursor _cursor = DBUtil.query(__db, _statement, false);
            try {
               final Boolean _result;
               if (_cursor.moveToFirst()) {
                 _result = _cursor.getInt(0) != 0;
               } else {
                 _result = false;
               }
               return _result;
            } finally {
               _cursor.close();
               _statement.release();
            }
         }
      }, $completion);
   }

   @Override
   public Object getInteractedTargetsForAccount(final String accountId, final long since,
       final Continuation<? super List<String>> $completion) {
      // Returns each target once, across all actions and outcomes at or after since; the SQL sets
      // no order, so the list order is not fixed.
      final String _sql = "SELECT DISTINCT target FROM account_logs WHERE accountId = ? AND timestampMs >= ?";
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
      int _argIndex = 1;
      _statement.bindString(_argIndex, accountId);
      _argIndex = 2;
      _statement.bindLong(_argIndex, since);
      final CancellationSignal _cancellationSignal = new CancellationSignal();
      return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<String>>() {
         @Override
         public List<String> call() throws Exception {
            final Cursor _cursor = DBUtil.query(__db, _statement, false);
            try {
               final List<String> _result = new ArrayList<String>(_cursor.getCount());
               while (_cursor.moveToNext()) {
                 final String _item;
                 // Column 0 is the single selected column, target.
                 _item = _cursor.getString(0);
                 _result.add(_item);
               }
               return _result;
            } finally {
               _cursor.close();
               _statement.release();
            }
         }
      }, $completion);
   }
}
