/*
 * Implements ItemDao on the RoomDatabase passed to the constructor. insert binds each Item
 * property to a column through a prepared INSERT OR REPLACE statement inside a transaction, and
 * runs it as a suspend call through CoroutinesRoom. loadAllItems runs its sorted query the same
 * way, walks the cursor and builds one Item per row through its eight-argument constructor. Two
 * properties are stored under other column names: item_icon goes to icon and menu_name to
 * fk_menu_name. Code that reads the table directly must therefore use the column names, not the
 * property names.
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

import it.rcs.database.model.Item;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ItemDao_Impl implements ItemDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Item> __insertionAdapterOfItem;

  public ItemDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The adapter prepares its statement from createQuery and fills it through bind for each Item.
    // A row that clashes on a unique key is deleted first and then replaced.
    this.__insertionAdapterOfItem = new EntityInsertionAdapter<Item>(__db) {
      @Override
      public String createQuery() {
        // The column list fixes bind indexes 1 to 8 below, so the two must stay in step.
        return "INSERT OR REPLACE INTO `menu_items_table` (`visibility`,`name`,`icon`,`action`,`id`,`fk_menu_name`,`visibility_name`,`priority`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Item value) {
        // Null properties are written with bindNull, since bindLong and bindString take no null;
        // Integer values are widened to long.
        if (value.getVisibility() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getVisibility());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        // item_icon is stored in the icon column.
        if (value.getItem_icon() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getItem_icon());
        }
        if (value.getAction() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAction());
        }
        if (value.getId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getId());
        }
        // menu_name is stored in fk_menu_name, the column that loadAllItems sorts on.
        if (value.getMenu_name() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getMenu_name());
        }
        if (value.getVisibilityName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getVisibilityName());
        }
        if (value.getPriority() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getPriority());
        }
      }
    };
  }

  @Override
  public Object insert(final Item item, final Continuation<? super Unit> continuation) {
    // The true flag marks a write in a transaction, so the callable runs on the database's
    // transaction executor while the caller suspends.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The explicit transaction makes the insert all or nothing; if it throws, endTransaction
        // in finally rolls it back.
        __db.beginTransaction();
        try {
          __insertionAdapterOfItem.insert(item);
          __db.setTransactionSuccessful();
          // Unit is the result of a Kotlin suspend function that returns nothing.
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object loadAllItems(final Continuation<? super List<Item>> continuation) {
    // SQLite sorts NULL first in ascending order. For example, items (b, 1), (a, 2) and (a, 1)
    // come back as (a, 1), (a, 2), (b, 1).
    final String _sql = "SELECT * FROM menu_items_table ORDER BY fk_menu_name, priority ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The signal lets a cancelled coroutine stop the running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The false flag marks a plain read, run on the query executor while the caller suspends.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Item>>() {
      @Override
      public List<Item> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are looked up by name, so SELECT * order does not matter, and a missing column
          // throws at once.
          final int _cursorIndexOfVisibility = CursorUtil.getColumnIndexOrThrow(_cursor, "visibility");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfItem_icon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
          final int _cursorIndexOfAction = CursorUtil.getColumnIndexOrThrow(_cursor, "action");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfMenu_name = CursorUtil.getColumnIndexOrThrow(_cursor, "fk_menu_name");
          final int _cursorIndexOfVisibilityName = CursorUtil.getColumnIndexOrThrow(_cursor, "visibility_name");
          final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
          // Sized to the row count, so the list never grows.
          final List<Item> _result = new ArrayList<Item>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Item _item;
            final Integer _tmpVisibility;
            // getInt would read NULL as 0, so this check keeps a missing visibility as null, apart
            // from a stored 0.
            if (_cursor.isNull(_cursorIndexOfVisibility)) {
              _tmpVisibility = null;
            } else {
              _tmpVisibility = _cursor.getInt(_cursorIndexOfVisibility);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpItem_icon;
            if (_cursor.isNull(_cursorIndexOfItem_icon)) {
              _tmpItem_icon = null;
            } else {
              _tmpItem_icon = _cursor.getString(_cursorIndexOfItem_icon);
            }
            final String _tmpAction;
            if (_cursor.isNull(_cursorIndexOfAction)) {
              _tmpAction = null;
            } else {
              _tmpAction = _cursor.getString(_cursorIndexOfAction);
            }
            final Integer _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getInt(_cursorIndexOfId);
            }
            final String _tmpMenu_name;
            if (_cursor.isNull(_cursorIndexOfMenu_name)) {
              _tmpMenu_name = null;
            } else {
              _tmpMenu_name = _cursor.getString(_cursorIndexOfMenu_name);
            }
            final String _tmpVisibilityName;
            if (_cursor.isNull(_cursorIndexOfVisibilityName)) {
              _tmpVisibilityName = null;
            } else {
              _tmpVisibilityName = _cursor.getString(_cursorIndexOfVisibilityName);
            }
            final Integer _tmpPriority;
            if (_cursor.isNull(_cursorIndexOfPriority)) {
              _tmpPriority = null;
            } else {
              _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
            }
            // The arguments are positional and must follow the parameter order of Item's
            // constructor; swapping two columns of the same type would silently swap their values.
            _item = new Item(_tmpVisibility,_tmpName,_tmpItem_icon,_tmpAction,_tmpId,_tmpMenu_name,_tmpVisibilityName,_tmpPriority);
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
