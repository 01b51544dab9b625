/*
 * Drives log-in through the settings screen and LoginActivity, then checks ConfigManager's
 * in-memory user and the "logininfo" shared preferences. The helpers chain together: loginScreen
 * builds settings and taps its log-in row through open, and logIn fills the two fields and taps
 * the button. Tests then wait for the log-in screen to finish, which is the sign of success. The
 * stored preferences (logintype, sessioncode, password) are what a later YohoZineStartActivity
 * uses to log in again. So the auto-login tests drop only the in-memory user and then build a new
 * splash.
 */
package cn.prirator.magazinegirl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.prirator.magazinegirl.model.LoginInfo;
import cn.prirator.magazinegirl.ui.LoginActivity;
import cn.prirator.magazinegirl.ui.YohoZineStartActivity;
import cn.prirator.magazinegirl.ui.ZineSetActivity;
import cn.prirator.magazinegirl.util.ConfigManager;
import cn.prirator.magazinegirl.util.PublicFunction;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Log-in with a site account (J30), Sina (J31), Tencent (J32), auto-login at start (J33), log-out (J34). */
public class LoginTest extends BackendTestBase {

	/**
	 * Kept so a test can resume settings after logging in and see its row change.
	 */
	private ActivityController<ZineSetActivity> mSettings;

	/** What the splash does first: read the network state that gates every online action. */
	@Before
	public void networkStateReadAtStart() {
		PublicFunction.isNetworkAvailable(RuntimeEnvironment.getApplication());
	}

	/** Taps the view and builds the screen it starts, which must be the one named. */
	static <T extends Activity> T open(Activity from, int view, Class<T> screen) {
		// Fails the test if the tap started any other screen. The new activity is built with the
		// started intent itself, so its extras reach it.
		from.findViewById(view).performClick();
		Intent next = nextStarted(from);
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	/** Settings, then its log-in row, opens the log-in screen. */
	private LoginActivity loginScreen() {
		// A new settings screen is built on every call, replacing the previous controller.
		mSettings = Robolectric.buildActivity(ZineSetActivity.class).setup();
		return open(mSettings.get(), R.id.relativelayout_click_login, LoginActivity.class);
	}

	static SharedPreferences prefs() {
		// The file name must match the one the app writes, or every preference read here returns
		// its default.
		return RuntimeEnvironment.getApplication().getSharedPreferences("logininfo", Context.MODE_PRIVATE);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Does not wait. Input checks act at once, while the server request completes later, so
	 * callers wait on isFinishing when they expect success.
	 */
	static LoginActivity logIn(LoginActivity login, String account, String password) throws Exception {
		((EditText) login.findViewById(R.id.edit_account)).setText(account);
		((EditText) login.findViewById(R.id.edit_password)).setText(password);
		login.findViewById(R.id.button_login).performClick();
		return login;
	}

	@Test
	public void siteAccountLogInStoresTheUserAndSignsLaterRequests() throws Exception {
		final LoginActivity login = logIn(loginScreen(), "lily@zine.example", "lily1234");
		// The log-in screen finishing is the sign that the server accepted the log-in.
		waitFor("log-in", () -> login.isFinishing());
		LoginInfo user = ConfigManager.getLoginUser();
		assertEquals("10001", user.getmUser().getmUserID());
		assertEquals("Lily", user.getmUser().getmUserNickname());
		// logintype records which log-in method was used, so a later start can repeat it.
		assertEquals("yohocnlogin", prefs().getString("logintype", ""));
		assertEquals(user.getmSessionCode(), prefs().getString("sessioncode", ""));
		// The typed password travels in the log-in request.
		assertTrue(requestsWith("passport/login").get(0).contains("lily1234"));
		// back on settings the row offers to log out
		mSettings.resume();
		// Once a user is logged in, the settings row's text switches to the quitlogin string.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.quitlogin), text(mSettings.get(), R.id.text_click_login));
	}

	@Test
	public void inputChecksStopTheRequestAndServerRefusalIsShown() throws Exception {
		LoginActivity login = loginScreen();
		EditText account = (EditText) login.findViewById(R.id.edit_account);
		EditText password = (EditText) login.findViewById(R.id.edit_password);
		// The checks run in order: an empty account, then an empty password, then a password that
		// is too short.
		logIn(login, "", "lily1234");
		assertEquals(login.getString(R.string.error_account_field_required), account.getError().toString());
		logIn(login, "lily@zine.example", "");
		// Each check clears the error it set on the other field, so only one field shows an error
		// at a time.
		assertNull(account.getError());
		assertEquals(login.getString(R.string.error_password_field_required), password.getError().toString());
		// Five characters is rejected as too short while eight is accepted, so the local minimum
		// lies in between.
		logIn(login, "lily@zine.example", "lily1");
		assertEquals(login.getString(R.string.error_invalid_password), password.getError().toString());
		// None of the rejected inputs reached the server.
		assertTrue(requestsWith("passport/login").isEmpty());

		logIn(login, "lily@zine.example", "wrong-password");
		// A refusal from the server appears only as a toast, and the screen stays open with no
		// user stored.
		waitFor("refusal", () -> "wrong account or password".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertFalse(login.isFinishing());
		assertNull(ConfigManager.getLoginUser());
	}

	@Test
	public void sinaLogInAssociatesTheWeiboAccount() throws Exception {
		final LoginActivity login = loginScreen();
		// This button logs in without typed fields. The uid it yields must appear in the associate
		// request.
		login.findViewById(R.id.imageview_sina).performClick();
		waitFor("log-in", () -> login.isFinishing());
		LoginInfo user = ConfigManager.getLoginUser();
		assertEquals("sinalogin", prefs().getString("logintype", ""));
		assertEquals(1, user.getSinaWeibo());
		assertTrue(requestsWith("passport/associateSinaWeiboLogin").get(0).contains(user.getmSinaUid()));
	}

	@Test
	public void tencentLogInAssociatesTheWeiboAccount() throws Exception {
		final LoginActivity login = loginScreen();
		login.findViewById(R.id.imageview_tencent).performClick();
		waitFor("log-in", () -> login.isFinishing());
		LoginInfo user = ConfigManager.getLoginUser();
		assertEquals("tencentlogin", prefs().getString("logintype", ""));
		assertEquals(1, user.getTencentWeibo());
		assertTrue(requestsWith("passport/associateTentcentWeiboLogin").get(0).contains(user.getmTencentOpenId()));
	}

	@Test
	public void startLogsInAgainWithTheStoredLogIn() throws Exception {
		final LoginActivity login = logIn(loginScreen(), "mia", "mia5678");
		waitFor("log-in", () -> login.isFinishing());
		// a new process: the user lives only in memory, the stored log-in in preferences
		ConfigManager.saveLoginUser(null);
		// Cleared so that the count below sees only the start's own log-in request.
		clearRequests();
		Robolectric.buildActivity(YohoZineStartActivity.class).setup();
		waitFor("auto-login", () -> ConfigManager.getLoginUser() != null);
		assertEquals("10002", ConfigManager.getLoginUser().getmUser().getmUserID());
		// The start sends exactly one log-in request.
		assertEquals(1, requestsWith("passport/login").size());
	}

	@Test
	public void weiboLogInsAreRestoredAtStartToo() throws Exception {
		// Parallel arrays: button i must lead a later start to call service i.
		int[] buttons = { R.id.imageview_sina, R.id.imageview_tencent };
		String[] services = { "passport/associateSinaWeiboLogin", "passport/associateTentcentWeiboLogin" };
		for (int i = 0; i < 2; i++) {
			final LoginActivity login = loginScreen();
			login.findViewById(buttons[i]).performClick();
			waitFor("log-in", () -> login.isFinishing());
			String uid = ConfigManager.getLoginUser().getmUser().getmUserID();
			// Each pass drops the in-memory user and clears requests, so the second pass is not
			// mixed up with the first.
			ConfigManager.saveLoginUser(null);
			clearRequests();
			Robolectric.buildActivity(YohoZineStartActivity.class).setup();
			waitFor("auto-login", () -> ConfigManager.getLoginUser() != null);
			assertEquals(uid, ConfigManager.getLoginUser().getmUser().getmUserID());
			assertEquals(1, requestsWith(services[i]).size());
		}
	}

	@Test
	public void logOutForgetsTheUserButKeepsTheAccountName() throws Exception {
		final LoginActivity login = logIn(loginScreen(), "lily@zine.example", "lily1234");
		waitFor("log-in", () -> login.isFinishing());
		// the log-in row now opens the account panel
		LoginActivity account = loginScreen();
		// With a user logged in, the log-in row opens the account panel instead of the form.
		assertEquals(View.VISIBLE, account.findViewById(R.id.layout_logined).getVisibility());
		assertEquals("Lily", text(account, R.id.text_username));
		account.findViewById(R.id.button_logout).performClick();
		assertNull(ConfigManager.getLoginUser());
		// Log-out brings the form back with the account name still filled in.
		assertEquals(View.VISIBLE, account.findViewById(R.id.scrollview).getVisibility());
		assertEquals("lily@zine.example", text(account, R.id.edit_account));
		// Clearing the password and logintype is what stops the next start from logging in.
		assertEquals("", prefs().getString("password", ""));
		assertEquals("", prefs().getString("logintype", ""));
		// nothing is stored for the next start to log in with
		Robolectric.buildActivity(YohoZineStartActivity.class).setup();
		// A fixed sleep is used instead of waitFor, because success here means that nothing
		// happens.
		Thread.sleep(500);
		assertNull(ConfigManager.getLoginUser());
	}
}
