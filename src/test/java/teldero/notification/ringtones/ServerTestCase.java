package teldero.notification.ringtones;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.RingtoneServer;

/**
 * Runs each test against a fresh ringtone server replacement, as the device "demo-device".
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestCase {
	protected RingtoneServer server;

	@Before
	public void startServer() {
		server = RingtoneServer.start();
		setDevice("demo-device");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected static void setDevice(String androidId) {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
	}

	/**
	 * Runs the main looper until the condition holds: AsyncTask work runs on real threads and
	 * posts its results there.
	 */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			Thread.sleep(25);
		}
		fail("condition not reached");
	}

	protected static void waitForRows(final ListView list, final int rows) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() - list.getFooterViewsCount() == rows;
			}
		});
	}

	/**
	 * Brings the end of the list into view (a screen tall enough for every row) and lets the
	 * scroll stop there, as a user does to load the next page.
	 */
	protected static void scrollToEnd(ListView list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 100000);
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	protected static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
