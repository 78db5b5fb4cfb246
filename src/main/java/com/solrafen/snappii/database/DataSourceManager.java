/*
 * Keeps the data source items in SQLite, with one row per item and one row per field, filled from
 * the bundled JSON when the database is first created. selectSync reads the items of one source,
 * optionally only those with a given field value, and rebuilds each item's field map with a
 * separate query per item. The singleton is opened with SnappiiApplication's context, so
 * getInstance needs the application to have been created.
 */
package com.solrafen.snappii.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.database.query.DataSourceSelectResult;
import com.solrafen.snappii.database.query.SelectDataQuery;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The app's local data sources, in SQLite. The items shipped in the "datasources.json" asset
 * ({source: [{field: value, ...}]}, "deleted": "true" marks a deleted item) fill it on creation.
 */
public class DataSourceManager extends SQLiteOpenHelper {
    private static DataSourceManager instance;
    private final Context context;

    private DataSourceManager(Context context) {
        // Version 1 with an empty onUpgrade; onCreate runs only while the database file does not
        // exist yet, so new asset data does not reach a database that is already there.
        super(context, "datasources.db", null, 1);
        this.context = context;
    }

    public static synchronized DataSourceManager getInstance() {
        if (instance == null) {
            instance = new DataSourceManager(SnappiiApplication.getContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // items holds the source name and the deleted flag; fields holds name and value pairs tied
        // to the item's row id.
        db.execSQL("CREATE TABLE items (id INTEGER PRIMARY KEY AUTOINCREMENT, datasource TEXT, deleted INTEGER)");
        db.execSQL("CREATE TABLE fields (item INTEGER, name TEXT, value TEXT)");
        Type type = new TypeToken<Map<String, List<Map<String, String>>>>() { }.getType();
        try (Reader reader = new InputStreamReader(context.getAssets().open("datasources.json"), StandardCharsets.UTF_8)) {
            Map<String, List<Map<String, String>>> sources = new Gson().fromJson(reader, type);
            for (Map.Entry<String, List<Map<String, String>>> source : sources.entrySet()) {
                for (Map<String, String> item : source.getValue()) {
                    ContentValues row = new ContentValues();
                    row.put("datasource", source.getKey());
                    // Only the exact string "true" marks an item deleted, and the "deleted" key is
                    // also stored below as an ordinary field.
                    row.put("deleted", "true".equals(item.get("deleted")) ? 1 : 0);
                    // The generated row id links the item to its field rows.
                    long id = db.insert("items", null, row);
                    for (Map.Entry<String, String> field : item.entrySet()) {
                        ContentValues fieldRow = new ContentValues();
                        fieldRow.put("item", id);
                        fieldRow.put("name", field.getKey());
                        fieldRow.put("value", field.getValue());
                        db.insert("fields", null, fieldRow);
                    }
                }
            }
        } catch (java.io.IOException e) {
            // A missing or unreadable asset makes database creation fail, and the exception
            // reaches whoever opened the database.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Runs on the calling thread, database open and all queries included.
     */
    public DataSourceSelectResult selectSync(SelectDataQuery query) {
        SQLiteDatabase db = getReadableDatabase();
        String sql = "SELECT id, deleted FROM items WHERE datasource = ?";
        String[] args = {query.getDataSource()};
        // When a field is set, only items that have a field row with exactly that name and value
        // match, for example name "city" with value "Oslo".
        if (query.getField() != null) {
            sql += " AND id IN (SELECT item FROM fields WHERE name = ? AND value = ?)";
            args = new String[]{query.getDataSource(), query.getField(), query.getValue()};
        }
        List<DatasourceItem> items = new ArrayList<>();
        // AUTOINCREMENT ids grow with each insert, so ordering by id returns items in the order
        // the asset listed them.
        try (Cursor cursor = db.rawQuery(sql + " ORDER BY id", args)) {
            while (cursor.moveToNext()) {
                Map<String, String> fields = new java.util.HashMap<>();
                // One extra query per item, so the cost grows with the number of matching items.
                try (Cursor f = db.rawQuery("SELECT name, value FROM fields WHERE item = ?", new String[]{cursor.getString(0)})) {
                    while (f.moveToNext()) {
                        fields.put(f.getString(0), f.getString(1));
                    }
                }
                items.add(new DatasourceItem(fields, cursor.getInt(1) == 1));
            }
        }
        return new DataSourceSelectResult(items);
    }
}
