/*
 * Loads all audio rows from the device's external MediaStore on a background thread, shows each as
 * "track - artist" in a plain list, and on a tap launches UploadActivity for the matching song via
 * startActivityForResult. The song list and the adapter are filled together in onPostExecute, so a
 * row's position doubles as its index into songs. The same background pass looks up the login name
 * that goes into each upload intent. A RESULT_OK for UPLOAD_RESULT closes the list.
 */
package teldero.notification.ringtones.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import teldero.notification.ringtones.R;
import teldero.notification.ringtones.Utils;
import teldero.notification.ringtones.fragments.SlideMenuFragment;
import teldero.notification.ringtones.struct.MediaStoreSongs;

/**
 * Lists the device's audio from MediaStore; a tapped song opens UploadActivity for it. The list
 * closes once an upload succeeds.
 */
public class UploadListActivity extends DrawerActivity {
	/**
	 * Request code for UploadActivity; onActivityResult reacts only to this code.
	 */
	static final int UPLOAD_RESULT = 1;

	/**
	 * Kept in the same order as the adapter's labels, which is what lets a click position index it
	 * directly.
	 */
	private final List<MediaStoreSongs> songs = new ArrayList<MediaStoreSongs>();
	private ArrayAdapter<String> adapter;
	/**
	 * Assigned in doInBackground before any row exists, since rows are only added afterwards in
	 * onPostExecute.
	 */
	private String userName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ringtones_list_slide);
		setupDrawer(SlideMenuFragment.ID_UPLOAD, R.string.upload);
		ListView list = (ListView) findViewById(R.id.RINGTONES_LIST);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MediaStoreSongs song = songs.get(position);
				// The song's track field goes in as the title extra.
				startActivityForResult(uploadIntent(UploadListActivity.this, song.artist, song.track, song.url, userName), UPLOAD_RESULT);
			}
		});
		loadSongs();
	}

	/**
	 * The extras that UploadActivity reads.
	 */
	static Intent uploadIntent(Context context, String artist, String title, String url, String userName) {
		Intent intent = new Intent(context, UploadActivity.class);
		intent.putExtra("artist", artist);
		intent.putExtra("title", title);
		intent.putExtra("url", url);
		intent.putExtra("username", userName);
		return intent;
	}

	@SuppressLint("NewApi")
	private void loadSongs() {
		new AsyncTask<Void, Void, List<MediaStoreSongs>>() {
			@Override
			protected List<MediaStoreSongs> doInBackground(Void... params) {
				String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
				userName = Utils.userGetLogin(android_id, getApplicationContext());
				List<MediaStoreSongs> found = new ArrayList<MediaStoreSongs>();
				// Columns are read back by index 0 to 6, so this projection order must match the
				// getString and getInt calls below; rows come sorted by title.
				Cursor c = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
						new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM,
								MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.TRACK, MediaStore.Audio.Media.DATA,
								MediaStore.Audio.Media.DURATION }, null, null, MediaStore.Audio.Media.TITLE + " ASC");
				// A null cursor leaves found empty, so the list just shows no rows.
				if (c != null) {
					while (c.moveToNext()) {
						found.add(new MediaStoreSongs(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getInt(4),
								c.getString(5), c.getInt(6)));
					}
					c.close();
				}
				return found;
			}

			@Override
			protected void onPostExecute(List<MediaStoreSongs> result) {
				songs.addAll(result);
				for (MediaStoreSongs song : result) {
					adapter.add(song.track + " - " + song.artist);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == UPLOAD_RESULT && resultCode == RESULT_OK) {
			finish();
		}
	}
}
