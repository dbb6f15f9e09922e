package it.taldalor.utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import it.taldalor.db.models.Article;
import it.taldalor.db.models.Favorite;
import it.taldalor.models.geometry.GeometryElement;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Reads the SQLite file: table geometries (page, x, y, width, height, type_id, jump,
 * article_id) and table articles (id, page, title, author, text). A missing or unreadable file
 * gives empty results.
 */
public class SQLiteTimoneHelper {

    private static final String GEOMETRY_COLUMNS = "page, x, y, width, height, type_id, jump, article_id";

    public static ArrayList<GeometryElement> loadGeometry(String pathSQLite) {
        return queryGeometries(pathSQLite, "SELECT " + GEOMETRY_COLUMNS + " FROM geometries ORDER BY page", new String[0]);
    }

    /** The geometries on a 1-based page that belong to the given articles. */
    public static ArrayList<GeometryElement> loadGeometryList(String pathSQLite, int page, List<String> articleIds) {
        List<String> args = new ArrayList<>();
        args.add(String.valueOf(page));
        args.addAll(articleIds);
        return queryGeometries(pathSQLite, "SELECT " + GEOMETRY_COLUMNS + " FROM geometries WHERE page = ? AND article_id IN ("
                + placeholders(articleIds.size()) + ")", args.toArray(new String[0]));
    }

    public static ArrayList<Article> loadArticleList(String pathSQLite, List<String> articleIds) {
        ArrayList<Article> list = new ArrayList<>();
        SQLiteDatabase db = open(pathSQLite);
        if (db == null) return list;
        try (Cursor c = db.rawQuery("SELECT id, page, title, author, text FROM articles WHERE id IN ("
                + placeholders(articleIds.size()) + ") ORDER BY page, id", articleIds.toArray(new String[0]))) {
            while (c.moveToNext()) {
                list.add(new Article(c.getInt(0), c.getInt(1), c.getString(2), c.getString(3), c.getString(4)));
            }
        } finally {
            db.close();
        }
        return list;
    }

    /** Articles whose title or text holds the key, in page order. */
    public static LinkedList<Favorite> search(String pathSQLite, String key) {
        LinkedList<Favorite> list = new LinkedList<>();
        SQLiteDatabase db = open(pathSQLite);
        if (db == null) return list;
        String like = "%" + key + "%";
        try (Cursor c = db.rawQuery("SELECT id, page, title, text FROM articles WHERE title LIKE ? OR text LIKE ? ORDER BY page, id",
                new String[]{like, like})) {
            while (c.moveToNext()) {
                list.add(new Favorite(c.getInt(0), c.getInt(1), c.getString(2), c.getString(3)));
            }
        } finally {
            db.close();
        }
        return list;
    }

    private static ArrayList<GeometryElement> queryGeometries(String pathSQLite, String sql, String[] args) {
        ArrayList<GeometryElement> list = new ArrayList<>();
        SQLiteDatabase db = open(pathSQLite);
        if (db == null) return list;
        try (Cursor c = db.rawQuery(sql, args)) {
            while (c.moveToNext()) {
                list.add(new GeometryElement(c.getInt(0), c.getFloat(1), c.getFloat(2), c.getFloat(3), c.getFloat(4),
                        c.getInt(5), c.getInt(6) != 0, c.getInt(7)));
            }
        } finally {
            db.close();
        }
        return list;
    }

    private static SQLiteDatabase open(String pathSQLite) {
        if (pathSQLite == null || !new File(pathSQLite).exists()) return null;
        try {
            return SQLiteDatabase.openDatabase(pathSQLite, null, SQLiteDatabase.OPEN_READONLY);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String placeholders(int n) {
        return String.join(",", Collections.nCopies(n, "?"));
    }
}
