/*
 * Implements MenuDao on the RoomDatabase passed to the constructor. insert writes every menu of
 * its vararg array through one prepared INSERT OR REPLACE statement in a single transaction, run
 * as a suspend call through CoroutinesRoom. loadAllMenus reads menus_table in id order and
 * rebuilds each Menu with its no-argument constructor and setters. The bind indexes of the write
 * and the column names of the read both follow name, label and id.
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

import it.rcs.database.model.Menu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MenuDao_Impl implements MenuDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Menu> __insertionAdapterOfMenu;

  public MenuDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The adapter prepares its statement from createQuery and reuses it for every element of the
    // array.
    this.__insertionAdapterOfMenu = new EntityInsertionAdapter<Menu>(__db) {
      @Override
      public String createQuery() {
        // The column list fixes bind indexes 1 to 3 below.
        return "INSERT OR REPLACE INTO `menus_table` (`name`,`label`,`id`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Menu value) {
        // Null properties are written with bindNull, since bindString and bindLong take no null.
        if (value.getName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getName());
        }
        if (value.getLabel() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getLabel());
        }
        if (value.getId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getId());
        }
      }
    };
  }

  @Override
  public Object insert(final Menu[] menu, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Each menu is bound and executed in turn, and a key clash replaces the stored row. All
          // of them commit together, or none do if one throws.
          __insertionAdapterOfMenu.insert(menu);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object loadAllMenus(final Continuation<? super List<Menu>> continuation) {
    // SQLite sorts a NULL id before every number in ascending order.
    final String _sql = "SELECT * FROM menus_table ORDER BY id ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The false flag marks a plain read, run on the query executor while the caller suspends.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Menu>>() {
      @Override
      public List<Menu> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final List<Menu> _result = new ArrayList<Menu>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Menu _item;
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpLabel;
            if (_cursor.isNull(_cursorIndexOfLabel)) {
              _tmpLabel = null;
            } else {
              _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
            }
            final Integer _tmpId;
            // The null check keeps a missing id as null instead of the 0 that getInt would give.
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getInt(_cursorIndexOfId);
            }
            // Only name, label and id come from the table; any other Menu property keeps its
            // default.
            _item = new Menu();
            _item.setName(_tmpName);
            _item.setLabel(_tmpLabel);
            _item.setId(_tmpId);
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

  // Empty: no converter instance has to be supplied to the database builder.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
