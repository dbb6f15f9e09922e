/*
 * Implements the newsstand DAO with SQL run against one RoomDatabase. The constructor builds a
 * single insertion adapter. Its bind step maps each Newsstand property to one of twelve positional
 * parameters and turns the update time into a Long through the Converters field. insert runs that
 * adapter inside a blocking transaction on the caller's thread. loadNewstandList runs the sorted
 * select through CoroutinesRoom, looks up every column by name and rebuilds each Newsstand with
 * setters, passing the stored Long back through the same Converters. Writing and reading stay in
 * step only while the insert's column list and the names looked up in the cursor agree.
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
import it.rcs.database.model.Newsstand;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class NewsstandDao_Impl implements NewsstandDao {
  // Database that every statement and transaction in this class runs against, supplied by the
  // caller.
  private final RoomDatabase __db;

  // Compiled once per DAO and reused by every insert call; its query text fixes the parameter
  // order that bind must follow.
  private final EntityInsertionAdapter<Newsstand> __insertionAdapterOfNewsstand;

  // Shared by bind and the read loop, so update times are converted the same way in both
  // directions.
  private final Converters __converters = new Converters();

  public NewsstandDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfNewsstand = new EntityInsertionAdapter<Newsstand>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, a row that breaks a uniqueness constraint replaces the stored row
        // instead of failing; placeholders 1 to 12 follow this column list in order.
        return "INSERT OR REPLACE INTO `newsstands_table` (`newsstand_id`,`typeId`,`typeName`,`cover`,`icon`,`kolumbus`,`link`,`promo`,`text`,`thumb`,`name`,`update_time`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Newsstand value) {
        // Each nullable property that is null is stored as SQL NULL; the number passed to each
        // bind call is the 1-based placeholder position.
        if (value.getNewsstandId() == null) {
          stmt.bindNull(1);
        } else {
          // The Integer is unboxed and widened to long, e.g. an id of 42 binds as 42L.
          stmt.bindLong(1, value.getNewsstandId());
        }
        if (value.getTypeId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getTypeId());
        }
        if (value.getTypeName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTypeName());
        }
        if (value.getCover() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCover());
        }
        if (value.getIcon() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getIcon());
        }
        if (value.getKolumbus() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getKolumbus());
        }
        if (value.getLink() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getLink());
        }
        if (value.getPromo() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getPromo());
        }
        if (value.getText() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getText());
        }
        if (value.getThumb() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getThumb());
        }
        if (value.getName() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getName());
        }
        // The converter's result decides what is stored: a null result stores NULL in update_time,
        // any other Long is stored as that number.
        final Long _tmp_12;
        _tmp_12 = __converters.dateToTimestamp(value.getUpdatedAt());
        if (_tmp_12 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, _tmp_12);
        }
      }
    };
  }

  @Override
  public void insert(final Newsstand... newsstand) {
    // Fails fast when called from inside a suspending transaction, since this blocking call runs
    // on the caller's thread.
    __db.assertNotSuspendingTransaction();
    // The transaction makes a multi-item call all or nothing: if any row throws,
    // setTransactionSuccessful is skipped and endTransaction rolls back every row. An empty vararg
    // commits an empty transaction.
    __db.beginTransaction();
    try {
      __insertionAdapterOfNewsstand.insert(newsstand);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Object loadNewstandList(final Continuation<? super List<Newsstand>> continuation) {
    // In ascending order SQLite puts NULL names before all others, and it compares the rest as
    // text.
    final String _sql = "SELECT * FROM newsstands_table ORDER BY name ASC";
    // Borrowed from Room's shared pool with zero bind arguments; the finally block returns it
    // after the cursor closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The false flag means the read is not wrapped in a transaction; the caller suspends until the
    // callable's list comes back.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Newsstand>>() {
      @Override
      public List<Newsstand> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are found by name, so their position in the table does not matter; a missing
          // column throws here before any row is read.
          final int _cursorIndexOfNewsstandId = CursorUtil.getColumnIndexOrThrow(_cursor, "newsstand_id");
          final int _cursorIndexOfTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "typeId");
          final int _cursorIndexOfTypeName = CursorUtil.getColumnIndexOrThrow(_cursor, "typeName");
          final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
          final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
          final int _cursorIndexOfKolumbus = CursorUtil.getColumnIndexOrThrow(_cursor, "kolumbus");
          final int _cursorIndexOfLink = CursorUtil.getColumnIndexOrThrow(_cursor, "link");
          final int _cursorIndexOfPromo = CursorUtil.getColumnIndexOrThrow(_cursor, "promo");
          final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
          final int _cursorIndexOfThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
          // Sized to the row count up front; an empty table yields an empty list, not null.
          final List<Newsstand> _result = new ArrayList<Newsstand>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Newsstand _item;
            final Integer _tmpNewsstandId;
            // getInt cannot report NULL, so isNull is checked first and a NULL column becomes a
            // null property; every nullable column below follows the same pattern.
            if (_cursor.isNull(_cursorIndexOfNewsstandId)) {
              _tmpNewsstandId = null;
            } else {
              _tmpNewsstandId = _cursor.getInt(_cursorIndexOfNewsstandId);
            }
            final Integer _tmpTypeId;
            if (_cursor.isNull(_cursorIndexOfTypeId)) {
              _tmpTypeId = null;
            } else {
              _tmpTypeId = _cursor.getInt(_cursorIndexOfTypeId);
            }
            final String _tmpTypeName;
            if (_cursor.isNull(_cursorIndexOfTypeName)) {
              _tmpTypeName = null;
            } else {
              _tmpTypeName = _cursor.getString(_cursorIndexOfTypeName);
            }
            final String _tmpCover;
            if (_cursor.isNull(_cursorIndexOfCover)) {
              _tmpCover = null;
            } else {
              _tmpCover = _cursor.getString(_cursorIndexOfCover);
            }
            final String _tmpIcon;
            if (_cursor.isNull(_cursorIndexOfIcon)) {
              _tmpIcon = null;
            } else {
              _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
            }
            final String _tmpKolumbus;
            if (_cursor.isNull(_cursorIndexOfKolumbus)) {
              _tmpKolumbus = null;
            } else {
              _tmpKolumbus = _cursor.getString(_cursorIndexOfKolumbus);
            }
            final String _tmpLink;
            if (_cursor.isNull(_cursorIndexOfLink)) {
              _tmpLink = null;
            } else {
              _tmpLink = _cursor.getString(_cursorIndexOfLink);
            }
            final String _tmpPromo;
            if (_cursor.isNull(_cursorIndexOfPromo)) {
              _tmpPromo = null;
            } else {
              _tmpPromo = _cursor.getString(_cursorIndexOfPromo);
            }
            final String _tmpText;
            if (_cursor.isNull(_cursorIndexOfText)) {
              _tmpText = null;
            } else {
              _tmpText = _cursor.getString(_cursorIndexOfText);
            }
            final String _tmpThumb;
            if (_cursor.isNull(_cursorIndexOfThumb)) {
              _tmpThumb = null;
            } else {
              _tmpThumb = _cursor.getString(_cursorIndexOfThumb);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final Long _tmpUpdatedAt;
            if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
              _tmpUpdatedAt = null;
            } else {
              _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            }
            // Built through the no-argument constructor and then filled by setters, one per column
            // read above.
            _item = new Newsstand();
            _item.setNewsstandId(_tmpNewsstandId);
            _item.setTypeId(_tmpTypeId);
            _item.setTypeName(_tmpTypeName);
            _item.setCover(_tmpCover);
            _item.setIcon(_tmpIcon);
            _item.setKolumbus(_tmpKolumbus);
            _item.setLink(_tmpLink);
            _item.setPromo(_tmpPromo);
            _item.setText(_tmpText);
            _item.setThumb(_tmpThumb);
            _item.setName(_tmpName);
            // The stored Long, or null for a NULL column, goes back through the same Converters
            // instance that bind used.
            _item.setUpdatedAt(__converters.fromTimestamp(_tmpUpdatedAt));
            _result.add(_item);
          }
          return _result;
        } finally {
          // Runs whether mapping succeeds or throws: the cursor is closed first, then the pooled
          // statement is returned.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Empty: this DAO asks its database for no converter instances; the Converters it uses is
  // created in its own field.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
