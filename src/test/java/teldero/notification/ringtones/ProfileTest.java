/*
 * Robolectric tests for ProfileActivity: a registered device sees its login and uploads, an
 * unknown device is sent to RegisterActivity, and leaving registration closes the profile. Because
 * the two activities are built separately, results from RegisterActivity are handed back to the
 * profile by hand with receiveResult. finishing and login are polled conditions for waitFor.
 */
package teldero.notification.ringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import teldero.notification.ringtones.activity.ProfileActivity;
import teldero.notification.ringtones.activity.RegisterActivity;
import teldero.notification.ringtones.activity.UploadListActivity;

public class ProfileTest extends ServerTestCase {

	private static Callable<Boolean> finishing(final Activity activity) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		};
	}

	/**
	 * True once the profile's login field shows exactly the given name.
	 */
	private static Callable<Boolean> login(final Activity profile, final String name) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return name.equals(((TextView) profile.findViewById(R.id.PROFILE_LOGIN)).getText().toString());
			}
		};
	}

	@Test
	public void registeredDeviceSeesItsNameAndUploads() throws Exception {
		ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
		waitFor(login(profile, "demo"));
		ListView uploads = (ListView) profile.findViewById(R.id.RINGTONES_LIST);
		waitForRows(uploads, 3);
		// No footer remains once the 3 uploads are shown.
		assertEquals(0, uploads.getFooterViewsCount());
		profile.findViewById(R.id.RINGTONES_UPLOAD).performClick();
		assertEquals(UploadListActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void unknownDeviceRegistersThenSeesItsName() throws Exception {
		// An unregistered device id makes the profile open RegisterActivity.
		setDevice("new-device");
		ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
		// One-slot array so the anonymous Callable can store the intent it takes; captured locals
		// must be effectively final.
		final Intent[] register = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				register[0] = shadowOf(profile).getNextStartedActivity();
				return register[0] != null;
			}
		});
		assertEquals(RegisterActivity.class.getName(), register[0].getComponent().getClassName());

		RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class, register[0]).setup().get();
		EditText name = (EditText) activity.findViewById(R.id.REGISTER_NAME);
		((EditText) activity.findViewById(R.id.REGISTER_EMAIL)).setText("zoe+rings@example.org");
		// With the name empty, a click only shows the empty-field error toast.
		activity.findViewById(R.id.REGISTER_BTN).performClick();
		assertEquals(activity.getString(R.string.error_register_empty), ShadowToast.getTextOfLatestToast());
		// A taken name shows a "username taken" toast and keeps the activity open.
		name.setText("alice");
		activity.findViewById(R.id.REGISTER_BTN).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "username taken".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertFalse(activity.isFinishing());
		name.setText("Zoe Lee");
		// A free name finishes the activity with RESULT_OK.
		activity.findViewById(R.id.REGISTER_BTN).performClick();
		waitFor(finishing(activity));
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

		// Passing RESULT_OK back makes the profile reload and show the new name.
		shadowOf(profile).receiveResult(register[0], Activity.RESULT_OK, null);
		waitFor(login(profile, "Zoe Lee"));
	}

	@Test
	public void leavingRegistrationClosesProfile() throws Exception {
		setDevice("new-device");
		ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// peek leaves the intent queued so getNextStartedActivity below can take it.
				return shadowOf(profile).peekNextStartedActivity() != null;
			}
		});
		Intent register = shadowOf(profile).getNextStartedActivity();
		RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class, register).setup().get();
		// The home (up) item finishes registration with RESULT_CANCELED, and that result closes
		// the profile.
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		shadowOf(profile).receiveResult(register, Activity.RESULT_CANCELED, null);
		assertTrue(profile.isFinishing());
	}
}
