/*
 * Builds and opens the SQLite database behind AppDatabase at schema version 3. On first creation
 * it runs the CREATE statements for eight data tables. On every open it turns on foreign-key
 * enforcement and starts change tracking, and before use the live schema is compared against the
 * expected columns, keys and indices. The same eight table names recur in table creation,
 * dropping, clearing, validation and the invalidation tracker, so a schema change must be made
 * consistently in all five places. DAO objects are built lazily, one per type, and each receives
 * this database so its queries run through the helper created here.
 */
package it.rcs.database.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import it.rcs.database.db.dao.EditionDao;
import it.rcs.database.db.dao.EditionDao_Impl;
import it.rcs.database.db.dao.IssueDao;
import it.rcs.database.db.dao.IssueDao_Impl;
import it.rcs.database.db.dao.ItemDao;
import it.rcs.database.db.dao.ItemDao_Impl;
import it.rcs.database.db.dao.MenuDao;
import it.rcs.database.db.dao.MenuDao_Impl;
import it.rcs.database.db.dao.NewspaperDao;
import it.rcs.database.db.dao.NewspaperDao_Impl;
import it.rcs.database.db.dao.NewsstandDao;
import it.rcs.database.db.dao.NewsstandDao_Impl;
import it.rcs.database.db.dao.PersonalArchiveDao;
import it.rcs.database.db.dao.PersonalArchiveDao_Impl;
import it.rcs.database.db.dao.SavedItemLocalDao;
import it.rcs.database.db.dao.SavedItemLocalDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Supplies the concrete hooks that AppDatabase leaves abstract: the open helper, the invalidation
 * tracker, table clearing, converter and migration metadata, and the DAO getters.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Each DAO field starts null and is set once, under the lock on this database, by its getter. It
  // is volatile so the unlocked fast-path read in the getter sees a fully built object published
  // by another thread.
  private volatile NewsstandDao _newsstandDao;

  private volatile NewspaperDao _newspaperDao;

  private volatile EditionDao _editionDao;

  private volatile IssueDao _issueDao;

  private volatile MenuDao _menuDao;

  private volatile ItemDao _itemDao;

  private volatile PersonalArchiveDao _personalArchiveDao;

  private volatile SavedItemLocalDao _savedItemLocalDao;

  // Called by the base class to build the open helper. The delegate supplies the schema version,
  // table creation, validation and open hooks; RoomOpenHelper wraps it as the SQLite open
  // callback; and the factory from the configuration turns file name plus callback into the helper
  // that DAO queries go through.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 3 is compared with the version stored in the file to choose between creating,
    // migrating or just opening. The first trailing string must equal the one inserted into
    // room_master_table in createAllTables, because the stored value is checked against it on open
    // to catch a schema that changed without a version bump.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Newsstands are keyed by the NOT NULL name. newsstand_id is nullable but made unique by
        // the next index, and SQLite lets several rows hold NULL in a unique column, so rows
        // without an id do not collide.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `newsstands_table` (`newsstand_id` INTEGER, `typeId` INTEGER, `typeName` TEXT, `cover` TEXT, `icon` TEXT, `kolumbus` TEXT, `link` TEXT, `promo` TEXT, `text` TEXT, `thumb` TEXT, `name` TEXT NOT NULL, `update_time` INTEGER NOT NULL, PRIMARY KEY(`name`))");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_newsstands_table_newsstand_id` ON `newsstands_table` (`newsstand_id`)");
        // Newspapers use the two-part key (newspaper, fk_name). fk_name carries no FOREIGN KEY
        // clause, so removing a newsstand row leaves its newspapers in place; only the edition and
        // issue chain cascades.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `newspapers_table` (`newspaperDescription` TEXT, `newspaper` TEXT NOT NULL, `fk_name` TEXT NOT NULL, `update_time` INTEGER NOT NULL, PRIMARY KEY(`newspaper`, `fk_name`))");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_newspapers_table_fk_name_newspaper` ON `newspapers_table` (`fk_name`, `newspaper`)");
        // order is quoted with backticks because ORDER is an SQL keyword. Deleting a newspaper
        // removes its editions through ON DELETE CASCADE, which takes effect only while foreign
        // keys are on, as onOpen arranges. The referenced (newspaper, fk_name) pair is the
        // parent's primary key, as SQLite requires of a foreign-key target.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `editions_table` (`description` TEXT, `order` INTEGER, `edition` TEXT NOT NULL, `fk_newspaper` TEXT NOT NULL, `fk_name` TEXT NOT NULL, `update_time` INTEGER NOT NULL, PRIMARY KEY(`edition`, `fk_newspaper`, `fk_name`), FOREIGN KEY(`fk_newspaper`, `fk_name`) REFERENCES `newspapers_table`(`newspaper`, `fk_name`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // The schema check expects this index under this exact name, with these columns in this
        // order, so changing it here without changing onValidateSchema makes validation fail.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_editions_table_fk_name_fk_newspaper_edition` ON `editions_table` (`fk_name`, `fk_newspaper`, `edition`)");
        // Issues hang off editions through a three-column key, pairing fk_name with fk_name,
        // fk_newspaper with fk_newspaper and fk_edition with edition. Removing one newspaper
        // therefore cascades to its editions and from them to their issues. is_preview,
        // update_time, bookmark_page and downloaded are NOT NULL with no default, so every insert
        // must give them a value.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `issues_table` (`issueDescription` TEXT, `version` INTEGER, `coverLow` TEXT, `coverLow2x` TEXT, `coverHigh` TEXT, `coverHigh2x` TEXT, `coverWidth` REAL, `coverHeight` REAL, `dttm` TEXT, `position` INTEGER, `referenceDttm` TEXT, `is_preview` INTEGER NOT NULL, `fk_name` TEXT NOT NULL, `fk_newspaper` TEXT NOT NULL, `fk_edition` TEXT NOT NULL, `issue` TEXT NOT NULL, `update_time` INTEGER NOT NULL, `bookmark_page` INTEGER NOT NULL, `downloaded` INTEGER NOT NULL, PRIMARY KEY(`fk_name`, `fk_newspaper`, `fk_edition`, `issue`), FOREIGN KEY(`fk_name`, `fk_newspaper`, `fk_edition`) REFERENCES `editions_table`(`fk_name`, `fk_newspaper`, `edition`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_issues_table_fk_name_fk_newspaper_fk_edition_issue` ON `issues_table` (`fk_name`, `fk_newspaper`, `fk_edition`, `issue`)");
        // Menus are keyed by name alone.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `menus_table` (`name` TEXT NOT NULL, `label` TEXT, `id` INTEGER, PRIMARY KEY(`name`))");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_menus_table_name` ON `menus_table` (`name`)");
        // Menu items are keyed by (name, fk_menu_name), so one item name may appear in different
        // menus. The unique index on (fk_menu_name, id) also stops two items of the same menu from
        // sharing a non-null id. Deleting a menu cascades to its items.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `menu_items_table` (`visibility` INTEGER, `name` TEXT NOT NULL, `icon` TEXT, `action` TEXT, `id` INTEGER, `fk_menu_name` TEXT NOT NULL, `visibility_name` TEXT, `priority` INTEGER, PRIMARY KEY(`name`, `fk_menu_name`), FOREIGN KEY(`fk_menu_name`) REFERENCES `menus_table`(`name`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_menu_items_table_fk_menu_name_id` ON `menu_items_table` (`fk_menu_name`, `id`)");
        // The archive table is keyed by the single text column primaryCode and has no index or
        // foreign key. page is TEXT here, while the local table stores page as INTEGER.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `personal_archive_table` (`downloaded` INTEGER NOT NULL, `newspaper` TEXT NOT NULL, `edition` TEXT NOT NULL, `issue` TEXT NOT NULL, `image` TEXT, `description` TEXT, `date` TEXT, `type` TEXT, `page` TEXT, `progress` INTEGER NOT NULL, `primaryCode` TEXT NOT NULL, PRIMARY KEY(`primaryCode`))");
        // The local table's key spans newspaper, edition, issue and page, so any combination of
        // the four appears at most once. It has no foreign key to issues_table, so deleting issue
        // rows leaves these rows untouched.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `personal_archive_local_table` (`newspaper` TEXT NOT NULL, `edition` TEXT NOT NULL, `issue` TEXT NOT NULL, `page` INTEGER NOT NULL, PRIMARY KEY(`newspaper`, `edition`, `issue`, `page`))");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_personal_archive_local_table_newspaper_edition_issue_page` ON `personal_archive_local_table` (`newspaper`, `edition`, `issue`, `page`)");
        // The INSERT OR REPLACE with a fixed id keeps room_master_table at a single row, so
        // running creation again overwrites the stored string rather than adding a second one.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e889f6e09ea9275f4b667d7b37ea34a4')");
      }

      // Runs when the helper rebuilds the database instead of migrating it. It drops each data
      // table and then notifies the registered callbacks. room_master_table is not dropped,
      // because creation replaces its row.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `newsstands_table`");
        _db.execSQL("DROP TABLE IF EXISTS `newspapers_table`");
        _db.execSQL("DROP TABLE IF EXISTS `editions_table`");
        _db.execSQL("DROP TABLE IF EXISTS `issues_table`");
        _db.execSQL("DROP TABLE IF EXISTS `menus_table`");
        _db.execSQL("DROP TABLE IF EXISTS `menu_items_table`");
        _db.execSQL("DROP TABLE IF EXISTS `personal_archive_table`");
        _db.execSQL("DROP TABLE IF EXISTS `personal_archive_local_table`");
        // mCallbacks comes from the base class and is null when no callback was registered, so it
        // is checked before looping; onCreate and onOpen use the same guard.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs once the tables of a newly created database exist, and forwards the event to each
      // registered callback.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on every open, after any create or migrate step has finished.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is stored first so that the base class and the invalidation tracker set up
        // next work on this connection.
        mDatabase = _db;
        _db.execSQL("PRAGMA foreign_keys = ON");
        // Installs change tracking on this connection, so observers of the tables listed in
        // createInvalidationTracker learn about writes.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes the library's FTS content-sync triggers before a migration runs; none of the
        // tables declared here is an FTS table.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Builds the expected layout of each table and compares it with what TableInfo.read finds in
      // the file, one table at a time. It returns a failure carrying both layouts at the first
      // mismatch, and success only after all eight tables match, so a migration that leaves the
      // schema different from what the DAOs expect is caught before use.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The HashMap's initial capacity equals the table's column count. In each Column the
        // boolean means NOT NULL and the number is the column's 1-based place in the primary key,
        // with 0 meaning not part of it. Here only name has place 1, matching PRIMARY KEY(`name`).
        // The null default means no DEFAULT clause is expected.
        final HashMap<String, TableInfo.Column> _columnsNewsstandsTable = new HashMap<String, TableInfo.Column>(12);
        _columnsNewsstandsTable.put("newsstand_id", new TableInfo.Column("newsstand_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewsstandsTable.put("typeId", new TableInfo.Column("typeId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewsstandsTable.put("typeName", new TableInfo.Column("typeName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewsstandsTable.put("cover", new TableInfo.Column("cover", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewsstandsTable.put("icon", new TableInfo.Column("icon", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewsstandsTable.put("kolumbus", new TableInfo.Column("kolumbus", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewsstandsTable.put("link", new TableInfo.Column("link", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewsstandsTable.put("promo", new TableInfo.Column("promo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewsstandsTable.put("text", new TableInfo.Column("text", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewsstandsTable.put("thumb", new TableInfo.Column("thumb", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewsstandsTable.put("name", new TableInfo.Column("name", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewsstandsTable.put("update_time", new TableInfo.Column("update_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // An empty set means the live table must have no foreign keys at all to match.
        final HashSet<TableInfo.ForeignKey> _foreignKeysNewsstandsTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNewsstandsTable = new HashSet<TableInfo.Index>(1);
        // The Index arguments are name, uniqueness, columns and sort orders, and together they
        // must agree with the CREATE UNIQUE INDEX statement.
        _indicesNewsstandsTable.add(new TableInfo.Index("index_newsstands_table_newsstand_id", true, Arrays.asList("newsstand_id"), Arrays.asList("ASC")));
        final TableInfo _infoNewsstandsTable = new TableInfo("newsstands_table", _columnsNewsstandsTable, _foreignKeysNewsstandsTable, _indicesNewsstandsTable);
        // TableInfo.read inspects the table as it exists in the file. equals compares columns and
        // foreign keys, so an extra column, a changed type or a different foreign key counts as a
        // mismatch.
        final TableInfo _existingNewsstandsTable = TableInfo.read(_db, "newsstands_table");
        if (!_infoNewsstandsTable.equals(_existingNewsstandsTable)) {
          // The message names the table and its model class and prints both layouts, so the
          // differing part shows in the resulting error.
          return new RoomOpenHelper.ValidationResult(false, "newsstands_table(it.rcs.database.model.Newsstand).\n"
                  + " Expected:\n" + _infoNewsstandsTable + "\n"
                  + " Found:\n" + _existingNewsstandsTable);
        }
        final HashMap<String, TableInfo.Column> _columnsNewspapersTable = new HashMap<String, TableInfo.Column>(4);
        _columnsNewspapersTable.put("newspaperDescription", new TableInfo.Column("newspaperDescription", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Worked example of key places: newspaper is 1 and fk_name is 2, the order of PRIMARY
        // KEY(`newspaper`, `fk_name`).
        _columnsNewspapersTable.put("newspaper", new TableInfo.Column("newspaper", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewspapersTable.put("fk_name", new TableInfo.Column("fk_name", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewspapersTable.put("update_time", new TableInfo.Column("update_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNewspapersTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNewspapersTable = new HashSet<TableInfo.Index>(1);
        _indicesNewspapersTable.add(new TableInfo.Index("index_newspapers_table_fk_name_newspaper", true, Arrays.asList("fk_name", "newspaper"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoNewspapersTable = new TableInfo("newspapers_table", _columnsNewspapersTable, _foreignKeysNewspapersTable, _indicesNewspapersTable);
        final TableInfo _existingNewspapersTable = TableInfo.read(_db, "newspapers_table");
        if (!_infoNewspapersTable.equals(_existingNewspapersTable)) {
          return new RoomOpenHelper.ValidationResult(false, "newspapers_table(it.rcs.database.model.Newspaper).\n"
                  + " Expected:\n" + _infoNewspapersTable + "\n"
                  + " Found:\n" + _existingNewspapersTable);
        }
        final HashMap<String, TableInfo.Column> _columnsEditionsTable = new HashMap<String, TableInfo.Column>(6);
        _columnsEditionsTable.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Map keys are plain column names, without the backticks the SQL needs for order.
        _columnsEditionsTable.put("order", new TableInfo.Column("order", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEditionsTable.put("edition", new TableInfo.Column("edition", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEditionsTable.put("fk_newspaper", new TableInfo.Column("fk_newspaper", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEditionsTable.put("fk_name", new TableInfo.Column("fk_name", "TEXT", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEditionsTable.put("update_time", new TableInfo.Column("update_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEditionsTable = new HashSet<TableInfo.ForeignKey>(1);
        // ForeignKey takes the parent table, the ON DELETE action, the ON UPDATE action, the child
        // columns and the parent columns. The two lists pair up by position, as in the SQL clause:
        // fk_newspaper to newspaper and fk_name to fk_name.
        _foreignKeysEditionsTable.add(new TableInfo.ForeignKey("newspapers_table", "CASCADE", "NO ACTION",Arrays.asList("fk_newspaper", "fk_name"),Arrays.asList("newspaper", "fk_name")));
        final HashSet<TableInfo.Index> _indicesEditionsTable = new HashSet<TableInfo.Index>(1);
        _indicesEditionsTable.add(new TableInfo.Index("index_editions_table_fk_name_fk_newspaper_edition", true, Arrays.asList("fk_name", "fk_newspaper", "edition"), Arrays.asList("ASC", "ASC", "ASC")));
        final TableInfo _infoEditionsTable = new TableInfo("editions_table", _columnsEditionsTable, _foreignKeysEditionsTable, _indicesEditionsTable);
        final TableInfo _existingEditionsTable = TableInfo.read(_db, "editions_table");
        if (!_infoEditionsTable.equals(_existingEditionsTable)) {
          return new RoomOpenHelper.ValidationResult(false, "editions_table(it.rcs.database.model.Edition).\n"
                  + " Expected:\n" + _infoEditionsTable + "\n"
                  + " Found:\n" + _existingEditionsTable);
        }
        final HashMap<String, TableInfo.Column> _columnsIssuesTable = new HashMap<String, TableInfo.Column>(19);
        _columnsIssuesTable.put("issueDescription", new TableInfo.Column("issueDescription", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIssuesTable.put("version", new TableInfo.Column("version", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIssuesTable.put("coverLow", new TableInfo.Column("coverLow", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIssuesTable.put("coverLow2x", new TableInfo.Column("coverLow2x", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIssuesTable.put("coverHigh", new TableInfo.Column("coverHigh", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIssuesTable.put("coverHigh2x", new TableInfo.Column("coverHigh2x", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIssuesTable.put("coverWidth", new TableInfo.Column("coverWidth", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIssuesTable.put("coverHeight", new TableInfo.Column("coverHeight", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIssuesTable.put("dttm", new TableInfo.Column("dttm", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIssuesTable.put("position", new TableInfo.Column("position", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIssuesTable.put("referenceDttm", new TableInfo.Column("referenceDttm", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIssuesTable.put("is_preview", new TableInfo.Column("is_preview", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Key places run fk_name 1, fk_newspaper 2, fk_edition 3 and issue 4, following the
        // PRIMARY KEY clause; the unique index lists the same four columns in the same order.
        _columnsIssuesTable.put("fk_name", new TableInfo.Column("fk_name", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIssuesTable.put("fk_newspaper", new TableInfo.Column("fk_newspaper", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIssuesTable.put("fk_edition", new TableInfo.Column("fk_edition", "TEXT", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIssuesTable.put("issue", new TableInfo.Column("issue", "TEXT", true, 4, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIssuesTable.put("update_time", new TableInfo.Column("update_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIssuesTable.put("bookmark_page", new TableInfo.Column("bookmark_page", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIssuesTable.put("downloaded", new TableInfo.Column("downloaded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysIssuesTable = new HashSet<TableInfo.ForeignKey>(1);
        // Child columns fk_name, fk_newspaper and fk_edition map, in that order, onto the parent's
        // fk_name, fk_newspaper and edition.
        _foreignKeysIssuesTable.add(new TableInfo.ForeignKey("editions_table", "CASCADE", "NO ACTION",Arrays.asList("fk_name", "fk_newspaper", "fk_edition"),Arrays.asList("fk_name", "fk_newspaper", "edition")));
        final HashSet<TableInfo.Index> _indicesIssuesTable = new HashSet<TableInfo.Index>(1);
        _indicesIssuesTable.add(new TableInfo.Index("index_issues_table_fk_name_fk_newspaper_fk_edition_issue", true, Arrays.asList("fk_name", "fk_newspaper", "fk_edition", "issue"), Arrays.asList("ASC", "ASC", "ASC", "ASC")));
        final TableInfo _infoIssuesTable = new TableInfo("issues_table", _columnsIssuesTable, _foreignKeysIssuesTable, _indicesIssuesTable);
        final TableInfo _existingIssuesTable = TableInfo.read(_db, "issues_table");
        if (!_infoIssuesTable.equals(_existingIssuesTable)) {
          return new RoomOpenHelper.ValidationResult(false, "issues_table(it.rcs.database.model.Issue).\n"
                  + " Expected:\n" + _infoIssuesTable + "\n"
                  + " Found:\n" + _existingIssuesTable);
        }
        final HashMap<String, TableInfo.Column> _columnsMenusTable = new HashMap<String, TableInfo.Column>(3);
        _columnsMenusTable.put("name", new TableInfo.Column("name", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMenusTable.put("label", new TableInfo.Column("label", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMenusTable.put("id", new TableInfo.Column("id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMenusTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMenusTable = new HashSet<TableInfo.Index>(1);
        _indicesMenusTable.add(new TableInfo.Index("index_menus_table_name", true, Arrays.asList("name"), Arrays.asList("ASC")));
        final TableInfo _infoMenusTable = new TableInfo("menus_table", _columnsMenusTable, _foreignKeysMenusTable, _indicesMenusTable);
        final TableInfo _existingMenusTable = TableInfo.read(_db, "menus_table");
        if (!_infoMenusTable.equals(_existingMenusTable)) {
          return new RoomOpenHelper.ValidationResult(false, "menus_table(it.rcs.database.model.Menu).\n"
                  + " Expected:\n" + _infoMenusTable + "\n"
                  + " Found:\n" + _existingMenusTable);
        }
        final HashMap<String, TableInfo.Column> _columnsMenuItemsTable = new HashMap<String, TableInfo.Column>(8);
        _columnsMenuItemsTable.put("visibility", new TableInfo.Column("visibility", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMenuItemsTable.put("name", new TableInfo.Column("name", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMenuItemsTable.put("icon", new TableInfo.Column("icon", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMenuItemsTable.put("action", new TableInfo.Column("action", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMenuItemsTable.put("id", new TableInfo.Column("id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMenuItemsTable.put("fk_menu_name", new TableInfo.Column("fk_menu_name", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMenuItemsTable.put("visibility_name", new TableInfo.Column("visibility_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMenuItemsTable.put("priority", new TableInfo.Column("priority", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMenuItemsTable = new HashSet<TableInfo.ForeignKey>(1);
        // A single child column, fk_menu_name, points to the parent's name, with CASCADE on
        // delete.
        _foreignKeysMenuItemsTable.add(new TableInfo.ForeignKey("menus_table", "CASCADE", "NO ACTION",Arrays.asList("fk_menu_name"),Arrays.asList("name")));
        final HashSet<TableInfo.Index> _indicesMenuItemsTable = new HashSet<TableInfo.Index>(1);
        // Two columns in this order; reordering them in either the SQL or here breaks the match.
        _indicesMenuItemsTable.add(new TableInfo.Index("index_menu_items_table_fk_menu_name_id", true, Arrays.asList("fk_menu_name", "id"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoMenuItemsTable = new TableInfo("menu_items_table", _columnsMenuItemsTable, _foreignKeysMenuItemsTable, _indicesMenuItemsTable);
        final TableInfo _existingMenuItemsTable = TableInfo.read(_db, "menu_items_table");
        if (!_infoMenuItemsTable.equals(_existingMenuItemsTable)) {
          return new RoomOpenHelper.ValidationResult(false, "menu_items_table(it.rcs.database.model.Item).\n"
                  + " Expected:\n" + _infoMenuItemsTable + "\n"
                  + " Found:\n" + _existingMenuItemsTable);
        }
        final HashMap<String, TableInfo.Column> _columnsPersonalArchiveTable = new HashMap<String, TableInfo.Column>(11);
        _columnsPersonalArchiveTable.put("downloaded", new TableInfo.Column("downloaded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // newspaper, edition and issue are NOT NULL but lie outside the key, with place 0;
        // primaryCode alone has place 1.
        _columnsPersonalArchiveTable.put("newspaper", new TableInfo.Column("newspaper", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPersonalArchiveTable.put("edition", new TableInfo.Column("edition", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPersonalArchiveTable.put("issue", new TableInfo.Column("issue", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPersonalArchiveTable.put("image", new TableInfo.Column("image", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPersonalArchiveTable.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPersonalArchiveTable.put("date", new TableInfo.Column("date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPersonalArchiveTable.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPersonalArchiveTable.put("page", new TableInfo.Column("page", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPersonalArchiveTable.put("progress", new TableInfo.Column("progress", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPersonalArchiveTable.put("primaryCode", new TableInfo.Column("primaryCode", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPersonalArchiveTable = new HashSet<TableInfo.ForeignKey>(0);
        // No index is declared for this table, so the expected set is empty, and any index added
        // to the live table would make the two layouts differ.
        final HashSet<TableInfo.Index> _indicesPersonalArchiveTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPersonalArchiveTable = new TableInfo("personal_archive_table", _columnsPersonalArchiveTable, _foreignKeysPersonalArchiveTable, _indicesPersonalArchiveTable);
        final TableInfo _existingPersonalArchiveTable = TableInfo.read(_db, "personal_archive_table");
        if (!_infoPersonalArchiveTable.equals(_existingPersonalArchiveTable)) {
          return new RoomOpenHelper.ValidationResult(false, "personal_archive_table(it.rcs.database.model.SavedItem).\n"
                  + " Expected:\n" + _infoPersonalArchiveTable + "\n"
                  + " Found:\n" + _existingPersonalArchiveTable);
        }
        final HashMap<String, TableInfo.Column> _columnsPersonalArchiveLocalTable = new HashMap<String, TableInfo.Column>(4);
        // All four columns form the key, with places 1 to 4 in the order newspaper, edition,
        // issue, page.
        _columnsPersonalArchiveLocalTable.put("newspaper", new TableInfo.Column("newspaper", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPersonalArchiveLocalTable.put("edition", new TableInfo.Column("edition", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPersonalArchiveLocalTable.put("issue", new TableInfo.Column("issue", "TEXT", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPersonalArchiveLocalTable.put("page", new TableInfo.Column("page", "INTEGER", true, 4, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPersonalArchiveLocalTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPersonalArchiveLocalTable = new HashSet<TableInfo.Index>(1);
        _indicesPersonalArchiveLocalTable.add(new TableInfo.Index("index_personal_archive_local_table_newspaper_edition_issue_page", true, Arrays.asList("newspaper", "edition", "issue", "page"), Arrays.asList("ASC", "ASC", "ASC", "ASC")));
        final TableInfo _infoPersonalArchiveLocalTable = new TableInfo("personal_archive_local_table", _columnsPersonalArchiveLocalTable, _foreignKeysPersonalArchiveLocalTable, _indicesPersonalArchiveLocalTable);
        final TableInfo _existingPersonalArchiveLocalTable = TableInfo.read(_db, "personal_archive_local_table");
        if (!_infoPersonalArchiveLocalTable.equals(_existingPersonalArchiveLocalTable)) {
          return new RoomOpenHelper.ValidationResult(false, "personal_archive_local_table(it.rcs.database.model.SavedItemLocal).\n"
                  + " Expected:\n" + _infoPersonalArchiveLocalTable + "\n"
                  + " Found:\n" + _existingPersonalArchiveLocalTable);
        }
        // Reached only when every table matched its expected layout.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "e889f6e09ea9275f4b667d7b37ea34a4", "22310510b56cef0cd17729306e859ffd");
    // Pairs the configured file name with the callback above. The name chooses which file is
    // opened, and a null name gives an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory from the configuration decides which SQLite implementation backs the helper; the
    // base class keeps the returned helper and returns it from getOpenHelper().
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Lists the tables whose writes are reported to observers. Both maps are empty because this
  // schema has no FTS shadow tables or views. A table left off the list cannot be observed, since
  // the tracker rejects unknown table names.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "newsstands_table","newspapers_table","editions_table","issues_table","menus_table","menu_items_table","personal_archive_table","personal_archive_local_table");
  }

  // Empties every data table in one transaction while keeping the schema and the room_master_table
  // row, then checkpoints and compacts the file.
  @Override
  public void clearAllTables() {
    // Rejects calls from the main thread, since the deletes, checkpoint and VACUUM below block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // Lollipop (API 21) is the dividing point. From there foreign-key checks are deferred inside
    // the transaction; on older versions enforcement is switched off before the transaction
    // starts.
    final boolean _supportsDeferForeignKeys = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
    try {
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = FALSE");
      }
      super.beginTransaction();
      if (_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      }
      // Parent tables are emptied before their children, which the deferred or disabled checks
      // above allow.
      _db.execSQL("DELETE FROM `newsstands_table`");
      _db.execSQL("DELETE FROM `newspapers_table`");
      _db.execSQL("DELETE FROM `editions_table`");
      _db.execSQL("DELETE FROM `issues_table`");
      _db.execSQL("DELETE FROM `menus_table`");
      _db.execSQL("DELETE FROM `menu_items_table`");
      _db.execSQL("DELETE FROM `personal_archive_table`");
      _db.execSQL("DELETE FROM `personal_archive_local_table`");
      // Without this mark, endTransaction rolls back and every deleted row comes back.
      super.setTransactionSuccessful();
    } finally {
      // Runs even when a DELETE throws, so the transaction is always closed, and below API 21
      // enforcement is turned back on before the exception propagates.
      super.endTransaction();
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = TRUE");
      }
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while a caller's outer
      // transaction is still open. Otherwise it rewrites the file to drop the pages the deletes
      // freed.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Tells the base class which type converter classes each DAO implementation needs, keyed by DAO
  // interface, so the converters supplied when the database is built can be checked against them.
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(NewsstandDao.class, NewsstandDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(NewspaperDao.class, NewspaperDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(EditionDao.class, EditionDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(IssueDao.class, IssueDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(MenuDao.class, MenuDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ItemDao.class, ItemDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PersonalArchiveDao.class, PersonalArchiveDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SavedItemLocalDao.class, SavedItemLocalDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // Returns an empty set, because no auto-migration here needs a spec class.
  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  // No automatic migrations are declared, so moving a file from an older schema version to 3
  // depends on the migrations or fallback setting given through the configuration.
  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    return Arrays.asList();
  }

  // Double-checked lazy creation. The unlocked read returns an existing DAO without taking the
  // lock; otherwise the null check is repeated under the lock, so two racing threads build only
  // one NewsstandDao_Impl and both return it.
  @Override
  public NewsstandDao newsstandDao() {
    if (_newsstandDao != null) {
      return _newsstandDao;
    } else {
      // Every DAO getter locks this same database object, so first calls to different getters wait
      // on one another, while later calls take the unlocked path.
      synchronized(this) {
        if(_newsstandDao == null) {
          _newsstandDao = new NewsstandDao_Impl(this);
        }
        return _newsstandDao;
      }
    }
  }

  // Same lazy, single-instance scheme as newsstandDao(); the implementation is handed this
  // database to run its queries.
  @Override
  public NewspaperDao newspaperDao() {
    if (_newspaperDao != null) {
      return _newspaperDao;
    } else {
      synchronized(this) {
        if(_newspaperDao == null) {
          _newspaperDao = new NewspaperDao_Impl(this);
        }
        return _newspaperDao;
      }
    }
  }

  // Same scheme: the first caller builds the EditionDao_Impl under the lock, and every later call
  // returns that instance.
  @Override
  public EditionDao editionDao() {
    if (_editionDao != null) {
      return _editionDao;
    } else {
      synchronized(this) {
        if(_editionDao == null) {
          _editionDao = new EditionDao_Impl(this);
        }
        return _editionDao;
      }
    }
  }

  // Same scheme for issues; the shared lock means at most one IssueDao_Impl is ever built for this
  // database.
  @Override
  public IssueDao issueDao() {
    if (_issueDao != null) {
      return _issueDao;
    } else {
      synchronized(this) {
        if(_issueDao == null) {
          _issueDao = new IssueDao_Impl(this);
        }
        return _issueDao;
      }
    }
  }

  // Same lazy, single-instance scheme for the menu DAO.
  @Override
  public MenuDao menuDao() {
    if (_menuDao != null) {
      return _menuDao;
    } else {
      synchronized(this) {
        if(_menuDao == null) {
          _menuDao = new MenuDao_Impl(this);
        }
        return _menuDao;
      }
    }
  }

  // Same lazy, single-instance scheme for the item DAO.
  @Override
  public ItemDao itemDao() {
    if (_itemDao != null) {
      return _itemDao;
    } else {
      synchronized(this) {
        if(_itemDao == null) {
          _itemDao = new ItemDao_Impl(this);
        }
        return _itemDao;
      }
    }
  }

  // Same lazy, single-instance scheme for the personal archive DAO.
  @Override
  public PersonalArchiveDao personalArchiveDao() {
    if (_personalArchiveDao != null) {
      return _personalArchiveDao;
    } else {
      synchronized(this) {
        if(_personalArchiveDao == null) {
          _personalArchiveDao = new PersonalArchiveDao_Impl(this);
        }
        return _personalArchiveDao;
      }
    }
  }

  // Same lazy, single-instance scheme for the local saved-item DAO.
  @Override
  public SavedItemLocalDao savedItemLocalDao() {
    if (_savedItemLocalDao != null) {
      return _savedItemLocalDao;
    } else {
      synchronized(this) {
        if(_savedItemLocalDao == null) {
          _savedItemLocalDao = new SavedItemLocalDao_Impl(this);
        }
        return _savedItemLocalDao;
      }
    }
  }
}
