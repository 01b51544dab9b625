/*
 * Checks what the app records about use. Screens and clicks append to an event log in the SD-card
 * folder and to an analytics log in the app's files folder; the tests drive activities and then
 * read both files back. assertInOrder checks a sequence of whole lines, each searched for after
 * the previous match. Order is therefore enforced, while other lines may sit between the listed
 * ones.
 */
package cn.prirator.magazinegirl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import cn.prirator.magazinegirl.ui.NewFragmentListActivity;
import cn.prirator.magazinegirl.ui.ZineReaderFeedbackActivity;
import cn.prirator.magazinegirl.ui.ZineSetActivity;
import cn.prirator.magazinegirl.ui.hd.MainFrameActivity;
import cn.prirator.magazinegirl.util.Const;
import cn.prirator.magazinegirl.util.PublicFunction;
import cn.prirator.magazinegirl.util.SystemLogUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** J54 user events to the event log and the analytics SDK, J56 each screen's analytics calls. */
public class EventLogTest extends BackendTestBase {

	static String log() throws Exception {
		return new String(Files.readAllBytes(new File(Const.SDCARD_ROOT + "/grilEvent.bin").toPath()), StandardCharsets.UTF_8);
	}

	static String analytics() throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "umeng.log");
		// A missing analytics file reads as empty, so later checks fail by assertion rather than
		// by an exception.
		return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
	}

	/** Each line is reported after the one before it. */
	static void assertInOrder(String text, String... lines) {
		int at = 0;
		for (String line : lines) {
			// Searching for the line plus its newline matches whole line ends. Because the next
			// search starts after this line's text, the lines "a","a" need two separate
			// occurrences.
			int found = text.indexOf(line + "\n", at);
			assertTrue(line + " after offset " + at + " in\n" + text, found >= 0);
			at = found + line.length();
		}
	}

	@Test
	public void newsListLogsItsReadingTimeWhenClosed() throws Exception {
		// as the phone home's news tile opens it
		Intent open = new Intent(RuntimeEnvironment.getApplication(), NewFragmentListActivity.class).putExtra("info", "info");
		Activity news = Robolectric.buildActivity(NewFragmentListActivity.class, open).setup().get();
		// A real sleep, because the reading time is measured on the wall clock: 600 ms must show
		// as at least 0.6 seconds.
		Thread.sleep(600);
		news.findViewById(R.id.backBtn).performClick();
		assertTrue(news.isFinishing());
		// Event log records are separated by CRLF. The last one is the closing news event, and its
		// first character is skipped before the JSON is parsed.
		String[] lines = log().split("\r\n");
		JSONObject event = new JSONObject(lines[lines.length - 1].substring(1));
		assertEquals("EA_NEWSREADING", event.getString("event"));
		assertTrue(event.getJSONObject("params").getDouble("DURA") >= 0.6);
		// Analytics lines are tab separated. The last two fields of the final line are the event
		// name and its duration in milliseconds.
		String[] reported = analytics().trim().split("\t");
		assertEquals("newsReading", reported[reported.length - 2]);
		assertTrue(Long.parseLong(reported[reported.length - 1]) >= 600);
		// Once logged, the news start time is back at -1.
		assertEquals(-1, SystemLogUtils.news_starttime);
	}

	@Test
	public void phoneScreensReportSessionsErrorsAndEvents() throws Exception {
		ActivityController<ZineSetActivity> settings = Robolectric.buildActivity(ZineSetActivity.class).setup();
		settings.get().findViewById(R.id.image_yohobuy_ico).performClick();
		settings.get().findViewById(R.id.relativelayout_reader_feedback).performClick();
		// Pausing settings before the feedback page is built puts its onPause ahead of that page's
		// entries.
		settings.pause();
		Robolectric.buildActivity(ZineReaderFeedbackActivity.class, nextStarted(settings.get())).setup();
		String set = ZineSetActivity.class.getName();
		// The icon click reports openApp with the shop package as APPID, between the settings
		// resume and pause.
		assertInOrder(analytics(), "onResume\t" + set, "onEvent\topenApp\t{APPID=" + PublicFunction.PKG_SHOP + "}",
				"onPause\t" + set, "onError\t" + ZineReaderFeedbackActivity.class.getName(),
				"onResume\t" + ZineReaderFeedbackActivity.class.getName());
	}

	@Test
	@Config(qualifiers = "w800dp-h1280dp-mdpi")
	public void padFrameReportsItsSessionAndTheWallpaperVisit() throws Exception {
		ActivityController<MainFrameActivity> frame = Robolectric.buildActivity(MainFrameActivity.class).setup();
		frame.get().findViewById(R.id.wallpaper).performClick();
		frame.pause();
		String main = MainFrameActivity.class.getName();
		// For this frame, onError is reported before onResume, then the wallpaper event, then
		// onPause.
		assertInOrder(analytics(), "onError\t" + main, "onResume\t" + main, "onEvent\twallpaper", "onPause\t" + main);
	}
}
