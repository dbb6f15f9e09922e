/*
 * Keeps the reader's local records in two SQLite tables, downloaded issues and bookmarks, both
 * keyed by the newspaper, edition and issue codes. Each method opens the database through
 * SQLiteOpenHelper and runs on the calling thread. Inserts replace any row with the same key, so
 * re-saving an issue or a bookmark overwrites the earlier row instead of adding one.
 */
package it.taldalor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import it.taldalor.db.models.Bookmark;
import it.taldalor.models.edicola.Issue;

/**
 * The reader's own database: the downloaded issues and one bookmark per issue. It is small and
 * synchronous, so lists can ask it while they bind their rows.
 */
public class ConfigurationDB extends SQLiteOpenHelper {

    private static final String NAME = "configuration.db";
    private static final String ISSUES = "downloaded_issues", BOOKMARKS = "bookmarks";
    /**
     * Shared WHERE clause for every keyed query; its three placeholders must be bound in
     * newspaper, edition, issue order.
     */
    private static final String KEY = "newspaper = ? AND edition = ? AND issue = ?";

    public ConfigurationDB(Context context) {
        // Schema version 1: onCreate runs only when the database file does not exist yet.
        super(context, NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The composite primary key lets insertDownloadedIssue overwrite an issue's row when it is
        // saved again.
        db.execSQL("CREATE TABLE " + ISSUES + " (newspaper TEXT NOT NULL, newspaper_description TEXT, edition TEXT NOT NULL, "
                + "edition_description TEXT, issue TEXT NOT NULL, issue_description TEXT, version TEXT, cover_low TEXT, "
                + "cover_high TEXT, PRIMARY KEY (newspaper, edition, issue))");
        // The key leaves out page, so an issue can hold only one bookmark; page stores the 1-based
        // page number.
        db.execSQL("CREATE TABLE " + BOOKMARKS + " (newspaper TEXT NOT NULL, edition TEXT NOT NULL, issue TEXT NOT NULL, "
                + "page INTEGER NOT NULL, PRIMARY KEY (newspaper, edition, issue))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns null when the issue has no bookmark; try-with-resources closes the cursor on every
     * path.
     */
    public Bookmark loadBookmark(String newspaper, String edition, String issue) {
        try (Cursor c = getReadableDatabase().query(BOOKMARKS, new String[]{"page"}, KEY,
                new String[]{newspaper, edition, issue}, null, null, null)) {
            // moveToFirst is false on an empty result, and the primary key allows at most one row.
            return c.moveToFirst() ? new Bookmark(newspaper, edition, issue, c.getInt(0)) : null;
        }
    }

    /** Replaces the issue's bookmark. */
    public void insertBookmark(Bookmark bookmark) {
        ContentValues values = new ContentValues();
        values.put("newspaper", bookmark.getNewspaper());
        values.put("edition", bookmark.getEdition());
        values.put("issue", bookmark.getIssue());
        values.put("page", bookmark.getPage());
        // CONFLICT_REPLACE deletes the issue's existing row before inserting, so bookmarking page
        // 5 after page 2 leaves only page 5.
        getWritableDatabase().insertWithOnConflict(BOOKMARKS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteBookmark(String newspaper, String edition, String issue) {
        getWritableDatabase().delete(BOOKMARKS, KEY, new String[]{newspaper, edition, issue});
    }

    /**
     * No WHERE clause, so the bookmarks of every issue are removed.
     */
    public void deleteAllBookmarks() {
        getWritableDatabase().delete(BOOKMARKS, null, null);
    }

    /**
     * The parameters come as newspaper, issue, edition, but the query binds them as newspaper,
     * edition, issue to match KEY.
     */
    public Issue getDownloadedIssue(String newspaper, String issue, String edition) {
        try (Cursor c = getReadableDatabase().query(ISSUES, new String[]{"newspaper_description", "edition_description",
                        "issue_description", "version", "cover_low", "cover_high"}, KEY,
                new String[]{newspaper, edition, issue}, null, null, null)) {
            // Null means the issue was never recorded as downloaded.
            if (!c.moveToFirst()) return null;
            // The three codes are copied from the arguments; the cursor holds only the six
            // projected columns, read by their index in the projection.
            Issue downloaded = new Issue();
            downloaded.setNewspaper(newspaper);
            downloaded.setEdition(edition);
            downloaded.setIssue(issue);
            downloaded.setNewspaperDescription(c.getString(0));
            downloaded.setEditionDescription(c.getString(1));
            downloaded.setIssueDescription(c.getString(2));
            downloaded.setVersion(c.getString(3));
            downloaded.setCoverLow(c.getString(4));
            downloaded.setCoverHigh(c.getString(5));
            return downloaded;
        }
    }

    public void insertDownloadedIssue(Issue issue) {
        ContentValues values = new ContentValues();
        values.put("newspaper", issue.getNewspaper());
        values.put("newspaper_description", issue.getNewspaperDescription());
        values.put("edition", issue.getEdition());
        values.put("edition_description", issue.getEditionDescription());
        values.put("issue", issue.getIssue());
        values.put("issue_description", issue.getIssueDescription());
        values.put("version", issue.getVersion());
        values.put("cover_low", issue.getCoverLow());
        values.put("cover_high", issue.getCoverHigh());
        // Saving an issue again replaces its version and cover paths with the new values.
        getWritableDatabase().insertWithOnConflict(ISSUES, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Deletes only the table's rows; this method removes no files.
     */
    public void deleteAllIssues() {
        getWritableDatabase().delete(ISSUES, null, null);
    }
}
