/*
 * Tests the pad's trend page, which shows news and features side by side as two
 * YohoRefreshListView columns, each with its own more button, plus the frame's likes tab. It
 * reuses NewsTest's helpers for counting rows, pulling, checking spinners and switching the
 * network. Several tests stop LocalBackend to make loads fail and restart it in finally, so a
 * failed wait never leaves later tests without a server. trend builds the intent the frame uses
 * for this page, so the page can also be tested outside the frame.
 */
package cn.prirator.magazinegirl;

import static cn.prirator.magazinegirl.NewsTest.login;
import static cn.prirator.magazinegirl.NewsTest.online;
import static cn.prirator.magazinegirl.NewsTest.pull;
import static cn.prirator.magazinegirl.NewsTest.rows;
import static cn.prirator.magazinegirl.NewsTest.spinning;
import static cn.prirator.magazinegirl.NewsTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import backend.LocalBackend;

import cn.prirator.magazinegirl.ui.FragmentContentActivity;
import cn.prirator.magazinegirl.ui.hd.MainFrameActivity;
import cn.prirator.magazinegirl.ui.hd.PadFrameActivity;
import cn.prirator.magazinegirl.widget.YohoRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The pad's trend page: news and features side by side (J24), and the likes tab (J23). */
@Config(qualifiers = "w800dp-h1280dp-mdpi")
public class PadTrendTest extends BackendTestBase {

	@Test
	public void trendShowsNewsAndFeaturesThatOpenAndPageOnButtons() throws Exception {
		MainFrameActivity frame = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
		Activity trend = frame.getLocalActivityManager().getCurrentActivity();
		final YohoRefreshListView news = (YohoRefreshListView) trend.findViewById(R.id.news_list);
		final YohoRefreshListView features = (YohoRefreshListView) trend.findViewById(R.id.feature_list);
		// The pad loads 30 news rows and 24 feature rows in one first page each.
		waitFor("both columns", () -> rows(news) == 30 && rows(features) == 24);
		// 40 a page on the pad
		assertEquals(2, requestsWith("\"start\":\"0\",\"end\":\"39\"").size());

		pull(news);
		// A second informationList request shows the pull reached the server.
		waitFor("refreshed", () -> !spinning(news) && requestsWith("r=apiv2/informationList").size() == 2);
		online(false);
		pull(features);
		// Offline, the pull ends the features spinner at once, so no wait is needed.
		assertFalse(spinning(features));
		// The network comes back so the articles below can load.
		online(true);

		// Position 1 is the first news row, past the refresh header.
		tapRow(news, 1);
		Intent opened = nextStarted(frame);
		assertEquals(FragmentContentActivity.class.getName(), opened.getComponent().getClassName());
		Activity article = Robolectric.buildActivity(FragmentContentActivity.class, opened).setup().get();
		assertTrue(ArticleTest.page(article).contains("Gossip news 1, the whole story."));
		// bottomRight opens the next article and bottomLeft the previous one, each as a new screen
		// built from the started intent.
		article.findViewById(R.id.bottomRight).performClick();
		Activity next = Robolectric.buildActivity(FragmentContentActivity.class, nextStarted(article)).setup().get();
		assertTrue(ArticleTest.page(next).contains("Fashion news 2, the whole story."));
		next.findViewById(R.id.bottomLeft).performClick();
		assertTrue(ArticleTest.page(Robolectric.buildActivity(FragmentContentActivity.class, nextStarted(next)).setup().get())
				.contains("Gossip news 1, the whole story."));
	}

	/** The trend page as the pad's frame starts it. */
	static Intent trend() {
		// The extras mIsLike "0" and type "0" are those the frame passes when it starts this page.
		return new Intent(RuntimeEnvironment.getApplication(), PadFrameActivity.class).putExtra("mIsLike", "0").putExtra("type", "0");
	}

	@Test
	public void trendRecreatedKeepsOneListInEachColumn() throws Exception {
		ActivityController<PadFrameActivity> trend = Robolectric.buildActivity(PadFrameActivity.class, trend()).setup();
		// After recreation each column must hold one list, not a second one added on top.
		trend.recreate();
		assertEquals(1, ((ViewGroup) trend.get().findViewById(R.id.news)).getChildCount());
		assertEquals(1, ((ViewGroup) trend.get().findViewById(R.id.feature)).getChildCount());
	}

	@Test
	public void listsWhoseServerFailsEndTheirSpinnersAndGetTheirFirstPageOnMore() throws Exception {
		final Activity trend;
		final YohoRefreshListView news;
		final YohoRefreshListView features;
		// The server is stopped before the page is created, so both first loads fail.
		LocalBackend.stop();
		try {
			trend = Robolectric.buildActivity(PadFrameActivity.class, trend()).setup().get();
			news = (YohoRefreshListView) trend.findViewById(R.id.news_list);
			features = (YohoRefreshListView) trend.findViewById(R.id.feature_list);
			// Failed first loads must still hide their loading indicators.
			waitFor("loads failed", () -> !loading(news) && !loading(features));
			pull(news);
			pull(features);
			waitFor("refreshes failed", () -> !spinning(news) && !spinning(features));
		} finally {
			LocalBackend.start();
		}
		// With the server back, each more button fetches its column's first page, not a second
		// one.
		trend.findViewById(R.id.listmore).performClick();
		trend.findViewById(R.id.feature_listmore).performClick();
		waitFor("first pages", () -> rows(news) == 30 && rows(features) == 24);
	}

	static boolean loading(View list) {
		// The loading indicator is found in the list's parent, beside the list.
		return ((View) list.getParent()).findViewById(R.id.loading).getVisibility() == View.VISIBLE;
	}

	@Test
	public void likesTabShowsWhatTheUserLiked() throws Exception {
		// Logging in first means the likes tab loads instead of redirecting to log-in.
		login("mia", "mia5678");
		MainFrameActivity frame = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
		frame.findViewById(R.id.btn_like).performClick();
		Activity likes = frame.getLocalActivityManager().getCurrentActivity();
		final YohoRefreshListView news = (YohoRefreshListView) likes.findViewById(R.id.news_list);
		final YohoRefreshListView features = (YohoRefreshListView) likes.findViewById(R.id.feature_list);
		waitFor("liked", () -> rows(news) == 2 && rows(features) == 1);

		// offline, the likes tab shows the liked lists it kept
		online(false);
		// The connectivity broadcast lets the frame notice it is now offline.
		frame.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		// Switching away and back builds the likes tab again while offline.
		frame.findViewById(R.id.btn_trend).performClick();
		frame.findViewById(R.id.btn_like).performClick();
		final Activity kept = frame.getLocalActivityManager().getCurrentActivity();
		waitFor("kept likes", () -> rows((YohoRefreshListView) kept.findViewById(R.id.news_list)) == 2
				&& rows((YohoRefreshListView) kept.findViewById(R.id.feature_list)) == 1);
		// Only the two online loads asked for likes, so the offline tab showed lists it had kept
		// instead of requesting them again.
		assertEquals(2, requestsWith("\"isLike\":\"1\"").size());
	}
}
