/*
 * Checks that the application builds a consistent user agent and session, and that the splash
 * screen routes to the right home screen. The first test splits the static USER_AGENT on commas
 * and cross-checks its fields against SESSION. The other two build YohoZineStartActivity under
 * Robolectric and read the intent it started: on the default screen after the main looper has run
 * out a delay, and on a w800dp screen after a tap.
 */
package cn.prirator.magazinegirl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import cn.prirator.magazinegirl.ui.SecondPageActivity;
import cn.prirator.magazinegirl.ui.YohoZineStartActivity;
import cn.prirator.magazinegirl.ui.hd.MainFrameActivity;
import cn.yohoutils.SafetyUtil;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** J1: the application starts whole and the splash routes a phone and a pad to their home screens. */
public class LaunchTest extends BackendTestBase {

	@Test
	public void applicationBuildsSessionAndCheckedUserAgent() {
		String[] ua = YohoZineApplication.USER_AGENT.split(",");
		// The user agent must hold exactly eight comma-separated fields, and every index checked
		// below depends on that.
		assertEquals(8, ua.length);
		// The session is the first two fields joined by an underscore, so fields "a" and "b" give
		// "a_b".
		assertEquals(ua[0] + "_" + ua[1], YohoZineApplication.SESSION);
		// Field 2 is a checksum. It is the MD5 of the session plus a fixed suffix, as SafetyUtil
		// computes it with "32", so changing either leading field without recomputing it fails
		// here.
		assertEquals(SafetyUtil.encryptStringToMd5(ua[0] + "_" + ua[1] + "_CHECKSUM_KEY_PLACEHOLDER", "32"), ua[2]);
		assertEquals("MagazineGirl 1.0", ua[6]);
	}

	@Test
	public void splashGoesToPhoneHomeAfterThePan() throws Exception {
		ActivityController<YohoZineStartActivity> splash = Robolectric.buildActivity(YohoZineStartActivity.class).setup();
		// The main looper is paused under Robolectric, so eight seconds are run on it here to let
		// the splash's delayed step start the next screen.
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		Intent next = nextStarted(splash.get());
		assertNotNull(next);
		assertEquals(SecondPageActivity.class.getName(), next.getComponent().getClassName());
		// The splash finishes itself so that back does not return to it.
		assertTrue(splash.get().isFinishing());
	}

	@Test
	@Config(qualifiers = "w800dp-h1280dp-mdpi")
	public void tapOnSplashSendsPadToMainFrame() {
		// On the large-screen qualifier the splash is treated as a pad, and a tap skips the wait
		// and goes to MainFrameActivity instead of SecondPageActivity.
		ActivityController<YohoZineStartActivity> splash = Robolectric.buildActivity(YohoZineStartActivity.class).setup();
		splash.get().findViewById(R.id.pageone_next).performClick();
		assertEquals(MainFrameActivity.class.getName(), nextStarted(splash.get()).getComponent().getClassName());
	}
}
