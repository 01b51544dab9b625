/*
 * Drives the magazine shelf end to end against the local backend: the recommended shelf, category
 * pages, the mine tab, IDF and H5 downloads with their pauses and resumes, repair of damaged
 * packs, deletion and purging of withdrawn or unowned magazines. Tests open real activities
 * through Robolectric, find covers by their visible title text, tap them and confirm the dialogs
 * that follow, then poll the database, the files under the source and zine folders and the
 * recorded requests until the expected state arrives. Seeded rows and partial files stand for what
 * an earlier run left behind. Downloads share a single-thread pool that a latch can hold busy, and
 * each test ends with a fresh pool and an empty thread map.
 */
package cn.prirator.magazinegirl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import backend.LocalBackend;
import cn.prirator.magazinegirl.controller.MagazineManager;
import cn.prirator.magazinegirl.download.DownloadManager;
import cn.prirator.magazinegirl.download.DownloadThreadPool;
import cn.prirator.magazinegirl.factory.DAOFactory;
import cn.prirator.magazinegirl.model.Magazine;
import cn.prirator.magazinegirl.model.Magazine.DownloadStatus;
import cn.prirator.magazinegirl.model.MagazineSession;
import cn.prirator.magazinegirl.ui.SecondPageActivity;
import cn.prirator.magazinegirl.ui.ShelfFrameActivity;
import cn.prirator.magazinegirl.ui.StartActivity;
import cn.prirator.magazinegirl.ui.ZineCategoryActivity;
import cn.prirator.magazinegirl.util.ConfigManager;
import cn.prirator.magazinegirl.util.Const;
import cn.prirator.magazinegirl.widget.ZineView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The magazine shelf from the phone's home tile: shelf, category, mine, downloads, repair, delete, purge (J6-J16). */
public class ShelfTest extends BackendTestBase {

	@After
	public void freshDownloads() {
		// A new single-thread pool is installed because a test may leave its only thread blocked
		// on an uncounted latch or still downloading. Clearing the thread map keeps the next test
		// from seeing a download as still running.
		DownloadThreadPool.getInstance().setPool(Executors.newSingleThreadExecutor());
		DownloadManager.threadMap.clear();
	}

	/** The shelf as the home tile (HomeTest) or the pad's tab opens it. */
	static ShelfFrameActivity shelf() {
		// setup() carries the activity through create, start and resume, which is what starts the
		// shelf's fetch.
		return Robolectric.buildActivity(ShelfFrameActivity.class).setup().get();
	}

	/** The cover on screen whose title reads so, or null. */
	static ZineView cover(View v, String title) {
		// A cover only matches when it is on screen, so covers inside hidden tabs or rows are
		// skipped. The search is depth first and returns the first match.
		if (v instanceof ZineView && v.isShown() && title.equals(text(v, R.id.text_title))) {
			return (ZineView) v;
		}
		// The instanceof test comes before the cast, so leaf views end the loop at once.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ZineView z = cover(((ViewGroup) v).getChildAt(i), title);
			if (z != null) {
				return z;
			}
		}
		return null;
	}

	static ZineView waitCover(final Activity a, final String title) throws Exception {
		// The condition only yields a boolean, so the cover is looked up again once it is known to
		// be present.
		waitFor("cover " + title, () -> cover(a.getWindow().getDecorView(), title) != null);
		return cover(a.getWindow().getDecorView(), title);
	}

	static String text(View v, int id) {
		// The view under id must be a TextView, otherwise the cast throws.
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static void tap(Activity a, String title) throws Exception {
		// The click goes to the cover's layout_zine child, which is where the tests expect the
		// cover's tap to act.
		waitCover(a, title).findViewById(R.id.layout_zine).performClick();
	}

	/** Presses OK on the dialog on top and returns its message. */
	static String confirm() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		// The message is the first child of the dialog's customView. It is read before OK is
		// pressed.
		String message = ((TextView) ((ViewGroup) d.findViewById(R.id.customView)).getChildAt(0)).getText().toString();
		d.findViewById(R.id.btnOK).performClick();
		return message;
	}

	static Magazine stored(String id) {
		// Returns null once the row is gone, which the withdrawal test waits for.
		return DAOFactory.getIMagazineDAOInstance(RuntimeEnvironment.getApplication()).findMagazineById(id);
	}

	/** The IDF pack the backend serves for a magazine. */
	static byte[] served(String id) throws Exception {
		// Reads from the same address the app downloads from, so comparing the whole file against
		// this array checks that every byte arrived.
		try (InputStream in = new URL(Const.DOWNLOADMAGAZINE_URL + id).openStream()) {
			return in.readAllBytes();
		}
	}

	static void write(String path, byte[] b) throws Exception {
		// Creates the source or zine folders if needed. An existing file is overwritten from the
		// start.
		new File(path).getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(b);
		}
	}

	static boolean shows(View v, int id) {
		return v.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void recommendedShelfShowsBothKindsAndStoresThemForOffline() throws Exception {
		ShelfFrameActivity shelf = shelf();
		// The special section's cover only appears once both sections are loaded, so waiting for
		// it covers the fashion section too.
		waitCover(shelf, "Girl Special 3");
		assertNotNull(cover(shelf.getWindow().getDecorView(), "ISSUE 2014.07"));
		// six of the seven fashion issues, newest first
		assertNull(cover(shelf.getWindow().getDecorView(), "ISSUE 2014.01"));
		assertEquals(1, requestsWith("r=Apiemag/magList&startTime=0").stream().filter(r -> r.contains("magType=3")).count());
		assertEquals(1, requestsWith("r=Apiemag/magList&startTime=0").stream().filter(r -> r.contains("magType=4")).count());
		// Every magazine the two fetches listed is stored, nine ids in all, so the offline shelf
		// below can draw from the database.
		assertEquals(9, DAOFactory.getIMagazineDAOInstance(shelf).findAllIds().size());
		assertEquals(2, stored("402").getLsMagSession().size());

		// Both the shadowed network state and the app's own flag are switched off, and requests
		// are cleared so any further list request would be seen.
		shadowOf((ConnectivityManager) shelf.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ConfigManager.isNetAvailable = false;
		clearRequests();
		ShelfFrameActivity offline = Robolectric.buildActivity(ShelfFrameActivity.class).setup().get();
		waitCover(offline, "Girl Special 3");
		assertNotNull(cover(offline.getWindow().getDecorView(), "ISSUE 2014.02"));
		assertTrue(requestsWith("magList").isEmpty());
	}

	@Test
	public void shelfFetchThatFailsGivesTheStoredMagazinesOfItsKind() throws Exception {
		fetchedShelf();
		LocalBackend.stop();
		try {
			// With the backend stopped, the fetch fails and the manager answers from stored rows
			// of type 4 only.
			java.util.List<Magazine> special = MagazineManager.getInstance().getFirstThreeMags(6, "4",
					System.currentTimeMillis() + "", "0", RuntimeEnvironment.getApplication());
			assertEquals(3, special.size());
			for (Magazine m : special) {
				assertEquals(Magazine.MagazineType.GIRL_SPECIAL, m.getMagazineType());
			}
		} finally {
			// Restarting in finally keeps the backend up for later tests even when an assert
			// fails.
			LocalBackend.start();
		}
	}

	@Test
	public void moreOpensTheCategoryWithItsTitleAndPagesToItsEnd() throws Exception {
		ShelfFrameActivity shelf = shelf();
		waitCover(shelf, "Girl Special 3");
		ListView shelfList = (ListView) shelf.findViewById(R.id.shelf_list);
		// The first row's more button opens the fashion category, type 3, and the intent's bundle
		// carries that type.
		shelfList.getChildAt(0).findViewById(R.id.imagemore).performClick();
		Intent more = nextStarted(shelf);
		assertEquals("3", more.getBundleExtra("bundle").getString("magazineType"));

		ZineCategoryActivity category = Robolectric.buildActivity(ZineCategoryActivity.class, more).setup().get();
		ImageView title = (ImageView) category.findViewById(R.id.image_title);
		assertEquals(R.drawable.shared_yohoetitle, shadowOf(title.getDrawable()).getCreatedFromResId());
		// The oldest fashion issue, left off the shelf, shows on the category's first page, while
		// no special issue appears there.
		waitCover(category, "ISSUE 2014.01");
		assertNull(cover(category.getWindow().getDecorView(), "Girl Special 3"));

		// scrolled to its end, the list asks for issues older than its last one; there are none
		scrollToEnd(category);
		// The next page is asked for with the last cover's release date as lastTime and a page
		// size of 21. The server has nothing older, so the empty answer hides the footer.
		waitFor("next page", () -> requestsWith("lastTime=1388534400&magCount=21&magType=3").size() == 1);
		waitFor("footer hidden", () -> category.findViewById(R.id.more_info_linear).getVisibility() != View.VISIBLE);
		scrollToEnd(category);
		// Gives a stray request time to arrive before the count is taken.
		Thread.sleep(300);
		// shelf, category, its next page: no further request once the end is known
		assertEquals(3, requestsWith("magType=3").size());

		// the category's covers download as the shelf's do
		tap(category, "ISSUE 2014.01");
		// The first dialog asks to download the magazine and the second is the not-on-Wi-Fi
		// warning. Both need OK before the download starts.
		confirm();
		confirm();
		waitFor("installed", () -> stored("301").getIsUncompress() == 1);
		final ZineView done = waitCover(category, "ISSUE 2014.01");
		// The installed cover drops its bar and shade, which marks the magazine as ready to read.
		waitFor("ready cover", () -> !shows(done, R.id.progressbar) && !shows(done, R.id.image_shade));
	}

	/** A category's screen, as a shelf section's "more" opens it. */
	static ZineCategoryActivity category(String type) {
		android.os.Bundle bundle = new android.os.Bundle();
		bundle.putString("magazineType", type);
		Intent more = new Intent(RuntimeEnvironment.getApplication(), ZineCategoryActivity.class).putExtra("bundle", bundle);
		return Robolectric.buildActivity(ZineCategoryActivity.class, more).setup().get();
	}

	/** The category's list scrolled to its end, where it comes to rest. */
	static void scrollToEnd(ZineCategoryActivity category) throws Exception {
		// The scroll listener is private in AbsListView, so it is read by reflection. setSelection
		// does not report scroll-state changes, so the idle state is sent by hand as if a fling
		// had come to rest.
		final ListView list = (ListView) category.findViewById(R.id.shelf_list);
		Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
		f.setAccessible(true);
		list.setSelection(list.getCount() - 1);
		// The idle event only counts once the last row is on screen.
		waitFor("end of list", () -> list.getLastVisiblePosition() == list.getCount() - 1);
		((AbsListView.OnScrollListener) f.get(list)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void categoryWithNothingStoredShowsItsFirstPageAtOnce() throws Exception {
		// offline, its empty list scrolled to the end asks for the network
		ZineCategoryActivity offline = category("3");
		// Network is off by default here, so the empty list's end asks for the network and shows
		// the error toast.
		scrollToEnd(offline);
		assertEquals(offline.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());

		ConfigManager.isNetAvailable = true;
		ZineCategoryActivity category = category("3");
		waitCover(category, "ISSUE 2014.01");
		// With the network on and nothing stored, exactly one request fills the first page.
		assertEquals(1, requestsWith("magType=3").size());
	}

	@Test
	public void categoryTheServerNoLongerListsAsksForItOnce() throws Exception {
		// an issue stored by an earlier run, of the type (1) the server lists none of now
		seed("299", DownloadStatus.INIT, -1, 0);
		ConfigManager.isNetAvailable = true;
		category("1");
		waitFor("first page", () -> requestsWith("magType=1&").size() == 1);
		Thread.sleep(300);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Thread.sleep(300);
		assertEquals(1, requestsWith("magType=1&").size());
	}

	static void setStatus(String id, DownloadStatus status, long totalBytes, int uncompressed) {
		// The row must already exist, since the stored magazine is read and then written back
		// whole.
		Magazine m = stored(id);
		m.setDownLoadStatus(status);
		m.setTotalBytes(totalBytes);
		m.setIsUncompress(uncompressed);
		DAOFactory.getIMagazineDAOInstance(RuntimeEnvironment.getApplication()).updateOperation(m);
	}

	/** A shelf whose fetch has stored the server's magazines. */
	static ShelfFrameActivity fetchedShelf() throws Exception {
		ShelfFrameActivity shelf = shelf();
		waitCover(shelf, "Girl Special 3");
		return shelf;
	}

	@Test
	public void mineTabListsTheMagazinesBeingOrAlreadyDownloaded() throws Exception {
		final ShelfFrameActivity shelf = fetchedShelf();
		// 403 is downloaded and installed. 304 is paused with 12000 bytes of its pack on the card
		// and the full length as its total.
		setStatus("403", DownloadStatus.FINISHED, 100, 1);
		byte[] pack = served("304");
		setStatus("304", DownloadStatus.PAUSED, pack.length, 0);
		write(Const.SOURCE + "304.idf", Arrays.copyOf(pack, 12000));
		shelf.findViewById(R.id.radio_mine).performClick();
		// The mine tab is shown once the first fashion issue's cover disappears, since that issue
		// was never downloaded.
		waitFor("mine", () -> cover(shelf.getWindow().getDecorView(), "ISSUE 2014.07") == null);
		assertNotNull(waitCover(shelf, "Girl Special 3"));
		assertTrue(shows(waitCover(shelf, "ISSUE 2014.04"), R.id.image_paused));
		assertTrue(shows(shelf.getWindow().getDecorView(), R.id.delete_done_imagebtn));
		// a paused download goes on from here too
		tap(shelf, "ISSUE 2014.04");
		waitFor("installed", () -> stored("304").getIsUncompress() == 1);
		final ZineView done = waitCover(shelf, "ISSUE 2014.04");
		waitFor("ready cover", () -> !shows(done, R.id.progressbar) && !shows(done, R.id.image_shade));
	}

	@Test
	public void idfCoverDownloadsInstallsAndThenOpens() throws Exception {
		final ShelfFrameActivity shelf = fetchedShelf();
		tap(shelf, "ISSUE 2014.06");
		// The first dialog names the magazine, and the second returns the not-on-Wi-Fi text.
		assertTrue(confirm().contains("Girl Fashion 6"));
		assertEquals(shelf.getString(R.string.net_work_not_wifi), confirm());
		waitFor("installed", () -> stored("306").getIsUncompress() == 1);
		assertArrayEquals(served("306"), Files.readAllBytes(new File(Const.SOURCE + "306.idf").toPath()));
		assertTrue(new File(Const.ZINE + "306").isDirectory());
		assertEquals(DownloadStatus.FINISHED, stored("306").getDownLoadStatus());
		assertEquals(1, requestsWith("r=apizine/DownloadCallback&mid=306").size());
		// Nothing of 306 was on the card beforehand, so no check request is sent. The finished
		// download reports back once through the callback request.
		assertTrue(requestsWith("checkfile").isEmpty());
		final ZineView done = waitCover(shelf, "ISSUE 2014.06");
		waitFor("ready cover", () -> !shows(done, R.id.progressbar) && !shows(done, R.id.image_shade));

		done.findViewById(R.id.layout_zine).performClick();
		Intent open = nextStarted(shelf);
		assertEquals(StartActivity.class.getName(), open.getComponent().getClassName());
		// An installed IDF magazine opens in StartActivity with the pack's path.
		assertEquals(Const.SOURCE + "306.idf", open.getStringExtra("path"));
	}

	@Test
	public void tapPausesAWaitingDownloadAndTheNextTapResumesIt() throws Exception {
		final ShelfFrameActivity shelf = fetchedShelf();
		// another download holds the single download thread
		final CountDownLatch busy = holdDownloadThread();
		tap(shelf, "ISSUE 2014.06");
		confirm();
		confirm();
		final ZineView z = waitCover(shelf, "ISSUE 2014.06");
		waitFor("connecting", () -> shows(z, R.id.text) && shelf.getString(R.string.connecting).equals(text(z, R.id.text)));
		assertEquals(DownloadStatus.CONNECTING, stored("306").getDownLoadStatus());
		// A tap on a waiting download pauses it without starting the thread work.
		tap(shelf, "ISSUE 2014.06");
		waitFor("paused", () -> shows(z, R.id.image_paused));
		assertEquals(DownloadStatus.PAUSED, stored("306").getDownLoadStatus());
		busy.countDown();

		// what an earlier attempt had fetched before it stopped
		byte[] pack = served("306");
		// The 12000 bytes written after the pause are what the resumed thread finds. Being over 10
		// KB, they get one batch slice check, and the final file matches the pack.
		write(Const.SOURCE + "306.idf", Arrays.copyOf(pack, 12000));
		tap(shelf, "ISSUE 2014.06");
		waitFor("installed", () -> stored("306").getIsUncompress() == 1);
		// the kept part was checked and only the rest fetched
		assertEquals(1, requestsWith("r=apizine/checkfile&batch=").size());
		assertArrayEquals(pack, Files.readAllBytes(new File(Const.SOURCE + "306.idf").toPath()));
	}

	@Test
	public void h5CoverDownloadsEachChapterWhereTheWebReaderReadsIt() throws Exception {
		final ShelfFrameActivity shelf = fetchedShelf();
		tap(shelf, "ISSUE 2014.05");
		assertTrue(confirm().contains("Girl Fashion 5"));
		confirm();
		waitFor("finished", () -> stored("305").getDownLoadStatus() == DownloadStatus.FINISHED);
		for (MagazineSession section : stored("305").getLsMagSession()) {
			assertEquals(1, section.getDownLoadState());
			// Each chapter unpacks to its own folder under source/305, and its downloaded zip is
			// deleted afterwards.
			assertTrue(new File(Const.SOURCE + "305/" + section.getSectionId() + "/app.html").isFile());
			assertFalse(new File(Const.SOURCE + "305-" + section.getSectionId() + ".zip").exists());
		}
		// One request per chapter, three in all.
		assertEquals(3, requestsWith("/h5/305/").size());
		final ZineView done = waitCover(shelf, "ISSUE 2014.05");
		waitFor("ready cover", () -> !shows(done, R.id.progressbar) && !shows(done, R.id.image_shade));

		done.findViewById(R.id.layout_zine).performClick();
		Intent open = nextStarted(shelf);
		assertEquals(StartActivity.class.getName(), open.getComponent().getClassName());
		// An H5 magazine opens with the magazine's folder, trailing slash included, as its path.
		assertEquals(Const.SOURCE + "305/", open.getStringExtra("path"));
	}

	@Test
	public void downloadsCutShortPauseAndTheNextTapGoesOn() throws Exception {
		final ShelfFrameActivity shelf = fetchedShelf();
		// the connection drops partway through the pack
		LocalBackend.dropNext("filetype=idf&id=306", 20000);
		tap(shelf, "ISSUE 2014.06");
		confirm();
		confirm();
		final ZineView idf = waitCover(shelf, "ISSUE 2014.06");
		waitFor("paused", () -> shows(idf, R.id.image_paused));
		assertEquals(DownloadStatus.PAUSED, stored("306").getDownLoadStatus());
		assertFalse(DownloadManager.checkThreadExist("306"));
		assertEquals(20000, new File(Const.SOURCE + "306.idf").length());
		// Resuming needs no dialogs and fetches only the rest, so the final file matches the
		// served pack.
		tap(shelf, "ISSUE 2014.06");
		waitFor("installed", () -> stored("306").getIsUncompress() == 1);
		assertArrayEquals(served("306"), Files.readAllBytes(new File(Const.SOURCE + "306.idf").toPath()));

		// and partway through an H5 magazine's second chapter
		LocalBackend.dropNext("/h5/305/2.zip", 1000);
		tap(shelf, "ISSUE 2014.05");
		confirm();
		confirm();
		final ZineView h5 = waitCover(shelf, "ISSUE 2014.05");
		waitFor("paused", () -> shows(h5, R.id.image_paused));
		assertEquals(DownloadStatus.PAUSED, stored("305").getDownLoadStatus());
		// Chapter 1 finished before the cut, while chapter 2 stays undone with its 1000 bytes on
		// the card and recorded in its row.
		assertEquals(1, stored("305").getLsMagSession().get(0).getDownLoadState());
		assertEquals(0, stored("305").getLsMagSession().get(1).getDownLoadState());
		// the chapter's bytes so far are kept and counted, and the next tap asks for the rest
		assertEquals(1000, new File(Const.SOURCE + "305-2.zip").length());
		assertEquals(1000, stored("305").getLsMagSession().get(1).getDownLoadBytes());
		tap(shelf, "ISSUE 2014.05");
		// The resumed H5 download goes on to finish chapters 2 and 3.
		waitFor("finished", () -> stored("305").getDownLoadStatus() == DownloadStatus.FINISHED);
		assertTrue(new File(Const.SOURCE + "305/2/app.html").isFile());
		assertTrue(new File(Const.SOURCE + "305/3/app.html").isFile());
	}

	@Test
	public void h5ChapterThatDoesNotUnzipIsFetchedAgainNotCountedDone() throws Exception {
		final ShelfFrameActivity shelf = fetchedShelf();
		byte[] zip;
		try (InputStream in = new URL("http://ezine.magazine-api.example/h5/305/1.zip").openStream()) {
			zip = in.readAllBytes();
		}
		// what an earlier attempt had fetched of the first chapter, damaged on the card
		byte[] part = Arrays.copyOf(zip, 1000);
		// A byte inside the kept 1000 is flipped, so the finished zip cannot unpack.
		part[60] ^= 0x5a;
		write(Const.SOURCE + "305-1.zip", part);
		tap(shelf, "ISSUE 2014.05");
		confirm();
		confirm();
		final ZineView h5 = waitCover(shelf, "ISSUE 2014.05");
		waitFor("paused", () -> shows(h5, R.id.image_paused));
		// The failed unpack deletes the zip and leaves the chapter undone, and the magazine pauses
		// instead of finishing.
		assertEquals(0, stored("305").getLsMagSession().get(0).getDownLoadState());
		assertFalse(new File(Const.SOURCE + "305-1.zip").exists());
		tap(shelf, "ISSUE 2014.05");
		waitFor("finished", () -> stored("305").getDownLoadStatus() == DownloadStatus.FINISHED);
		// Fetched again from the start, the chapter unpacks to a page of the full served length.
		assertEquals(285, new File(Const.SOURCE + "305/1/app.html").length());
	}

	/** Another download holds the single download thread until the latch is counted down. */
	static CountDownLatch holdDownloadThread() {
		final CountDownLatch busy = new CountDownLatch(1);
		// The pool is single-threaded after freshDownloads, so every download queued behind this
		// task waits. An interrupt also ends the wait.
		DownloadThreadPool.getInstance().getPool().execute(() -> {
			try {
				busy.await();
			} catch (InterruptedException e) {
			}
		});
		return busy;
	}

	/** A magazine stored by an earlier run of the app, in the given state. */
	static void seed(String id, DownloadStatus status, long totalBytes, int uncompressed) {
		// The row has a fixed release date and no type or chapters. setStatus then gives it the
		// requested state.
		Magazine m = new Magazine();
		m.setId(id);
		m.setTitle("m" + id);
		m.setReleaseDate("1300000000");
		DAOFactory.getIMagazineDAOInstance(RuntimeEnvironment.getApplication()).addMagazine(m);
		setStatus(id, status, totalBytes, uncompressed);
	}

	@Test
	public void h5MagazineThatGotANewChapterShowsAnUpdateThatFetchesItAgain() throws Exception {
		// an H5 magazine, downloaded when it had two chapters
		seed("305", DownloadStatus.FINISHED, 100, 0);
		Magazine h5 = stored("305");
		h5.setIsH5(1);
		// The H5 flag is written on its own because seed stores plain magazines.
		DAOFactory.getIMagazineDAOInstance(RuntimeEnvironment.getApplication()).updateMagazine(h5);
		java.util.List<MagazineSession> two = new java.util.ArrayList<MagazineSession>();
		for (int i = 1; i <= 2; i++) {
			MagazineSession section = new MagazineSession();
			section.setSectionId(i);
			section.setDownLoadState(1);
			two.add(section);
		}
		DAOFactory.getIMagazineDAOInstance(RuntimeEnvironment.getApplication()).addMagazineSection("305", two);
		// The stored chapter list matches the two chapters, so the update flag starts at 0.
		assertEquals(0, stored("305").getIsNeedUpdate());

		ShelfFrameActivity shelf = fetchedShelf();
		// The fetch lists a third chapter for a finished H5 magazine, which raises the flag.
		assertEquals(1, stored("305").getIsNeedUpdate());
		ZineView update = waitCover(shelf, "ISSUE 2014.05");
		assertTrue(shows(update, R.id.image_shade));
		assertFalse(shows(update, R.id.progressbar));
		update.findViewById(R.id.layout_zine).performClick();
		confirm();
		confirm();
		waitFor("updated", () -> stored("305").getIsNeedUpdate() == 0);
		// The update fetches all three chapters, not only the new one.
		assertEquals(3, requestsWith("/h5/305/").size());
		assertTrue(new File(Const.SOURCE + "305/3/app.html").isFile());
		assertEquals(DownloadStatus.FINISHED, stored("305").getDownLoadStatus());
	}

	@Test
	public void damagedDownloadsAreInstalledAgainOrFetchedAgain() throws Exception {
		byte[] pack = served("306");
		// cut short on the card, its install gone
		seed("306", DownloadStatus.FINISHED, pack.length, 1);
		write(Const.SOURCE + "306.idf", Arrays.copyOf(pack, 12000));
		// its pack gone from the card
		seed("403", DownloadStatus.FINISHED, pack.length, 1);
		ShelfFrameActivity shelf = fetchedShelf();

		tap(shelf, "ISSUE 2014.06");
		// The reinstall path finishes the cut pack before installing, so the file ends equal to
		// the whole pack.
		assertEquals(shelf.getString(R.string.reinstall), confirm());
		waitFor("installed again", () -> stored("306").getIsUncompress() == 1);
		assertTrue(new File(Const.ZINE + "306").isDirectory());
		assertArrayEquals(pack, Files.readAllBytes(new File(Const.SOURCE + "306.idf").toPath()));

		tap(shelf, "Girl Special 3");
		assertEquals(shelf.getString(R.string.redownload), confirm());
		// Choosing to fetch again resets the row to INIT before the usual two download dialogs.
		assertEquals(DownloadStatus.INIT, stored("403").getDownLoadStatus());
		assertTrue(confirm().contains("Girl Special 3"));
		confirm();
		waitFor("fetched again", () -> stored("403").getIsUncompress() == 1);
		assertArrayEquals(served("403"), Files.readAllBytes(new File(Const.SOURCE + "403.idf").toPath()));
	}

	@Test
	public void packThatFailsToInstallIsDroppedAndItsCoverReset() throws Exception {
		byte[] part = Arrays.copyOf(served("306"), 12000);
		// Byte 0 sits before 6000, where the last five 1200-byte slices of 12000 begin, so the
		// resume check keeps it. The rest is then fetched, and the install fails on the damaged
		// pack.
		part[0] ^= 0x5a;
		seed("306", DownloadStatus.PAUSED, -1, 0);
		write(Const.SOURCE + "306.idf", part);
		ShelfFrameActivity shelf = fetchedShelf();
		tap(shelf, "ISSUE 2014.06");
		waitFor("install failed", () -> stored("306").getIsDeleted() == 1);
		assertEquals(shelf.getString(R.string.zine_install_fail), ShadowToast.getTextOfLatestToast());
		// A failed install marks the row deleted, resets it to INIT and removes the pack, so the
		// cover shows no bar.
		assertEquals(DownloadStatus.INIT, stored("306").getDownLoadStatus());
		assertFalse(new File(Const.SOURCE + "306.idf").exists());
		assertFalse(shows(waitCover(shelf, "ISSUE 2014.06"), R.id.progressbar));
	}

	@Test
	public void downloadsFromTheShelfEndCleanWhileACategoryWithoutTheirCoversIsOpen() throws Exception {
		byte[] part = Arrays.copyOf(served("306"), 12000);
		part[0] ^= 0x5a;
		seed("306", DownloadStatus.PAUSED, -1, 0);
		write(Const.SOURCE + "306.idf", part);
		ShelfFrameActivity shelf = fetchedShelf();
		final CountDownLatch busy = holdDownloadThread();
		// 306 is paused and resumes without dialogs. 305 is new and needs the two confirms.
		tap(shelf, "ISSUE 2014.06");
		tap(shelf, "ISSUE 2014.05");
		confirm();
		confirm();
		// the special issues' screen takes the downloads' events
		category("4");
		busy.countDown();
		waitFor("install failed", () -> stored("306").getIsDeleted() == 1);
		assertEquals(DownloadStatus.INIT, stored("306").getDownLoadStatus());
		assertFalse(new File(Const.SOURCE + "306.idf").exists());
		waitFor("H5 done", () -> !DownloadManager.checkThreadExist("305"));
		// The failing IDF install and the H5 download both still reach their end states.
		assertEquals(DownloadStatus.FINISHED, stored("305").getDownLoadStatus());
	}

	@Test
	public void shelfHandsASecondFingerToItsViewsOnce() throws Exception {
		ShelfFrameActivity shelf = fetchedShelf();
		final java.util.List<Integer> seen = new java.util.ArrayList<Integer>();
		// add returns true, so the listener returns false and the event still goes on to the
		// list's own handling.
		shelf.findViewById(R.id.shelf_list).setOnTouchListener((v, e) -> seen.add(e.getActionMasked()) && false);
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = 100 + 50 * i;
			at[i].y = 300;
		}
		long t = SystemClock.uptimeMillis();
		shelf.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, new int[] { 0 }, at, 0, 1, 1, 0, 0, 0, 0));
		// The second finger's pointer index is packed into the action's pointer-index bits.
		shelf.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				2, new int[] { 0, 1 }, at, 0, 1, 1, 0, 0, 0, 0));
		// Each action reaches the list exactly once, and in order.
		assertEquals(Arrays.asList(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN), seen);
	}

	@Test
	public void deleteInMineRemovesTheFilesAndTheCover() throws Exception {
		byte[] pack = served("306");
		seed("306", DownloadStatus.FINISHED, pack.length, 1);
		write(Const.SOURCE + "306.idf", pack);
		write(Const.ZINE + "306/page.jpg", new byte[] { 1 });
		final ShelfFrameActivity shelf = fetchedShelf();
		shelf.findViewById(R.id.radio_mine).performClick();
		waitFor("mine", () -> cover(shelf.getWindow().getDecorView(), "ISSUE 2014.07") == null);
		ZineView z = waitCover(shelf, "ISSUE 2014.06");
		// The delete mark only shows after delete_done_imagebtn switches the tab into delete mode.
		assertFalse(shows(z, R.id.ib_del));
		shelf.findViewById(R.id.delete_done_imagebtn).performClick();
		z = waitCover(shelf, "ISSUE 2014.06");
		assertTrue(shows(z, R.id.ib_del));
		z.findViewById(R.id.ib_del).performClick();
		assertTrue(confirm().contains("Girl Fashion 6"));
		// Confirming removes the unpacked folder and the pack, resets the row to INIT and drops
		// the cover from mine.
		waitFor("files gone", () -> !new File(Const.ZINE + "306").exists());
		assertFalse(new File(Const.SOURCE + "306.idf").exists());
		assertEquals(DownloadStatus.INIT, stored("306").getDownLoadStatus());
		waitFor("cover gone", () -> cover(shelf.getWindow().getDecorView(), "ISSUE 2014.06") == null);
	}

	@Test
	public void magazinesTheServerWithdrewAreDroppedWhenTheShelfOpens() throws Exception {
		// 299 is not listed by the server, yet it is installed with files on the card. 306 is
		// listed and only stored.
		seed("299", DownloadStatus.FINISHED, 10, 1);
		write(Const.SOURCE + "299.idf", new byte[10]);
		write(Const.ZINE + "299/page.jpg", new byte[] { 1 });
		seed("306", DownloadStatus.INIT, -1, 0);
		shelf();
		waitFor("withdrawn dropped", () -> stored("299") == null);
		String validate = requestsWith("r=apiemag/newvalidateids").get(0);
		// The validation request carries every stored id, both the withdrawn one and the listed
		// one.
		assertTrue(validate, validate.contains("299") && validate.contains("306"));
		waitFor("files gone", () -> !new File(Const.ZINE + "299").exists());
		assertFalse(new File(Const.SOURCE + "299.idf").exists());
		// Only the withdrawn magazine is removed, from the database and from the card.
		assertNotNull(stored("306"));
	}

	@Test
	public void homePurgesFilesOfMagazinesNoLongerOwned() throws Exception {
		// 306 is finished and owned. 302 is INIT but has files on the card.
		seed("306", DownloadStatus.FINISHED, 10, 1);
		write(Const.SOURCE + "306.idf", new byte[10]);
		write(Const.ZINE + "306/page.jpg", new byte[] { 1 });
		seed("302", DownloadStatus.INIT, -1, 0);
		write(Const.SOURCE + "302.idf", new byte[10]);
		write(Const.ZINE + "302/page.jpg", new byte[] { 1 });
		// Opening the home screen runs the purge.
		Robolectric.buildActivity(SecondPageActivity.class).setup();
		waitFor("old files gone", () -> !new File(Const.ZINE + "302").exists());
		assertFalse(new File(Const.SOURCE + "302.idf").exists());
		// The files of the finished magazine survive the purge, while those of the INIT one are
		// gone.
		assertTrue(new File(Const.SOURCE + "306.idf").exists());
		assertTrue(new File(Const.ZINE + "306/page.jpg").exists());
	}
}
