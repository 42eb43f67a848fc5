/*
 * Serves the downloads SQLite table through a ContentProvider. A UriMatcher sorts each URI into
 * either the whole table ("downloads") or one ringtone ("downloads/<id>"), and DatabaseHelper
 * creates the database on first use. Inserts accept only the single-ringtone URI and fill every
 * NOT NULL column the caller left out. Queries, updates and deletes work on the table or on one
 * ringtone_id and call notifyChange, so cursors registered on that URI can reload. updateRating
 * and updateComment write the personal rating and comment columns directly, outside the resolver
 * and without notifications.
 */
package teldero.notification.ringtones.data;

import static teldero.notification.ringtones.data.Downloads.DOWNLOADS_AUTHORITY;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

import teldero.notification.ringtones.data.Downloads.Download;

public class DownloadsProvider extends ContentProvider {
	/**
	 * Match codes returned by URI_MATCHER; DOWNLOADS is the whole table and RINGTONE_ID is one
	 * ringtone addressed by the last path segment.
	 */
	private final static int DOWNLOADS = 1;
	private final static int RINGTONE_ID = 2;
	private final static UriMatcher URI_MATCHER;

	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "teldero.notification.ringtones.db";

	/**
	 * Maps each public column to itself; SQLiteQueryBuilder rejects any requested column missing
	 * from this map, and only table-level queries install it.
	 */
	private static HashMap<String, String> DOWNLOADS_LIST_PROJECTION_MAP;

	static {
		URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		URI_MATCHER.addURI(DOWNLOADS_AUTHORITY, "downloads", DOWNLOADS);
		// "*" matches any single segment, so for these URIs the ringtone id is always path segment
		// 1, which is also the last segment.
		URI_MATCHER.addURI(DOWNLOADS_AUTHORITY, "downloads/*", RINGTONE_ID);

		DOWNLOADS_LIST_PROJECTION_MAP = new HashMap<String, String>();
		DOWNLOADS_LIST_PROJECTION_MAP.put(Download._ID, Download._ID);
		DOWNLOADS_LIST_PROJECTION_MAP.put(Download.RINGTONE_ID, Download.RINGTONE_ID);
		DOWNLOADS_LIST_PROJECTION_MAP.put(Download.TITLE, Download.TITLE);
		DOWNLOADS_LIST_PROJECTION_MAP.put(Download.ARTIST, Download.ARTIST);
		DOWNLOADS_LIST_PROJECTION_MAP.put(Download.RINGTONE, Download.RINGTONE);
		DOWNLOADS_LIST_PROJECTION_MAP.put(Download.ICON, Download.ICON);
		DOWNLOADS_LIST_PROJECTION_MAP.put(Download.DOWNLOAD_COUNT, Download.DOWNLOAD_COUNT);
		DOWNLOADS_LIST_PROJECTION_MAP.put(Download.RATING, Download.RATING);
		DOWNLOADS_LIST_PROJECTION_MAP.put(Download.TOTAL_VOTES, Download.TOTAL_VOTES);
		DOWNLOADS_LIST_PROJECTION_MAP.put(Download.USERNAME, Download.USERNAME);
		DOWNLOADS_LIST_PROJECTION_MAP.put(Download.CATEGORY_NAME, Download.CATEGORY_NAME);
		DOWNLOADS_LIST_PROJECTION_MAP.put(Download.MY_RATING, Download.MY_RATING);
		DOWNLOADS_LIST_PROJECTION_MAP.put(Download.MY_COMMENT, Download.MY_COMMENT);
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context) {
			// Raising DATABASE_VERSION runs onUpgrade, which throws away every stored download.
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Every column is TEXT NOT NULL, counts and ratings included, which is why insert
			// supplies an empty string for each missing value; the LOCALIZED collation governs how
			// title sorts by default.
			db.execSQL("CREATE TABLE " + "downloads" + " (" + Download._ID + " INTEGER PRIMARY KEY, " + Download.RINGTONE_ID + " TEXT COLLATE LOCALIZED NOT NULL, " + Download.TITLE + " TEXT COLLATE LOCALIZED NOT NULL, " + Download.ARTIST + " TEXT COLLATE LOCALIZED NOT NULL, " + Download.RINGTONE + " TEXT COLLATE LOCALIZED NOT NULL, " + Download.ICON + " TEXT COLLATE LOCALIZED NOT NULL, "
					+ Download.DOWNLOAD_COUNT + " TEXT COLLATE LOCALIZED NOT NULL, " + Download.RATING + " TEXT COLLATE LOCALIZED NOT NULL, " + Download.TOTAL_VOTES + " TEXT COLLATE LOCALIZED NOT NULL, " + Download.USERNAME + " TEXT COLLATE LOCALIZED NOT NULL, " + Download.CATEGORY_NAME + " TEXT COLLATE LOCALIZED NOT NULL, " + Download.MY_RATING + " TEXT COLLATE LOCALIZED NOT NULL, " + Download.MY_COMMENT + " TEXT COLLATE LOCALIZED NOT NULL);");

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// No migration: the table and all of its rows are dropped and then recreated empty.
			db.execSQL("DROP TABLE IF EXISTS " + "downloads");
			onCreate(db);
		}

	}

	private DatabaseHelper dbHelper;

	@Override
	public boolean onCreate() {
		// Only builds the helper; the database file is opened or created on the first
		// getReadableDatabase or getWritableDatabase call.
		dbHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		int count = 0;
		// Uri.equals compares the full string, so an exact ALL_DOWNLOADS_URI clears every row and
		// ignores where and whereArgs; a URI with the same path that differs in text, for example
		// by carrying a query string, instead falls through to the matcher and applies the
		// caller's where.
		if (Download.ALL_DOWNLOADS_URI.equals(uri)) {
			count = dbHelper.getWritableDatabase().delete("downloads", null, null);
			getContext().getContentResolver().notifyChange(uri, null);
		} else {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			switch (URI_MATCHER.match(uri)) {

			case DOWNLOADS:
				count = db.delete("downloads", where, whereArgs);
				break;
			case RINGTONE_ID:
				// A single-ringtone delete takes its row only from the URI; the schema does not
				// make ringtone_id unique, so every row that shares the id is removed.
				if (TextUtils.isEmpty(where) && whereArgs == null) {
					String ringtoneId = uri.getPathSegments().get(1);
					count = db.delete("downloads", Download.RINGTONE_ID + "=?", new String[] { ringtoneId });
				} else {
					throw new UnsupportedOperationException("Cannot update program using where clause");
				}
				break;
			default:
				throw new IllegalArgumentException("Unknown URL " + uri);
			}
			// Reached only after a successful delete, because an unknown URI or a where clause on
			// an item URI throws first.
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	@Override
	public String getType(Uri uri) {
		switch (URI_MATCHER.match(uri)) {

		case DOWNLOADS:
			// MIME types for the table and for one item, following the cursor.dir / cursor.item
			// convention.
			return "vnd.mabilo.cursor.dir/vnd.mabilo.downloads";
		case RINGTONE_ID:
			return "vnd.mabilo.cursor.item/vnd.mabilo.downloads";
		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		ContentValues values;
		if (initialValues != null) {
			// Works on a copy so the defaults added below never change the caller's ContentValues;
			// a null argument is treated as empty.
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}
		// Inserts are accepted only at "downloads/<id>"; inserting at the table URI throws.
		if (URI_MATCHER.match(uri) != RINGTONE_ID) {
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
		if (values.containsKey(Download.RINGTONE_ID) == false) {
			values.put(Download.RINGTONE_ID, "");
		}
		if (values.containsKey(Download.TITLE) == false) {
			// The title defaults to the URI's last segment, so inserting at downloads/42 without a
			// title stores "42".
			values.put(Download.TITLE, uri.getLastPathSegment());
		}
		if (values.containsKey(Download.ARTIST) == false) {
			values.put(Download.ARTIST, "");
		}
		if (values.containsKey(Download.RINGTONE) == false) {
			values.put(Download.RINGTONE, "");
		}
		if (values.containsKey(Download.ICON) == false) {
			values.put(Download.ICON, "");
		}
		if (values.containsKey(Download.DOWNLOAD_COUNT) == false) {
			values.put(Download.DOWNLOAD_COUNT, "");
		}
		if (values.containsKey(Download.RATING) == false) {
			values.put(Download.RATING, "");
		}
		if (values.containsKey(Download.TOTAL_VOTES) == false) {
			values.put(Download.TOTAL_VOTES, "");
		}
		if (values.containsKey(Download.USERNAME) == false) {
			values.put(Download.USERNAME, "");
		}
		if (values.containsKey(Download.CATEGORY_NAME) == false) {
			values.put(Download.CATEGORY_NAME, "");
		}
		if (values.containsKey(Download.MY_RATING) == false) {
			values.put(Download.MY_RATING, "");
		}
		if (values.containsKey(Download.MY_COMMENT) == false) {
			values.put(Download.MY_COMMENT, "");
		}

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		long rowId = db.insert("downloads", "body", values);
		// SQLiteDatabase.insert returns -1 on failure, and that case ends in the SQLException
		// below.
		if (rowId > 0) {
			// The returned URI is built from the path segment of the request, not from the new
			// SQLite row id or from the ringtone_id value actually stored.
			Uri downloadUri = Uri.withAppendedPath(Download.ALL_DOWNLOADS_URI, uri.getLastPathSegment());
			getContext().getContentResolver().notifyChange(downloadUri, null);
			return downloadUri;
		}

		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sort) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		String[] whereArgs = null;

		switch (URI_MATCHER.match(uri)) {
		case DOWNLOADS:
			qb.setTables("downloads");
			qb.setProjectionMap(DOWNLOADS_LIST_PROJECTION_MAP);
			// For the whole table, the caller's selection and arguments pass through unchanged.
			whereArgs = selectionArgs;
			break;
		case RINGTONE_ID:
			qb.setTables("downloads");
			// The ringtone_id is bound as an argument rather than spliced into the SQL, ahead of
			// the caller's selection arguments.
			qb.appendWhere(Download.RINGTONE_ID + "=?");
			whereArgs = new String[] { uri.getLastPathSegment() };
			// The URI's id stays first because its placeholder comes first in the combined WHERE;
			// for example, selection "title=?" with {"Bell"} on downloads/42 binds {"42", "Bell"}.
			if (selectionArgs != null)
				whereArgs = DatabaseUtils.appendSelectionArgs(whereArgs, selectionArgs);
			break;

		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
		String orderBy;
		// A null or empty sort falls back to "title ASC".
		if (TextUtils.isEmpty(sort)) {
			orderBy = Download.DEFAULT_SORT_ORDER;
		} else {
			orderBy = sort;
		}

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor c = qb.query(db, projection, selection, whereArgs, null /* groupBy */, null /* having */, orderBy);
		// Ties the cursor to the request URI so notifyChange calls from insert, update or delete
		// on that URI reach it.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count = 0;
		switch (URI_MATCHER.match(uri)) {

		// Only table-level updates are supported; an item URI throws, so single-row changes go
		// through where and whereArgs or through the two methods below.
		case DOWNLOADS:
			count = db.update("downloads", values, where, whereArgs);
			getContext().getContentResolver().notifyChange(uri, null);
			break;
		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}

		return count;
	}

	/**
	 * Can only be called on the provider instance itself, not through a ContentResolver, and sends
	 * no change notification. Returns true when at least one row matched. The int is concatenated
	 * into the SQL, and SQLite applies the column's TEXT affinity to the literal, so 42 matches a
	 * stored "42".
	 */
	public boolean updateRating(int ringtone_id, String value) {
		ContentValues args = new ContentValues();
		args.put(Download.MY_RATING, value);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		return db.update("downloads", args, Download.RINGTONE_ID + "=" + ringtone_id, null) > 0;
	}

	/**
	 * Same pattern as updateRating, for the my_comment column.
	 */
	public boolean updateComment(int ringtone_id, String value) {
		ContentValues args = new ContentValues();
		args.put(Download.MY_COMMENT, value);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		return db.update("downloads", args, Download.RINGTONE_ID + "=" + ringtone_id, null) > 0;
	}

}
