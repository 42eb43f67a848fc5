/*
 * Robolectric tests for the splash delay, the home pager's top-ringtone and category pages, the
 * update and new-app notices, the drawer menu and the loading row. Main-looper time is advanced by
 * hand with idle and idleFor, so delays, drawer closing and posted clicks run only when a test
 * allows them. pageList reaches a page's list through the "android:switcher" fragment tag form
 * used by FragmentPagerAdapter.
 */
package teldero.notification.ringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import teldero.notification.ringtones.activity.CategoryViewActivity;
import teldero.notification.ringtones.activity.DownloadsActivity;
import teldero.notification.ringtones.activity.HomeActivity;
import teldero.notification.ringtones.activity.RingtoneViewActivity;
import teldero.notification.ringtones.activity.SplashActivity;
import teldero.notification.ringtones.dialog.NewAppDialog;
import teldero.notification.ringtones.fragments.SlideMenuFragment;
import teldero.notification.ringtones.struct.RingtonesStuct;

public class HomeTest extends ServerTestCase {

	@Test
	public void splashOpensHomeAfterThreeSeconds() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// 2900 ms is short of the splash delay and starts nothing; another 200 ms makes 3100, past
		// three seconds, so HomeActivity starts and the splash finishes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertNull(nextStarted());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	private HomeActivity home() {
		return Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	private static ListView pageList(HomeActivity home, int page) {
		ViewPager pager = (ViewPager) home.findViewById(R.id.HOME_PAGER);
		// Switches without animation, then idles the looper so the page's fragment exists before
		// its view is looked up.
		pager.setCurrentItem(page, false);
		shadowOf(Looper.getMainLooper()).idle();
		String tag = "android:switcher:" + R.id.HOME_PAGER + ":" + page;
		return (ListView) home.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.RINGTONES_LIST);
	}

	@Test
	public void homeListsTopRingtonesAndCategoriesAndOpensThem() throws Exception {
		HomeActivity home = home();
		ListView top = pageList(home, 0);
		waitForRows(top, 20);
		RingtonesStuct first = (RingtonesStuct) top.getAdapter().getItem(0);
		RingtonesStuct second = (RingtonesStuct) top.getAdapter().getItem(1);
		// The top list is sorted by download count, strictly decreasing for its first two rows.
		assertTrue(first.download_count > second.download_count);
		top.performItemClick(top.getChildAt(0), 0, 0);
		Intent view = nextStarted();
		assertEquals(RingtoneViewActivity.class.getName(), view.getComponent().getClassName());
		assertEquals(first.id, ((RingtonesStuct) view.getParcelableExtra("item")).id);

		// Page 2 holds the categories; row 1 opens CategoryViewActivity with that category's name
		// in the category extra.
		ListView categories = pageList(home, 2);
		waitForRows(categories, 4);
		categories.performItemClick(null, 1, 0);
		Intent category = nextStarted();
		assertEquals(CategoryViewActivity.class.getName(), category.getComponent().getClassName());
		assertEquals("Funny", category.getStringExtra("category"));
	}

	@Test
	public void homeShowsUpdateAndNewAppNotices() throws Exception {
		home();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Two notices appear, both NewAppDialog: the first shown is the new-app notice and
				// the latest the update notice.
				return ShadowDialog.getShownDialogs().size() == 2;
			}
		});
		NewAppDialog newApp = (NewAppDialog) ShadowDialog.getShownDialogs().get(0);
		NewAppDialog update = (NewAppDialog) ShadowDialog.getLatestDialog();
		assertEquals("Install", ((TextView) newApp.findViewById(R.id.DIALOG_NEWAPP_OK)).getText().toString());
		// Cancel only dismisses; OK on the update notice opens the store page for this app's
		// package and dismisses too.
		newApp.findViewById(R.id.DIALOG_NEWAPP_CANCEL).performClick();
		assertFalse(newApp.isShowing());
		assertNull(nextStarted());

		update.findViewById(R.id.DIALOG_NEWAPP_OK).performClick();
		Intent market = nextStarted();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=teldero.notification.ringtones", market.getDataString());
		assertFalse(update.isShowing());
	}

	@Test
	public void drawerOpensOtherScreensAndOnlyClosesForTheCurrentOne() {
		HomeActivity home = home();
		DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
		ListView menu = (ListView) home.findViewById(R.id.SLIDE_MENU);
		// The drawer lists 6 entries; entry 0 is the home screen itself, so tapping it only closes
		// the drawer.
		assertEquals(6, menu.getCount());

		drawer.openDrawer(Gravity.LEFT);
		menu.performItemClick(null, 0, 0);
		// 500 ms lets the drawer's closing and any start that follows it run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertNull(nextStarted());
		assertFalse(drawer.isDrawerOpen(Gravity.LEFT));

		menu.performItemClick(null, 1, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(DownloadsActivity.class.getName(), nextStarted().getComponent().getClassName());

		// After a rotation the restored menu still knows its screen and drawer.
		DownloadsActivity downloads = Robolectric.buildActivity(DownloadsActivity.class).setup().recreate().get();
		SlideMenuFragment restored = (SlideMenuFragment) downloads.getSupportFragmentManager().getFragments().get(0);
		// Entry 1 is Downloads, the recreated screen itself, so nothing starts; this shows the
		// restored fragment kept its current-screen ID.
		restored.menu.performItemClick(null, 1, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertNull(nextStarted());
	}

	@Test
	public void tappingTheLoadingRowOpensNothing() {
		// A paused executor keeps AsyncTasks from running, so the top list holds only its loading
		// row.
		ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
		ListView top = pageList(home(), 0);
		long t = SystemClock.uptimeMillis();
		// A down and an up 50 ms apart at (10, 10) make a tap on that row; one second of idling
		// lets any resulting click run, and none starts an activity.
		top.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		top.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(nextStarted());
	}
}
