/*
 * Robolectric tests for the wallpaper screens, run against the local test server. A test opens
 * WallPaperActivity directly for a phone, or through MainFrameActivity's wallpaper tab for a
 * pad-sized screen. It then waits in issue() until the list shows the wanted block, taps a
 * thumbnail in that block to start ShowWallPaperPicture, and presses download. issue() must come
 * before tapThumbnail, because the thumbnails are children of the returned block. The tests share
 * three pieces of state: the storage state reset before each test, the shadow connectivity state
 * switched by network(), and LocalBackend, which one test stops and then restarts.
 */
package cn.prirator.magazinegirl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import backend.LocalBackend;
import cn.prirator.magazinegirl.ui.hd.MainFrameActivity;
import cn.prirator.magazinegirl.ui.hd.ShowWallPaperPicture;
import cn.prirator.magazinegirl.ui.hd.WallPaperActivity;
import cn.prirator.magazinegirl.util.Const;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** J43 browse wallpapers by issue, J44 view and save one; phone and pad. */
public class WallPaperTest extends BackendTestBase {

	@Before
	public void sdCardMounted() {
		// Each test starts with the card reported mounted, so saving can reach
		// Const.WALLPAPER_DOWNLOAD. saveWithoutSdCardOrNetworkTellsWhy switches it to removed only
		// after the picture screen is open.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** The screen the phone home's wallpaper tile opens (HomeTest). */
	static Activity openOnPhone() {
		return Robolectric.buildActivity(WallPaperActivity.class).setup().get();
	}

	/** The issue block at the position, once the list shows it. */
	static ViewGroup issue(final Activity wallpapers, final int position) throws Exception {
		final ListView list = (ListView) wallpapers.findViewById(R.id.wallpaperlistview);
		// The rows appear only after the list response arrives, so the child count is polled.
		// Asking for position 1 waits for at least two children.
		waitFor("issue " + position, () -> list.getChildCount() > position);
		return (ViewGroup) list.getChildAt(position);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Taps the thumbnail and opens the picture screen it starts. */
	static Activity tapThumbnail(Activity from, ViewGroup issue, int index) throws Exception {
		((ViewGroup) issue.findViewById(R.id.wallpaperview)).getChildAt(index).performClick();
		// Robolectric records a started activity but does not launch it. The intent is checked to
		// target the picture screen and is then used to build that screen by hand.
		Intent show = nextStarted(from);
		assertEquals(ShowWallPaperPicture.class.getName(), show.getComponent().getClassName());
		return Robolectric.buildActivity(ShowWallPaperPicture.class, show).setup().get();
	}

	static byte[] served(String name) throws Exception {
		// The path is relative to the working directory. It reads the same file the test server
		// sends, so saved bytes can be compared one for one.
		return Files.readAllBytes(new File("stubs/server/data/files/" + name).toPath());
	}

	@Test
	public void phoneShowsIssuesAndSavesTheTappedWallpaper() throws Exception {
		Activity wallpapers = openOnPhone();
		ViewGroup june = issue(wallpapers, 0);
		assertEquals("2014.06", text(june, R.id.num));
		assertEquals("06", text(june, R.id.month));
		// On the phone the month shows as two digits and the year row is hidden.
		// padTabShowsYearAndSavedPath expects the year to be visible.
		assertEquals(View.GONE, june.findViewById(R.id.year).getVisibility());
		assertEquals(2, ((ViewGroup) june.findViewById(R.id.wallpaperview)).getChildCount());
		assertEquals("2014.05", text(issue(wallpapers, 1), R.id.num));
		assertEquals(1, requestsWith("r=apiv2/getWallpaperList").size());
		// The list is written to a "datas" file in the download folder.
		// offlineListShowsCachedIssuesElseNoData relies on that copy.
		assertTrue(new File(Const.WALLPAPER_DOWNLOAD + "datas").length() > 0);

		final Activity picture = tapThumbnail(wallpapers, june, 1);
		assertEquals("Beach", text(picture.getWindow().getDecorView(), R.id.papertitle));
		picture.findViewById(R.id.download).performClick();
		String saved = RuntimeEnvironment.getApplication().getString(R.string.save_sucess_forphone);
		waitFor("saved toast", () -> saved.equals(ShadowToast.getTextOfLatestToast()));
		// The second thumbnail of June is saved as 2.png, while its bytes must equal wall2.jpg.
		// The served file is therefore stored as it came.
		File file = new File(Const.WALLPAPER_DOWNLOAD + "2.png");
		assertArrayEquals(served("wall2.jpg"), Files.readAllBytes(file.toPath()));
		Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals("file://" + file.getPath(), scan.getDataString());
		assertTrue(EventLogTest.log().contains("WALLPAPERDOWNLOAD\",\"params\":{\"TIME\":"));
		picture.findViewById(R.id.back).performClick();
		assertTrue(picture.isFinishing());
	}

	@Test
	@Config(qualifiers = "w800dp-h1280dp-mdpi")
	public void padTabShowsYearAndSavedPath() throws Exception {
		MainFrameActivity frame = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
		frame.findViewById(R.id.wallpaper).performClick();
		// The tab hosts the wallpaper screen as a child activity, so the test takes it from the
		// LocalActivityManager instead of building it.
		Activity wallpapers = frame.getLocalActivityManager().getCurrentActivity();
		ViewGroup may = issue(wallpapers, 1);
		assertEquals("05月", text(may, R.id.month));
		assertEquals("2014", text(may, R.id.year));
		assertEquals(View.VISIBLE, may.findViewById(R.id.year).getVisibility());
		assertTrue(EventLogTest.log().contains("\"event\":\"EPA_WALLPAPER\""));

		Activity picture = tapThumbnail(wallpapers, may, 0);
		picture.findViewById(R.id.download).performClick();
		// On the pad the toast is save_sucess followed by the full saved path. On the phone it is
		// a fixed string.
		final String saved = RuntimeEnvironment.getApplication().getString(R.string.save_sucess) + Const.WALLPAPER_DOWNLOAD + "3.png";
		waitFor("saved toast", () -> saved.equals(ShadowToast.getTextOfLatestToast()));
		assertArrayEquals(served("wall3.jpg"), Files.readAllBytes(new File(Const.WALLPAPER_DOWNLOAD + "3.png").toPath()));
	}

	@Test
	public void offlineListShowsCachedIssuesElseNoData() throws Exception {
		network(false);
		Activity empty = openOnPhone();
		// With no network and no cached file, the nodata view is shown and no list request is
		// sent.
		assertEquals(View.VISIBLE, empty.findViewById(R.id.nodata).getVisibility());
		assertTrue(requestsWith("getWallpaperList").isEmpty());

		network(true);
		// Opening online and waiting for the second issue writes the cache that the offline
		// opening below then reads.
		issue(openOnPhone(), 1);
		network(false);
		Activity cached = openOnPhone();
		assertEquals("2014.05", text(issue(cached, 1), R.id.num));
		assertEquals(View.GONE, cached.findViewById(R.id.nodata).getVisibility());
		// The count is still one, so the offline list came from the cached file and not from the
		// server.
		assertEquals(1, requestsWith("getWallpaperList").size());
	}

	@Test
	public void saveWithoutSdCardOrNetworkTellsWhy() throws Exception {
		Activity wallpapers = openOnPhone();
		Activity picture = tapThumbnail(wallpapers, issue(wallpapers, 0), 0);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		picture.findViewById(R.id.download).performClick();
		String noCard = RuntimeEnvironment.getApplication().getString(R.string.save_fail2);
		waitFor("no card toast", () -> noCard.equals(ShadowToast.getTextOfLatestToast()));

		network(false);
		picture.findViewById(R.id.download).performClick();
		// This is asserted right after the click, without waiting. The card is still removed here,
		// so the expected network_error shows that download checks the network first.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void saveWhileTheServerIsDownKeepsTheCopyFetchedBefore() throws Exception {
		Activity wallpapers = openOnPhone();
		Activity picture = tapThumbnail(wallpapers, issue(wallpapers, 0), 1);
		final File file = new File(Const.WALLPAPER_DOWNLOAD + "2.png");
		final byte[] wall = served("wall2.jpg");
		// Opening the picture screen already fetches the wallpaper into 2.png. The test waits
		// until that file reaches the served length.
		waitFor("fetched on opening", () -> file.length() == wall.length);
		LocalBackend.stop();
		try {
			picture.findViewById(R.id.download).performClick();
			String failed = RuntimeEnvironment.getApplication().getString(R.string.save_fail);
			waitFor("failed toast", () -> failed.equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// The server is restarted even if the wait fails, so later tests still have a backend.
			LocalBackend.start();
		}
		// The failed save left the copy fetched earlier unchanged.
		assertArrayEquals(wall, Files.readAllBytes(file.toPath()));
	}

	/** The device's network, as the connectivity service reports it. */
	static void network(boolean on) {
		// A null active network means offline. Otherwise a connected Wi-Fi network is reported.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}
}
