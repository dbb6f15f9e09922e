/*
 * Stores and reads Issue rows in the SQLite table issues_table through Room. The constructor
 * builds four reusable pieces: an insert-or-replace adapter, an update adapter matched on the four
 * columns fk_name, fk_newspaper, fk_edition and issue, and two delete statements. insert, update
 * and getIssue block the calling thread. deleteAllIssues, deleteIssue and loadAllIssues are Kotlin
 * suspend entry points run through CoroutinesRoom, and getIssuesByEdition returns LiveData that
 * re-queries whenever the table changes. Every read maps columns by name the same way: twelve
 * constructor arguments, then setters for the key columns, update time, bookmark page and
 * downloaded flag.
 */
package it.rcs.database.db.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.lifecycle.LiveData;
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
import it.rcs.database.model.Issue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Implements IssueDao over one RoomDatabase. All statements bind values by position, so the order
 * of the bind calls in each method must match the placeholder order in its SQL text; changing a
 * column list means changing both together.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class IssueDao_Impl implements IssueDao {
  // Database handle shared by every adapter, statement and query in this class. Transactions,
  // pooled queries and the invalidation tracker for LiveData all come from it.
  private final RoomDatabase __db;

  // Writes whole Issue objects with the 19-column INSERT OR REPLACE built in the constructor; used
  // only by insert.
  private final EntityInsertionAdapter<Issue> __insertionAdapterOfIssue;

  // One Converters instance serves both directions of the update time: dateToTimestamp on every
  // write, fromTimestamp on every read. A row written and read back therefore goes through the
  // same pair of conversions.
  private final Converters __converters = new Converters();

  // Writes whole Issue objects with the UPDATE built in the constructor; used only by update.
  private final EntityDeletionOrUpdateAdapter<Issue> __updateAdapterOfIssue;

  // Reusable DELETE keyed on fk_name alone; acquired and released inside deleteAllIssues.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllIssues;

  // Reusable DELETE keyed on all four key columns; acquired and released inside deleteIssue.
  private final SharedSQLiteStatement __preparedStmtOfDeleteIssue;

  // Only creates the adapter and statement objects that hold SQL text and bind logic; no SQL is
  // executed here, so constructing the DAO does not touch the table.
  public IssueDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Binds an Issue into the 19 placeholders of the INSERT, position 1 for issueDescription
    // through position 19 for downloaded, in the same order as the column list.
    this.__insertionAdapterOfIssue = new EntityInsertionAdapter<Issue>(__db) {
      @Override
      public String createQuery() {
        // With INSERT OR REPLACE, a new row that collides with an existing row on a unique or
        // primary key constraint makes SQLite delete the old row and insert this one, so inserting
        // the same key twice leaves one row holding the later values instead of failing.
        return "INSERT OR REPLACE INTO `issues_table` (`issueDescription`,`version`,`coverLow`,`coverLow2x`,`coverHigh`,`coverHigh2x`,`coverWidth`,`coverHeight`,`dttm`,`position`,`referenceDttm`,`is_preview`,`fk_name`,`fk_newspaper`,`fk_edition`,`issue`,`update_time`,`bookmark_page`,`downloaded`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Nullable wrapper fields are bound as SQL NULL when null. Primitive fields (is_preview,
      // bookmark_page, downloaded) are always bound, so those three columns never receive NULL
      // from this adapter.
      @Override
      public void bind(SupportSQLiteStatement stmt, Issue value) {
        if (value.getIssueDescription() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getIssueDescription());
        }
        // version is bound as an integer through bindLong; a null Long becomes NULL, not 0.
        if (value.getVersion() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getVersion());
        }
        if (value.getCoverLow() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCoverLow());
        }
        if (value.getCoverLow2x() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCoverLow2x());
        }
        if (value.getCoverHigh() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCoverHigh());
        }
        if (value.getCoverHigh2x() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getCoverHigh2x());
        }
        // Cover width and height are bound as REAL values via bindDouble; for example a width of
        // 1200.0 is stored as 1200.0, and a null width stays NULL.
        if (value.getCoverWidth() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindDouble(7, value.getCoverWidth());
        }
        if (value.getCoverHeight() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindDouble(8, value.getCoverHeight());
        }
        if (value.getDttm() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getDttm());
        }
        // position is a nullable number bound with bindLong; reads convert it back with getInt.
        if (value.getPosition() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.getPosition());
        }
        if (value.getReferenceDttm() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getReferenceDttm());
        }
        // The boolean preview flag is stored as an integer: true binds 1, false binds 0. Reads
        // turn any non-zero value back into true.
        final int _tmp;
        _tmp = value.is_preview() ? 1 : 0;
        stmt.bindLong(12, _tmp);
        // Positions 13 to 16 carry the four key columns fk_name, fk_newspaper, fk_edition and
        // issue, the same four that update and deleteIssue match on.
        if (value.getFk_name() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getFk_name());
        }
        if (value.getFk_newspaper() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getFk_newspaper());
        }
        if (value.getFk_edition() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getFk_edition());
        }
        if (value.getIssue() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getIssue());
        }
        // The update time goes through the converter before binding; if it yields null the column
        // is set to NULL, otherwise the returned Long is stored as an integer.
        final Long _tmp_1;
        _tmp_1 = __converters.dateToTimestamp(value.getUpdatedAt());
        if (_tmp_1 == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindLong(17, _tmp_1);
        }
        // bookmark_page is bound straight from the primitive getter, so it is always a number, 0
        // included.
        stmt.bindLong(18, value.getBookmarkPage());
        // downloaded is stored as 1 for true and 0 for false, read back with != 0.
        final int _tmp_2;
        _tmp_2 = value.getDownloaded() ? 1 : 0;
        stmt.bindLong(19, _tmp_2);
      }
    };
    // Binds an Issue into the 23 placeholders of the UPDATE: 19 for the SET list, then four for
    // the WHERE clause.
    this.__updateAdapterOfIssue = new EntityDeletionOrUpdateAdapter<Issue>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR ABORT stops this statement and undoes its own changes if a constraint is
        // violated. When no row matches the WHERE clause, nothing changes and no error is raised.
        return "UPDATE OR ABORT `issues_table` SET `issueDescription` = ?,`version` = ?,`coverLow` = ?,`coverLow2x` = ?,`coverHigh` = ?,`coverHigh2x` = ?,`coverWidth` = ?,`coverHeight` = ?,`dttm` = ?,`position` = ?,`referenceDttm` = ?,`is_preview` = ?,`fk_name` = ?,`fk_newspaper` = ?,`fk_edition` = ?,`issue` = ?,`update_time` = ?,`bookmark_page` = ?,`downloaded` = ? WHERE `fk_name` = ? AND `fk_newspaper` = ? AND `fk_edition` = ? AND `issue` = ?";
      }

      // Positions 1 to 19 are bound exactly as in the insertion adapter, so the SET list writes
      // every column, including the key columns.
      @Override
      public void bind(SupportSQLiteStatement stmt, Issue value) {
        if (value.getIssueDescription() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getIssueDescription());
        }
        if (value.getVersion() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getVersion());
        }
        if (value.getCoverLow() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCoverLow());
        }
        if (value.getCoverLow2x() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCoverLow2x());
        }
        if (value.getCoverHigh() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCoverHigh());
        }
        if (value.getCoverHigh2x() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getCoverHigh2x());
        }
        if (value.getCoverWidth() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindDouble(7, value.getCoverWidth());
        }
        if (value.getCoverHeight() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindDouble(8, value.getCoverHeight());
        }
        if (value.getDttm() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getDttm());
        }
        if (value.getPosition() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.getPosition());
        }
        if (value.getReferenceDttm() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getReferenceDttm());
        }
        final int _tmp;
        _tmp = value.is_preview() ? 1 : 0;
        stmt.bindLong(12, _tmp);
        if (value.getFk_name() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getFk_name());
        }
        if (value.getFk_newspaper() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getFk_newspaper());
        }
        if (value.getFk_edition() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getFk_edition());
        }
        if (value.getIssue() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getIssue());
        }
        final Long _tmp_1;
        _tmp_1 = __converters.dateToTimestamp(value.getUpdatedAt());
        if (_tmp_1 == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindLong(17, _tmp_1);
        }
        stmt.bindLong(18, value.getBookmarkPage());
        final int _tmp_2;
        _tmp_2 = value.getDownloaded() ? 1 : 0;
        stmt.bindLong(19, _tmp_2);
        // Positions 20 to 23 bind the same four key getters used for positions 13 to 16. The SET
        // therefore rewrites each key column with the value it is matched on, and an update never
        // moves a row to a different key. For example, an Issue with keys a, b, c, d updates only
        // the row holding a, b, c, d. To change a key, delete the row and insert it again. A null
        // key binds NULL, and `= NULL` is never true in SQL, so that update changes no row.
        if (value.getFk_name() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getFk_name());
        }
        if (value.getFk_newspaper() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getFk_newspaper());
        }
        if (value.getFk_edition() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getFk_edition());
        }
        if (value.getIssue() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getIssue());
        }
      }
    };
    // Removes every row whose fk_name equals the bound value, across all newspapers, editions and
    // issues.
    this.__preparedStmtOfDeleteAllIssues = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM issues_table WHERE fk_name = ?";
        return _query;
      }
    };
    // Removes at most the rows matching all four key values; rows differing in any one of them
    // stay.
    this.__preparedStmtOfDeleteIssue = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM issues_table WHERE fk_name = ? AND fk_newspaper = ? AND fk_edition = ?  AND issue = ?";
        return _query;
      }
    };
  }

  // Blocking insert of one Issue inside its own transaction. If the adapter throws,
  // setTransactionSuccessful is skipped, endTransaction rolls back, and the exception reaches the
  // caller.
  @Override
  public void insert(final Issue issue) {
    // Fails fast when called from inside a coroutine-based Room transaction, where this blocking
    // call must not run.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfIssue.insert(issue);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Blocking update of one Issue inside its own transaction, with the same rollback-on-exception
  // behaviour as insert.
  @Override
  public void update(final Issue issue) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows changed, but that count is dropped, so a caller cannot
      // tell whether any row matched the four key values.
      __updateAdapterOfIssue.handle(issue);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Suspend entry point: the Object return and trailing Continuation are how Kotlin suspend
  // functions appear to Java. The result is either a suspension marker or Unit once the delete
  // completes.
  @Override
  public Object deleteAllIssues(final String fk_name, final Continuation<? super Unit> continuation) {
    // Passing true runs the callable through Room's transaction path for coroutines, so the delete
    // does not run on the caller's thread.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // acquire hands out the shared compiled statement when no other caller holds it, and
        // otherwise a fresh one, so concurrent calls do not share bound arguments.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllIssues.acquire();
        int _argIndex = 1;
        // A null fk_name binds NULL, and `fk_name = NULL` matches no row, so the call deletes
        // nothing.
        if (fk_name == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, fk_name);
        }
        // Begins a transaction around the single DELETE so the delete commits or rolls back as one
        // unit.
        __db.beginTransaction();
        try {
          // executeUpdateDelete returns the number of rows removed, and that count is discarded
          // here.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          // The transaction ends before the statement is released. Without the release in finally,
          // the shared statement would stay marked as in use and each later call would compile a
          // new one.
          __db.endTransaction();
          __preparedStmtOfDeleteAllIssues.release(_stmt);
        }
      }
    }, continuation);
  }

  // Suspend delete of the rows matching all four key values; it runs through CoroutinesRoom
  // exactly like deleteAllIssues.
  @Override
  public Object deleteIssue(final String fk_name, final String fk_newspaper,
      final String fk_edition, final String issue, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteIssue.acquire();
        // Arguments are bound in placeholder order: 1 fk_name, 2 fk_newspaper, 3 fk_edition, 4
        // issue. Swapping two indexes would silently match the wrong column.
        int _argIndex = 1;
        if (fk_name == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, fk_name);
        }
        _argIndex = 2;
        if (fk_newspaper == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, fk_newspaper);
        }
        _argIndex = 3;
        if (fk_edition == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, fk_edition);
        }
        _argIndex = 4;
        // A null for any of the four arguments binds NULL, and since that comparison is never
        // true, the delete then removes nothing.
        if (issue == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, issue);
        }
        // Runs the DELETE in a transaction; an exception skips setTransactionSuccessful and rolls
        // back.
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          // Returns the statement for reuse after the transaction is closed, including when the
          // delete threw.
          __preparedStmtOfDeleteIssue.release(_stmt);
        }
      }
    }, continuation);
  }

  // Suspend read of the whole table as a list; it runs off the caller's thread and returns a new
  // list on each call.
  @Override
  public Object loadAllIssues(final Continuation<? super List<Issue>> continuation) {
    // Rows sort by newspaper, then edition, then issue; ASC applies to issue, and the first two
    // also sort ascending by SQL default.
    final String _sql = "SELECT * FROM issues_table ORDER BY fk_newspaper, fk_edition, issue ASC";
    // Takes a pooled query object with zero argument slots; it must be released after the cursor
    // is done, which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The signal is handed to CoroutinesRoom so that cancelling the calling coroutine can also
    // cancel the running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // Passing false runs the read without opening a transaction.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Issue>>() {
      @Override
      public List<Issue> call() throws Exception {
        // Opens a cursor over every row of the table; the cursor is closed in the finally block
        // below.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once before the loop, so the order of columns
          // returned by SELECT * does not matter. Each lookup throws if the column is absent from
          // the table, which stops the read before any row is mapped.
          final int _cursorIndexOfIssueDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "issueDescription");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          final int _cursorIndexOfCoverLow = CursorUtil.getColumnIndexOrThrow(_cursor, "coverLow");
          final int _cursorIndexOfCoverLow2x = CursorUtil.getColumnIndexOrThrow(_cursor, "coverLow2x");
          final int _cursorIndexOfCoverHigh = CursorUtil.getColumnIndexOrThrow(_cursor, "coverHigh");
          final int _cursorIndexOfCoverHigh2x = CursorUtil.getColumnIndexOrThrow(_cursor, "coverHigh2x");
          final int _cursorIndexOfCoverWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "coverWidth");
          final int _cursorIndexOfCoverHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "coverHeight");
          final int _cursorIndexOfDttm = CursorUtil.getColumnIndexOrThrow(_cursor, "dttm");
          final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
          final int _cursorIndexOfReferenceDttm = CursorUtil.getColumnIndexOrThrow(_cursor, "referenceDttm");
          final int _cursorIndexOfIsPreview = CursorUtil.getColumnIndexOrThrow(_cursor, "is_preview");
          final int _cursorIndexOfFkName = CursorUtil.getColumnIndexOrThrow(_cursor, "fk_name");
          final int _cursorIndexOfFkNewspaper = CursorUtil.getColumnIndexOrThrow(_cursor, "fk_newspaper");
          final int _cursorIndexOfFkEdition = CursorUtil.getColumnIndexOrThrow(_cursor, "fk_edition");
          final int _cursorIndexOfIssue = CursorUtil.getColumnIndexOrThrow(_cursor, "issue");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
          final int _cursorIndexOfBookmarkPage = CursorUtil.getColumnIndexOrThrow(_cursor, "bookmark_page");
          final int _cursorIndexOfDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "downloaded");
          // Sizes the list to the row count so it does not regrow while filling.
          final List<Issue> _result = new ArrayList<Issue>(_cursor.getCount());
          // An empty table skips the loop and returns an empty list, never null.
          while(_cursor.moveToNext()) {
            final Issue _item;
            final String _tmpIssueDescription;
            // Each nullable column is checked with isNull first, because the getters would
            // otherwise turn NULL into a default value such as 0 instead of null.
            if (_cursor.isNull(_cursorIndexOfIssueDescription)) {
              _tmpIssueDescription = null;
            } else {
              _tmpIssueDescription = _cursor.getString(_cursorIndexOfIssueDescription);
            }
            final Long _tmpVersion;
            if (_cursor.isNull(_cursorIndexOfVersion)) {
              _tmpVersion = null;
            } else {
              _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
            }
            final String _tmpCoverLow;
            if (_cursor.isNull(_cursorIndexOfCoverLow)) {
              _tmpCoverLow = null;
            } else {
              _tmpCoverLow = _cursor.getString(_cursorIndexOfCoverLow);
            }
            final String _tmpCoverLow2x;
            if (_cursor.isNull(_cursorIndexOfCoverLow2x)) {
              _tmpCoverLow2x = null;
            } else {
              _tmpCoverLow2x = _cursor.getString(_cursorIndexOfCoverLow2x);
            }
            final String _tmpCoverHigh;
            if (_cursor.isNull(_cursorIndexOfCoverHigh)) {
              _tmpCoverHigh = null;
            } else {
              _tmpCoverHigh = _cursor.getString(_cursorIndexOfCoverHigh);
            }
            final String _tmpCoverHigh2x;
            if (_cursor.isNull(_cursorIndexOfCoverHigh2x)) {
              _tmpCoverHigh2x = null;
            } else {
              _tmpCoverHigh2x = _cursor.getString(_cursorIndexOfCoverHigh2x);
            }
            final Double _tmpCoverWidth;
            if (_cursor.isNull(_cursorIndexOfCoverWidth)) {
              _tmpCoverWidth = null;
            } else {
              _tmpCoverWidth = _cursor.getDouble(_cursorIndexOfCoverWidth);
            }
            final Double _tmpCoverHeight;
            if (_cursor.isNull(_cursorIndexOfCoverHeight)) {
              _tmpCoverHeight = null;
            } else {
              _tmpCoverHeight = _cursor.getDouble(_cursorIndexOfCoverHeight);
            }
            final String _tmpDttm;
            if (_cursor.isNull(_cursorIndexOfDttm)) {
              _tmpDttm = null;
            } else {
              _tmpDttm = _cursor.getString(_cursorIndexOfDttm);
            }
            final Integer _tmpPosition;
            if (_cursor.isNull(_cursorIndexOfPosition)) {
              _tmpPosition = null;
            } else {
              _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
            }
            final String _tmpReferenceDttm;
            if (_cursor.isNull(_cursorIndexOfReferenceDttm)) {
              _tmpReferenceDttm = null;
            } else {
              _tmpReferenceDttm = _cursor.getString(_cursorIndexOfReferenceDttm);
            }
            // The preview flag is read as an integer: 0 gives false, any other value gives true.
            final boolean _tmpIsPreview;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsPreview);
            _tmpIsPreview = _tmp != 0;
            // The constructor takes only the first twelve columns. The four key columns, update
            // time, bookmark page and downloaded flag are filled in by setters right after, so an
            // Issue built elsewhere with this constructor alone lacks those values.
            _item = new Issue(_tmpIssueDescription,_tmpVersion,_tmpCoverLow,_tmpCoverLow2x,_tmpCoverHigh,_tmpCoverHigh2x,_tmpCoverWidth,_tmpCoverHeight,_tmpDttm,_tmpPosition,_tmpReferenceDttm,_tmpIsPreview);
            final String _tmpFk_name;
            if (_cursor.isNull(_cursorIndexOfFkName)) {
              _tmpFk_name = null;
            } else {
              _tmpFk_name = _cursor.getString(_cursorIndexOfFkName);
            }
            _item.setFk_name(_tmpFk_name);
            final String _tmpFk_newspaper;
            if (_cursor.isNull(_cursorIndexOfFkNewspaper)) {
              _tmpFk_newspaper = null;
            } else {
              _tmpFk_newspaper = _cursor.getString(_cursorIndexOfFkNewspaper);
            }
            _item.setFk_newspaper(_tmpFk_newspaper);
            final String _tmpFk_edition;
            if (_cursor.isNull(_cursorIndexOfFkEdition)) {
              _tmpFk_edition = null;
            } else {
              _tmpFk_edition = _cursor.getString(_cursorIndexOfFkEdition);
            }
            _item.setFk_edition(_tmpFk_edition);
            final String _tmpIssue;
            if (_cursor.isNull(_cursorIndexOfIssue)) {
              _tmpIssue = null;
            } else {
              _tmpIssue = _cursor.getString(_cursorIndexOfIssue);
            }
            _item.setIssue(_tmpIssue);
            final Long _tmpUpdatedAt;
            if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
              _tmpUpdatedAt = null;
            } else {
              _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            }
            // The stored integer goes through fromTimestamp; a NULL column passes null into the
            // converter.
            _item.setUpdatedAt(__converters.fromTimestamp(_tmpUpdatedAt));
            // bookmark_page is read straight into the primitive setter without an isNull check.
            _item.setBookmarkPage(_cursor.getInt(_cursorIndexOfBookmarkPage));
            final boolean _tmpDownloaded;
            final int _tmp_1;
            // downloaded is read as 1 or 0 and mapped to true when non-zero.
            _tmp_1 = _cursor.getInt(_cursorIndexOfDownloaded);
            _tmpDownloaded = _tmp_1 != 0;
            _item.setDownloaded(_tmpDownloaded);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed and the pooled query released even when mapping throws. Release
          // comes after close, because the query object goes back to a shared pool.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Returns LiveData holding the issues of one newspaper edition. The query first runs when the
  // LiveData becomes active and runs again after each change to issues_table.
  @Override
  public LiveData<List<Issue>> getIssuesByEdition(final String fk_newspaper,
      final String fk_edition) {
    final String _sql = "SELECT * FROM issues_table WHERE fk_newspaper = ? AND fk_edition = ? ORDER BY fk_newspaper, fk_edition, issue ASC";
    // The two arguments are bound once, here. Every re-run of the callable reuses this same bound
    // query object.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null newspaper or edition binds NULL, which matches no row, so the LiveData then delivers
    // an empty list.
    if (fk_newspaper == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, fk_newspaper);
    }
    _argIndex = 2;
    if (fk_edition == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, fk_edition);
    }
    // The invalidation tracker re-runs the callable whenever issues_table is written while the
    // LiveData is observed. A write to any row, even one of another edition, triggers a fresh
    // query. Passing false means the query is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[] {"issues_table"}, false, new Callable<List<Issue>>() {
      @Override
      public List<Issue> call() throws Exception {
        // Maps rows exactly as loadAllIssues does; see the column handling there.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfIssueDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "issueDescription");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          final int _cursorIndexOfCoverLow = CursorUtil.getColumnIndexOrThrow(_cursor, "coverLow");
          final int _cursorIndexOfCoverLow2x = CursorUtil.getColumnIndexOrThrow(_cursor, "coverLow2x");
          final int _cursorIndexOfCoverHigh = CursorUtil.getColumnIndexOrThrow(_cursor, "coverHigh");
          final int _cursorIndexOfCoverHigh2x = CursorUtil.getColumnIndexOrThrow(_cursor, "coverHigh2x");
          final int _cursorIndexOfCoverWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "coverWidth");
          final int _cursorIndexOfCoverHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "coverHeight");
          final int _cursorIndexOfDttm = CursorUtil.getColumnIndexOrThrow(_cursor, "dttm");
          final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
          final int _cursorIndexOfReferenceDttm = CursorUtil.getColumnIndexOrThrow(_cursor, "referenceDttm");
          final int _cursorIndexOfIsPreview = CursorUtil.getColumnIndexOrThrow(_cursor, "is_preview");
          final int _cursorIndexOfFkName = CursorUtil.getColumnIndexOrThrow(_cursor, "fk_name");
          final int _cursorIndexOfFkNewspaper = CursorUtil.getColumnIndexOrThrow(_cursor, "fk_newspaper");
          final int _cursorIndexOfFkEdition = CursorUtil.getColumnIndexOrThrow(_cursor, "fk_edition");
          final int _cursorIndexOfIssue = CursorUtil.getColumnIndexOrThrow(_cursor, "issue");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
          final int _cursorIndexOfBookmarkPage = CursorUtil.getColumnIndexOrThrow(_cursor, "bookmark_page");
          final int _cursorIndexOfDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "downloaded");
          // Every run builds a new list, so observers receive a fresh object on each change.
          final List<Issue> _result = new ArrayList<Issue>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Issue _item;
            final String _tmpIssueDescription;
            if (_cursor.isNull(_cursorIndexOfIssueDescription)) {
              _tmpIssueDescription = null;
            } else {
              _tmpIssueDescription = _cursor.getString(_cursorIndexOfIssueDescription);
            }
            final Long _tmpVersion;
            if (_cursor.isNull(_cursorIndexOfVersion)) {
              _tmpVersion = null;
            } else {
              _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
            }
            final String _tmpCoverLow;
            if (_cursor.isNull(_cursorIndexOfCoverLow)) {
              _tmpCoverLow = null;
            } else {
              _tmpCoverLow = _cursor.getString(_cursorIndexOfCoverLow);
            }
            final String _tmpCoverLow2x;
            if (_cursor.isNull(_cursorIndexOfCoverLow2x)) {
              _tmpCoverLow2x = null;
            } else {
              _tmpCoverLow2x = _cursor.getString(_cursorIndexOfCoverLow2x);
            }
            final String _tmpCoverHigh;
            if (_cursor.isNull(_cursorIndexOfCoverHigh)) {
              _tmpCoverHigh = null;
            } else {
              _tmpCoverHigh = _cursor.getString(_cursorIndexOfCoverHigh);
            }
            final String _tmpCoverHigh2x;
            if (_cursor.isNull(_cursorIndexOfCoverHigh2x)) {
              _tmpCoverHigh2x = null;
            } else {
              _tmpCoverHigh2x = _cursor.getString(_cursorIndexOfCoverHigh2x);
            }
            final Double _tmpCoverWidth;
            if (_cursor.isNull(_cursorIndexOfCoverWidth)) {
              _tmpCoverWidth = null;
            } else {
              _tmpCoverWidth = _cursor.getDouble(_cursorIndexOfCoverWidth);
            }
            final Double _tmpCoverHeight;
            if (_cursor.isNull(_cursorIndexOfCoverHeight)) {
              _tmpCoverHeight = null;
            } else {
              _tmpCoverHeight = _cursor.getDouble(_cursorIndexOfCoverHeight);
            }
            final String _tmpDttm;
            if (_cursor.isNull(_cursorIndexOfDttm)) {
              _tmpDttm = null;
            } else {
              _tmpDttm = _cursor.getString(_cursorIndexOfDttm);
            }
            final Integer _tmpPosition;
            if (_cursor.isNull(_cursorIndexOfPosition)) {
              _tmpPosition = null;
            } else {
              _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
            }
            final String _tmpReferenceDttm;
            if (_cursor.isNull(_cursorIndexOfReferenceDttm)) {
              _tmpReferenceDttm = null;
            } else {
              _tmpReferenceDttm = _cursor.getString(_cursorIndexOfReferenceDttm);
            }
            final boolean _tmpIsPreview;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsPreview);
            _tmpIsPreview = _tmp != 0;
            // Same construction order as the other reads: twelve constructor arguments first, then
            // the setters below.
            _item = new Issue(_tmpIssueDescription,_tmpVersion,_tmpCoverLow,_tmpCoverLow2x,_tmpCoverHigh,_tmpCoverHigh2x,_tmpCoverWidth,_tmpCoverHeight,_tmpDttm,_tmpPosition,_tmpReferenceDttm,_tmpIsPreview);
            final String _tmpFk_name;
            if (_cursor.isNull(_cursorIndexOfFkName)) {
              _tmpFk_name = null;
            } else {
              _tmpFk_name = _cursor.getString(_cursorIndexOfFkName);
            }
            _item.setFk_name(_tmpFk_name);
            final String _tmpFk_newspaper;
            if (_cursor.isNull(_cursorIndexOfFkNewspaper)) {
              _tmpFk_newspaper = null;
            } else {
              _tmpFk_newspaper = _cursor.getString(_cursorIndexOfFkNewspaper);
            }
            _item.setFk_newspaper(_tmpFk_newspaper);
            final String _tmpFk_edition;
            if (_cursor.isNull(_cursorIndexOfFkEdition)) {
              _tmpFk_edition = null;
            } else {
              _tmpFk_edition = _cursor.getString(_cursorIndexOfFkEdition);
            }
            _item.setFk_edition(_tmpFk_edition);
            final String _tmpIssue;
            if (_cursor.isNull(_cursorIndexOfIssue)) {
              _tmpIssue = null;
            } else {
              _tmpIssue = _cursor.getString(_cursorIndexOfIssue);
            }
            _item.setIssue(_tmpIssue);
            final Long _tmpUpdatedAt;
            if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
              _tmpUpdatedAt = null;
            } else {
              _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            }
            _item.setUpdatedAt(__converters.fromTimestamp(_tmpUpdatedAt));
            _item.setBookmarkPage(_cursor.getInt(_cursorIndexOfBookmarkPage));
            final boolean _tmpDownloaded;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfDownloaded);
            _tmpDownloaded = _tmp_1 != 0;
            _item.setDownloaded(_tmpDownloaded);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed here; the query object must outlive this run because later
          // invalidations reuse it with its bound arguments.
          _cursor.close();
        }
      }

      // The pooled query is released only when the callable itself is garbage collected, which
      // ties its lifetime to the LiveData that holds the callable.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Blocking lookup of one issue by newspaper, edition and issue; it returns null when no row
  // matches.
  @Override
  public Issue getIssue(final String fk_newspaper, final String fk_edition, final String issue) {
    // Unlike update and deleteIssue, this lookup does not filter on fk_name. Rows that differ only
    // in fk_name can all match, and with no ORDER BY the one returned among them is whichever
    // SQLite yields first.
    final String _sql = "SELECT * FROM issues_table WHERE fk_newspaper = ? AND fk_edition = ?  AND issue = ?";
    // The three arguments are bound in placeholder order, and any null among them makes the query
    // match nothing.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (fk_newspaper == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, fk_newspaper);
    }
    _argIndex = 2;
    if (fk_edition == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, fk_edition);
    }
    _argIndex = 3;
    if (issue == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, issue);
    }
    // Refuses to run this blocking read from inside a coroutine-based Room transaction.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIssueDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "issueDescription");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfCoverLow = CursorUtil.getColumnIndexOrThrow(_cursor, "coverLow");
      final int _cursorIndexOfCoverLow2x = CursorUtil.getColumnIndexOrThrow(_cursor, "coverLow2x");
      final int _cursorIndexOfCoverHigh = CursorUtil.getColumnIndexOrThrow(_cursor, "coverHigh");
      final int _cursorIndexOfCoverHigh2x = CursorUtil.getColumnIndexOrThrow(_cursor, "coverHigh2x");
      final int _cursorIndexOfCoverWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "coverWidth");
      final int _cursorIndexOfCoverHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "coverHeight");
      final int _cursorIndexOfDttm = CursorUtil.getColumnIndexOrThrow(_cursor, "dttm");
      final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
      final int _cursorIndexOfReferenceDttm = CursorUtil.getColumnIndexOrThrow(_cursor, "referenceDttm");
      final int _cursorIndexOfIsPreview = CursorUtil.getColumnIndexOrThrow(_cursor, "is_preview");
      final int _cursorIndexOfFkName = CursorUtil.getColumnIndexOrThrow(_cursor, "fk_name");
      final int _cursorIndexOfFkNewspaper = CursorUtil.getColumnIndexOrThrow(_cursor, "fk_newspaper");
      final int _cursorIndexOfFkEdition = CursorUtil.getColumnIndexOrThrow(_cursor, "fk_edition");
      final int _cursorIndexOfIssue = CursorUtil.getColumnIndexOrThrow(_cursor, "issue");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final int _cursorIndexOfBookmarkPage = CursorUtil.getColumnIndexOrThrow(_cursor, "bookmark_page");
      final int _cursorIndexOfDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "downloaded");
      final Issue _result;
      // Only the first row is mapped; any further matching rows are ignored.
      if(_cursor.moveToFirst()) {
        final String _tmpIssueDescription;
        if (_cursor.isNull(_cursorIndexOfIssueDescription)) {
          _tmpIssueDescription = null;
        } else {
          _tmpIssueDescription = _cursor.getString(_cursorIndexOfIssueDescription);
        }
        final Long _tmpVersion;
        if (_cursor.isNull(_cursorIndexOfVersion)) {
          _tmpVersion = null;
        } else {
          _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
        }
        final String _tmpCoverLow;
        if (_cursor.isNull(_cursorIndexOfCoverLow)) {
          _tmpCoverLow = null;
        } else {
          _tmpCoverLow = _cursor.getString(_cursorIndexOfCoverLow);
        }
        final String _tmpCoverLow2x;
        if (_cursor.isNull(_cursorIndexOfCoverLow2x)) {
          _tmpCoverLow2x = null;
        } else {
          _tmpCoverLow2x = _cursor.getString(_cursorIndexOfCoverLow2x);
        }
        final String _tmpCoverHigh;
        if (_cursor.isNull(_cursorIndexOfCoverHigh)) {
          _tmpCoverHigh = null;
        } else {
          _tmpCoverHigh = _cursor.getString(_cursorIndexOfCoverHigh);
        }
        final String _tmpCoverHigh2x;
        if (_cursor.isNull(_cursorIndexOfCoverHigh2x)) {
          _tmpCoverHigh2x = null;
        } else {
          _tmpCoverHigh2x = _cursor.getString(_cursorIndexOfCoverHigh2x);
        }
        final Double _tmpCoverWidth;
        if (_cursor.isNull(_cursorIndexOfCoverWidth)) {
          _tmpCoverWidth = null;
        } else {
          _tmpCoverWidth = _cursor.getDouble(_cursorIndexOfCoverWidth);
        }
        final Double _tmpCoverHeight;
        if (_cursor.isNull(_cursorIndexOfCoverHeight)) {
          _tmpCoverHeight = null;
        } else {
          _tmpCoverHeight = _cursor.getDouble(_cursorIndexOfCoverHeight);
        }
        final String _tmpDttm;
        if (_cursor.isNull(_cursorIndexOfDttm)) {
          _tmpDttm = null;
        } else {
          _tmpDttm = _cursor.getString(_cursorIndexOfDttm);
        }
        final Integer _tmpPosition;
        if (_cursor.isNull(_cursorIndexOfPosition)) {
          _tmpPosition = null;
        } else {
          _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
        }
        final String _tmpReferenceDttm;
        if (_cursor.isNull(_cursorIndexOfReferenceDttm)) {
          _tmpReferenceDttm = null;
        } else {
          _tmpReferenceDttm = _cursor.getString(_cursorIndexOfReferenceDttm);
        }
        final boolean _tmpIsPreview;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsPreview);
        _tmpIsPreview = _tmp != 0;
        // Builds the result from the first twelve columns, then fills the remaining fields through
        // setters just like the list reads.
        _result = new Issue(_tmpIssueDescription,_tmpVersion,_tmpCoverLow,_tmpCoverLow2x,_tmpCoverHigh,_tmpCoverHigh2x,_tmpCoverWidth,_tmpCoverHeight,_tmpDttm,_tmpPosition,_tmpReferenceDttm,_tmpIsPreview);
        final String _tmpFk_name;
        if (_cursor.isNull(_cursorIndexOfFkName)) {
          _tmpFk_name = null;
        } else {
          _tmpFk_name = _cursor.getString(_cursorIndexOfFkName);
        }
        _result.setFk_name(_tmpFk_name);
        final String _tmpFk_newspaper;
        if (_cursor.isNull(_cursorIndexOfFkNewspaper)) {
          _tmpFk_newspaper = null;
        } else {
          _tmpFk_newspaper = _cursor.getString(_cursorIndexOfFkNewspaper);
        }
        _result.setFk_newspaper(_tmpFk_newspaper);
        final String _tmpFk_edition;
        if (_cursor.isNull(_cursorIndexOfFkEdition)) {
          _tmpFk_edition = null;
        } else {
          _tmpFk_edition = _cursor.getString(_cursorIndexOfFkEdition);
        }
        _result.setFk_edition(_tmpFk_edition);
        final String _tmpIssue;
        if (_cursor.isNull(_cursorIndexOfIssue)) {
          _tmpIssue = null;
        } else {
          _tmpIssue = _cursor.getString(_cursorIndexOfIssue);
        }
        _result.setIssue(_tmpIssue);
        final Long _tmpUpdatedAt;
        if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
          _tmpUpdatedAt = null;
        } else {
          _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
        }
        _result.setUpdatedAt(__converters.fromTimestamp(_tmpUpdatedAt));
        _result.setBookmarkPage(_cursor.getInt(_cursorIndexOfBookmarkPage));
        final boolean _tmpDownloaded;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfDownloaded);
        _tmpDownloaded = _tmp_1 != 0;
        _result.setDownloaded(_tmpDownloaded);
      } else {
        // No matching row leaves the result null, which callers must handle.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released on every path, including when a column
      // lookup throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Lists type converter classes this DAO asks the database to supply; it returns an immutable
  // empty list, so none are requested through this route.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
