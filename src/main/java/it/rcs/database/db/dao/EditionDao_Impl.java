/*
 * Implements EditionDao on the RoomDatabase passed to the constructor. Writes go through an
 * insertion adapter whose prepared statement binds each Edition property to its column, with SQL
 * NULL for null values and updatedAt turned into a Long by Converters. loadAllEditions runs its
 * query through CoroutinesRoom, walks the cursor and rebuilds one Edition per row, turning
 * update_time back into a Date. Both directions use the same Converters instance, so a Date is
 * stored and read back as its millisecond value.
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
import it.rcs.database.model.Edition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class EditionDao_Impl implements EditionDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Edition> __insertionAdapterOfEdition;

  // Converts updatedAt on both the write and the read path.
  private final Converters __converters = new Converters();

  public EditionDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The adapter prepares its statement from createQuery and fills it through bind for each
    // entity. With INSERT OR REPLACE, a row that clashes on a unique key is deleted before the new
    // one is inserted.
    this.__insertionAdapterOfEdition = new EntityInsertionAdapter<Edition>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the bind indexes 1 to 6 used below, so the two must change
        // together.
        return "INSERT OR REPLACE INTO `editions_table` (`description`,`order`,`edition`,`fk_newspaper`,`fk_name`,`update_time`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Edition value) {
        // Each nullable property is checked first, because a null has to be written with bindNull
        // rather than bindString or bindLong.
        if (value.getDescription() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getDescription());
        }
        if (value.getOrder() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getOrder());
        }
        if (value.getEdition() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getEdition());
        }
        if (value.getFk_newspaper() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getFk_newspaper());
        }
        if (value.getFk_name() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFk_name());
        }
        final Long _tmp_6;
        // A Date at epoch millisecond 1000 is bound as 1000; a null date becomes NULL.
        _tmp_6 = __converters.dateToTimestamp(value.getUpdatedAt());
        if (_tmp_6 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp_6);
        }
      }
    };
  }

  @Override
  public void insert(final Edition edition) {
    // Throws if this thread is inside a suspending transaction opened with withTransaction, which
    // this blocking call could not join.
    __db.assertNotSuspendingTransaction();
    // When called inside runInTransaction, as insertArchivesDB does, this transaction nests, and
    // the row commits only when the outer one does.
    __db.beginTransaction();
    try {
      __insertionAdapterOfEdition.insert(edition);
      // Without this mark, endTransaction in the finally block rolls the insert back, for example
      // when the insert throws.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Object loadAllEditions(final Continuation<? super List<Edition>> continuation) {
    final String _sql = "SELECT * FROM editions_table ORDER BY fk_newspaper, `order` ASC";
    // Takes a statement with no bound arguments from a shared pool; it is given back by release in
    // the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The false flag marks a plain read, not a transaction. The callable runs on the database's
    // query executor while the calling coroutine suspends until it returns.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Edition>>() {
      @Override
      public List<Edition> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are found by name, so the column order of SELECT * does not matter. A missing
          // column throws instead of reading the wrong one.
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "order");
          final int _cursorIndexOfEdition = CursorUtil.getColumnIndexOrThrow(_cursor, "edition");
          final int _cursorIndexOfFk_newspaper = CursorUtil.getColumnIndexOrThrow(_cursor, "fk_newspaper");
          final int _cursorIndexOfFk_name = CursorUtil.getColumnIndexOrThrow(_cursor, "fk_name");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
          // The list is sized to the row count, so it never has to grow.
          final List<Edition> _result = new ArrayList<Edition>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Edition _item;
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            }
            final Integer _tmpOrder;
            // getInt reads a NULL as 0, so this check is what keeps a missing order as null
            // instead of 0.
            if (_cursor.isNull(_cursorIndexOfOrder)) {
              _tmpOrder = null;
            } else {
              _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
            }
            final String _tmpEdition;
            if (_cursor.isNull(_cursorIndexOfEdition)) {
              _tmpEdition = null;
            } else {
              _tmpEdition = _cursor.getString(_cursorIndexOfEdition);
            }
            final String _tmpFk_newspaper;
            if (_cursor.isNull(_cursorIndexOfFk_newspaper)) {
              _tmpFk_newspaper = null;
            } else {
              _tmpFk_newspaper = _cursor.getString(_cursorIndexOfFk_newspaper);
            }
            final String _tmpFk_name;
            if (_cursor.isNull(_cursorIndexOfFk_name)) {
              _tmpFk_name = null;
            } else {
              _tmpFk_name = _cursor.getString(_cursorIndexOfFk_name);
            }
            final Long _tmpUpdatedAt;
            if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
              _tmpUpdatedAt = null;
            } else {
              _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            }
            // The no-argument constructor plus setters fill only the table columns; any other
            // property of Edition keeps its default.
            _item = new Edition();
            _item.setDescription(_tmpDescription);
            _item.setOrder(_tmpOrder);
            _item.setEdition(_tmpEdition);
            _item.setFk_newspaper(_tmpFk_newspaper);
            _item.setFk_name(_tmpFk_name);
            // A NULL update_time gives a null Date.
            _item.setUpdatedAt(__converters.fromTimestamp(_tmpUpdatedAt));
            _result.add(_item);
          }
          return _result;
        } finally {
          // Runs even when reading throws, so the cursor is closed and the pooled statement is
          // returned.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Empty: no converter instance has to be supplied when the database is built, since Converters
  // is created directly in the field above.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
