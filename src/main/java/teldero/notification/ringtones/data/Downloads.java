/*
 * Defines the content authority, the downloads URI and the column names of the downloads table,
 * plus a projection listing every column; DownloadsProvider and its callers share these constants,
 * so a column added here must also be added to the provider's schema, projection map and insert
 * defaults.
 */
package teldero.notification.ringtones.data;

import android.net.Uri;
import android.provider.BaseColumns;

public class Downloads
{
	public static final String DOWNLOADS_AUTHORITY = "teldero.notification.ringtones.data.downloads";
	/**
	 * Holds _ID (from BaseColumns) followed by the twelve Download columns, in the same order as
	 * the table definition.
	 */
	public static final String[] DOWNLOADS_PROJECTION = new String[]{Download._ID, Download.RINGTONE_ID, Download.TITLE, Download.ARTIST, Download.RINGTONE, Download.ICON, Download.DOWNLOAD_COUNT, Download.RATING, Download.TOTAL_VOTES, Download.USERNAME, Download.CATEGORY_NAME, Download.MY_RATING, Download.MY_COMMENT}; 

	public static final class Download implements BaseColumns
	{
		/**
		 * Resolves to the table-level "downloads" path; a single row is addressed by appending the
		 * ringtone id as one more path segment.
		 */
		public static final Uri ALL_DOWNLOADS_URI = Uri.parse("content://" + DOWNLOADS_AUTHORITY + "/downloads");
		public static final String RINGTONE_ID = "ringtone_id";
		public static final String TITLE = "title";
		public static final String ARTIST = "artist";
		public static final String RINGTONE = "ringtone";
		public static final String ICON = "icon";
		public static final String DOWNLOAD_COUNT = "download_count";
		public static final String RATING = "rating";
		public static final String TOTAL_VOTES = "total_votes";
		public static final String USERNAME = "username";
		public static final String CATEGORY_NAME = "category_name";
		public static final String MY_RATING = "my_rating";
		public static final String MY_COMMENT = "my_comment";
		/**
		 * Used by the provider's query whenever the caller passes a null or empty sort order.
		 */
		public static final String DEFAULT_SORT_ORDER = "title ASC";
	};
}
