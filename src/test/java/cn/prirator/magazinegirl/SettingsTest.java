/*
 * Exercises the settings hub and the screens its rows open, on a phone and, under pad-sized
 * qualifiers, on a pad. settings() reaches the hub by the route the device takes, and follow()
 * builds each activity from the intent Robolectric records, since started activities are never
 * launched on their own. Feedback is checked by its toast and by the request the test backend
 * received, with the typed text prefixed by platform and version. Other tests cover clearing the
 * image cache, the login row before and after a saved login, partner-app launches resolved against
 * the package manager, and the pad's popup window size.
 */
package cn.prirator.magazinegirl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.prirator.magazinegirl.model.LoginInfo;
import cn.prirator.magazinegirl.ui.AboutActivity;
import cn.prirator.magazinegirl.ui.LoginActivity;
import cn.prirator.magazinegirl.ui.YohoZineStartActivity;
import cn.prirator.magazinegirl.ui.ZineReaderFeedbackActivity;
import cn.prirator.magazinegirl.ui.ZineSetActivity;
import cn.prirator.magazinegirl.util.ConfigManager;
import cn.prirator.magazinegirl.util.PublicFunction;
import cn.prirator.magazinegirl.util.imageload.GoogleImageCache;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J47 feedback, J48 clear cache, J49 about, J50 help, J51 Instagram, J52 partner apps, J53 the settings hub. */
public class SettingsTest extends BackendTestBase {

	static Activity follow(Activity from) throws Exception {
		Intent next = nextStarted(from);
		// Builds whatever activity the last started intent names, looked up by class name. It
		// fails with ClassNotFoundException, or with ClassCastException from asSubclass, if the
		// name is not an Activity class of the app.
		return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
	}

	/**
	 * The app's start (the splash reads the network state), then the settings the home screen
	 * opens: on a phone its gear opens a screen of its own (HomeTest; the home's banner timer is
	 * kept out of these tests), on a pad the settings tab opens a popup.
	 */
	static Activity settings() throws Exception {
		// The splash is built even on a phone, where the activity itself is not used further.
		Activity splash = Robolectric.buildActivity(YohoZineStartActivity.class).setup().get();
		// The route depends only on the static ISPADDEVICE flag as it stands once the splash has
		// been built.
		if (!YohoZineApplication.ISPADDEVICE) {
			return Robolectric.buildActivity(ZineSetActivity.class).setup().get();
		}
		// On a pad, the splash's next button leads to the frame that holds the settings tab.
		splash.findViewById(R.id.pageone_next).performClick();
		Activity frame = follow(splash);
		frame.findViewById(R.id.btn_setting).performClick();
		return follow(frame);
	}

	static Activity open(Activity settings, int row) throws Exception {
		settings.findViewById(row).performClick();
		// Works on both devices, because the screen's intent is always read from the settings
		// activity that started it.
		return follow(settings);
	}

	static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	static void sendFeedback(final Activity feedback, String text, String expectSent) throws Exception {
		View send = feedback.findViewById(R.id.imagebtn_send);
		((EditText) feedback.findViewById(R.id.edit_feedback)).setText(text);
		// The text set just above must already have enabled the button.
		assertTrue(send.isEnabled());
		send.performClick();
		// The wait ends only on the success toast, so a failure toast would time this out.
		waitFor("feedback sent", () -> string(R.string.zine_feedback_success).equals(ShadowToast.getTextOfLatestToast()));
		// Exactly one matching request is expected, so the feedback must not be sent twice. The
		// content must equal the version-prefixed text.
		assertEquals(1, requestsWith("r=apizine/feedback&content=" + expectSent).size());
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void phoneFeedbackNeedsTextAndIsSentWithTheVersion() throws Exception {
		Activity feedback = open(settings(), R.id.relativelayout_reader_feedback);
		View send = feedback.findViewById(R.id.imagebtn_send);
		// Send stays disabled both with no text and with text of only spaces, so blank input is
		// trimmed before the check.
		assertFalse(send.isEnabled());
		((EditText) feedback.findViewById(R.id.edit_feedback)).setText("   ");
		assertFalse(send.isEnabled());
		// The expected text is the typed text after a bracketed platform-and-version prefix.
		sendFeedback(feedback, "Nice app", "[安卓手机版 1.0] Nice app");
	}

	@Test
	public void feedbackOfflineIsKeptAndLeavingItAsksFirst() throws Exception {
		// With the network reported off, send must show the network error toast and make no
		// request.
		WallPaperTest.network(false);
		Activity feedback = open(settings(), R.id.relativelayout_reader_feedback);
		((EditText) feedback.findViewById(R.id.edit_feedback)).setText("Offline words");
		feedback.findViewById(R.id.imagebtn_send).performClick();
		assertEquals(string(R.string.zine_network_error), ShadowToast.getTextOfLatestToast());
		assertTrue(requestsWith("apizine/feedback").isEmpty());

		// Back on a screen with unsent text shows a dialog instead of finishing; only the dialog's
		// OK button finishes the screen.
		feedback.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(feedback.isFinishing());
		android.app.Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		ask.findViewById(R.id.btnOK).performClick();
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void clearCacheEmptiesTheImageCaches() throws Exception {
		// Opening a wallpaper issue on the phone makes the app fetch and cache the thumbnail
		// checked below.
		WallPaperTest.issue(WallPaperTest.openOnPhone(), 1);
		String thumb = "http://ezine.magazine-api.example/files/wall1_s.jpg";
		// Looked up with the app's image cache directory, so the disk and memory entries for the
		// thumbnail are visible here.
		GoogleImageCache cache = GoogleImageCache.findOrCreateCache(RuntimeEnvironment.getApplication(),
				new GoogleImageCache.ImageCacheParams(ConfigManager.IMAGE_CACHE_DIR));
		File onDisk = new File(cache.getDiskCache().createFilePath(thumb));
		// Both the disk file and the memory entry must exist before clearing; otherwise the
		// asserts after it would pass trivially.
		waitFor("thumbnail cached", () -> onDisk.exists() && cache.getBitmapFromMemCache(thumb) != null);

		// No wait follows the click: the toast, the deleted file and the empty memory entry are
		// checked at once.
		settings().findViewById(R.id.relativelayout_clear_cache).performClick();
		assertEquals(string(R.string.delete_warn_success), ShadowToast.getTextOfLatestToast());
		assertFalse(onDisk.exists());
		assertNull(cache.getBitmapFromMemCache(thumb));
	}

	@Test
	public void hubRowsOpenAboutHelpInstagramAndLogin() throws Exception {
		Activity settings = settings();
		// With no saved login, the row shows the click-to-login text, and the second back button
		// is hidden on a phone.
		assertEquals(string(R.string.clicktologin), ((TextView) settings.findViewById(R.id.text_click_login)).getText().toString());
		assertEquals(View.GONE, settings.findViewById(R.id.set_back2).getVisibility());

		Activity about = open(settings, R.id.relativelayout_about_us);
		assertEquals("版本:1.0(Build:1)", ((TextView) about.findViewById(R.id.verinfo)).getText().toString());
		about.findViewById(R.id.backBtn).performClick();
		assertTrue(about.isFinishing());
		Activity help = open(settings, R.id.relativelayout_help);
		help.findViewById(R.id.help_back).performClick();
		assertTrue(help.isFinishing());
		// The Instagram icon opens a screen of the app itself, which its own back button closes.
		Activity instagram = open(settings, R.id.image_instagram_ico);
		instagram.findViewById(R.id.btn_back).performClick();
		assertTrue(instagram.isFinishing());

		settings.findViewById(R.id.relativelayout_click_login).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(settings).getComponent().getClassName());
		// Saving a LoginInfo, even an empty one, and rebuilding the screen switches the row to the
		// quit-login text.
		ConfigManager.saveLoginUser(new LoginInfo());
		settings = Robolectric.buildActivity(ZineSetActivity.class).setup().get();
		assertEquals(string(R.string.quitlogin), ((TextView) settings.findViewById(R.id.text_click_login)).getText().toString());
		settings.findViewById(R.id.set_back).performClick();
		assertTrue(settings.isFinishing());
	}

	@Test
	public void partnerAppsOpenWhenInstalledElseTheirStorePage() throws Exception {
		// A launcher activity is registered for the e-zine package, so its icon finds the app
		// installed and starts it. The shop package is left unregistered, so its icon opens a
		// market page instead.
		ComponentName ezine = new ComponentName(PublicFunction.PKG_EZINE, PublicFunction.PKG_EZINE + ".Main");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(ezine);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(ezine,
				launcher());
		Activity settings = settings();
		settings.findViewById(R.id.image_yohoe_ico).performClick();
		assertEquals(ezine, nextStarted(settings).getComponent());
		settings.findViewById(R.id.image_yohobuy_ico).performClick();
		Intent store = nextStarted(settings);
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=" + PublicFunction.PKG_SHOP, store.getDataString());
		// The log must hold an open-app event whose params name the shop package. The pattern
		// spans lines but looks for APPID only inside the params object.
		assertTrue(EventLogTest.log().matches("(?s).*\"EA_OPENAPP\",\"params\":\\{[^}]*\"APPID\":\"" + PublicFunction.PKG_SHOP + "\".*"));
	}

	private static IntentFilter launcher() {
		// A MAIN action with the LAUNCHER category, the filter a launch lookup for a package
		// matches.
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		return filter;
	}

	/**
	 * The qualifiers describe an 800 by 1280 dp mdpi screen for the pad route.
	 */
	@Test
	@Config(qualifiers = "w800dp-h1280dp-mdpi")
	public void padSettingsIsAPopupThatItsScreensFollow() throws Exception {
		Activity settings = settings();
		assertTrue(settings instanceof ZineSetActivity);
		WindowManager.LayoutParams window = settings.getWindow().getAttributes();
		// The popup is 70 percent of the screen width, truncated to int; an 800-pixel width, for
		// example, gives 560. It dims what lies behind it by 0.7.
		assertEquals((int) (YohoZineApplication.SCREEN_W * 0.7), window.width);
		assertEquals(0.7f, window.dimAmount, 0.001f);
		assertEquals(View.GONE, settings.findViewById(R.id.set_back).getVisibility());

		Activity about = open(settings, R.id.relativelayout_about_us);
		assertTrue(about instanceof AboutActivity);
		// Screens opened from the popup are sized to the same 70 percent width.
		assertEquals((int) (YohoZineApplication.SCREEN_W * 0.7), about.getWindow().getAttributes().width);
		Activity feedback = open(settings, R.id.relativelayout_reader_feedback);
		assertTrue(feedback instanceof ZineReaderFeedbackActivity);
		// Screens opened from the pad's popup carry the extra from=main.
		assertEquals("main", feedback.getIntent().getStringExtra("from"));
		// The prefix on a pad differs from the phone's while keeping the same version.
		sendFeedback(feedback, "Pad words", "[安卓平板版 1.0] Pad words");
		// On a pad, set_back is hidden, so the popup closes through set_back2.
		settings.findViewById(R.id.set_back2).performClick();
		assertTrue(settings.isFinishing());
	}
}
