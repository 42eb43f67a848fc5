/*
 * Robolectric tests for the downloads list and its content provider, and for the favourites list.
 * Rows go in through the provider at URIs that end in the ringtone id; the tests then check
 * sorting, paging, removal from a row's menu, the provider's defaults, MIME types and delete
 * rules, and that favourites reload on return.
 */
package teldero.notification.ringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.widget.ListView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import teldero.notification.ringtones.activity.DownloadsActivity;
import teldero.notification.ringtones.activity.FavoriteActivity;
import teldero.notification.ringtones.data.Downloads.Download;
import teldero.notification.ringtones.data.DownloadsProvider;
import teldero.notification.ringtones.dialog.RingtoneDialog;
import teldero.notification.ringtones.struct.RingtonesStuct;

public class DownloadsFavoritesTest extends ServerTestCase {
	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	private static Uri row(long ringtoneId) {
		// Single-row URI: the collection URI with the ringtone id as its last segment.
		return Uri.withAppendedPath(Download.ALL_DOWNLOADS_URI, String.valueOf(ringtoneId));
	}

	private void insertDownload(long id, String title) {
		ContentValues v = new ContentValues();
		v.put(Download.RINGTONE_ID, String.valueOf(id));
		v.put(Download.TITLE, title);
		v.put(Download.DOWNLOAD_COUNT, "3");
		v.put(Download.RATING, "4.5");
		v.put(Download.TOTAL_VOTES, "2");
		resolver.insert(row(id), v);
	}

	private int count(Uri uri) {
		Cursor c = resolver.query(uri, null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void downloadsListPagesByTitleAndRowMenuRemovesThatRingtone() throws Exception {
		// Inserted from 25 down to 1 so the title order seen in the list comes from the list's
		// sorting, not insertion order; the %02d padding makes text order match number order, so
		// Tone 09 sorts before Tone 10.
		for (int i = 25; i >= 1; i--) {
			insertDownload(100 + i, String.format("Tone %02d", i));
		}
		DownloadsActivity activity = Robolectric.buildActivity(DownloadsActivity.class).setup().pause().resume().get();
		final ListView list = (ListView) activity.findViewById(R.id.RINGTONES_LIST);
		waitForRows(list, 20);
		assertEquals("Tone 01", ((RingtonesStuct) list.getItemAtPosition(0)).title);

		// Builds a fresh view for position 3 (Tone 04, id 104), clicks its menu control and then
		// waits for a RingtoneDialog to appear.
		list.getAdapter().getView(3, null, list).findViewById(R.id.RINGTONE_MENU).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() instanceof RingtoneDialog;
			}
		});
		ShadowDialog.getLatestDialog().findViewById(R.id.DIALOG_RINGTONE_REMOVE).performClick();
		waitForRows(list, 19);
		// Removing Tone 04 shifts Tone 05 up into position 3, and the provider drops row 104,
		// leaving 24.
		assertEquals("Tone 05", ((RingtonesStuct) list.getItemAtPosition(3)).title);
		assertEquals(0, count(row(104)));
		assertEquals(24, count(Download.ALL_DOWNLOADS_URI));

		scrollToEnd(list);
		waitForRows(list, 24);
		// After the second page, position i from 3 on holds Tone i+2, so position 19 is Tone 21
		// and position 23 is Tone 25 with its 4.5 rating.
		assertEquals("Tone 21", ((RingtonesStuct) list.getItemAtPosition(19)).title);
		assertEquals(4.5f, ((RingtonesStuct) list.getItemAtPosition(23)).avg_rating, 0);
	}

	@Test
	public void providerRules() {
		insertDownload(7, "Seven");
		// A null ContentValues still creates a row; the title defaults to the id and the artist to
		// an empty string.
		resolver.insert(row(8), null);
		Cursor c = resolver.query(Download.ALL_DOWNLOADS_URI, null, Download.TITLE + "=?", new String[] { "8" }, null);
		assertEquals(1, c.getCount());
		assertTrue(c.moveToFirst());
		assertEquals("8", c.getString(c.getColumnIndex(Download.TITLE)));
		assertEquals("", c.getString(c.getColumnIndex(Download.ARTIST)));
		c.close();
		assertEquals("vnd.mabilo.cursor.item/vnd.mabilo.downloads", resolver.getType(row(7)));
		assertEquals("vnd.mabilo.cursor.dir/vnd.mabilo.downloads", resolver.getType(Download.ALL_DOWNLOADS_URI));

		DownloadsProvider provider = (DownloadsProvider) resolver.acquireContentProviderClient(Download.ALL_DOWNLOADS_URI)
				.getLocalContentProvider();
		// updateRating and updateComment return true for an existing row and false for a missing
		// id such as 9.
		assertTrue(provider.updateRating(7, "5"));
		assertTrue(provider.updateComment(7, "nice"));
		assertFalse(provider.updateRating(9, "5"));
		c = resolver.query(row(7), null, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals("5", c.getString(c.getColumnIndex(Download.MY_RATING)));
		assertEquals("nice", c.getString(c.getColumnIndex(Download.MY_COMMENT)));
		c.close();

		// A selection on a single-row URI throws UnsupportedOperationException; without one the
		// row is deleted and 1 is returned.
		try {
			resolver.delete(row(7), Download.TITLE + "=?", new String[] { "Seven" });
			fail("a where clause on a single row is refused");
		} catch (UnsupportedOperationException expected) {
		}
		assertEquals(1, resolver.delete(row(7), null, null));
		insertDownload(9, "Nine");
		// With rows 8 and 9 left, this collection delete reports 2 and leaves the table empty.
		assertEquals(2, resolver.delete(Download.ALL_DOWNLOADS_URI, Download.TITLE + "=?", new String[] { "Nine" }));
		assertEquals(0, count(Download.ALL_DOWNLOADS_URI));
	}

	@Test
	public void favoritesListReloadsOnReturn() {
		DataBaseFavorite favorites = new DataBaseFavorite(RuntimeEnvironment.getApplication());
		RingtonesStuct[] served = Utils.search(0, 2, "bell", "en", RuntimeEnvironment.getApplication());
		favorites.INSERT_favorite(served[0]);
		favorites.INSERT_favorite(served[1]);
		ActivityController<FavoriteActivity> controller = Robolectric.buildActivity(FavoriteActivity.class).setup();
		ListView list = (ListView) controller.get().findViewById(R.id.RINGTONES_LIST);
		assertEquals(2, list.getCount());

		// Between stop and restart one favourite is deleted; after resume the same ListView shows
		// only the other, so the list is rebuilt on the way back.
		controller.pause().stop();
		favorites.DELETE_favorite(served[0].id);
		controller.restart().start().resume();
		assertEquals(1, list.getCount());
		assertEquals(served[1].id, ((RingtonesStuct) list.getItemAtPosition(0)).id);
	}
}
