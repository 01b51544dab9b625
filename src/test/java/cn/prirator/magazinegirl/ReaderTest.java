/*
 * Drives the two magazine readers end to end under Robolectric. A shelf tap starts a download, and
 * the test polls the stored magazine until it is finished and either unpacked or marked H5. It
 * then taps again, lets the splash start its reader and builds that reader from the captured
 * intent. Helpers find the section pager and region views by the tags the reader sets, and send
 * synthetic touches so swipes and taps arrive as real events. The IDF tests check region widgets,
 * media, links and what leaving the reader saves and logs; the H5 test checks chapter changes by
 * the URL the web view last loaded.
 */
package cn.prirator.magazinegirl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.TextView;
import android.view.View;
import android.view.ViewGroup;

import cn.prirator.magazinegirl.download.DownloadManager;
import cn.prirator.magazinegirl.download.DownloadThreadPool;
import cn.prirator.magazinegirl.model.Magazine;
import cn.prirator.magazinegirl.model.RegionShowInfo;
import cn.prirator.magazinegirl.ui.StartActivity;
import cn.prirator.magazinegirl.ui.ZineActivity;
import cn.prirator.magazinegirl.ui.ZineHActivity;
import cn.prirator.magazinegirl.util.Const;
import cn.prirator.magazinegirl.util.IDFParse;
import cn.prirator.magazinegirl.util.ZineStaticVariable;
import cn.prirator.magazinegirl.widget.ZineEllipticorbitView;
import cn.prirator.magazinegirl.widget.ZineErasableFramelayout;
import cn.prirator.magazinegirl.widget.ZineFlagView;
import cn.prirator.magazinegirl.widget.ZineGSFView;
import cn.prirator.magazinegirl.widget.ZineViewPagerV4;
import cn.prirator.magazinegirl.widget.ZineWebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

/** The readers: an IDF magazine in the native reader (J17), an H5 magazine in the web reader (J18). */
public class ReaderTest extends BackendTestBase {

	@After
	public void freshDownloadPool() {
		// A new single-thread executor replaces whatever pool a test left busy or shut down, so
		// the next test's download starts on an empty queue.
		DownloadThreadPool.getInstance().setPool(Executors.newSingleThreadExecutor());
		// The map is static, so without clearing it this test's entries would still be seen by the
		// next test.
		DownloadManager.threadMap.clear();
	}

	/** Taps the cover, confirms the download, waits until the magazine is ready, taps it again and passes the splash. */
	static Intent downloadAndOpen(final Activity shelf, String title, final String id) throws Exception {
		ShelfTest.tap(shelf, title);
		ShelfTest.confirm();
		ShelfTest.confirm();
		waitFor("download of " + id, () -> {
			Magazine m = ShelfTest.stored(id);
			// Finished alone is not enough: an IDF pack must also be unpacked (isUncompress 1)
			// before it can open, while an H5 magazine (isH5 1) needs no unpack check.
			return m.getDownLoadStatus() == Magazine.DownloadStatus.FINISHED && (m.getIsH5() == 1 || m.getIsUncompress() == 1);
		});
		// The second tap on the same cover, now that the magazine is ready, starts the splash
		// instead of a download.
		ShelfTest.tap(shelf, title);
		Intent start = nextStarted(shelf);
		assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());
		// The splash is built from the captured intent because Robolectric only records started
		// activities and does not launch them.
		final Activity splash = Robolectric.buildActivity(StartActivity.class, start).setup().get();
		final Intent[] reader = new Intent[1];
		// The one-element array lets the lambda keep the intent it polled. The splash starts the
		// reader later, so the wait keeps polling until an intent appears.
		waitFor("reader", () -> (reader[0] = nextStarted(splash)) != null);
		return reader[0];
	}

	/** The reader's pager of sections, found through the first section's view. */
	static ViewPager sections(ZineActivity reader) {
		// The first section page carries the Integer tag 0, so its parent is the ViewPager. This
		// holds only if the first child of the content root contains that page.
		return (ViewPager) ((ViewGroup) reader.findViewById(android.R.id.content)).getChildAt(0).findViewWithTag(0).getParent();
	}

	/** The view built for the region with this id, on any page the reader holds. */
	static View region(View v, String id) {
		// Region views carry their RegionShowInfo as the tag. The search is depth-first in child
		// order and the first match wins, so with a duplicate region id the earliest one is
		// returned.
		if (v.getTag() instanceof RegionShowInfo && id.equals(((RegionShowInfo) v.getTag()).getRegionID())) {
			return v;
		}
		// The loop condition doubles as the ViewGroup check, so a leaf view skips the loop and
		// falls through to null.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View r = region(((ViewGroup) v).getChildAt(i), id);
			if (r != null) {
				return r;
			}
		}
		return null;
	}

	static void touch(View v, int action, float x, float y) {
		// Sends one event straight to the view's dispatch with down time 0, event time 100 and no
		// meta state. The event is never recycled.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 100, action, x, y, 0));
	}

	/** A finger up the section: the next page. */
	static void swipeUp(View section) {
		// The pointer goes from y 700 through 500 to 300, 400 pixels upward, which the section
		// takes as a move to the next page.
		touch(section, MotionEvent.ACTION_DOWN, 100, 700);
		touch(section, MotionEvent.ACTION_MOVE, 100, 500);
		touch(section, MotionEvent.ACTION_UP, 100, 300);
		// Idling the main looper runs any work the gesture posted before the test asserts on the
		// new page.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void tap(View v) {
		// Down and up at the same point (5, 5), with no move between, so the view sees a tap
		// rather than a drag.
		touch(v, MotionEvent.ACTION_DOWN, 5, 5);
		touch(v, MotionEvent.ACTION_UP, 5, 5);
	}

	@Test
	public void idfMagazineShowsPagesSectionsAndActionsAndResumesWhereLeft() throws Exception {
		final Activity shelf = ShelfTest.shelf();
		Intent open = downloadAndOpen(shelf, "ISSUE 2014.06", "306");
		assertEquals(ZineActivity.class.getName(), open.getComponent().getClassName());
		// Holds the most recently created MediaPlayer, so later asserts read the state of the one
		// the tap used.
		final MediaPlayer[] player = new MediaPlayer[1];
		// players act as a device's do in a wrong state: prepare without a source throws
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> {
			player[0] = mp;
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		});
		ActivityController<ZineActivity> controller = Robolectric.buildActivity(ZineActivity.class, open).setup();
		View root = controller.get().getWindow().getDecorView();
		// The same path string is registered as a data source below, so it must equal the path the
		// player is given, audio suffix included.
		String sound = IDFParse.getFileFullPath("doc/media/sound.mp3", IDFParse.AUDIO_SUFFIX);
		ViewPager pager = sections(controller.get());

		// section 1, page 1: an image whose tap shows a note, moves it and plays the sound (installed beside the pack)
		assertTrue(region(root, "s1_cover") instanceof ZineFlagView);
		assertEquals("Looks: spring coats", ((TextView) region(root, "s1_title")).getText());
		assertEquals(View.GONE, region(root, "s1_note").getVisibility());
		assertTrue(new File(sound).isFile());
		// while the player cannot open the sound (it knows no media for it yet) a tap plays nothing and drops that player
		tap(region(root, "s1_cover"));
		// END shows that the player was released after its prepare failed under the EMULATE
		// behaviour.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player[0]).getState());
		// Registering the file with a 1000 ms duration and no preparation delay lets the next
		// player prepare and start.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound), new ShadowMediaPlayer.MediaInfo(1000, 0));
		tap(region(root, "s1_cover"));
		assertEquals(View.VISIBLE, region(root, "s1_note").getVisibility());
		// Idling 400 ms of main-looper time lets the note's move finish before its position is
		// read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		// The expected y is 520 in a 640-wide design, scaled to the decor width; a 320-pixel
		// width, for example, gives 260, with one pixel of tolerance.
		assertEquals(520f * root.getWidth() / 640, region(root, "s1_note").getY(), 1f);
		assertTrue(player[0].isPlaying());
		// page 2: a sliding gallery
		swipeUp(pager.findViewWithTag(0));
		assertTrue(region(root, "s1_gallery") instanceof ZineViewPagerV4);
		// The static mCurPagePos is zero-based, so 1 means the swipe reached the second page.
		assertEquals(1, ZineActivity.mCurPagePos);
		// section 2: an image sequence and a scratch card, then an orbit and a call link
		pager.setCurrentItem(1, false);
		assertTrue(region(root, "s2_gsf") instanceof ZineGSFView);
		// an image sequence that names no images is built too, empty
		assertTrue(region(root, "s2_frames") instanceof ZineGSFView);
		assertTrue(region(root, "s2_wipe") instanceof ZineErasableFramelayout);
		swipeUp(pager.findViewWithTag(1));
		assertTrue(region(root, "s2_isr") instanceof ZineEllipticorbitView);
		// an orbit that names no images takes a swipe and draws nothing
		View orbit = region(root, "s2_orbit");
		touch(orbit, MotionEvent.ACTION_DOWN, 300, 40);
		touch(orbit, MotionEvent.ACTION_MOVE, 200, 40);
		touch(orbit, MotionEvent.ACTION_UP, 200, 40);
		// the reader asks for the dial screen, so the user confirms the call there
		tap(region(root, "s2_call"));
		// The dial intent is only recorded, so nextStarted reads it back from the reader.
		Intent call = nextStarted(controller.get());
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:01012345678", call.getDataString());
		// section 3: a web page, then a mail link that hides its button
		pager.setCurrentItem(2, false);
		assertTrue(region(root, "s3_web") instanceof ZineWebView);
		swipeUp(pager.findViewWithTag(2));
		tap(region(root, "s3_mail"));
		assertEquals("mailto:girl@magazine.example", nextStarted(controller.get()).getDataString());
		assertEquals(View.GONE, region(root, "s3_mail").getVisibility());

		// leaving keeps the section for the next open, which resumes there
		controller.get().onBackPressed();
		// The lifecycle runs down to destroy before the stored place, the cleared IDF path and the
		// log are checked.
		controller.pause().stop().destroy();
		// The mark preference keys the section index by magazine id: 2 is the third section, where
		// the reader was left, and -1 would mean nothing was stored.
		assertEquals(2, shelf.getSharedPreferences(ZineStaticVariable.MAGAZINE_MRAK, 0).getInt("306", -1));
		// The finish preference for this id reads 0 rather than the -1 default, so a value was
		// written on leaving.
		assertEquals(0, shelf.getSharedPreferences(ZineStaticVariable.MAGAZINE_FINISH, 0).getInt("306", -1));
		assertNull(ZineStaticVariable.mIDFFilePath);
		// The event log is read as UTF-8 text, and only the presence of the three event names is
		// checked, not their order.
		String log = new String(Files.readAllBytes(new File(Const.SDCARD_ROOT + "/grilEvent.bin").toPath()), StandardCharsets.UTF_8);
		assertTrue(log.contains("STARTREADING") && log.contains("PAGECHANGED") && log.contains("STOPREADING"));

		// The magazine is already downloaded, so a single tap goes straight to the splash with no
		// confirmation.
		ShelfTest.tap(shelf, "ISSUE 2014.06");
		Activity splash = Robolectric.buildActivity(StartActivity.class, nextStarted(shelf)).setup().get();
		// Peeking leaves the intent in place for the nextStarted call below.
		waitFor("reader again", () -> shadowOf(splash).peekNextStartedActivity() != null);
		ZineActivity again = Robolectric.buildActivity(ZineActivity.class, nextStarted(splash)).setup().get();
		assertTrue(region(again.getWindow().getDecorView(), "s3_web") != null);
		// A section index of 2 shows that the reopened reader resumed in the section saved on
		// leaving.
		assertEquals(2, ZineStaticVariable.mCurSectionIndex);
	}

	@Test
	public void leavingTheIdfReaderLogsTheFurthestPlaceBesideTheCurrentOne() throws Exception {
		Intent open = downloadAndOpen(ShelfTest.shelf(), "ISSUE 2014.04", "304");
		ActivityController<ZineActivity> controller = Robolectric.buildActivity(ZineActivity.class, open).setup();
		ViewPager pager = sections(controller.get());
		// Visiting section 1 and returning to 0 makes the furthest place differ from the current
		// one.
		pager.setCurrentItem(1, false);
		pager.setCurrentItem(0, false);
		controller.get().onBackPressed();
		controller.pause().stop().destroy();
		// Lines are split on CRLF and the last is the newest event. Its first character is dropped
		// before the JSON is parsed.
		String[] lines = EventLogTest.log().split("\r\n");
		JSONObject stop = new JSONObject(lines[lines.length - 1].substring(1));
		assertEquals("EA_STOPREADING", stop.getString("event"));
		JSONObject params = stop.getJSONObject("params");
		// Expected order is furthest section, furthest page, current section, current page: 1, 0,
		// 0, 0.
		assertEquals("1|0|0|0", params.getString("FSECTION") + "|" + params.getString("FPAGE") + "|"
				+ params.getString("SECTION") + "|" + params.getString("PAGE"));
	}

	@Test
	public void h5MagazineMovesBetweenChaptersAndShowsTheirGallery() throws Exception {
		final Activity shelf = ShelfTest.shelf();
		Intent open = downloadAndOpen(shelf, "ISSUE 2014.05", "305");
		assertEquals(ZineHActivity.class.getName(), open.getComponent().getClassName());
		ZineHActivity reader = Robolectric.buildActivity(ZineHActivity.class, open).setup().get();
		View web = reader.findViewById(R.id.magazine_web);
		// Each chapter is a numbered folder under the magazine id in the source directory, loaded
		// through its app.html.
		String chapters = "file://" + Const.SOURCE + "305/";
		assertEquals(chapters + "1/app.html", shadowOf((WebView) web).getLastLoadedUrl());
		// a quick swipe to the left: the next chapter
		touch(web, MotionEvent.ACTION_DOWN, 300, 200);
		touch(web, MotionEvent.ACTION_UP, 50, 200);
		assertEquals(chapters + "2/app.html", shadowOf((WebView) web).getLastLoadedUrl());
		// The static mCurPagePos counts chapters from 0, so 1 is the second chapter.
		assertEquals(1, ZineHActivity.mCurPagePos);
		// the gallery of chapter covers, in a window of its own; a cover opens its chapter
		reader.findViewById(R.id.magazine_web_show_button).performClick();
		Gallery gallery = null;
		// The gallery's window is added straight to the window manager, outside the activity's
		// content, so every view the shadow holds is searched and the last match wins.
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(reader.getWindowManager())).getViews()) {
			gallery = v.findViewById(R.id.gallery) != null ? (Gallery) v.findViewById(R.id.gallery) : gallery;
		}
		assertEquals(View.VISIBLE, ((View) gallery.getParent()).getVisibility());
		// Three chapters give three covers. Item 2 is the third chapter's cover path, without the
		// file scheme the web URLs use.
		assertEquals(3, gallery.getAdapter().getCount());
		assertEquals(Const.SOURCE + "305/3/cover.jpg", gallery.getAdapter().getItem(2));
		// Clicking position 2 must load chapter 3 and hide the gallery's container.
		gallery.performItemClick(null, 2, 2);
		assertEquals(chapters + "3/app.html", shadowOf((WebView) web).getLastLoadedUrl());
		assertEquals(View.GONE, ((View) gallery.getParent()).getVisibility());
	}
}
