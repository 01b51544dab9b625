/*
 * Drives the phone home screen, SecondPageActivity, and the splash screen against the local
 * backend. The splash stores the cover content that the home tiles then read. The banner pager and
 * the tiles start other activities, whose intents are inspected. Back on home shuts the download
 * pool down and stores download states through the magazine DAO. Version checks are followed
 * through the request log and NotificationManager's shadow. After each test a new single-thread
 * executor replaces the singleton's pool, since one test shuts it down.
 */
package cn.prirator.magazinegirl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.prirator.magazinegirl.download.DownloadThreadPool;
import cn.prirator.magazinegirl.factory.DAOFactory;
import cn.prirator.magazinegirl.model.Magazine;
import cn.prirator.magazinegirl.ui.CollectionChannelActivity;
import cn.prirator.magazinegirl.ui.FragmentContentActivity;
import cn.prirator.magazinegirl.ui.NewFragmentListActivity;
import cn.prirator.magazinegirl.ui.SecondPageActivity;
import cn.prirator.magazinegirl.ui.ShelfFrameActivity;
import cn.prirator.magazinegirl.ui.UpdateDialogActivity;
import cn.prirator.magazinegirl.ui.YohoZineStartActivity;
import cn.prirator.magazinegirl.ui.ZineSetActivity;
import cn.prirator.magazinegirl.ui.hd.WallPaperActivity;
import cn.prirator.magazinegirl.util.ConfigManager;
import cn.prirator.magazinegirl.util.Const;
import cn.prirator.magazinegirl.widget.ZineViewPager;

import java.io.File;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The phone's home screen: tiles (J2), ad banner (J3), sections (J4), exit (J5), version check (J45). */
public class HomeTest extends BackendTestBase {

	@After
	public void freshDownloadPool() {
		DownloadThreadPool.getInstance().setPool(Executors.newSingleThreadExecutor());
	}

	private static Activity home() throws Exception {
		return Robolectric.buildActivity(SecondPageActivity.class).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void splashFetchesCoverContentThatHomeTilesShow() throws Exception {
		Robolectric.buildActivity(YohoZineStartActivity.class).setup();
		// File.length returns 0 for a missing file, so this waits both for the file to be created
		// and for it to be written.
		waitFor("cover content file", () -> new File(Const.ZINEFRISTPAGEINFO).length() > 0);
		// The splash asks for the cover content exactly once.
		assertEquals(1, requestsWith("r=apiv2/FrontCoverContent").size());

		final Activity home = home();
		assertEquals("Gossip news 1", text(home, R.id.information_text));
		assertEquals("Beauty feature 1", text(home, R.id.topic_text));
		assertEquals("Girl Fashion 7", text(home, R.id.magazine_text));
		assertEquals("2014.06", text(home, R.id.wallpaper_text));
		// the tile icon is replaced by the image the cover content names
		waitFor("news tile image", () -> ((BitmapDrawable) ((android.widget.ImageView) home.findViewById(R.id.information_icon))
				.getDrawable()).getBitmap().getWidth() > 48);
	}

	@Test
	public void startReadsNetworkStateThatGatesFetching() {
		ShadowConnectivityManager cm = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE));
		// With no active network, the splash must record the offline state, show a toast and fetch
		// nothing.
		cm.setActiveNetworkInfo(null);
		Robolectric.buildActivity(YohoZineStartActivity.class).setup();
		assertFalse(ConfigManager.isNetAvailable);
		assertNull(ConfigManager.NET_TYPE);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.zine_network_error), ShadowToast.getTextOfLatestToast());
		assertTrue(requestsWith("FrontCoverContent").isEmpty());

		cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		Robolectric.buildActivity(YohoZineStartActivity.class).setup();
		assertTrue(ConfigManager.isNetAvailable);
		// A Wi-Fi network is recorded under the type name "WiFi".
		assertEquals("WiFi", ConfigManager.NET_TYPE);
	}

	@Test
	public void bannerShowsAdsAdvancesAndOpensWhatEachAdNames() throws Exception {
		final SecondPageActivity home = (SecondPageActivity) home();
		final ViewGroup dots = (ViewGroup) home.findViewById(R.id.banner_flag);
		// a blank placeholder leads the three ads
		waitFor("banner dots", () -> dots.getChildCount() == 4);
		final ZineViewPager pager = (ZineViewPager) home.findViewById(R.id.index_viewpager);
		assertEquals(0, pager.getCurrentItem());
		// The pager moves from item 0 to item 1 by itself, on a timer that waitFor's looper idling
		// runs.
		waitFor("auto advance", () -> pager.getCurrentItem() == 1);

		pager.getChildAt(0).performClick();
		Intent article = nextStarted(home);
		assertEquals(FragmentContentActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("1001", article.getStringExtra("fid"));
		// The tapped ad names an article, which is opened with its fid and type as extras.
		assertEquals("fragment", article.getStringExtra("type"));

		// Jumps to item 3 without animation. That ad names a web address, which is opened with
		// ACTION_VIEW.
		pager.setCurrentItem(3, false);
		pager.getChildAt(0).performClick();
		Intent browser = nextStarted(home);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.app.example/", browser.getDataString());
	}

	@Test
	public void eachTileOpensItsSection() throws Exception {
		Activity home = home();
		// Tiles and screens pair up by index. Each click must start the screen at the same index,
		// which is then built from that intent and must not finish itself.
		int[] tiles = { R.id.information_icon, R.id.topic_text, R.id.magazine_text_icon, R.id.wallpaper_icon, R.id.pagetwo_set };
		Class<?>[] screens = { NewFragmentListActivity.class, CollectionChannelActivity.class, ShelfFrameActivity.class,
				WallPaperActivity.class, ZineSetActivity.class };
		for (int i = 0; i < tiles.length; i++) {
			home.findViewById(tiles[i]).performClick();
			Intent intent = nextStarted(home);
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			Activity section = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), intent).setup().get();
			assertFalse(section.isFinishing());
		}
	}

	@Test
	public void backStopsDownloadsAndMarksThemPaused() throws Exception {
		Activity home = home();
		// Magazine 901 is mid-download. Magazine 902 is finished and is then marked uncompressed.
		save("901", Magazine.DownloadStatus.DOWNLOADING);
		save("902", Magazine.DownloadStatus.FINISHED);
		Magazine installed = new Magazine();
		installed.setId("902");
		installed.setIsUncompress(1);
		DAOFactory.getIMagazineDAOInstance(RuntimeEnvironment.getApplication()).updateCompressStatus(installed);
		// Back must shut the pool down, turn DOWNLOADING into PAUSED, leave FINISHED as it is, and
		// finish home.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(DownloadThreadPool.getInstance().getPool().isShutdown());
		assertEquals(Magazine.DownloadStatus.PAUSED, stored("901"));
		assertEquals(Magazine.DownloadStatus.FINISHED, stored("902"));
		assertTrue(home.isFinishing());
	}

	static void save(String id, Magazine.DownloadStatus status) {
		Magazine m = new Magazine();
		m.setId(id);
		m.setTitle("m" + id);
		m.setDownLoadStatus(status);
		DAOFactory.getIMagazineDAOInstance(RuntimeEnvironment.getApplication()).addMagazine(m);
		// The status is stored by updateDownloadStatus after addMagazine has added the row.
		DAOFactory.getIMagazineDAOInstance(RuntimeEnvironment.getApplication()).updateDownloadStatus(m);
	}

	static Magazine.DownloadStatus stored(String id) {
		return DAOFactory.getIMagazineDAOInstance(RuntimeEnvironment.getApplication()).findMagazineById(id).getDownLoadStatus();
	}

	@Test
	public void newerVersionOnServerRaisesNotificationThatOpensUpdateDialog() throws Exception {
		home();
		final NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification id 0 is posted once the check finds a newer version.
		waitFor("update notification", () -> shadowOf(nm).getNotification(0) != null);
		// The check sends the app's version code, 1 here, and app type 1.
		assertEquals(1, requestsWith("r=apizine/checkapk&code=1&appType=1").size());
		Notification n = shadowOf(nm).getNotification(0);
		// The notification's PendingIntent holds the intent that opens the update dialog.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(UpdateDialogActivity.class.getName(), open.getComponent().getClassName());

		Activity dialog = Robolectric.buildActivity(UpdateDialogActivity.class, open).setup().get();
		ViewGroup body = (ViewGroup) dialog.findViewById(R.id.customView);
		assertTrue(((TextView) body.getChildAt(0)).getText().toString().contains("v2.0(2)"));
		dialog.findViewById(R.id.btnOK).performClick();
		// OK opens the new version's apk address.
		assertEquals("http://ezine.magazine-api.example/files/girl-2.0.apk", nextStarted(dialog).getDataString());
	}

	@Test
	public void currentVersionGetsNoNotification() throws Exception {
		// The server offers version code 2, as the dialog above shows v2.0(2), so with code 2
		// nothing newer exists.
		ConfigManager.versionInfo.mVerCode = 2;
		home();
		waitFor("version check", () -> requestsWith("r=apizine/checkapk&code=2").size() == 1);
		// After the request, a short wait and an idle let any reply handling run before the check
		// that no notification came.
		Thread.sleep(300);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNull(shadowOf(nm).getNotification(0));
		assertNotNull(ConfigManager.versionInfo);
	}
}
