/*
 * Implements the personal archive DAO with SQL against one RoomDatabase, using three entity
 * adapters and one shared delete statement built in the constructor. insert, update, delete and
 * deleteAll each run their statement inside an explicit transaction passed through CoroutinesRoom,
 * so callers suspend instead of blocking; loadAll reads without a transaction. Delete and update
 * find their row by primaryCode alone, while insert replaces any row it clashes with. The
 * downloaded flag is stored as 1 or 0 and read back with any nonzero value counting as true, and
 * progress is a plain int in both directions.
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

import it.rcs.database.model.SavedItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PersonalArchiveDao_Impl implements PersonalArchiveDao {
  // Database behind every adapter, shared statement and transaction in this class.
  private final RoomDatabase __db;

  // Writes all eleven SavedItem columns; the placeholders in its query match the bind calls by
  // position.
  private final EntityInsertionAdapter<SavedItem> __insertionAdapterOfSavedItem;

  // Deletes by primaryCode only; every other field of the item passed in is ignored.
  private final EntityDeletionOrUpdateAdapter<SavedItem> __deletionAdapterOfSavedItem;

  // Rewrites every column of the row whose primaryCode equals the item's.
  private final EntityDeletionOrUpdateAdapter<SavedItem> __updateAdapterOfSavedItem;

  // One compiled wipe statement reused across deleteAll calls; each acquire must be paired with a
  // release.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public PersonalArchiveDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSavedItem = new EntityInsertionAdapter<SavedItem>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE lets an item that breaks a uniqueness constraint replace the stored row
        // instead of failing.
        return "INSERT OR REPLACE INTO `personal_archive_table` (`downloaded`,`newspaper`,`edition`,`issue`,`image`,`description`,`date`,`type`,`page`,`progress`,`primaryCode`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SavedItem value) {
        final int _tmp_1;
        // Booleans are stored as integers: true binds 1, false binds 0.
        _tmp_1 = value.getDownloaded() ? 1 : 0;
        stmt.bindLong(1, _tmp_1);
        if (value.getNewspaper() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getNewspaper());
        }
        if (value.getEdition() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getEdition());
        }
        if (value.getIssue() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getIssue());
        }
        if (value.getImage() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getImage());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getDescription());
        }
        // date is bound as text, so loadAll's ORDER BY date compares strings, not time values.
        if (value.getDate() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getDate());
        }
        if (value.getType() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getType());
        }
        if (value.getPage() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getPage());
        }
        // progress is a non-null int and is bound as a number with no NULL branch.
        stmt.bindLong(10, value.getProgress());
        if (value.getPrimaryCode() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getPrimaryCode());
        }
      }
    };
    this.__deletionAdapterOfSavedItem = new EntityDeletionOrUpdateAdapter<SavedItem>(__db) {
      @Override
      public String createQuery() {
        // If primaryCode is null, the WHERE clause compares against NULL, which SQL never treats
        // as equal, so nothing is deleted.
        return "DELETE FROM `personal_archive_table` WHERE `primaryCode` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SavedItem value) {
        if (value.getPrimaryCode() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPrimaryCode());
        }
      }
    };
    this.__updateAdapterOfSavedItem = new EntityDeletionOrUpdateAdapter<SavedItem>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation stop this statement with an error rather than
        // replace rows.
        return "UPDATE OR ABORT `personal_archive_table` SET `downloaded` = ?,`newspaper` = ?,`edition` = ?,`issue` = ?,`image` = ?,`description` = ?,`date` = ?,`type` = ?,`page` = ?,`progress` = ?,`primaryCode` = ? WHERE `primaryCode` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SavedItem value) {
        final int _tmp_1;
        _tmp_1 = value.getDownloaded() ? 1 : 0;
        stmt.bindLong(1, _tmp_1);
        if (value.getNewspaper() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getNewspaper());
        }
        if (value.getEdition() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getEdition());
        }
        if (value.getIssue() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getIssue());
        }
        if (value.getImage() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getImage());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getDescription());
        }
        if (value.getDate() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getDate());
        }
        if (value.getType() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getType());
        }
        if (value.getPage() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getPage());
        }
        stmt.bindLong(10, value.getProgress());
        // primaryCode is bound twice: position 11 sets the column and position 12 selects the row,
        // so the key is rewritten with its own value.
        if (value.getPrimaryCode() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getPrimaryCode());
        }
        if (value.getPrimaryCode() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getPrimaryCode());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM personal_archive_table";
        return _query;
      }
    };
  }

  @Override
  public Object insert(final SavedItem[] item, final Continuation<? super Unit> continuation) {
    // The true flag marks this as a transactional write for CoroutinesRoom; the begin and end
    // inside make the whole vararg batch commit or roll back together.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfSavedItem.insert(item);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object update(final SavedItem item, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle's count of changed rows is ignored, so an item whose primaryCode matches no row
          // changes nothing and raises no error.
          __updateAdapterOfSavedItem.handle(item);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object delete(final SavedItem item, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // An item whose primaryCode matches no row deletes nothing, and this is not reported.
          __deletionAdapterOfSavedItem.handle(item);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object loadAll(final Continuation<? super List<SavedItem>> continuation) {
    // Because date is text, descending order compares strings, e.g. "9" comes before "10" since
    // "9" is greater as text; NULL dates come last.
    final String _sql = "SELECT * FROM personal_archive_table ORDER BY date DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The false flag runs the read without a transaction; the caller suspends until the list is
    // built.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<SavedItem>>() {
      @Override
      public List<SavedItem> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are found by name; one missing from the result throws before any row is
          // mapped.
          final int _cursorIndexOfDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "downloaded");
          final int _cursorIndexOfNewspaper = CursorUtil.getColumnIndexOrThrow(_cursor, "newspaper");
          final int _cursorIndexOfEdition = CursorUtil.getColumnIndexOrThrow(_cursor, "edition");
          final int _cursorIndexOfIssue = CursorUtil.getColumnIndexOrThrow(_cursor, "issue");
          final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfPage = CursorUtil.getColumnIndexOrThrow(_cursor, "page");
          final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
          final int _cursorIndexOfPrimaryCode = CursorUtil.getColumnIndexOrThrow(_cursor, "primaryCode");
          final List<SavedItem> _result = new ArrayList<SavedItem>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final SavedItem _item;
            final boolean _tmpDownloaded;
            final int _tmpDownloadedInt;
            // downloaded has no null check; any nonzero value reads as true, so a stored 2 gives
            // true and only 0 gives false.
            _tmpDownloadedInt = _cursor.getInt(_cursorIndexOfDownloaded);
            _tmpDownloaded = _tmpDownloadedInt != 0;
            final String _tmpNewspaper;
            if (_cursor.isNull(_cursorIndexOfNewspaper)) {
              _tmpNewspaper = null;
            } else {
              _tmpNewspaper = _cursor.getString(_cursorIndexOfNewspaper);
            }
            final String _tmpEdition;
            if (_cursor.isNull(_cursorIndexOfEdition)) {
              _tmpEdition = null;
            } else {
              _tmpEdition = _cursor.getString(_cursorIndexOfEdition);
            }
            final String _tmpIssue;
            if (_cursor.isNull(_cursorIndexOfIssue)) {
              _tmpIssue = null;
            } else {
              _tmpIssue = _cursor.getString(_cursorIndexOfIssue);
            }
            final String _tmpImage;
            if (_cursor.isNull(_cursorIndexOfImage)) {
              _tmpImage = null;
            } else {
              _tmpImage = _cursor.getString(_cursorIndexOfImage);
            }
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            }
            final String _tmpDate;
            if (_cursor.isNull(_cursorIndexOfDate)) {
              _tmpDate = null;
            } else {
              _tmpDate = _cursor.getString(_cursorIndexOfDate);
            }
            final String _tmpType;
            if (_cursor.isNull(_cursorIndexOfType)) {
              _tmpType = null;
            } else {
              _tmpType = _cursor.getString(_cursorIndexOfType);
            }
            final String _tmpPage;
            if (_cursor.isNull(_cursorIndexOfPage)) {
              _tmpPage = null;
            } else {
              _tmpPage = _cursor.getString(_cursorIndexOfPage);
            }
            final int _tmpProgress;
            // progress is read with no null check, matching its unconditional bind.
            _tmpProgress = _cursor.getInt(_cursorIndexOfProgress);
            final String _tmpPrimaryCode;
            if (_cursor.isNull(_cursorIndexOfPrimaryCode)) {
              _tmpPrimaryCode = null;
            } else {
              _tmpPrimaryCode = _cursor.getString(_cursorIndexOfPrimaryCode);
            }
            // Constructor arguments follow column order; swapping two String arguments would still
            // compile but mix up fields.
            _item = new SavedItem(_tmpDownloaded,_tmpNewspaper,_tmpEdition,_tmpIssue,_tmpImage,_tmpDescription,_tmpDate,_tmpType,_tmpPage,_tmpProgress,_tmpPrimaryCode);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Runs even when mapping throws, so the cursor is closed and the pooled statement
          // returned.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteAll(final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Acquired before the transaction and released in the finally block after it ends, so the
        // shared statement goes back even when execution throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
          // Removes every row; running it on an empty table is not an error.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteAll.release(_stmt);
        }
      }
    }, continuation);
  }

  // Empty: no converter instances are requested from the database for this DAO.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
