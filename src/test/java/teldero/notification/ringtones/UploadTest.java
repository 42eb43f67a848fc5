/*
 * Drives the song list, the recording screen and the upload form through Robolectric against the
 * server started by ServerTestCase, with one song stored in the media provider before each test.
 * Each test opens an activity, waits for background loads to post to the main looper, acts on the
 * views, then checks toasts, activity results, the song file and what the server lists afterwards.
 * The helper form(...) must run before any field is set, because it waits for the category spinner
 * to fill.
 */
package teldero.notification.ringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubs.MediaStoreStandIn;
import teldero.notification.ringtones.activity.CreateRingtones;
import teldero.notification.ringtones.activity.UploadActivity;
import teldero.notification.ringtones.activity.UploadListActivity;
import teldero.notification.ringtones.struct.RingtonesStuct;

public class UploadTest extends ServerTestCase {
	private File audio;
	private Uri song;

	@Before
	public void deviceHasASong() throws Exception {
		// Registers MediaStoreStandIn under the authority "media", so MediaStore.Audio URIs
		// resolve and the insert below returns the song's content URI.
		Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
		audio = new File(RuntimeEnvironment.getApplication().getCacheDir(), "morning.wav");
		FileOutputStream out = new FileOutputStream(audio);
		// The tests later check whether this file still exists: a successful upload is expected to
		// delete it and a refused one to keep it.
		out.write(new byte[3000]);
		out.close();
		ContentValues v = new ContentValues();
		v.put(MediaStore.Audio.Media.DATA, audio.getPath());
		v.put(MediaStore.Audio.Media.TITLE, "Morning Bird!");
		v.put(MediaStore.Audio.Media.ARTIST, "Field Rec");
		song = RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
	}

	/**
	 * Polls with peekNextStartedActivity, which leaves the intent queued, and only then takes it
	 * with getNextStartedActivity, because the start comes after background work.
	 */
	private static Intent waitForStarted(final Activity activity) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(activity).peekNextStartedActivity() != null;
			}
		});
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Three entries is the count the tests expect once the upload categories arrive; acting before
	 * that would race the loading.
	 */
	private static UploadActivity form(Intent intent) throws Exception {
		final UploadActivity form = Robolectric.buildActivity(UploadActivity.class, intent).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((Spinner) form.findViewById(R.id.UPLOAD_CATEGORY)).getCount() == 3;
			}
		});
		return form;
	}

	private static void upload(UploadActivity form, String artist) {
		((EditText) form.findViewById(R.id.UPLOAD_ARTIST)).setText(artist);
		form.findViewById(R.id.UPLOAD_BTN).performClick();
	}

	@Test
	public void songListOpensThePrefilledFormWhoseUploadTheServerStores() throws Exception {
		UploadListActivity list = Robolectric.buildActivity(UploadListActivity.class).setup().get();
		// The one row is the single song inserted above; waitForRows leaves footer views out of
		// the count.
		waitForRows((ListView) list.findViewById(R.id.RINGTONES_LIST), 1);
		((ListView) list.findViewById(R.id.RINGTONES_LIST)).performItemClick(null, 0, 0);
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(audio.getPath(), intent.getStringExtra("url"));
		assertEquals("demo", intent.getStringExtra("username"));

		final UploadActivity form = form(intent);
		// The stored title is "Morning Bird!", so the form is expected to show it without the
		// trailing "!".
		assertEquals("Morning Bird", ((EditText) form.findViewById(R.id.UPLOAD_TITLE)).getText().toString());
		((Spinner) form.findViewById(R.id.UPLOAD_CATEGORY)).setSelection(1);
		// Runs the selection callback before the click, so index 1 is the category sent, expected
		// to be stored as "Funny".
		shadowOf(Looper.getMainLooper()).idle();
		upload(form, "Field Rec");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return form.isFinishing();
			}
		});
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		assertFalse(audio.exists());
		// Index 0 is taken as the new upload for device demo-device.
		RingtonesStuct stored = Utils.getUploadRingtones(0, 20, "demo-device", form)[0];
		assertEquals("Morning Bird", stored.title);
		assertEquals("Funny", stored.category_name);
		// With sort "new" and a page of one, the newest tone in Funny must be this upload.
		assertEquals(stored.id, Utils.getMoreRingtones(0, 1, "Funny", null, "new", "en", form)[0].id);

		shadowOf(list).receiveResult(intent, Activity.RESULT_OK, null);
		assertTrue(list.isFinishing());
	}

	@Test
	public void uploadRefusesBadFieldsAndAnUnknownUser() throws Exception {
		// The user name "nobody" does not belong to demo-device, the device set by ServerTestCase,
		// so the refusal is expected from the upload request itself.
		Intent intent = formIntent("nobody");
		final UploadActivity form = form(intent);
		upload(form, "A");
		// Asserted without waiting, so this check runs on the main thread before any request is
		// made.
		assertEquals(form.getString(R.string.error_artist), ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.UPLOAD_TITLE)).setText("Café");
		upload(form, "Field Rec");
		assertEquals(form.getString(R.string.error_title), ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.UPLOAD_TITLE)).setText("Morning");
		upload(form, "Field Rec");
		// The server's refusal arrives from a background thread, hence the wait for the toast.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return form.getString(R.string.error_upload).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertFalse(form.isFinishing());
		assertTrue(audio.exists());
	}

	@Test
	public void closingTheFormWhileCategoriesLoadLeavesNoDialog() {
		// A paused executor keeps the category load from running, so the loading dialog is still
		// open when the form is destroyed.
		ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
		ActivityController<UploadActivity> form = Robolectric.buildActivity(UploadActivity.class, formIntent("demo")).setup();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		form.pause().stop().destroy();
		assertFalse(loading.isShowing());
	}

	private Intent formIntent(String userName) {
		return new Intent().putExtra("artist", "Field Rec").putExtra("title", "Morning").putExtra("url", audio.getPath())
				.putExtra("username", userName);
	}

	@Test
	public void createRecordsAClipAndOpensTheFormWithItsFile() throws Exception {
		CreateRingtones create = Robolectric.buildActivity(CreateRingtones.class).setup().get();
		Intent record = shadowOf(create).getNextStartedActivity();
		assertEquals(MediaStore.Audio.Media.RECORD_SOUND_ACTION, record.getAction());
		// The recorder's result carries the inserted song's URI, which the screen is expected to
		// resolve to the file path.
		shadowOf(create).receiveResult(record, Activity.RESULT_OK, new Intent().setData(song));
		Intent form = waitForStarted(create);
		assertEquals(UploadActivity.class.getName(), form.getComponent().getClassName());
		assertEquals(audio.getPath(), form.getStringExtra("url"));
		assertEquals("demo", form.getStringExtra("username"));
		// A RESULT_OK from the form is expected to finish the recording screen as well, as with
		// the song list above.
		shadowOf(create).receiveResult(form, Activity.RESULT_OK, null);
		assertTrue(create.isFinishing());
	}
}
