/*
 * Robolectric tests, built on ServerTestCase's helpers, for the paged category list, the paged
 * search list and the toolbar search box. The list tests check rows page by page, scrolling to the
 * end to load more, and take the removal of the list's footer as the sign that loading has
 * stopped. The toolbar test checks which submits start SearchActivity.
 */
package teldero.notification.ringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

import teldero.notification.ringtones.activity.CategoryViewActivity;
import teldero.notification.ringtones.activity.HomeActivity;
import teldero.notification.ringtones.activity.RingtoneViewActivity;
import teldero.notification.ringtones.activity.SearchActivity;
import teldero.notification.ringtones.struct.RingtonesStuct;

public class CategorySearchTest extends ServerTestCase {

	private static ListView list(android.app.Activity activity) {
		return (ListView) activity.findViewById(R.id.RINGTONES_LIST);
	}

	/**
	 * Condition for waitFor: true once the list's loading footer has been removed.
	 */
	private static Callable<Boolean> footerGone(final ListView list) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return list.getFooterViewsCount() == 0;
			}
		};
	}

	@Test
	public void categoryPagesUntilTheCatalogueEnds() throws Exception {
		Intent intent = new Intent().putExtra("category", "Classic");
		CategoryViewActivity activity = Robolectric.buildActivity(CategoryViewActivity.class, intent).setup().get();
		assertEquals("Classic", activity.getTitle().toString());
		ListView list = list(activity);
		// The first page holds 20 rows; scrolling to the end brings the category to 26, that is 20
		// plus a final 6.
		waitForRows(list, 20);
		scrollToEnd(list);
		waitForRows(list, 26);
		RingtonesStuct first = (RingtonesStuct) list.getItemAtPosition(0);
		RingtonesStuct last = (RingtonesStuct) list.getItemAtPosition(25);
		assertEquals("Classic", last.category_name);
		// Rows are ordered by download count, highest first.
		assertTrue(first.download_count >= last.download_count);
		// At 26 rows the footer is still present, and only a further scroll removes it without
		// adding rows.
		assertEquals(1, list.getFooterViewsCount());
		scrollToEnd(list);
		waitFor(footerGone(list));
		// getCount is checked after the footer is gone because a ListView with footers counts them
		// too.
		assertEquals(26, list.getCount());
	}

	@Test
	public void searchPagesMatchesAndOpensOne() throws Exception {
		Intent intent = new Intent().putExtra("search", "bell");
		SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		ListView list = list(activity);
		waitForRows(list, 20);
		scrollToEnd(list);
		// Search pages 20 rows then 5, after which the footer disappears without another scroll.
		waitForRows(list, 25);
		waitFor(footerGone(list));
		for (int i = 0; i < 25; i++) {
			RingtonesStuct r = (RingtonesStuct) list.getItemAtPosition(i);
			// A match may be in the title or the artist, ignoring case.
			assertTrue((r.title + r.artist).toLowerCase().contains("bell"));
		}
		list.performItemClick(null, 3, 0);
		Intent view = nextStarted();
		assertEquals(RingtoneViewActivity.class.getName(), view.getComponent().getClassName());
		assertEquals(((RingtonesStuct) list.getItemAtPosition(3)).id, ((RingtonesStuct) view.getParcelableExtra("item")).id);
	}

	@Test
	public void searchWithoutMatchesLeavesAnEmptyList() throws Exception {
		Intent intent = new Intent().putExtra("search", "zzzz");
		ListView list = list(Robolectric.buildActivity(SearchActivity.class, intent).setup().get());
		waitFor(footerGone(list));
		assertEquals(0, list.getCount());
	}

	@Test
	public void toolbarSearchSubmitsTextAndIgnoresAnEmptySubmit() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		Toolbar toolbar = (Toolbar) home.findViewById(R.id.toolbar);
		SearchView search = (SearchView) MenuItemCompat.getActionView(toolbar.getMenu().findItem(R.id.ACTION_SEARCH));
		// Submitting an empty query starts nothing; a non-empty one starts SearchActivity with the
		// text in the search extra.
		search.setQuery("", true);
		assertNull(nextStarted());
		search.setQuery("bell", true);
		Intent intent = nextStarted();
		assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("bell", intent.getStringExtra("search"));
	}
}
