/*
 * Implements NewspaperDao on the RoomDatabase passed to the constructor. insert is blocking: it
 * binds the four columns of a Newspaper into a prepared INSERT OR REPLACE statement inside its own
 * transaction, turning updatedAt into a Long through Converters. loadAllNewspapers runs its query
 * through CoroutinesRoom and rebuilds each row with setters, turning update_time back into a Date.
 * Only the four stored columns are filled on read, so properties such as editions come back at
 * their defaults until a caller like getArchiveList attaches them.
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

import it.rcs.database.db.Converters;
import it.rcs.database.model.Newspaper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class NewspaperDao_Impl implements NewspaperDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Newspaper> __insertionAdapterOfNewspaper;

  // The same instance converts updatedAt on write and on read, so a Date round-trips as its
  // millisecond value.
  private final Converters __converters = new Converters();

  public NewspaperDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The adapter prepares its statement from createQuery and fills it through bind for each
    // Newspaper.
    this.__insertionAdapterOfNewspaper = new EntityInsertionAdapter<Newspaper>(__db) {
      @Override
      public String createQuery() {
        // The column order fixes bind indexes 1 to 4 below. A row that clashes on a unique key is
        // deleted and then replaced.
        return "INSERT OR REPLACE INTO `newspapers_table` (`newspaperDescription`,`newspaper`,`fk_name`,`update_time`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Newspaper value) {
        // Null properties are written with bindNull, since bindString and bindLong take no null.
        if (value.getNewspaperDescription() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getNewspaperDescription());
        }
        if (value.getNewspaper() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getNewspaper());
        }
        if (value.getFk_name() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFk_name());
        }
        final Long _tmp_4;
        // For example, a Date at epoch millisecond 5000 is bound as 5000, and a null date as NULL.
        _tmp_4 = __converters.dateToTimestamp(value.getUpdatedAt());
        if (_tmp_4 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp_4);
        }
      }
    };
  }

  @Override
  public void insert(final Newspaper newspaper) {
    // Throws if this thread is inside a suspending transaction opened with withTransaction, which
    // this blocking call could not join.
    __db.assertNotSuspendingTransaction();
    // Nested inside runInTransaction, as in insertArchivesDB, this row commits only when the outer
    // transaction does.
    __db.beginTransaction();
    try {
      __insertionAdapterOfNewspaper.insert(newspaper);
      // Without this mark, endTransaction rolls the insert back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Object loadAllNewspapers(final Continuation<? super List<Newspaper>> continuation) {
    // Rows come sorted by newspaper code, and getArchiveList keeps that order after filtering.
    final String _sql = "SELECT * FROM newspapers_table ORDER BY newspaper ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The false flag marks a plain read, run on the query executor while the caller suspends until
    // the list is ready.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Newspaper>>() {
      @Override
      public List<Newspaper> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are looked up by name, so a missing column throws instead of reading the wrong
          // value.
          final int _cursorIndexOfNewspaperDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "newspaperDescription");
          final int _cursorIndexOfNewspaper = CursorUtil.getColumnIndexOrThrow(_cursor, "newspaper");
          final int _cursorIndexOfFk_name = CursorUtil.getColumnIndexOrThrow(_cursor, "fk_name");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
          // Sized to the row count, so the list never grows.
          final List<Newspaper> _result = new ArrayList<Newspaper>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Newspaper _item;
            final String _tmpNewspaperDescription;
            if (_cursor.isNull(_cursorIndexOfNewspaperDescription)) {
              _tmpNewspaperDescription = null;
            } else {
              _tmpNewspaperDescription = _cursor.getString(_cursorIndexOfNewspaperDescription);
            }
            final String _tmpNewspaper;
            if (_cursor.isNull(_cursorIndexOfNewspaper)) {
              _tmpNewspaper = null;
            } else {
              _tmpNewspaper = _cursor.getString(_cursorIndexOfNewspaper);
            }
            final String _tmpFk_name;
            if (_cursor.isNull(_cursorIndexOfFk_name)) {
              _tmpFk_name = null;
            } else {
              _tmpFk_name = _cursor.getString(_cursorIndexOfFk_name);
            }
            final Long _tmpUpdatedAt;
            // A NULL update_time stays null here and becomes a null Date below.
            if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
              _tmpUpdatedAt = null;
            } else {
              _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            }
            // The no-argument constructor plus setters fill only the stored columns.
            _item = new Newspaper();
            _item.setNewspaperDescription(_tmpNewspaperDescription);
            _item.setNewspaper(_tmpNewspaper);
            _item.setFk_name(_tmpFk_name);
            _item.setUpdatedAt(__converters.fromTimestamp(_tmpUpdatedAt));
            _result.add(_item);
          }
          return _result;
        } finally {
          // Runs even if reading throws, closing the cursor and returning the pooled statement.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Empty: no converter instance has to be supplied to the database builder, since Converters is
  // created directly in the field above.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
