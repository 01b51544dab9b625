/*
 * Gives every app test a shared harness. The local backend is started once per test class, and its
 * request log is emptied before each test. After each test, the app's static screen, network and
 * login state and its SD-card folder are reset, so the next Robolectric test starts as a fresh
 * process would. Subclasses drive the app and then poll with waitFor, which pumps the main looper
 * between checks. They inspect what the app sent through requestsWith, and which screen it opened
 * through nextStarted.
 */
package cn.prirator.magazinegirl;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import backend.LocalBackend;
import cn.prirator.magazinegirl.util.ConfigManager;
import cn.prirator.magazinegirl.util.Const;
import cn.prirator.magazinegirl.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the app under Robolectric against the local backend (stubs/server), which the hosts file
 * named by -Djdk.net.hosts.file points the app's host names at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTestBase {

	@BeforeClass
	public static void startBackend() {
		LocalBackend.start();
	}

	@Before
	public void clearRequests() {
		LocalBackend.clearRequests();
	}

	/**
	 * Static state of the app outlives one test in Robolectric's sandbox, and the next test's
	 * application is created before its @Before: reset what a new process starts without.
	 */
	@After
	public void resetProcessState() {
		YohoZineApplication.SCREEN_W = 0;
		YohoZineApplication.SCREEN_H = 0;
		YohoZineApplication.SCREEN_DPI = 0;
		ConfigManager.isNetAvailable = false;
		ConfigManager.NET_TYPE = null;
		ConfigManager.NetState = null;
		ConfigManager.saveLoginUser(null);
		// the app's folder on the SD card is named once per process; a new device has it empty
		FileUtil.delAllFile(Const.SDCARD_ROOT);
	}

	/** Runs the main looper until the condition holds, letting worker threads and timers go on. */
	protected static void waitFor(String what, java.util.concurrent.Callable<Boolean> condition) throws Exception {
		// The 15-second deadline uses wall-clock time, because the awaited work runs on real
		// worker threads and needs real time to pass.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			// Idling first runs what worker threads posted to the main thread, such as result
			// callbacks, and only then checks the condition. The sleep afterwards gives those
			// threads time to progress.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		// fail throws, so after a time-out the caller's next step never runs.
		fail("timed out waiting for " + what);
	}

	/** Requests the backend received whose record contains the text. */
	protected static List<String> requestsWith(String text) {
		List<String> hits = new ArrayList<String>();
		// Matches keep the order requests() gives them, so the tests' get(0) and get(1) pick the
		// first and second such request.
		for (String r : LocalBackend.requests()) {
			if (r.contains(text)) {
				hits.add(r);
			}
		}
		return hits;
	}

	protected static Intent nextStarted(Activity activity) {
		// Each call takes the next started intent off the shadow's queue. Repeated calls therefore
		// see successive starts, and a call returns null when none is left.
		return shadowOf(activity).getNextStartedActivity();
	}
}
