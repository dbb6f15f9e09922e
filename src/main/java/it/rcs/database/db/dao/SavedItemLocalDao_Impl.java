/*
 * Implements the local archive DAO with blocking SQL against one RoomDatabase. Each call runs on
 * the caller's thread after checking that it is not inside a suspending transaction. delete and
 * count match rows on newspaper, edition, issue and page together rather than on one column.
 * insert and delete go through entity adapters, deleteAll through a shared compiled statement, and
 * count through a pooled query that returns the number of matching rows.
 */
package it.rcs.database.db.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import it.rcs.database.model.SavedItemLocal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SavedItemLocalDao_Impl implements SavedItemLocalDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<SavedItemLocal> __insertionAdapterOfSavedItemLocal;

  private final EntityDeletionOrUpdateAdapter<SavedItemLocal> __deletionAdapterOfSavedItemLocal;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public SavedItemLocalDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSavedItemLocal = new EntityInsertionAdapter<SavedItemLocal>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, an insert that breaks a uniqueness constraint replaces the stored row;
        // placeholders 1 to 4 follow this column order.
        return "INSERT OR REPLACE INTO `personal_archive_local_table` (`newspaper`,`edition`,`issue`,`page`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SavedItemLocal value) {
        if (value.getNewspaper() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getNewspaper());
        }
        if (value.getEdition() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getEdition());
        }
        if (value.getIssue() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getIssue());
        }
        // page is a non-null int, bound as a long with no NULL branch.
        stmt.bindLong(4, value.getPage());
      }
    };
    this.__deletionAdapterOfSavedItemLocal = new EntityDeletionOrUpdateAdapter<SavedItemLocal>(__db) {
      @Override
      public String createQuery() {
        // All four values must be equal; a null String field binds NULL, which no equality test
        // matches, so such an item deletes nothing.
        return "DELETE FROM `personal_archive_local_table` WHERE `newspaper` = ? AND `edition` = ? AND `issue` = ? AND `page` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SavedItemLocal value) {
        if (value.getNewspaper() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getNewspaper());
        }
        if (value.getEdition() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getEdition());
        }
        if (value.getIssue() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getIssue());
        }
        stmt.bindLong(4, value.getPage());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM personal_archive_local_table";
        return _query;
      }
    };
  }

  @Override
  public void insert(final SavedItemLocal item) {
    // Blocking write, rejected if made from inside a suspending transaction; the transaction rolls
    // back if the insert throws.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfSavedItemLocal.insert(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final SavedItemLocal item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfSavedItemLocal.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in the finally block after it ends, so the
    // compiled statement can be reused even after a failure.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public int count(final String newspaper, final String edition, final String issue,
      final int page) {
    final String _sql = "SELECT COUNT(*) FROM personal_archive_local_table WHERE newspaper = ? AND edition = ? AND issue = ? AND page = ?";
    // Pooled query with four bind slots, released in the finally block once the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    // A null argument would bind NULL, and because an equality test with NULL matches nothing, the
    // count would be 0.
    if (newspaper == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, newspaper);
    }
    _argIndex = 2;
    if (edition == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, edition);
    }
    _argIndex = 3;
    if (issue == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, issue);
    }
    _argIndex = 4;
    _statement.bindLong(_argIndex, page);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // COUNT(*) yields one row, so moveToFirst normally succeeds, e.g. one matching row gives 1
      // and none gives 0; the fallback returns 0 for a cursor with no rows.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Empty: no converter instances are requested from the database for this DAO.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
