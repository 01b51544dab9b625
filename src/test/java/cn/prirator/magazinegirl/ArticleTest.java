/*
 * Tests FragmentContentActivity's article page: the HTML loaded into its WebView, picture links,
 * the swipe to the next article, fetching a page by id, and the like box online, offline and
 * inside the liked lists. The static helpers open the article from an intent, read the last HTML
 * loaded, open the first news row, and list the liked ids the server returns. NewsTest's helpers
 * do home navigation, login and network switching.
 */
package cn.prirator.magazinegirl;

import static cn.prirator.magazinegirl.NewsTest.fromHome;
import static cn.prirator.magazinegirl.NewsTest.login;
import static cn.prirator.magazinegirl.NewsTest.online;
import static cn.prirator.magazinegirl.NewsTest.rows;
import static cn.prirator.magazinegirl.NewsTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import cn.prirator.magazinegirl.controller.YohoFragmentManager;
import cn.prirator.magazinegirl.model.FragmentBaseInfo;
import cn.prirator.magazinegirl.ui.FragmentContentActivity;
import cn.prirator.magazinegirl.ui.LoginActivity;
import cn.prirator.magazinegirl.ui.ShowContentImageActivity;
import cn.prirator.magazinegirl.util.CacheUtils;
import cn.prirator.magazinegirl.util.ConfigManager;
import cn.prirator.magazinegirl.util.Const;
import cn.prirator.magazinegirl.widget.YohoRefreshListView;
import cn.yohoutils.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Reading an article or feature page (J21) and liking it (J22), online and offline. */
public class ArticleTest extends BackendTestBase {

	static Activity open(Intent intent) {
		return Robolectric.buildActivity(FragmentContentActivity.class, intent).setup().get();
	}

	static String page(Activity article) {
		// Gives the data of the last loadDataWithBaseURL, so it is null until a page is loaded, as
		// the wait further down allows for.
		return shadowOf((WebView) article.findViewById(R.id.webcontent)).getLastLoadDataWithBaseURL().data;
	}

	/** The news list from home, and its first article opened by a tap. */
	static Activity[] firstNews() throws Exception {
		Activity news = fromHome(R.id.information_icon);
		final ListView list = (ListView) news.findViewById(R.id.fragment_list);
		waitFor("news", () -> rows(list) == 20);
		// Position 1 is the first data row; the loops over getItemAtPosition below also start
		// there.
		tapRow(list, 1);
		// Both screens are returned so callers can keep using the list or the article.
		return new Activity[] { news, open(nextStarted(news)) };
	}

	static List<String> likedOnServer() {
		List<String> fids = new ArrayList<String>();
		// Keeps only the fids, in the order returned, so toString gives forms such as [1001].
		for (FragmentBaseInfo f : YohoFragmentManager.getInstance().getFragmentListByType("0", "1", "0", "39", "", "").getListInfo()) {
			fids.add(f.getFid());
		}
		return fids;
	}

	static String toast() {
		// Runs pending main-thread work so a toast posted from a callback is shown before it is
		// read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void articleShowsItsTextOpensItsPictureAndPagesOn() throws Exception {
		final Activity article = firstNews()[1];
		String html = page(article);
		assertTrue(html, html.contains("Gossip news 1, the whole story."));
		// The article's picture is saved to the content cache while the page is shown.
		waitFor("picture kept", () -> new File(Const.ZINE_FRAGMENTCONTENT + "images/news1.jpg").length() > 0);

		Matcher link = Pattern.compile("href=\"(http://img[^\"]+)\"").matcher(html);
		assertTrue(link.find());
		WebView web = (WebView) article.findViewById(R.id.webcontent);
		// The WebView client takes the picture link itself, returning true, and starts
		// ShowContentImageActivity.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1)));
		Intent image = nextStarted(article);
		assertEquals(ShowContentImageActivity.class.getName(), image.getComponent().getClassName());
		final ImageView shown = (ImageView) Robolectric.buildActivity(ShowContentImageActivity.class, image).setup().get()
				.findViewById(R.id.show_image);
		waitFor("picture shown", () -> shown.getDrawable() instanceof BitmapDrawable);

		// a phone pulls past the bottom of the page to the next article
		long t = SystemClock.uptimeMillis();
		// An upward drag of 200 px with one down time; on a phone it finishes the article and
		// starts the next one.
		int[] ys = { 800, 790, 700, 600 };
		for (int i = 0; i < ys.length; i++) {
			article.dispatchTouchEvent(MotionEvent.obtain(t, t + i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 200, ys[i], 0));
		}
		article.dispatchTouchEvent(MotionEvent.obtain(t, t + 9, MotionEvent.ACTION_UP, 200, 600, 0));
		assertTrue(article.isFinishing());
		assertTrue(page(open(nextStarted(article))).contains("Fashion news 2, the whole story."));

		// a banner names only the id and type: the page is fetched by id
		Intent banner = new Intent(article, FragmentContentActivity.class).putExtra("fid", "2001").putExtra("type", "collection");
		final Activity feature = open(banner);
		waitFor("fetched page", () -> page(feature) != null && page(feature).contains("The feature text."));
		// Exactly one request fetches the page by its id.
		assertEquals(1, requestsWith("r=apiv2/getInfoByID").size());
	}

	@Test
	public void articleReadOfflineShowsThePicturesKeptOnline() throws Exception {
		// The first, online visit saves the picture; the second, offline visit must point its img
		// at that saved file.
		firstNews();
		final String kept = Const.ZINE_FRAGMENTCONTENT + "images/news1.jpg";
		waitFor("picture kept", () -> new File(kept).length() > 0);
		online(false);
		String html = page(firstNews()[1]);
		assertTrue(html, html.contains("<img src=\"" + kept + "\""));
	}

	@Test
	public void likeNeedsLoginThenLikesAndUnlikesOnTheServer() throws Exception {
		Activity article = firstNews()[1];
		CheckBox like = (CheckBox) article.findViewById(R.id.check_like);
		// Without a login the tap opens LoginActivity and leaves the box unticked.
		like.performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(article).getComponent().getClassName());
		assertFalse(like.isChecked());

		login("lily@zine.example", "lily1234");
		like.performClick();
		waitFor("liked", () -> RuntimeEnvironment.getApplication().getString(R.string.like).equals(toast()));
		assertTrue(like.isChecked());
		assertEquals("[1001]", likedOnServer().toString());
		like.performClick();
		waitFor("unliked", () -> RuntimeEnvironment.getApplication().getString(R.string.no_like).equals(toast()));
		assertFalse(like.isChecked());
		assertTrue(likedOnServer().isEmpty());
	}

	@Test
	public void likeMadeOfflineIsQueuedAndSentWhenTheNetworkReturns() throws Exception {
		login("lily@zine.example", "lily1234");
		Activity article = firstNews()[1];
		online(false);
		CheckBox like = (CheckBox) article.findViewById(R.id.check_like);
		// Offline, the like is ticked at once and queued as one entry in the user's cache file,
		// with no like request sent.
		like.performClick();
		assertTrue(like.isChecked());
		final String queue = Const.CACHE + ConfigManager.getUserID() + "_zineLikeCache.bin";
		assertEquals(1, ((List<?>) StorageUtil.FileToObject(queue)).size());
		assertTrue(requestsWith("r=apiv2/like").isEmpty());
		// it counts among my likes at once
		assertEquals("1001", YohoFragmentManager.getInstance().getMyLikeFragmenssFromLocal(ConfigManager.getUserID()).get(0).getFid());

		// the app is started again before the network returns
		java.lang.reflect.Field path = CacheUtils.class.getDeclaredField("mLikeCache");
		path.setAccessible(true);
		path.set(null, null);
		online(true);
		// A connectivity broadcast sends the queue; the wait lasts until the file is empty.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor("queue sent", () -> ((List<?>) StorageUtil.FileToObject(queue)).isEmpty());
		assertEquals("[1001]", likedOnServer().toString());
		// A second broadcast with the queue already empty must send nothing, so the count stays at
		// one.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Thread.sleep(500);
		assertEquals(1, requestsWith("r=apiv2/like").size());
	}

	@Test
	public void unlikingInMyLikesShiftsTheNextPageSoNoneIsSkipped() throws Exception {
		login("lily@zine.example", "lily1234");
		// Thirty liked items, 1001 to 1030, make the liked list longer than one page of 20.
		for (int i = 1; i <= 30; i++) {
			YohoFragmentManager.getInstance().like("fragment", String.valueOf(1000 + i), true);
		}
		Activity news = fromHome(R.id.information_icon);
		final ListView list = (ListView) news.findViewById(R.id.fragment_list);
		waitFor("news", () -> rows(list) == 20);
		NewsTest.pickType(news, R.id.layout_title, 7);
		// The liked list is showing once its first isLike request is made and 20 rows are loaded.
		waitFor("my likes", () -> requestsWith("\"isLike\":\"1\"").size() == 1 && rows(list) == 20);

		unlikeFirstRow(news, list);
		// Unliking removes the row at once.
		assertEquals(19, rows(list));

		news.findViewById(R.id.listmore).performClick();
		waitFor("next page", () -> requestsWith("\"isLike\":\"1\"").size() == 2);
		waitFor("rows", () -> rows(list) >= 28);
		HashSet<String> shown = new HashSet<String>();
		for (int i = 1; i <= rows(list); i++) {
			shown.add(((FragmentBaseInfo) list.getItemAtPosition(i)).getFid());
		}
		// The shown set must equal the server's liked set, so no item is skipped or left out when
		// the next page's offset shifts after the unlike.
		assertEquals(new HashSet<String>(likedOnServer()), shown);
	}

	@Test
	public void likedFeaturesPulledAfterAnUnlikePageOnWithoutRepeats() throws Exception {
		login("lily@zine.example", "lily1234");
		// Twenty-four liked features, 2001 to 2024; after one unlike 23 remain.
		for (int i = 1; i <= 24; i++) {
			YohoFragmentManager.getInstance().like("collection", String.valueOf(2000 + i), true);
		}
		Activity features = fromHome(R.id.topic_text);
		final YohoRefreshListView list = (YohoRefreshListView) features.findViewById(R.id.collection_listview);
		waitFor("features", () -> rows(list) == 20);
		NewsTest.pickType(features, R.id.title_layout, 5);
		// the liked list has replaced the shown one once its loading view is gone
		final View loading = features.findViewById(R.id.loading);
		waitFor("my likes", () -> requestsWith("\"isLike\":\"1\"").size() == 1 && loading.getVisibility() != View.VISIBLE && rows(list) == 20);

		unlikeFirstRow(features, list);

		// Pulling reloads the first page, the second isLike request; scrolling to the last row
		// loads the next page, the third.
		NewsTest.pull(list);
		waitFor("refreshed", () -> requestsWith("\"isLike\":\"1\"").size() == 2 && !NewsTest.spinning(list));
		list.setSelection(list.getCount() - 1);
		waitFor("next page", () -> requestsWith("\"isLike\":\"1\"").size() == 3);
		waitFor("rows", () -> rows(list) >= 23);
		HashSet<String> shown = new HashSet<String>();
		for (int i = 1; i <= rows(list); i++) {
			shown.add(((FragmentBaseInfo) list.getItemAtPosition(i)).getFid());
		}
		assertEquals(23, rows(list));
		// Twenty-three rows with 23 distinct fids means no feature repeats across pages.
		assertEquals(23, shown.size());
	}

	/** Opens the list's first row, unlikes it and comes back, as the list screen gets the result. */
	private static void unlikeFirstRow(Activity screen, ListView list) throws Exception {
		tapRow(list, 1);
		Intent opened = nextStarted(screen);
		Activity article = open(opened);
		article.findViewById(R.id.check_like).performClick();
		waitFor("unliked", () -> RuntimeEnvironment.getApplication().getString(R.string.no_like).equals(toast()));
		article.findViewById(R.id.back).performClick();
		// The result is handed back by hand with the article's result intent, as the list screen
		// would get it on return.
		shadowOf(screen).receiveResult(opened, Activity.RESULT_OK, shadowOf(article).getResultIntent());
	}
}
