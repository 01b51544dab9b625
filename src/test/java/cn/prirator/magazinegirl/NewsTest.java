/*
 * Tests the phone's news and feature lists opened from the home screen, and provides static
 * helpers that PadTrendTest reuses. fromHome taps a home tile and builds whichever screen it
 * started; rows counts data rows; pull sends a synthetic drag; spinning reads the refresh head's
 * progress bar. online swaps the shadow connectivity, and login together with pickType reaches the
 * liked entries. Tests wait on exact row counts: for example 20 after a first page, then 30 or 24
 * once the next page's rows are added.
 */
package cn.prirator.magazinegirl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.LocalBackend;
import cn.prirator.magazinegirl.controller.LoginManager;
import cn.prirator.magazinegirl.ui.CollectionChannelActivity;
import cn.prirator.magazinegirl.ui.LoginActivity;
import cn.prirator.magazinegirl.ui.NewFragmentListActivity;
import cn.prirator.magazinegirl.ui.SecondPageActivity;
import cn.prirator.magazinegirl.widget.YohoRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Phone news (J19) and feature (J20) lists, and my likes from their type menus (J23). */
public class NewsTest extends BackendTestBase {

	/** Opens a home tile's screen as a user does from the app's home. */
	static Activity fromHome(int tile) {
		// A new home screen is built on every call, so each call returns a new instance of the
		// target screen.
		Activity home = Robolectric.buildActivity(SecondPageActivity.class).setup().get();
		home.findViewById(tile).performClick();
		android.content.Intent next = nextStarted(home);
		try {
			// The class is taken from the started intent, so one helper serves every tile, and the
			// intent is passed on so the screen gets its extras.
			return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
		} catch (ClassNotFoundException e) {
			// An unknown class name becomes a test failure instead of a checked exception.
			throw new AssertionError(e);
		}
	}

	/** Data rows of a list with one header (the refresh head) and maybe a footer. */
	static int rows(ListView list) {
		// A list with no adapter counts 0. Otherwise headers and footers are subtracted: a count
		// of 22 with one header and one footer gives 20 rows.
		return list.getAdapter() == null ? 0 : list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	static void tapRow(ListView list, int position) {
		// getAdapter on a list with headers includes them in its positions, so on these lists
		// position 1 is the first data row. The position is also passed as the row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** A finger pulls the list down from its top far enough to refresh, then lets go. */
	static void pull(YohoRefreshListView list) {
		long t = SystemClock.uptimeMillis();
		// The finger goes down at y=10 and moves through y=60, 200, 340 … 900, seven steps of 140
		// with rising timestamps.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 60; y <= 900; y += 140) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		// Releasing at y=900 ends an 890-pixel drag, enough to start a refresh.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 900, 0));
	}

	static boolean spinning(YohoRefreshListView list) {
		return list.findViewById(R.id.head_progressBar).getVisibility() == View.VISIBLE;
	}

	static void online(boolean on) {
		// A null active network is what the app reads as offline.
		shadowOf((android.net.ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
						android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED) : null);
	}

	static void login(String account, String password) {
		// The assertion right after the call requires the user to be stored by the time the call
		// returns.
		LoginManager.getInstance().yohocnLogin(null, RuntimeEnvironment.getApplication(), account, password);
		assertNotNull(cn.prirator.magazinegirl.util.ConfigManager.getLoginUser());
	}

	/** Opens the title's type menu and picks an entry. */
	static void pickType(Activity screen, int title, int entry) {
		screen.findViewById(title).performClick();
		// The type menu opened by the title tap is looked up on the same screen.
		tapRow((ListView) screen.findViewById(R.id.typeList), entry);
	}

	@Test
	public void newsListLoadsRefreshesPagesAndFiltersByType() throws Exception {
		final Activity news = fromHome(R.id.information_icon);
		assertTrue(news instanceof NewFragmentListActivity);
		final YohoRefreshListView list = (YohoRefreshListView) news.findViewById(R.id.fragment_list);
		waitFor("first page", () -> rows(list) == 20);
		pull(list);
		// The spinner shows as soon as the finger is lifted and hides once the refresh completes.
		assertTrue(spinning(list));
		waitFor("refresh", () -> !spinning(list));
		news.findViewById(R.id.listmore).performClick();
		// The second page adds 10 rows, giving 30.
		waitFor("second page", () -> rows(list) == 30);
		news.findViewById(R.id.layout_title).performClick();
		ListView menu = (ListView) news.findViewById(R.id.typeList);
		assertNotNull(menu.getAdapter());
		// Entry 1 is the gossip type: its 5 rows replace the list, and the title shows the type's
		// name.
		tapRow(menu, 1);
		waitFor("gossip", () -> rows(list) == 5);
		assertEquals("八卦", ((TextView) news.findViewById(R.id.text_title)).getText().toString());
	}

	@Test
	public void newsPageThatFailsToLoadGivesBackTheMoreButtonForTheSamePage() throws Exception {
		final Activity news = fromHome(R.id.information_icon);
		final ListView list = (ListView) news.findViewById(R.id.fragment_list);
		waitFor("first page", () -> rows(list) == 20);
		final View more = news.findViewById(R.id.listmore);
		// the server cannot be reached while the next page is asked for
		LocalBackend.stop();
		try {
			more.performClick();
			waitFor("more button back", () -> more.getVisibility() == View.VISIBLE);
		} finally {
			// Restarted in finally so that later tests have a server even if the wait above fails.
			LocalBackend.start();
		}
		// After the failure the loading indicator is hidden again and the more button is back.
		assertEquals(View.GONE, more.getRootView().findViewById(R.id.converge_load_id).getVisibility());
		more.performClick();
		// The retry loads the same second page, reaching 30 rows, so the failed page was not
		// skipped.
		waitFor("second page", () -> rows(list) == 30);
	}

	@Test
	public void featureListPagesOnScrollAndFiltersByType() throws Exception {
		final Activity features = fromHome(R.id.topic_text);
		assertTrue(features instanceof CollectionChannelActivity);
		final YohoRefreshListView list = (YohoRefreshListView) features.findViewById(R.id.collection_listview);
		waitFor("first page", () -> rows(list) == 20);
		// scrolled to its end, the list asks for the next page by itself
		list.setSelection(list.getCount() - 1);
		waitFor("second page", () -> rows(list) == 24);
		// The second request covers start 20 to end 39, 20 per page, and only 4 more rows come
		// back, giving 24.
		assertEquals(1, requestsWith("\"start\":\"20\",\"end\":\"39\"").size());
		pickType(features, R.id.title_layout, 1);
		waitFor("beauty", () -> rows(list) == 6);
		assertEquals("美容", ((TextView) features.findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void myLikesNeedLoginThenListWhatTheUserLiked() throws Exception {
		final Activity news = fromHome(R.id.information_icon);
		final ListView newsList = (ListView) news.findViewById(R.id.fragment_list);
		waitFor("news", () -> rows(newsList) == 20);
		// Entry 7 of the news menu is likes. With no user it starts LoginActivity instead of
		// loading.
		pickType(news, R.id.layout_title, 7);
		assertEquals(LoginActivity.class.getName(), nextStarted(news).getComponent().getClassName());
		login("mia", "mia5678");
		pickType(news, R.id.layout_title, 7);
		waitFor("liked news", () -> rows(newsList) == 2);
		// Position 1 is the first data row, past the refresh header.
		assertEquals("1002", ((cn.prirator.magazinegirl.model.FragmentBaseInfo) newsList.getItemAtPosition(1)).getFid());

		final Activity features = fromHome(R.id.topic_text);
		final ListView featureList = (ListView) features.findViewById(R.id.collection_listview);
		waitFor("features", () -> rows(featureList) == 20);
		pickType(features, R.id.title_layout, 5);
		// In the features menu the likes entry is number 5.
		waitFor("liked features", () -> rows(featureList) == 1);
	}

	@Test
	public void offlinePullEndsItsSpinnerOverTheCachedList() throws Exception {
		final ListView news = (ListView) fromHome(R.id.information_icon).findViewById(R.id.fragment_list);
		final ListView features = (ListView) fromHome(R.id.topic_text).findViewById(R.id.collection_listview);
		// Both lists are first loaded online, so the screens opened offline have a cached copy.
		waitFor("lists cached", () -> rows(news) == 20 && rows(features) == 20);
		online(false);
		// Each pair is a home tile and the id of the list on the screen it opens.
		for (int[] screen : new int[][] { { R.id.information_icon, R.id.fragment_list }, { R.id.topic_text, R.id.collection_listview } }) {
			final YohoRefreshListView list = (YohoRefreshListView) fromHome(screen[0]).findViewById(screen[1]);
			waitFor("cached list", () -> rows(list) == 20);
			pull(list);
			// Runs the main looper so the toast and the spinner's end that were posted by the pull
			// take effect.
			shadowOf(android.os.Looper.getMainLooper()).idle();
			assertEquals(RuntimeEnvironment.getApplication().getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
			// An offline pull must still stop its spinner, or the head would keep turning over the
			// cached rows.
			assertTrue("spinner still turns", !spinning(list));
		}
	}
}
