/*
 * Robolectric tests for RingtoneViewActivity: preview playback, download with progress and a
 * provider row, favourite toggling, rating, the artist's other ringtones and setting a contact's
 * ringtone. Each test opens the first ringtone the server lists for one artist. After an action
 * the server is queried again through artist() and current(), so counts and votes are checked
 * against fresh data. Downloaded files are found in Utils.STORAGE_PATH by the id prefix of their
 * names.
 */
package teldero.notification.ringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubs.ContactsStandIn;
import teldero.notification.ringtones.activity.RingtoneViewActivity;
import teldero.notification.ringtones.data.Downloads.Download;
import teldero.notification.ringtones.dialog.DownloadDialog;
import teldero.notification.ringtones.dialog.RateDialog;
import teldero.notification.ringtones.struct.RingtonesStuct;

public class RingtoneViewTest extends ServerTestCase {
	private RingtonesStuct item;
	private RingtoneViewActivity activity;

	@Before
	public void openFirstOfArtist() {
		item = artist()[0];
		activity = Robolectric.buildActivity(RingtoneViewActivity.class, new Intent().putExtra("item", item)).setup().get();
	}

	private static RingtonesStuct[] artist() {
		// Fetches the first 20 of that artist's ringtones from the server on every call.
		return Utils.getArtistRingtones(0, 20, "Chime Works", "en", RuntimeEnvironment.getApplication());
	}

	private static RingtonesStuct current(long id) {
		for (RingtonesStuct r : artist()) {
			if (r.id == id)
				return r;
		}
		// An id the server no longer lists fails the test rather than returning null.
		throw new AssertionError("not served: " + id);
	}

	private File downloaded() {
		for (File file : new File(Utils.STORAGE_PATH).listFiles()) {
			// A downloaded file's name begins with the ringtone id and an underscore, e.g. id 42
			// matches a name starting with 42_.
			if (file.getName().startsWith(item.id + "_"))
				return file;
		}
		throw new AssertionError("not downloaded");
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	@Test
	public void showsTheRingtoneAndPlaysAndStopsItsPreview() throws Exception {
		assertEquals(item.title + " - Chime Works", ((TextView) activity.findViewById(R.id.VIEW_TITLE)).getText().toString());
		assertTrue(((TextView) activity.findViewById(R.id.VIEW_INFO)).getText().toString().contains(item.category_name));
		// The shadow player needs media info for the ringtone's URL before it can prepare it: a
		// 1000 ms duration and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(item.ringtone), new ShadowMediaPlayer.MediaInfo(1000, 0));
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Captures each MediaPlayer created so its state can be read after the click.
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				players.add(player);
			}
		});
		Button play = (Button) activity.findViewById(R.id.VIEW_PLAY);
		play.performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(players.get(0)).getState() == ShadowMediaPlayer.State.STARTED;
			}
		});
		assertEquals(activity.getString(R.string.stop), play.getText().toString());
		// The second click stops playback; the player ends in END, i.e. released, and the label
		// goes back to play.
		play.performClick();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
		assertEquals(activity.getString(R.string.play), play.getText().toString());
	}

	@Test
	public void downloadSavesTheFileShowsProgressAndRecordsTheRow() throws Exception {
		click(R.id.VIEW_DOWNLOAD);
		final DownloadDialog dialog = (DownloadDialog) ShadowDialog.getLatestDialog();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "100%".equals(((TextView) dialog.findViewById(R.id.DIALOG_PROGRESS_PERSENT)).getText().toString());
			}
		});
		// Above 1000 bytes shows the file was written, and the server's download count has grown
		// by one.
		assertTrue(downloaded().length() > 1000);
		assertEquals(item.download_count + 1, current(item.id).download_count);
		Cursor row = activity.getContentResolver().query(Uri.withAppendedPath(Download.ALL_DOWNLOADS_URI, "" + item.id), null, null, null, null);
		assertTrue(row.moveToFirst());
		assertEquals(item.title, row.getString(row.getColumnIndex(Download.TITLE)));
		// The row stores counts as text, so total_votes is compared in string form.
		assertEquals(String.valueOf(item.total_votes), row.getString(row.getColumnIndex(Download.TOTAL_VOTES)));
		row.close();
	}

	@Test
	public void favouriteOnAndOffReachesTheDatabaseAndTheServer() throws Exception {
		DataBaseFavorite favorites = new DataBaseFavorite(activity);
		click(R.id.VIEW_FAVORITE);
		// The local favourite flag changes right after the click, while the server count is
		// updated asynchronously and polled for.
		assertTrue(favorites.IS_favorite(item.id));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.favoriteCount(item.id) == 1;
			}
		});
		click(R.id.VIEW_FAVORITE);
		assertFalse(favorites.IS_favorite(item.id));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.favoriteCount(item.id) == 0;
			}
		});
	}

	@Test
	public void rateRefusesNoStarsThenChangesTheAverage() throws Exception {
		click(R.id.VIEW_RATE);
		final RateDialog dialog = (RateDialog) ShadowDialog.getLatestDialog();
		// OK with zero stars shows a prompt toast and keeps the dialog open.
		dialog.findViewById(R.id.DIALOG_OK).performClick();
		assertEquals(activity.getString(R.string.please_rate_ringtone), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		((RatingBar) dialog.findViewById(R.id.DIALOG_RATING)).setRating(2);
		dialog.findViewById(R.id.DIALOG_OK).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !dialog.isShowing();
			}
		});
		RingtonesStuct rated = current(item.id);
		assertEquals(item.total_votes + 1, rated.total_votes);
		// The new average is the old total plus the new 2 stars over one more vote; e.g. 4.0 over
		// 3 votes becomes (12 + 2) / 4 = 3.5.
		assertEquals((item.avg_rating * item.total_votes + 2) / (item.total_votes + 1), rated.avg_rating, 0.01);
	}

	@Test
	public void artistListShowsTheOtherRingtonesAndOpensThem() throws Exception {
		ListView list = (ListView) activity.findViewById(R.id.VIEW_ARTIST_LIST);
		waitForRows(list, 2);
		RingtonesStuct other = (RingtonesStuct) list.getItemAtPosition(1);
		// Row 1 holds the third served ringtone, consistent with the opened first ringtone being
		// left out of its own artist list.
		assertEquals(artist()[2].id, other.id);
		list.performItemClick(null, 1, 0);
		assertEquals(other.id, ((RingtonesStuct) nextStarted().getParcelableExtra("item")).id);
	}

	@Test
	public void setForAContactFiltersContactsAndSetsTheDownloadedFile() throws Exception {
		// Registers a provider class under the contacts authority so Contacts.CONTENT_URI inserts
		// and queries in this test reach it.
		Robolectric.setupContentProvider(ContactsStandIn.class, "com.android.contacts");
		ContentResolver resolver = activity.getContentResolver();
		for (String name : new String[] { "Anna Berg", "Bob Andrews", "Carl Sand" }) {
			ContentValues v = new ContentValues();
			v.put(Contacts.DISPLAY_NAME, name);
			v.put(Contacts.HAS_PHONE_NUMBER, 1);
			resolver.insert(Contacts.CONTENT_URI, v);
		}
		click(R.id.VIEW_CONTACT);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() instanceof AlertDialog;
			}
		});
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView list = (ListView) dialog.findViewById(R.id.CONTACTS_LIST);
		assertEquals(3, list.getCount());
		((EditText) dialog.findViewById(R.id.CONTACTS_FILTER)).setText("an");
		// The filter matches at the start of a word: all three names contain "an", but only two
		// have a word starting with it, so 3 rows become 2.
		assertEquals(2, list.getCount());
		assertEquals("Bob Andrews", list.getItemAtPosition(1));
		// Picking the contact downloads the ringtone, stores that file's URI as the contact's
		// custom ringtone, then closes the dialog.
		list.performItemClick(null, 1, 0);

		File file = downloaded();
		Cursor c = resolver.query(Contacts.CONTENT_URI, null, Contacts.DISPLAY_NAME + "=?", new String[] { "Bob Andrews" }, null);
		assertTrue(c.moveToFirst());
		assertEquals(Uri.fromFile(file).toString(), c.getString(c.getColumnIndex(Contacts.CUSTOM_RINGTONE)));
		c.close();
		assertFalse(dialog.isShowing());
	}
}
