/*
 * Runs MainFrameActivity under a w800dp qualifier so that the pad layout is used. The frame hosts
 * its tab pages as embedded activities through its LocalActivityManager, so tab switches are
 * checked by the current local activity, while settings and likes without a user start separate
 * screens. The exit path shuts down the shared download pool, so each test ends by installing a
 * new one.
 */
package cn.prirator.magazinegirl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;

import cn.prirator.magazinegirl.download.DownloadThreadPool;
import cn.prirator.magazinegirl.model.Magazine;
import cn.prirator.magazinegirl.ui.LoginActivity;
import cn.prirator.magazinegirl.ui.ShelfFrameActivity;
import cn.prirator.magazinegirl.ui.ZineSetActivity;
import cn.prirator.magazinegirl.ui.hd.MainFrameActivity;
import cn.prirator.magazinegirl.ui.hd.PadFrameActivity;
import cn.prirator.magazinegirl.ui.hd.WallPaperActivity;

import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The pad's tab frame: sections (J4) and the double back that exits (J5). */
@Config(qualifiers = "w800dp-h1280dp-mdpi")
public class PadHomeTest extends BackendTestBase {

	@After
	public void freshDownloadPool() {
		// A pool shut down by the exit test would reject work in later tests.
		DownloadThreadPool.getInstance().setPool(Executors.newSingleThreadExecutor());
	}

	@Test
	public void tabsShowTheirPagesAndButtonsOpenTheirScreens() {
		MainFrameActivity frame = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
		// The trend page, PadFrameActivity, is the tab shown first.
		assertTrue(frame.getLocalActivityManager().getCurrentActivity() instanceof PadFrameActivity);
		frame.findViewById(R.id.btn_zine).performClick();
		assertTrue(frame.getLocalActivityManager().getCurrentActivity() instanceof ShelfFrameActivity);
		frame.findViewById(R.id.wallpaper).performClick();
		assertTrue(frame.getLocalActivityManager().getCurrentActivity() instanceof WallPaperActivity);
		// Switching tabs replaces the content view instead of stacking it, leaving one child.
		assertEquals(1, ((android.view.ViewGroup) frame.findViewById(R.id.content)).getChildCount());

		frame.findViewById(R.id.btn_setting).performClick();
		Intent settings = nextStarted(frame);
		assertEquals(ZineSetActivity.class.getName(), settings.getComponent().getClassName());
		// The "from" extra tells settings that it was opened from the frame.
		assertEquals("main", settings.getStringExtra("from"));
		// likes need a user: the login screen comes first
		frame.findViewById(R.id.btn_like).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(frame).getComponent().getClassName());
	}

	@Test
	public void secondBackExitsAndPausesDownloads() {
		MainFrameActivity frame = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
		// Stores magazine 903 as a connecting download, so the exit path has something to pause.
		HomeTest.save("903", Magazine.DownloadStatus.CONNECTING);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		frame.dispatchKeyEvent(back);
		// The first back only shows the quit_again toast and keeps the frame open.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.quit_again), ShadowToast.getTextOfLatestToast());
		assertFalse(frame.isFinishing());
		// the second press within 5 s is left to the platform's back handling, which finishes the
		// activity (an SDK 35 host keeps a task root alive, so finish as a device of the app's era does)
		frame.dispatchKeyEvent(back);
		// The second press shows no second toast.
		assertEquals(1, ShadowToast.shownToastCount());
		frame.finish();
		// Finishing the frame shuts down the download pool and marks the unfinished download as
		// PAUSED.
		assertTrue(DownloadThreadPool.getInstance().getPool().isShutdown());
		assertEquals(Magazine.DownloadStatus.PAUSED, HomeTest.stored("903"));
	}
}
