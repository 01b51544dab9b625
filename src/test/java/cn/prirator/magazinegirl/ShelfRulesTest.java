/*
 * Pins the rules the shelf's jobs depend on by driving the DAO, the download thread, the magazine
 * manager and the two shelf adapters directly rather than through the screens. A helper builds
 * fashion magazines with a chosen release date, H5 flag and chapter ids, and upsert stores one the
 * way a shelf fetch does. The resume tests run a download thread synchronously over a partial pack
 * already on the card, then read back the requests the backend recorded. The adapter tests build
 * rows in a bare activity and idle the main looper so that list layout and queued handler messages
 * take effect before each check.
 */
package cn.prirator.magazinegirl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import cn.prirator.magazinegirl.DAO.IMagazineDAO;
import cn.prirator.magazinegirl.adapter.EzineAdapter;
import cn.prirator.magazinegirl.adapter.ZineShelfAdapter;
import cn.prirator.magazinegirl.controller.MagazineManager;
import cn.prirator.magazinegirl.download.DownLoadFileThread;
import cn.prirator.magazinegirl.download.DownloadManager;
import cn.prirator.magazinegirl.factory.DAOFactory;
import cn.prirator.magazinegirl.model.Magazine;
import cn.prirator.magazinegirl.model.Magazine.DownloadStatus;
import cn.prirator.magazinegirl.model.Magazine.MagazineType;
import cn.prirator.magazinegirl.model.MagazineSession;
import cn.prirator.magazinegirl.util.Const;
import cn.prirator.magazinegirl.widget.ZineView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The rules the shelf jobs rest on: the DAO's upsert and reads, the resume checks, the space check, a cover's state. */
public class ShelfRulesTest extends BackendTestBase {

	/**
	 * Builds an unsaved fashion magazine with one MagazineSession per given chapter id. With no
	 * chapter ids, the list is empty rather than null.
	 */
	private static Magazine magazine(String id, String date, int h5, int... sections) {
		Magazine m = new Magazine();
		m.setId(id);
		m.setTitle("m" + id);
		m.setReleaseDate(date);
		m.setMagazineType(MagazineType.GIRL_FASHION);
		m.setIsH5(h5);
		List<MagazineSession> ls = new ArrayList<MagazineSession>();
		for (int s : sections) {
			MagazineSession section = new MagazineSession();
			section.setSectionId(s);
			ls.add(section);
		}
		m.setLsMagSession(ls);
		return m;
	}

	/** A DAO for one call, as the app takes it: each call closes the database. */
	private static IMagazineDAO dao() {
		return DAOFactory.getIMagazineDAOInstance(RuntimeEnvironment.getApplication());
	}

	/** What the shelf's fetch does with each magazine the server lists. */
	private static void upsert(Magazine m) {
		// The magazine row is written first and its chapters second. Running this again for the
		// same id is how the test below re-lists a magazine, so both calls must tolerate an
		// existing row.
		dao().updateOrInsertList(Arrays.asList(m));
		dao().addMagazineSection(m.getId(), m.getLsMagSession());
	}

	private static List<String> ids(List<Magazine> ls) {
		List<String> ids = new ArrayList<String>();
		for (Magazine m : ls) {
			ids.add(m.getId());
		}
		return ids;
	}

	@Test
	public void upsertKeepsDownloadStateReadsCarrySectionsAndNewChaptersMarkAnUpdate() {
		// Magazine 501 is H5 with chapters 1 and 2. It is the newest of the three used here.
		Magazine m = magazine("501", "1400000000", 1, 1, 2);
		upsert(m);
		m.setDownLoadStatus(DownloadStatus.FINISHED);
		dao().updateDownloadStatus(m);
		// Records chapter 1 of 501 as done with 300 bytes, so the re-upsert below can be checked
		// to keep chapter progress as well as the magazine's status.
		dao().updateMagazineSectionDownStates("501", "1", "1", 300);
		m.setTitle("renamed");
		// The second listing brings a new title. The asserts show that the title is replaced while
		// the FINISHED status, both chapters and chapter 1's state and bytes survive.
		upsert(m);
		Magazine s = dao().findMagazineById("501");
		assertEquals("renamed", s.getTitle());
		assertEquals(DownloadStatus.FINISHED, s.getDownLoadStatus());
		assertEquals(2, s.getLsMagSession().size());
		assertEquals(1, s.getLsMagSession().get(0).getDownLoadState());
		assertEquals(300, s.getLsMagSession().get(0).getDownLoadBytes());
		assertEquals(0, s.getIsNeedUpdate());
		// a chapter it did not have marks the downloaded H5 magazine, and only that one
		upsert(magazine("501", "1400000000", 1, 1, 2, 3));
		assertEquals(1, dao().findMagazineById("501").getIsNeedUpdate());
		// 502 was never downloaded, so gaining chapter 2 leaves its update flag at 0.
		upsert(magazine("502", "1300000000", 1, 1));
		upsert(magazine("502", "1300000000", 1, 1, 2));
		assertEquals(0, dao().findMagazineById("502").getIsNeedUpdate());

		upsert(magazine("503", "1200000000", 0));
		// Only 501 has a download status, so it is the only magazine the mine query returns.
		assertEquals(Arrays.asList("501"), ids(dao().findMineMagazines()));
		// The ids are asked for as 503, 501, 502, yet the result comes back 501, 502, 503, so the
		// order comes from the query and not from the argument list.
		assertEquals(Arrays.asList("501", "502", "503"), ids(dao().findMagzinesByIDS(Arrays.asList("503", "501", "502"))));
		// the category pages backwards from an exclusive release date
		assertEquals(Arrays.asList("502", "503"), ids(dao().findMagazinesByType("3", "1400000000", 21)));
		// With a count of 1, only the newest of the two matching magazines (502) is returned.
		assertEquals(Arrays.asList("502"), ids(dao().findMagazinesByType("3", "1400000000", 1)));
		dao().deleteMagazine("501");
		// Deleting a magazine also removes its chapter rows.
		assertTrue(dao().findMagazineSectionsByMagId("501").isEmpty());
	}

	/**
	 * Writes the partial pack where the download thread looks for it, then runs the thread on this
	 * thread. Handler messages stay queued on the main looper and are never delivered here. A
	 * total of -1 bytes leaves the size unknown to the thread.
	 */
	private static void resume(byte[] part) throws Exception {
		ShelfTest.write(Const.SOURCE + "306.idf", part);
		Magazine m = magazine("306", "1401494400", 0);
		m.setTotalBytes(-1);
		new DownLoadFileThread(RuntimeEnvironment.getApplication(), m, new Handler(Looper.getMainLooper())).run();
	}

	/**
	 * Copies the first length bytes and XORs one byte with 0x5a. Because 0x5a is nonzero, the byte
	 * at that position always differs from the pack.
	 */
	private static byte[] changed(byte[] pack, int length, int at) {
		byte[] part = Arrays.copyOf(pack, length);
		part[at] ^= 0x5a;
		return part;
	}

	@Test
	public void resumeKeepsTheCheckedPartAndFetchesAgainWhatTheServerDenies() throws Exception {
		byte[] pack = ShelfTest.served("306");
		File file = new File(Const.SOURCE + "306.idf");
		// up to 10 KB is checked whole: a mismatch drops it
		resume(changed(pack, 5000, 100));
		assertEquals(1, requestsWith("r=apizine/checkfile&magazineID=306&startIndex=0&checkLength=5000").size());
		assertArrayEquals(pack, Files.readAllBytes(file.toPath()));
		// above, its last five 1/10 slices are checked: the file is cut before the oldest bad one
		resume(changed(pack, 12000, 12000 - 2 * 1200 + 5));
		assertArrayEquals(pack, Files.readAllBytes(file.toPath()));
		// The flipped byte at 6005 lies in the slice at 6000, the oldest slice checked, so every
		// kept byte past 6000 is dropped.
		resume(changed(pack, 12000, 12000 - 5 * 1200 + 5));
		assertArrayEquals(pack, Files.readAllBytes(file.toPath()));
		// Only the two 12000-byte resumes send batch checks. The 5000-byte resume used the
		// whole-file request.
		assertEquals(2, requestsWith("r=apizine/checkfile&batch=").size());
	}

	@Test
	public void h5ChapterWithoutAnAddressStopsTheDownloadInsteadOfFinishingIt() {
		Magazine m = magazine("305", "1401494400", 1, 1, 2);
		// the server listed the first chapter without its address
		m.getLsMagSession().get(0).setSectionAddress("");
		m.getLsMagSession().get(1).setSectionAddress("http://ezine.magazine-api.example/h5/305/2.zip");
		final List<Integer> sent = new ArrayList<Integer>();
		// The subclassed handler records each message's what. Messages are only delivered once the
		// looper is idled below.
		new DownLoadFileThread(RuntimeEnvironment.getApplication(), m, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(android.os.Message msg) {
				sent.add(msg.what);
			}
		}).run();
		// Delivers the messages run() posted, so the list reflects everything the thread reported.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(sent.toString(), sent.contains(DownLoadFileThread.ERROR));
		assertFalse(sent.toString(), sent.contains(DownLoadFileThread.FINISHED));
	}

	@Test
	public void downloadNeedsTheMagazinesSizeAndTenMegabytesFree() {
		Magazine big = magazine("306", "1401494400", 0);
		// The size is taken from this string, and a value this large makes the manager refuse
		// before any thread is registered.
		big.setIdfSize("99999999");
		MagazineManager manager = MagazineManager.getInstance();
		manager.setContext(RuntimeEnvironment.getApplication());
		manager.setHandler(new Handler(Looper.getMainLooper()));
		manager.downLoadMagazine(big);
		assertEquals("存储空间不足，请检查", ShadowToast.getTextOfLatestToast());
		assertFalse(DownloadManager.checkThreadExist("306"));
	}

	@Test
	public void shelvesGivenAShorterListShowJustItsRows() throws Exception {
		// setup() runs the activity through its lifecycle so the list can be attached to a live
		// window.
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		ListView list = new ListView(a);
		a.setContentView(list);
		Magazine special = magazine("702", "1", 0);
		special.setMagazineType(MagazineType.GIRL_SPECIAL);
		// the recommended shelf: a fashion row and a special row, then no special magazine left
		EzineAdapter shelf = new EzineAdapter(a, Arrays.asList(magazine("701", "1", 0), special),
				new HashMap<String, ZineView>(), MagazineManager.getInstance());
		list.setAdapter(shelf);
		// Lets the list lay out its rows. The child count checked next equals the number of rows
		// the adapter reports.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, list.getChildCount());
		// Replacing the data must shrink the list. The special row goes because no special
		// magazine is left.
		shelf.setDataSource(Arrays.asList(magazine("701", "1", 0)));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list.getChildCount());
		// the mine tab, down to no magazine
		ZineShelfAdapter mine = new ZineShelfAdapter(a, Arrays.asList(magazine("701", "1", 0)),
				new HashMap<String, ZineView>(), MagazineManager.getInstance());
		list.setAdapter(mine);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list.getChildCount());
		mine.setDataSource(new ArrayList<Magazine>());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, list.getChildCount());
	}

	private static boolean shows(View cover, int id) {
		// Only the view's own visibility is read, so a view that is VISIBLE inside a hidden parent
		// still counts as shown.
		return cover.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void coverShowsTheStateOfItsMagazine() throws Exception {
		Magazine init = magazine("601", "1", 0), paused = magazine("602", "1", 0), loading = magazine("603", "1", 0);
		Magazine installing = magazine("604", "1", 0), ready = magazine("605", "1", 0), update = magazine("606", "1", 1, 1);
		paused.setDownLoadStatus(DownloadStatus.PAUSED);
		// With 2500 bytes of a 10000-byte pack on the card, the paused cover's bar reads 2500 *
		// 100 / 10000 = 25, as asserted at the end.
		paused.setTotalBytes(10000);
		ShelfTest.write(Const.SOURCE + "602.idf", new byte[2500]);
		loading.setDownLoadStatus(DownloadStatus.DOWNLOADING);
		installing.setDownLoadStatus(DownloadStatus.FINISHED);
		ready.setIsUncompress(1);
		update.setDownLoadStatus(DownloadStatus.FINISHED);
		update.setIsNeedUpdate(1);
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		ZineShelfAdapter adapter = new ZineShelfAdapter(a, Arrays.asList(init, paused, loading, installing, ready, update),
				new HashMap<String, ZineView>(), MagazineManager.getInstance());
		ListView list = new ListView(a);
		List<View> covers = new ArrayList<View>();
		for (int row = 0; row < adapter.getCount(); row++) {
			// Each row holds three covers, so the six magazines fill two rows, and covers keeps
			// the magazines' order.
			ViewGroup v = (ViewGroup) adapter.getView(row, null, list);
			covers.addAll(Arrays.asList(v.findViewById(R.id.shelfitem0), v.findViewById(R.id.shelfitem1), v.findViewById(R.id.shelfitem2)));
		}
		String[] names = { "init", "paused", "loading", "installing", "ready", "update" };
		// One line per state in the order of names. The update cover shows its title and shade but
		// no bar, and the ready cover shows nothing over its title.
		boolean[][] shown = { // title, status text, bar, paused mark, shade
				{ true, false, false, false, true }, { false, false, true, true, true }, { false, false, true, false, true },
				{ false, true, true, false, true }, { true, false, false, false, false }, { true, false, false, false, true } };
		int[] ids = { R.id.text_title, R.id.text, R.id.progressbar, R.id.image_paused, R.id.image_shade };
		for (int i = 0; i < names.length; i++) {
			for (int j = 0; j < ids.length; j++) {
				// The message names the state and the column, so a failure points at one cell of
				// the table.
				assertEquals(names[i] + " " + j, shown[i][j], shows(covers.get(i), ids[j]));
			}
		}
		assertEquals(25, ((ProgressBar) covers.get(1).findViewById(R.id.progressbar)).getProgress());
		assertEquals(a.getString(R.string.installing), ShelfTest.text(covers.get(3), R.id.text));
	}
}
