/*
 * Static helpers that build request URLs from string resources plus caller parameters, fetch them
 * through HttpRequest, and turn the replies into the app's structs. Gson parses JSON ringtone or
 * category lists, while plain substring searches between tag pairs pull out the update and new-app
 * dialog fields. Network helpers mostly report failure by printing the stack trace and returning
 * null or false, so callers must check results. Two device-local helpers round it out: one
 * resolves a content Uri to a file path, the other scans the contacts provider, filters by name
 * prefix and loads each match's photo.
 */
package teldero.notification.ringtones;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.provider.MediaStore;
import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

import teldero.notification.ringtones.struct.CategoriesList;
import teldero.notification.ringtones.struct.CategoriesStruct;
import teldero.notification.ringtones.struct.ContactStruct;
import teldero.notification.ringtones.struct.RingtonesList;
import teldero.notification.ringtones.struct.RingtonesStuct;
import teldero.notification.ringtones.struct.VersionStruct;

/**
 * Holds no instance state: every field is a static constant and every method is static.
 */
public class Utils {

	public static final String PushWoosh_APP_ID = "YOUR_PUSHWOOSH_APP_ID";
	public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
	/**
	 * Directory path under external storage, ending in a slash so a file name can be appended
	 * directly; computed once when the class is loaded.
	 */
	public static final String STORAGE_PATH = Environment
			.getExternalStorageDirectory().getPath()
			+ "/teldero/notificationringtones/";
	public static final String MobiCoreDevHASH = "YOUR_MOBICORE_DEV_HASH";
	public static final String FBAPPID = "YOUR_FACEBOOK_APP_ID";
	public static final String MoPubBannerId = "YOUR_MOPUB_BANNER_ID";
	public static final String MoPubInterstitialIdStream = "YOUR_MOPUB_INTERSTITIAL_STREAM_ID";
	public static final String MoPubInterstitialIdDownload = "YOUR_MOPUB_INTERSTITIAL_DOWNLOAD_ID";
	public static final String MoPubInterstitialIdLaunch = "YOUR_MOPUB_INTERSTITIAL_LAUNCH_ID";
	public static final String FlurryApiKey = "YOUR_FLURRY_API_KEY";
	public static final String MoPubNative = "YOUR_MOPUB_NATIVE_ID";

	/**
	 * Chooses one of three list.php query shapes and parses the reply into a RingtonesList.
	 * Returns its ringtones array, or null when the URI cannot be built, the reply cannot be
	 * parsed, or parsing yields no object.
	 */
	public static RingtonesStuct[] getMoreRingtones(int start, int num,
			final String value, String opt, String sort, String loc,
			Context context) {
		String url_builder;
		String encodedURL = "";
		try {
			// Single quotes are removed before URL-encoding, so Rock 'n' Roll is sent as
			// Rock+n+Roll. If encoding threw, encodedURL stays empty and the request still goes
			// out with an empty v.
			encodedURL = URLEncoder.encode(value.replace("'", ""), "UTF-8");
		} catch (UnsupportedEncodingException e1) {
		}

		// opt takes priority over sort: with opt top and sort new, only opt=top is sent. opt, sort
		// and loc are appended as given, without encoding.
		if (opt != null) {
			url_builder = context.getString(R.string.url_base)
					+ context.getString(R.string.urlTag) + "/list.php?v="
					+ encodedURL + "&s=" + start + "&n=" + num + "&opt=" + opt
					+ "&loc=" + loc;
		} else if (sort != null) {
			url_builder = context.getString(R.string.url_base)
					+ context.getString(R.string.urlTag) + "/list.php?v="
					+ encodedURL + "&s=" + start + "&n=" + num + "&sort="
					+ sort + "&loc=" + loc;
		} else {
			// With neither opt nor sort, the s and n paging parameters are left out, so start and
			// num have no effect on this request.
			url_builder = context.getString(R.string.url_base)
					+ context.getString(R.string.urlTag) + "/list.php?v="
					+ encodedURL + "&loc=" + loc;
		}
		final HttpRequest HttpReq = new HttpRequest();
		String ret = null;
		try {

			// A malformed URI is only logged; ret stays null and the parse step below then returns
			// null.
			ret = HttpReq.GET(new URI(url_builder));

		} catch (URISyntaxException e) {
			e.printStackTrace();
		}

		final Gson gson = new Gson();
		RingtonesStuct[] out = null;
		try {
			// A null or unparsable reply makes fromJson return null or throw, and either case
			// lands in the catch, leaving out null.
			final RingtonesList st = gson.fromJson(ret, RingtonesList.class);
			out = st.ringtones;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return out;
	}

	/**
	 * Same fetch-and-parse path as getMoreRingtones, but against artist.php with the value as the
	 * a parameter and paging always sent.
	 */
	public static RingtonesStuct[] getArtistRingtones(int start, int num,
			final String value, String loc, Context context) {
		String encodedURL = "";
		try {
			encodedURL = URLEncoder.encode(value.replace("'", ""), "UTF-8");
		} catch (UnsupportedEncodingException e1) {
		}

		String url_builder = context.getString(R.string.url_base)
				+ context.getString(R.string.urlTag) + "/artist.php?a="
				+ encodedURL + "&s=" + start + "&n=" + num + "&loc=" + loc;

		final HttpRequest HttpReq = new HttpRequest();
		String ret = null;
		try {

			ret = HttpReq.GET(new URI(url_builder));

		} catch (URISyntaxException e) {
			e.printStackTrace();
		}

		final Gson gson = new Gson();
		RingtonesStuct[] out = null;
		try {
			final RingtonesList st = gson.fromJson(ret, RingtonesList.class);
			out = st.ringtones;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return out;
	}

	public static RingtonesStuct[] search(int start, int num,
			final String value, String loc, Context context) {
		String encodedURL = "";
		try {
			// Unlike the list and artist lookups, single quotes are kept in the search text before
			// encoding.
			encodedURL = URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
		}

		String url_builder = context.getString(R.string.url_base)
				+ context.getString(R.string.urlTag) + "/search.php?v="
				+ encodedURL + "&s=" + start + "&n=" + num + "&loc=" + loc;

		final HttpRequest HttpReq = new HttpRequest();
		String ret = null;
		try {

			ret = HttpReq.GET(new URI(url_builder));

		} catch (URISyntaxException e) {
			e.printStackTrace();
		}

		final Gson gson = new Gson();
		RingtonesStuct[] out = null;
		try {
			final RingtonesList st = gson.fromJson(ret, RingtonesList.class);
			out = st.ringtones;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return out;
	}

	/**
	 * Lists ringtones tied to a device id; the endpoint path comes entirely from the
	 * urlUserRingtones resource, and device_id is appended without encoding.
	 */
	public static RingtonesStuct[] getUploadRingtones(int start, int num,
			String device_id, Context context) {

		String url_builder = context.getString(R.string.url_base)
				+ context.getString(R.string.urlTag)
				+ context.getString(R.string.urlUserRingtones) + "?id="
				+ device_id + "&s=" + start + "&n=" + num;

		final HttpRequest HttpReq = new HttpRequest();

		String ret = null;
		try {

			ret = HttpReq.GET(new URI(url_builder));

		} catch (URISyntaxException e) {
			e.printStackTrace();
		}

		final Gson gson = new Gson();
		RingtonesStuct[] out = null;
		try {
			final RingtonesList st = gson.fromJson(ret, RingtonesList.class);
			out = st.ringtones;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return out;
	}

	/**
	 * Fetches upload categories for a locale and returns the categories array from the parsed
	 * CategoriesList, or null on any URI or parse failure.
	 */
	public static CategoriesStruct[] getUploadCatsList(String loc, Context context) {
		String url_builder = context.getString(R.string.url_base)
				+ context.getString(R.string.urlTag)
				+ context.getString(R.string.urlUserUploadCats) + "?loc=" + loc;

		final HttpRequest HttpReq = new HttpRequest();
		String ret = null;
		try {

			ret = HttpReq.GET(new URI(url_builder));

		} catch (URISyntaxException e) {
			e.printStackTrace();
		}

		final Gson gson = new Gson();
		CategoriesStruct[] out = null;
		try {
			final CategoriesList st = gson.fromJson(ret, CategoriesList.class);
			out = st.categories;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return out;
	}

	/**
	 * Returns the server's reply unparsed, or null if the URI is malformed; the device id travels
	 * in the ip parameter and action=favorite selects the operation.
	 */
	public static String setFavoriteRingtone(long id, String device_id, Context context) {

		String url_builder = context.getString(R.string.url_base)
				+ context.getString(R.string.urlTag)
				+ context.getString(R.string.urlLike) + "?id=" + id + "&ip="
				+ device_id + "&action=favorite";

		final HttpRequest HttpReq = new HttpRequest();
		String ret = null;
		try {

			ret = HttpReq.GET(new URI(url_builder));

		} catch (URISyntaxException e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * Mirror of setFavoriteRingtone differing only in action=unfavorite.
	 */
	public static String setUnFavoriteRingtone(long id, String device_id, Context context) {

		String url_builder = context.getString(R.string.url_base)
				+ context.getString(R.string.urlTag)
				+ context.getString(R.string.urlLike) + "?id=" + id + "&ip="
				+ device_id + "&action=unfavorite";

		final HttpRequest HttpReq = new HttpRequest();
		String ret = null;
		try {

			ret = HttpReq.GET(new URI(url_builder));

		} catch (URISyntaxException e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * True only when the reply is exactly login ok; a malformed URI returns false before any
	 * comparison.
	 */
	public static boolean userLogin(String device_id, Context context) {
		String url_builder = context.getString(R.string.url_base)
				+ context.getString(R.string.urlTag)
				+ context.getString(R.string.urlLogin) + "?id=" + device_id;

		final HttpRequest HttpReq = new HttpRequest();
		String ret = null;
		try {

			ret = HttpReq.GET(new URI(url_builder));

		} catch (URISyntaxException e) {
			e.printStackTrace();
			return false;
		}

		if (ret.equals("login ok"))
			return true;
		else
			return false;

	}

	public static String userGetLogin(String device_id, Context context) {
		String url_builder = context.getString(R.string.url_base)
				+ context.getString(R.string.urlTag)
				+ context.getString(R.string.urlUserName) + "?id=" + device_id;

		final HttpRequest HttpReq = new HttpRequest();
		String ret = null;
		try {
			ret = HttpReq.GET(new URI(url_builder));

			// A reply of username not found becomes an empty string, so callers can tell no stored
			// name (empty) from a malformed URI (null).
			if (ret.equals("username not found"))
				ret = "";

		} catch (URISyntaxException e) {
			e.printStackTrace();
		}

		return ret;
	}

	public static String userRegister(String userName, String userEmail,
			String device_id, Context context) {
		// User name and email go through Uri.encode so spaces or ampersands cannot split the
		// query, while device_id is appended as given. The raw reply is returned.
		String url_builder = context.getString(R.string.url_base)
				+ context.getString(R.string.urlTag)
				+ context.getString(R.string.urlRegister) + "?user=" + Uri.encode(userName)
				+ "&device=" + device_id + "&email=" + Uri.encode(userEmail);

		final HttpRequest HttpReq = new HttpRequest();
		String ret = null;
		try {

			ret = HttpReq.GET(new URI(url_builder));

		} catch (URISyntaxException e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * Sends the ringtone metadata and audio file as a browser-compatible multipart POST. The
	 * StringBody constructors can throw UnsupportedEncodingException, which is passed on to the
	 * caller rather than caught.
	 */
	public static boolean uploadMP3(String artist, String title,
			String categories, String username, String password, String loc,
			String fileURL, Context context) throws UnsupportedEncodingException {
		String url_builder = context.getString(R.string.url_base)
				+ context.getString(R.string.urlTag)
				+ context.getString(R.string.urlMP3upload);

		File file = new File(fileURL);
		MultipartEntity file_entity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		file_entity.addPart("artist",
				new StringBody(artist, "text/plain", Charset.forName("UTF-8")));
		file_entity.addPart("title",
				new StringBody(title, "text/plain", Charset.forName("UTF-8")));
		file_entity
				.addPart("categories", new StringBody(categories, "text/plain",
						Charset.forName("UTF-8")));

		// isLogin is always sent as 0, whatever credentials are supplied.
		file_entity.addPart("isLogin",
				new StringBody("0", "text/plain", Charset.forName("UTF-8")));

		// Credentials are passed through Base64.encode before being added as UTF-8 text parts.
		file_entity.addPart("username", new StringBody(Base64.encode(username),
				"text/plain", Charset.forName("UTF-8")));

		file_entity.addPart("password", new StringBody(Base64.encode(password),
				"text/plain", Charset.forName("UTF-8")));

		file_entity.addPart("updateMp3data", new FileBody(file, file.getName(),
				"audio/*", "UTF-8"));

		file_entity
				.addPart("loc", new StringBody(loc, "text/plain", Charset.forName("UTF-8")));

		final HttpRequest HttpReq = new HttpRequest();
		String ret = null;
		try {

			ret = HttpReq.POST(new URI(url_builder), file_entity);

		} catch (URISyntaxException e) {
			e.printStackTrace();
			return false;
		}

		// Success means the reply is exactly uploading is ok; any other text returns false.
		if (ret.equals("uploading is ok"))
			return true;
		else
			return false;
	}

	/**
	 * Reads the reply as tagged text, not JSON. Returns the marketUrl text only when the server's
	 * versionCode is higher than the installed one, otherwise null.
	 */
	public static String isAppUpdate(String loc, Context context) {
		String url_builder = context.getString(R.string.url_base)
				+ context.getString(R.string.urlTag)
				+ context.getString(R.string.urlDialog) + "?request=update" + "&loc=" + loc;

		final HttpRequest HttpReq = new HttpRequest();
		String ret = null;
		try {
			ret = HttpReq.GET(new URI(url_builder));
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}

		try {
			String start_version_tag = "<versionCode>";
			String end_version_tag = "</versionCode>";

			// Takes the text between the first versionCode tags: for <versionCode>12</versionCode>
			// the start index is 0 + 13 = 13 and the end is 15, giving 12. A non-numeric value
			// throws and is caught below.
			int n_versionCode = Integer.parseInt(ret.substring(ret
					.indexOf(start_version_tag) + start_version_tag.length(),
					ret.indexOf(end_version_tag)));

			// getPackageInfo can throw NameNotFoundException, which the generic catch below also
			// absorbs.
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			int m_versionCode = pInfo.versionCode;

			// Example: server 12 and installed 10 returns the market URL; installed 12 or higher
			// returns null.
			if (m_versionCode < n_versionCode) {
				start_version_tag = "<marketUrl>";
				end_version_tag = "</marketUrl>";

				return ret.substring(
						ret.indexOf(start_version_tag)
								+ start_version_tag.length(),
						ret.indexOf(end_version_tag));
			} else {
				return null;
			}

		} catch (Exception e) {
			// Every extraction or lookup failure ends here, is logged under the version tag and
			// falls through to null.
			Log.e("version", "error format file");
		}

		return null;
	}

	/**
	 * Extracts five fields from the first occurrence of each tag pair in a fixed order and wraps
	 * them in a VersionStruct; any exception during extraction is logged under the newapp tag and
	 * yields null.
	 */
	public static VersionStruct isNewApp(String loc, Context context) {
		String url_builder = context.getString(R.string.url_base)
				+ context.getString(R.string.urlTag)
				+ context.getString(R.string.urlDialog) + "?request=newapp" + "&loc=" + loc;

		final HttpRequest HttpReq = new HttpRequest();
		String ret = null;
		try {
			ret = HttpReq.GET(new URI(url_builder));
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}

		try {
			String start_version_tag = "<marketUrl>";
			String end_version_tag = "</marketUrl>";
			String marketUrl = ret.substring(ret.indexOf(start_version_tag)
					+ start_version_tag.length(), ret.indexOf(end_version_tag));

			start_version_tag = "<title>";
			end_version_tag = "</title>";
			String title = ret.substring(ret.indexOf(start_version_tag)
					+ start_version_tag.length(), ret.indexOf(end_version_tag));

			start_version_tag = "<message>";
			end_version_tag = "</message>";
			String message = ret.substring(ret.indexOf(start_version_tag)
					+ start_version_tag.length(), ret.indexOf(end_version_tag));

			start_version_tag = "<yesButton>";
			end_version_tag = "</yesButton>";
			String yesButton = ret.substring(ret.indexOf(start_version_tag)
					+ start_version_tag.length(), ret.indexOf(end_version_tag));

			start_version_tag = "<noButton>";
			end_version_tag = "</noButton>";
			String noButton = ret.substring(ret.indexOf(start_version_tag)
					+ start_version_tag.length(), ret.indexOf(end_version_tag));

			return new VersionStruct(marketUrl, title, message,
					yesButton, noButton);
		} catch (Exception e) {
			Log.e("newapp", "error format file");
		}

		return null;
	}

	/**
	 * Queries only the _data column for the given Uri and returns the first row's value.
	 */
	public static String getRealPathFromURI(Context context, Uri contentUri) {
		Cursor cursor = null;
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			cursor = context.getContentResolver().query(contentUri, proj, null,
					null, null);
			// getColumnIndexOrThrow throws when the column is absent; that exception, or a null
			// cursor, is caught below and returns null.
			int column_index = cursor.getColumnIndexOrThrow(
					MediaStore.Images.Media.DATA);
			if (cursor.moveToFirst()) {
				return cursor.getString(column_index);
			} else {
				// When the query returns no rows, the Uri's own string form is returned instead of
				// a path.
				return contentUri.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on every path, including the early returns, so the cursor is always closed once
			// opened.
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * Returns contacts with a phone number whose display name has a word starting with filter,
	 * ignoring case. Example: filter jo matches Mary Jones through Jones, but not Bojo.
	 */
	public static List<ContactStruct> getContacts(Context c, String filter) {
		List<ContactStruct> ret = new ArrayList<ContactStruct>();
		
		ContentResolver contentResolver = c.getContentResolver();
		// Sort order puts starred contacts first, then most contacted, then most recently
		// contacted, then names A to Z; the result list keeps this order.
		Cursor cursor = contentResolver.query(Contacts.CONTENT_URI, null, null,
				null, ContactsContract.Contacts.STARRED
						+ " DESC, "
						+ ContactsContract.Contacts.TIMES_CONTACTED
						+ " DESC, "
						+ ContactsContract.Contacts.LAST_TIME_CONTACTED
						+ " DESC, " + Contacts.DISPLAY_NAME + " ASC");

		if (cursor.moveToFirst()) {
			do {
				// get the contact
				int phone_count = cursor
						.getInt(cursor
								.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

				// Contacts without a phone number are skipped entirely, with no photo loaded for
				// them.
				if (phone_count != 0) {
					int n_id = cursor.getInt(cursor
							.getColumnIndex(ContactsContract.Contacts._ID));
					String custom_ringtone = cursor
							.getString(cursor
									.getColumnIndex(ContactsContract.Contacts.CUSTOM_RINGTONE));
					String display_name = cursor
							.getString(cursor
									.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));

					if (display_name != null) {
						// Names are split on single spaces and each word is tested for the filter
						// as a prefix, so one matching word is enough to select the contact.
						String[] nm = display_name.split(" ");
						boolean select = false;
						for (int i = 0; i < nm.length; i++) {
							if(nm[i].toLowerCase().indexOf(filter.toLowerCase()) == 0){
								select = true;
							}
						}
						
						if(select){
							// The photo stream is opened from the contact's Uri built from its
							// _ID; when the contact has no photo the stream is null and the bitmap
							// stays null.
							Uri my_contact_Uri = Uri.withAppendedPath(Contacts.CONTENT_URI,
									String.valueOf(n_id));
							// Create an input stream to the image
							InputStream photo_stream = Contacts
									.openContactPhotoInputStream(c.getContentResolver(),
											my_contact_Uri);
							Bitmap my_btmp = null;
							// If the stream exists, create the bitmap from it
							if (photo_stream != null) {
								BufferedInputStream buf = new BufferedInputStream(
										photo_stream);
								my_btmp = BitmapFactory.decodeStream(buf);
								// A failure while closing is ignored, since the bitmap has already
								// been decoded.
								try {
									buf.close();
								} catch (IOException e) {
								}
							}
							// Contact statistics are read as strings and passed unchanged into
							// ContactStruct along with the id, ringtone, name and photo.
							String last_time_contacted = cursor
									.getString(cursor
											.getColumnIndex(ContactsContract.Contacts.LAST_TIME_CONTACTED));
							String starred = cursor.getString(cursor
									.getColumnIndex(ContactsContract.Contacts.STARRED));
							String times_contacted = cursor
									.getString(cursor
											.getColumnIndex(ContactsContract.Contacts.TIMES_CONTACTED));
										
							ContactStruct cs = new ContactStruct(n_id,
									custom_ringtone, display_name,
									last_time_contacted, starred,
									times_contacted, my_btmp);
							ret.add(cs);
						}
					}
				}
			} while (cursor.moveToNext());
		}
		// Closed only after the loop has visited every row; ret then holds matches in the
		// provider's sort order.
		cursor.close();
		return ret;
	}

}
