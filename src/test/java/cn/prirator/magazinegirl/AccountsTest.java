/*
 * Tests the Weibo binding and Sina follow screens against the server used by BackendTestBase,
 * checking toggles, tokens stored by AccessTokenKeeper, toasts, and the requests found through the
 * inherited requestsWith. Each test starts on a freshly built ZineSetActivity. LoginTest.open taps
 * one of its controls and builds the activity that tap starts. follow ticks the given boxes on the
 * follow screen and taps the follow button; asynchronous steps are awaited with waitFor.
 */
package cn.prirator.magazinegirl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.ToggleButton;

import cn.prirator.magazinegirl.ui.BindSynActivity;
import cn.prirator.magazinegirl.ui.LoginActivity;
import cn.prirator.magazinegirl.ui.SinaAttentionActivity;
import cn.prirator.magazinegirl.ui.ZineSetActivity;
import cn.prirator.magazinegirl.util.ConfigManager;
import cn.prirator.magazinegirl.util.PublicFunction;
import cn.prirator.magazinegirl.weibos.AccessTokenKeeper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Binding Weibo accounts for sharing (J35) and following the official Sina accounts (J36). */
public class AccountsTest extends BackendTestBase {

	private Context mApp = RuntimeEnvironment.getApplication();
	private Activity mSettings;

	@Before
	public void startAtSettings() {
		PublicFunction.isNetworkAvailable(mApp);
		mSettings = Robolectric.buildActivity(ZineSetActivity.class).setup().get();
	}

	@Test
	public void bindAndUnbindBothWeiboAccounts() throws Exception {
		BindSynActivity bind = LoginTest.open(mSettings, R.id.synchronous_set, BindSynActivity.class);
		final ToggleButton sina = (ToggleButton) bind.findViewById(R.id.sinaBtn);
		ToggleButton qq = (ToggleButton) bind.findViewById(R.id.qqBtn);
		// Both accounts start unbound.
		assertFalse(sina.isChecked() || qq.isChecked());
		sina.performClick();
		qq.performClick();
		// Sina binding finishes asynchronously, so the test polls until the toggle turns on; the
		// QQ checks come only after that wait.
		waitFor("sina bound", () -> sina.isChecked());
		assertTrue(AccessTokenKeeper.getSinaBindStatus(mApp).isSessionValid());
		assertTrue(qq.isChecked() && AccessTokenKeeper.getTencentBindStatus(mApp));

		// a new visit shows the stored bindings
		bind = LoginTest.open(mSettings, R.id.synchronous_set, BindSynActivity.class);
		ToggleButton sina2 = (ToggleButton) bind.findViewById(R.id.sinaBtn);
		qq = (ToggleButton) bind.findViewById(R.id.qqBtn);
		assertTrue(sina2.isChecked() && qq.isChecked());
		sina2.performClick();
		qq.performClick();
		// Unbinding is checked right after the clicks, with no wait.
		assertFalse(sina2.isChecked() || qq.isChecked());
		assertNull(AccessTokenKeeper.getSinaBindStatus(mApp));
		assertFalse(AccessTokenKeeper.getTencentBindStatus(mApp));
	}

	@Test
	public void offlineToggleKeepsTheStoredBinding() throws Exception {
		BindSynActivity bind = LoginTest.open(mSettings, R.id.synchronous_set, BindSynActivity.class);
		// The flag is cleared after the screen is open, so only the toggle's own check sees no
		// network.
		ConfigManager.isNetAvailable = false;
		ToggleButton sina = (ToggleButton) bind.findViewById(R.id.sinaBtn);
		sina.performClick();
		assertFalse(sina.isChecked());
		assertNull(AccessTokenKeeper.getSinaBindStatus(mApp));
		assertEquals(mApp.getString(R.string.zine_network_error), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Called with no ids, it taps follow with nothing ticked.
	 */
	private SinaAttentionActivity follow(int... boxes) {
		final SinaAttentionActivity attention = LoginTest.open(mSettings, R.id.image_sina_ico, SinaAttentionActivity.class);
		for (int box : boxes) {
			((CheckBox) attention.findViewById(box)).setChecked(true);
		}
		attention.findViewById(R.id.attentionBtn).performClick();
		return attention;
	}

	@Test
	public void followAfterSinaLogInOverHttps() throws Exception {
		final LoginActivity login = LoginTest.open(mSettings, R.id.relativelayout_click_login, LoginActivity.class);
		// Logging in through Sina finishes LoginActivity once the log-in completes.
		login.findViewById(R.id.imageview_sina).performClick();
		waitFor("log-in", () -> login.isFinishing());
		final SinaAttentionActivity attention = follow(R.id.yoho_boy_check, R.id.yoho_girl_check);
		waitFor("followed", () -> attention.isFinishing());
		assertEquals(mApp.getString(R.string.attentionsuccess), ShadowToast.getTextOfLatestToast());
		// the log-in's Sina token serves at once
		assertEquals(1, requestsWith("setting/attentionOfficialAccount").size());
		String sent = requestsWith("setting/attentionOfficialAccount").get(0);
		// The two ticked boxes are sent as ids [1,2], together with the logged-in user's id.
		assertTrue(sent, sent.contains("\"officialAccountIds\":[1,2]"));
		assertTrue(sent.contains(ConfigManager.getLoginUser().getmUser().getmUserID()));
	}

	@Test
	public void followWithoutLogInAuthorisesSinaFirst() throws Exception {
		// With nobody logged in, the follow flow stores a Sina token before the screen finishes.
		final SinaAttentionActivity attention = follow(R.id.yoho_buy_check);
		waitFor("followed", () -> attention.isFinishing());
		assertNotNull(AccessTokenKeeper.getSinaBindStatus(mApp));
	}

	@Test
	public void followThatTheServerRefusesForTheTokenAuthorisesSinaAgain() throws Exception {
		// a site account bound to Sina on the server, with no Sina token on this device
		cn.prirator.magazinegirl.controller.LoginManager.getInstance().yohocnLogin(null, mApp, "mia", "mia5678");
		final SinaAttentionActivity attention = follow(R.id.yoho_cn_check);
		waitFor("followed", () -> attention.isFinishing());
		// Two requests: the first is refused for the token, and the second follows a fresh Sina
		// authorisation.
		assertEquals(2, requestsWith("setting/attentionOfficialAccount").size());
	}

	@Test
	public void followNeedsAnAccountChosen() throws Exception {
		// With nothing ticked there is a toast, the screen stays open and no request mentioning
		// attention is sent.
		SinaAttentionActivity attention = follow();
		assertEquals(mApp.getString(R.string.no_attention_seletct), ShadowToast.getTextOfLatestToast());
		assertFalse(attention.isFinishing());
		assertTrue(requestsWith("attention").isEmpty());
	}
}
