// Stand-in base for the device's content providers (Robolectric has none): one table in an in-memory SQLite
// database, served at a table URI and at <table URI>/<_id>.
package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

public abstract class SQLiteStandInProvider extends ContentProvider {
    private static final long TABLE = -1, UNKNOWN = -2;

    private final String table, create;
    private final List<String> tablePath;
    private SQLiteDatabase db;

    /** @param tablePath the path segments of the table URI, e.g. "contacts" */
    protected SQLiteStandInProvider(String table, String create, String... tablePath) {
        this.table = table;
        this.create = create;
        this.tablePath = Arrays.asList(tablePath);
    }

    @Override
    public boolean onCreate() {
        // The table lives in an in-memory SQLite database, so its rows last only as long as this
        // provider object, whereas the device's providers keep their data on disk.
        db = SQLiteDatabase.create(null);
        db.execSQL(create);
        return true;
    }

    /** TABLE for the table URI, the row id for <table URI>/<id>, UNKNOWN for anything else. */
    private long target(Uri uri) {
        List<String> path = uri.getPathSegments();
        if (path.equals(tablePath)) return TABLE;
        if (path.size() != tablePath.size() + 1 || !path.subList(0, tablePath.size()).equals(tablePath)) return UNKNOWN;
        try {
            return Long.parseLong(path.get(tablePath.size()));
        } catch (NumberFormatException e) {
            return UNKNOWN;
        }
    }

    private static String where(long id, String selection) {
        if (id == TABLE) return selection;
        return "_id=" + id + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
    }

    private long known(Uri uri) {
        long id = target(uri);
        if (id == UNKNOWN) throw new IllegalArgumentException("unknown URI " + uri);
        return id;
    }

    /** Answers null for URIs it doesn't serve (e.g. a contact's photo). */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        long id = target(uri);
        if (id == UNKNOWN) return null;
        Cursor c = db.query(table, projection, where(id, selection), selectionArgs, null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (known(uri) != TABLE) throw new IllegalArgumentException("insert into a row URI " + uri);
        long id = db.insert(table, null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = db.update(table, values, where(known(uri), selection), selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = db.delete(table, where(known(uri), selection), selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
