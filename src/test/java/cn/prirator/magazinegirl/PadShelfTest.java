/*
 * Tests the shelf inside the pad's zine tab through ShelfTest's helpers: tap a cover by its title,
 * confirm twice, then wait on the stored magazine record. One magazine downloads as a single .idf
 * file under Const.SOURCE, matched byte for byte with what was served. The other downloads in
 * chapters into a folder. A separate test checks that starting the frame deletes magazine files
 * when none is owned.
 */
package cn.prirator.magazinegirl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.prirator.magazinegirl.download.DownloadManager;
import cn.prirator.magazinegirl.download.DownloadThreadPool;
import cn.prirator.magazinegirl.model.Magazine.DownloadStatus;
import cn.prirator.magazinegirl.ui.ShelfFrameActivity;
import cn.prirator.magazinegirl.ui.hd.MainFrameActivity;
import cn.prirator.magazinegirl.util.Const;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** The shelf in the pad's zine tab (J7, J10, J12) and the frame's purge of old magazine files (J6). */
@Config(qualifiers = "w800dp-h1280dp-mdpi")
public class PadShelfTest extends BackendTestBase {

	@After
	public void freshDownloads() {
		// Installs a new pool and empties threadMap so one test's downloads do not carry over into
		// the next.
		DownloadThreadPool.getInstance().setPool(Executors.newSingleThreadExecutor());
		DownloadManager.threadMap.clear();
	}

	@Test
	public void zineTabShowsTheShelfWhoseCoversDownload() throws Exception {
		MainFrameActivity frame = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
		frame.findViewById(R.id.btn_zine).performClick();
		Activity shelf = frame.getLocalActivityManager().getCurrentActivity();
		assertTrue(shelf instanceof ShelfFrameActivity);
		// A cover that has appeared shows the shelf list has loaded.
		ShelfTest.waitCover(shelf, "Girl Special 3");

		ShelfTest.tap(shelf, "ISSUE 2014.06");
		// Two confirmations are needed before this magazine's download starts.
		ShelfTest.confirm();
		ShelfTest.confirm();
		// getIsUncompress turning to 1 marks the magazine as installed.
		waitFor("installed", () -> ShelfTest.stored("306").getIsUncompress() == 1);
		assertArrayEquals(ShelfTest.served("306"), Files.readAllBytes(new File(Const.SOURCE + "306.idf").toPath()));

		ShelfTest.tap(shelf, "Special 2");
		ShelfTest.confirm();
		ShelfTest.confirm();
		waitFor("chapters", () -> ShelfTest.stored("402").getDownLoadStatus() == DownloadStatus.FINISHED);
		// A chapter file existing inside the magazine's folder shows the chapters were written
		// out.
		assertTrue(new File(Const.SOURCE + "402/2/app.html").isFile());
	}

	@Test
	public void frameStartPurgesAllMagazineFilesWhenNoneIsOwned() throws Exception {
		// Lays down files of magazines 302 and 305 under both roots before the frame starts.
		ShelfTest.write(Const.SOURCE + "302.idf", new byte[10]);
		ShelfTest.write(Const.SOURCE + "305/1/app.html", new byte[10]);
		ShelfTest.write(Const.ZINE + "302/page.jpg", new byte[10]);
		Robolectric.buildActivity(MainFrameActivity.class).setup();
		// With no magazine owned, the frame's start empties both roots. list() must not return
		// null, so the root folders themselves must remain.
		waitFor("files gone", () -> new File(Const.SOURCE).list().length == 0 && new File(Const.ZINE).list().length == 0);
	}
}
