package teldero.notification.ringtones;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import teldero.notification.ringtones.struct.RingtonesStuct;

/**
 * The favourite ringtones kept on the device, one row per ringtone id.
 */
public class DataBaseFavorite extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "favorites.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE = "favorites";

	public DataBaseFavorite(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY, title TEXT, artist TEXT, ringtone TEXT, thumbnail TEXT, "
				+ "download_count INTEGER, avg_rating REAL, total_votes INTEGER, user_name TEXT, category_name TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

	public RingtonesStuct[] SELECT_favorites() {
		List<RingtonesStuct> list = new ArrayList<RingtonesStuct>();
		Cursor c = getReadableDatabase().query(TABLE, null, null, null, null, null, "title ASC");
		while (c.moveToNext()) {
			list.add(new RingtonesStuct(c.getLong(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4),
					c.getInt(5), c.getFloat(6), c.getInt(7), c.getString(8), c.getString(9)));
		}
		c.close();
		return list.toArray(new RingtonesStuct[list.size()]);
	}

	public boolean IS_favorite(long id) {
		Cursor c = getReadableDatabase().query(TABLE, new String[] { "id" }, "id=?", new String[] { String.valueOf(id) }, null, null, null);
		boolean found = c.getCount() > 0;
		c.close();
		return found;
	}

	public void INSERT_favorite(RingtonesStuct r) {
		ContentValues v = new ContentValues();
		v.put("id", r.id);
		v.put("title", r.title);
		v.put("artist", r.artist);
		v.put("ringtone", r.ringtone);
		v.put("thumbnail", r.thumbnail);
		v.put("download_count", r.download_count);
		v.put("avg_rating", r.avg_rating);
		v.put("total_votes", r.total_votes);
		v.put("user_name", r.user_name);
		v.put("category_name", r.category_name);
		getWritableDatabase().insertWithOnConflict(TABLE, null, v, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void DELETE_favorite(long id) {
		getWritableDatabase().delete(TABLE, "id=?", new String[] { String.valueOf(id) });
	}
}
