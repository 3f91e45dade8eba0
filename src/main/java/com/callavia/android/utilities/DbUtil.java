/*
 * Stores bookmarks and viewing history in the SQLite file articles.db, opened through one static
 * SQLiteOpenHelper that creates both tables on first use. Saving a bookmark toggles it: an id
 * already present is deleted, and otherwise a row with the asset's fields and the save time is
 * added. Article and SearchItem both feed the same private toggle. History keeps one row per
 * article id, replaced with the latest view time on each visit. Every call opens the database on
 * the calling thread through getWritableDatabase.
 */
package com.callavia.android.utilities;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.callavia.android.models.Article;
import com.callavia.android.models.SearchItem;

import java.util.ArrayList;
import java.util.List;

/** The reader's bookmarks and article history, in a small SQLite database. */
public class DbUtil {
    private static Helper helper;

    /**
     * The helper is rebuilt only when the application instance differs from the one it was made
     * with. Otherwise the cached helper returns its open database.
     */
    private static SQLiteDatabase db() {
        AppController app = AppController.getInstance();
        // This check also covers the first call, when helper is still null.
        if (helper == null || helper.app != app) {
            helper = new Helper(app);
        }
        return helper.getWritableDatabase();
    }

    public static void toggleBookmark(Article article) {
        // An Article keeps its image inside preview_image, so an article without one stores null.
        toggleBookmark(article.id, article.type, article.title, article.url,
                article.preview_image == null ? null : article.preview_image.url, article.update_time);
    }

    public static void toggleBookmark(SearchItem item) {
        toggleBookmark(item.id, item.type, item.title, item.url, item.preview_url, item.date);
    }

    /**
     * Makes two queries, a count and then a delete or insert. For example, toggling the same id
     * twice adds it and then removes it.
     */
    private static void toggleBookmark(String id, String type, String title, String url, String previewUrl, String date) {
        if (isBookmarked(id)) {
            db().delete("bookmarks", "id = ?", new String[]{id});
            return;
        }
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("type", type);
        values.put("title", title);
        values.put("url", url);
        values.put("preview_url", previewUrl);
        values.put("date", date);
        // The save time lets getBookmarks sort newest first.
        values.put("saved_at", System.currentTimeMillis());
        db().insert("bookmarks", null, values);
    }

    public static boolean isBookmarked(String id) {
        // Counts rows with that id; the primary key keeps the count at 0 or 1.
        return DatabaseUtils.queryNumEntries(db(), "bookmarks", "id = ?", new String[]{id}) > 0;
    }

    /** Newest first. */
    public static List<SearchItem> getBookmarks() {
        List<SearchItem> items = new ArrayList<>();
        // try-with-resources closes the cursor even if a read fails.
        try (Cursor c = db().query("bookmarks", new String[]{"id", "type", "title", "url", "preview_url", "date"},
                null, null, null, null, "saved_at DESC")) {
            while (c.moveToNext()) {
                SearchItem item = new SearchItem();
                // Column indexes follow the projection order given in the query.
                item.id = c.getString(0);
                item.type = c.getString(1);
                item.title = c.getString(2);
                item.url = c.getString(3);
                item.preview_url = c.getString(4);
                item.date = c.getString(5);
                items.add(item);
            }
        }
        return items;
    }

    public static void saveArticleHistory(Article article) {
        ContentValues values = new ContentValues();
        values.put("id", article.id);
        values.put("title", article.title);
        values.put("url", article.url);
        values.put("viewed_at", System.currentTimeMillis());
        // CONFLICT_REPLACE swaps out the old row for the same id. For example, reading article 7
        // twice leaves one row holding the second viewed_at.
        db().insertWithOnConflict("history", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private static class Helper extends SQLiteOpenHelper {
        final AppController app;

        Helper(AppController app) {
            // The database is at version 1; raising the number makes SQLiteOpenHelper call
            // onUpgrade.
            super(app, "articles.db", null, 1);
            this.app = app;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE bookmarks (id TEXT PRIMARY KEY, type TEXT, title TEXT, url TEXT, preview_url TEXT, date TEXT, saved_at INTEGER)");
            // history has no type or image columns, only what saveArticleHistory writes.
            db.execSQL("CREATE TABLE history (id TEXT PRIMARY KEY, title TEXT, url TEXT, viewed_at INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
