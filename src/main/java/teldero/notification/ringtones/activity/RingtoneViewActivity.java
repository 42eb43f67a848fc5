package teldero.notification.ringtones.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import teldero.notification.ringtones.DataBaseFavorite;
import teldero.notification.ringtones.R;
import teldero.notification.ringtones.Utils;
import teldero.notification.ringtones.adapters.AdapterRingtones;
import teldero.notification.ringtones.data.Downloads.Download;
import teldero.notification.ringtones.dialog.DownloadDialog;
import teldero.notification.ringtones.dialog.RateDialog;
import teldero.notification.ringtones.struct.ContactStruct;
import teldero.notification.ringtones.struct.RingtonesStuct;

/**
 * One ringtone (extra "item"): preview, download, favourite, rate, the artist's other ringtones,
 * and setting the downloaded file as a contact's ringtone.
 */
public class RingtoneViewActivity extends ActionBarActivity {
	private RingtonesStuct ringtone;
	private String android_id;
	private DataBaseFavorite dataBaseFavorite;
	private MediaPlayer player;
	private Button play;
	private Button favorite;
	private RingtonesStuct[] artistRingtones;
	private AdapterRingtones adapterArtist;
	private List<ContactStruct> contacts = new ArrayList<ContactStruct>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ringtone_view);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		ringtone = getIntent().getParcelableExtra("item");
		android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		dataBaseFavorite = new DataBaseFavorite(getApplicationContext());
		setTitle(ringtone.title);

		((TextView) findViewById(R.id.VIEW_TITLE)).setText(ringtone.title + " - " + ringtone.artist);
		((TextView) findViewById(R.id.VIEW_INFO)).setText(getString(R.string.ringtone_info, ringtone.category_name, ringtone.user_name,
				ringtone.avg_rating, ringtone.total_votes, ringtone.download_count));

		play = (Button) findViewById(R.id.VIEW_PLAY);
		play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (player == null)
					startPreview();
				else
					stopPreview();
			}
		});
		findViewById(R.id.VIEW_DOWNLOAD).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				download(null);
			}
		});
		favorite = (Button) findViewById(R.id.VIEW_FAVORITE);
		favorite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleFavorite();
			}
		});
		showFavorite();
		findViewById(R.id.VIEW_RATE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new RateDialog(RingtoneViewActivity.this, ringtone).show();
			}
		});
		findViewById(R.id.VIEW_CONTACT).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				download(new Runnable() {
					@Override
					public void run() {
						showContacts();
					}
				});
			}
		});

		ListView artistList = (ListView) findViewById(R.id.VIEW_ARTIST_LIST);
		adapterArtist = new AdapterRingtones(this, null, false);
		artistList.setAdapter(adapterArtist);
		artistList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getApplicationContext(), RingtoneViewActivity.class);
				intent.putExtra("item", artistRingtones[position]);
				startActivity(intent);
			}
		});
		loadArtist();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(getApplicationContext(), "YOUR_FLURRY_API_KEY");
		FlurryAgent.onPageView();
	}

	@Override
	protected void onStop() {
		stopPreview();
		super.onStop();
		FlurryAgent.onEndSession(getApplicationContext());
	}

	private void startPreview() {
		player = new MediaPlayer();
		try {
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.setDataSource(ringtone.ringtone);
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopPreview();
				}
			});
			player.prepareAsync();
			play.setText(R.string.stop);
		} catch (Exception e) {
			stopPreview();
			Toast.makeText(getApplicationContext(), getString(R.string.error_internet_connecton), Toast.LENGTH_SHORT).show();
		}
	}

	private void stopPreview() {
		if (player != null) {
			player.release();
			player = null;
		}
		play.setText(R.string.play);
	}

	private void showFavorite() {
		favorite.setText(dataBaseFavorite.IS_favorite(ringtone.id) ? R.string.favorite_off : R.string.favorite_on);
	}

	private void toggleFavorite() {
		final boolean on = !dataBaseFavorite.IS_favorite(ringtone.id);
		if (on)
			dataBaseFavorite.INSERT_favorite(ringtone);
		else
			dataBaseFavorite.DELETE_favorite(ringtone.id);
		showFavorite();
		new Thread() {
			public void run() {
				if (on)
					Utils.setFavoriteRingtone(ringtone.id, android_id, getApplicationContext());
				else
					Utils.setUnFavoriteRingtone(ringtone.id, android_id, getApplicationContext());
			}
		}.start();
	}

	private File localFile() {
		return new File(Utils.STORAGE_PATH, ringtone.id + "_" + Uri.parse(ringtone.ringtone).getLastPathSegment());
	}

	/**
	 * Downloads the file under Utils.STORAGE_PATH, reporting to DownloadDialog through
	 * "DIALOG_DOWNLOAD" broadcasts, and records it in DownloadsProvider. then, if given, runs
	 * afterwards, at once when the file is already there.
	 */
	@SuppressLint("NewApi")
	private void download(final Runnable then) {
		final File file = localFile();
		if (then != null && file.exists()) {
			then.run();
			return;
		}
		new DownloadDialog(this).show();
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					file.getParentFile().mkdirs();
					HttpURLConnection connection = (HttpURLConnection) new URL(ringtone.ringtone).openConnection();
					int size = connection.getContentLength();
					InputStream in = connection.getInputStream();
					OutputStream out = new FileOutputStream(file);
					byte[] buffer = new byte[4096];
					int n, done = 0;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
						done += n;
						sendBroadcast(new Intent("DIALOG_DOWNLOAD").putExtra("COMMAND", "download_update").putExtra("download", done)
								.putExtra("size", size));
					}
					out.close();
					in.close();
					saveDownload();
					sendBroadcast(new Intent("DIALOG_DOWNLOAD").putExtra("COMMAND", "download_compleate"));
					return true;
				} catch (Exception e) {
					e.printStackTrace();
					file.delete();
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean ok) {
				if (!ok)
					Toast.makeText(getApplicationContext(), getString(R.string.error_internet_connecton), Toast.LENGTH_SHORT).show();
				else if (then != null && !isFinishing())
					then.run();
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * One row per ringtone at downloads/<ringtone id>, every column that DownloadsActivity parses.
	 */
	private void saveDownload() {
		Uri uri = Uri.withAppendedPath(Download.ALL_DOWNLOADS_URI, String.valueOf(ringtone.id));
		getContentResolver().delete(uri, null, null);
		ContentValues values = new ContentValues();
		values.put(Download.RINGTONE_ID, String.valueOf(ringtone.id));
		values.put(Download.TITLE, text(ringtone.title));
		values.put(Download.ARTIST, text(ringtone.artist));
		values.put(Download.RINGTONE, text(ringtone.ringtone));
		values.put(Download.ICON, text(ringtone.thumbnail));
		values.put(Download.DOWNLOAD_COUNT, String.valueOf(ringtone.download_count));
		values.put(Download.RATING, String.valueOf(ringtone.avg_rating));
		values.put(Download.TOTAL_VOTES, String.valueOf(ringtone.total_votes));
		values.put(Download.USERNAME, text(ringtone.user_name));
		values.put(Download.CATEGORY_NAME, text(ringtone.category_name));
		getContentResolver().insert(uri, values);
	}

	/**
	 * The table's columns are NOT NULL.
	 */
	private static String text(String value) {
		return value == null ? "" : value;
	}

	private void showContacts() {
		View view = getLayoutInflater().inflate(R.layout.dialog_contacts, null);
		final ArrayAdapter<String> names = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		final AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.set_contact).setView(view)
				.setNegativeButton(R.string.cancel, null).create();
		final TextWatcher filter = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				contacts = Utils.getContacts(RingtoneViewActivity.this, s.toString());
				names.clear();
				for (ContactStruct contact : contacts) {
					names.add(contact.display_name);
				}
			}
		};
		EditText filterText = (EditText) view.findViewById(R.id.CONTACTS_FILTER);
		filterText.addTextChangedListener(filter);
		filter.afterTextChanged(filterText.getText());
		ListView list = (ListView) view.findViewById(R.id.CONTACTS_LIST);
		list.setAdapter(names);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				ContactStruct contact = contacts.get(position);
				ContentValues values = new ContentValues();
				values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, Uri.fromFile(localFile()).toString());
				getContentResolver().update(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(contact.id)), values,
						null, null);
				Toast.makeText(getApplicationContext(), getString(R.string.contact_ringtone_set, contact.display_name), Toast.LENGTH_SHORT)
						.show();
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@SuppressLint("NewApi")
	private void loadArtist() {
		new AsyncTask<Void, Void, RingtonesStuct[]>() {
			@Override
			protected RingtonesStuct[] doInBackground(Void... params) {
				RingtonesStuct[] all = Utils.getArtistRingtones(0, 20, ringtone.artist, Locale.getDefault().getLanguage(),
						getApplicationContext());
				List<RingtonesStuct> others = new ArrayList<RingtonesStuct>();
				if (all != null) {
					for (RingtonesStuct r : all) {
						if (r.id != ringtone.id)
							others.add(r);
					}
				}
				return others.toArray(new RingtonesStuct[others.size()]);
			}

			@Override
			protected void onPostExecute(RingtonesStuct[] result) {
				artistRingtones = result;
				adapterArtist.updateList(result);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
