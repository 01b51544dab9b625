/*
 * Drives each share path from the screen where the user starts to what reaches the services, read
 * back from a log in the app's files directory that holds one tab-separated line per accepted
 * share. follow() builds the activities the app starts from their recorded intents, popup()
 * presses a button in the latest popup window, and waits poll until fetches, authorisation or
 * finishing are done. Mail shares leave the app, so they are checked on the ACTION_SEND intent
 * instead. Before each test, external storage is marked mounted and the network check runs once,
 * its result unused.
 */
package cn.prirator.magazinegirl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.prirator.magazinegirl.model.FragmentBaseInfo;
import cn.prirator.magazinegirl.model.Magazine;
import cn.prirator.magazinegirl.model.MagazineSession;
import cn.prirator.magazinegirl.ui.FragmentContentActivity;
import cn.prirator.magazinegirl.ui.NewFragmentListActivity;
import cn.prirator.magazinegirl.ui.ShareActivity;
import cn.prirator.magazinegirl.ui.ShareFragmentActivity;
import cn.prirator.magazinegirl.ui.StartActivity;
import cn.prirator.magazinegirl.ui.ZineHActivity;
import cn.prirator.magazinegirl.ui.hd.ShowWallPaperPicture;
import cn.prirator.magazinegirl.ui.hd.WallPaperActivity;
import cn.prirator.magazinegirl.util.Const;
import cn.prirator.magazinegirl.util.PublicFunction;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Sharing an H5 chapter (J37), an article to Sina, Tencent, mail and WeChat (J38-J41), a wallpaper (J42). */
public class ShareTest extends BackendTestBase {

	/**
	 * The application context, used to reach the files directory and resource strings.
	 */
	private Context mApp = RuntimeEnvironment.getApplication();

	@Before
	public void startedOnline() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PublicFunction.isNetworkAvailable(mApp);
	}

	/** What the SDK stand-ins accepted, one "service, text, picture or link" line each. */
	private List<String> shares() throws Exception {
		// A missing log means nothing has been shared yet, so it reads as an empty list rather
		// than an error.
		File log = new File(mApp.getFilesDir(), "sdk_shares.log");
		return log.exists() ? Files.readAllLines(log.toPath()) : new ArrayList<String>();
	}

	private static Activity follow(Activity from) throws Exception {
		Intent next = nextStarted(from);
		return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
				.setup().get();
	}

	/** Taps an entry of the share popup the screen shows. */
	private static void popup(int button) {
		// Reads the application's latest popup window, so the share popup must be the last one
		// shown.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
	}

	/**
	 * Set by sharedArticle(), so tests can compare what was shared with the article's content,
	 * title, photo and id.
	 */
	private FragmentBaseInfo mArticle;

	/** The news list (a home tile opens it), its first article, the share button. */
	private FragmentContentActivity sharedArticle() throws Exception {
		Activity news = Robolectric.buildActivity(NewFragmentListActivity.class).setup().get();
		final ListView list = (ListView) news.findViewById(R.id.fragment_list);
		// The list must hold more than two rows before row 1 is read and clicked.
		waitFor("news", () -> list.getAdapter() != null && list.getCount() > 2);
		mArticle = (FragmentBaseInfo) list.getItemAtPosition(1);
		// performItemClick needs a row view, so the adapter makes one for position 1, passed with
		// id 1.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		FragmentContentActivity article = (FragmentContentActivity) follow(news);
		article.findViewById(R.id.share_btn).performClick();
		return article;
	}

	@Test
	public void h5ChapterGoesToBothWeibosAndTheLogNamesTheReadersChapter() throws Exception {
		// Builds an H5 magazine with three chapters by hand, bypassing the shelf. Each chapter's
		// page and cover is copied from the test data into the folder a download fills.
		Magazine magazine = new Magazine();
		magazine.setId("305");
		magazine.setIsH5(1);
		List<MagazineSession> sections = new ArrayList<MagazineSession>();
		String folder = Const.SOURCE + "305/";
		for (int id = 1; id <= 3; id++) {
			MagazineSession s = new MagazineSession();
			s.setSectionId(id);
			s.setSectionTitle("Chapter " + id);
			s.setSectionUrl("http://www.app.example/mag/305/" + id);
			sections.add(s);
			// the chapter as its download leaves it
			new File(folder + id).mkdirs();
			for (String f : new String[] { "app.html", "cover.jpg" }) {
				Files.copy(new File("stubs/server/data/h5/305/" + id + "/" + f).toPath(), new File(folder + id + "/" + f).toPath(),
						StandardCopyOption.REPLACE_EXISTING);
			}
		}
		magazine.setLsMagSession(sections);
		// StartActivity receives the folder and the magazine, and the test waits for it to finish
		// once it has started the reader.
		Intent open = new Intent(mApp, StartActivity.class).putExtra("path", folder).putExtra("magazine", magazine);
		final StartActivity start = Robolectric.buildActivity(StartActivity.class, open).setup().get();
		waitFor("reader", () -> start.isFinishing());
		ZineHActivity reader = (ZineHActivity) follow(start);
		// moveNext goes to the second chapter, so the shared text must name chapter 2 and the log
		// must record page index 1.
		reader.moveNext();
		reader.findViewById(R.id.magazine_web_show_button).performClick();
		reader.findViewById(R.id.button_share).performClick();
		final ShareActivity share = (ShareActivity) follow(reader);
		String text = ((android.widget.EditText) share.findViewById(R.id.shareEditTextView)).getText().toString();
		assertTrue(text, text.contains("Chapter 2") && text.contains("http://www.app.example/mag/305/2"));
		share.findViewById(R.id.sinabtn).performClick();
		share.findViewById(R.id.qqbtn).performClick();
		// Only the Sina authorisation is polled before publishing; the Tencent tap gets no wait of
		// its own.
		waitFor("sina authorised", () -> cn.prirator.magazinegirl.weibos.AccessTokenKeeper.getSinaSendStatus(mApp));
		share.findViewById(R.id.publish).performClick();
		// The screen must finish and both selected services must each log one line.
		waitFor("shared", () -> share.isFinishing() && shares().size() == 2);
		List<String> sent = shares();
		// Sorting puts the sina line before the tencent line, whatever order the posts finished
		// in.
		java.util.Collections.sort(sent);
		// Sina receives the cover's local file path, while Tencent's line shows bitmap where the
		// picture goes.
		assertTrue(sent.get(0), sent.get(0).startsWith("sina\tChapter 2") && sent.get(0).endsWith("/mag/305/2\t" + folder + "2/cover.jpg"));
		assertTrue(sent.get(1), sent.get(1).startsWith("tencent\tChapter 2") && sent.get(1).contains("/mag/305/2\tbitmap"));
		String log = new String(Files.readAllBytes(new File(Const.SDCARD_ROOT + "/grilEvent.bin").toPath()), "UTF-8");
		assertTrue(log, log.contains("\"PAGE\":\"1\""));
	}

	/** Waits until the image at the url is saved whole in the file (and, if given, saved anew since then). */
	private static void fetched(final File file, String url, final long since) throws Exception {
		// The expected size is that of the test server's file named by the URL's last path
		// segment. The wait needs that length and a modification time other than since, so 0
		// accepts any save and an earlier time demands a fresh one.
		final long size = new File("stubs/server/data/files/" + url.substring(url.lastIndexOf('/') + 1)).length();
		waitFor("image " + file, () -> file.length() == size && file.lastModified() != since);
	}

	@Test
	public void articleGoesToSinaWeiboWithItsImage() throws Exception {
		Activity article = sharedArticle();
		popup(R.id.btn_sina);
		final ShareFragmentActivity share = (ShareFragmentActivity) follow(article);
		String text = ((android.widget.EditText) share.findViewById(R.id.edittext_input)).getText().toString();
		// The text is the article content followed by a link that ends in the article's id.
		assertTrue(text, text.startsWith(mArticle.getContent()) && text.endsWith("/content/getContentById/id/" + mArticle.getFid()));
		// the screen fetches the article's image to post it
		final File image = new File(Const.ZINE_FRAGMENT_SHARE + mArticle.getFid() + ".jpg");
		fetched(image, mArticle.getPhoto(), 0);
		share.findViewById(R.id.shareBtn).performClick();
		waitFor("shared", () -> share.isFinishing());
		assertEquals(mApp.getString(R.string.sina_send_sucess), ShadowToast.getTextOfLatestToast());
		// The logged line is service, text and local image path, separated by tabs.
		assertEquals("sina\t" + text + "\t" + image.getPath(), shares().get(0));
	}

	@Test
	public void articleGoesToTencentWeiboOnceAuthorised() throws Exception {
		Activity article = sharedArticle();
		popup(R.id.btn_tencent);
		final ShareFragmentActivity share = (ShareFragmentActivity) follow(article);
		share.findViewById(R.id.shareBtn).performClick();
		// The first tap is refused with a toast and shares nothing. Idling the looper lets
		// authorisation finish before the second tap shares.
		assertEquals("请先授权", ShadowToast.getTextOfLatestToast());
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(shares().isEmpty());
		share.findViewById(R.id.shareBtn).performClick();
		waitFor("shared", () -> share.isFinishing());
		assertEquals(mApp.getString(R.string.tencent_send_sucess), ShadowToast.getTextOfLatestToast());
		// Tencent receives the photo's URL rather than a local file.
		assertTrue(shares().get(0), shares().get(0).startsWith("tencent\t" + mArticle.getContent()) && shares().get(0).endsWith(mArticle.getPhoto()));
	}

	@Test
	public void articleGoesByMailWithItsImageAttached() throws Exception {
		final Activity article = sharedArticle();
		popup(R.id.btn_mail);
		// The mail intent is started later, so it is peeked at until it appears.
		waitFor("mail", () -> shadowOf(article).peekNextStartedActivity() != null);
		Intent mail = nextStarted(article);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(mArticle.getTitle(), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("/content/getContentById/id/" + mArticle.getFid()));
		Uri image = mail.getParcelableExtra(Intent.EXTRA_STREAM);
		// The attachment must be a non-empty file at the Uri's path.
		assertTrue(new File(image.getPath()).length() > 0);
	}

	@Test
	public void articleGoesToWeChatAsItsPage() throws Exception {
		sharedArticle();
		popup(R.id.btn_weixin);
		waitFor("shared", () -> !shares().isEmpty());
		// WeChat receives the article's title and page URL.
		assertEquals("wechat\t" + mArticle.getTitle() + "\t" + mArticle.getfUrl(), shares().get(0));
	}

	@Test
	public void wallpaperGoesToBothWeibosMailAndWeChat() throws Exception {
		Activity wallpapers = Robolectric.buildActivity(WallPaperActivity.class).setup().get();
		final ListView list = (ListView) wallpapers.findViewById(R.id.wallpaperlistview);
		waitFor("wallpapers", () -> list.getChildCount() > 0);
		((ViewGroup) list.getChildAt(0).findViewById(R.id.wallpaperview)).getChildAt(0).performClick();
		final ShowWallPaperPicture picture = (ShowWallPaperPicture) follow(wallpapers);
		// Wallpaper 1 is saved as 1.png in the wallpaper download folder, and the wait below needs
		// the full source size.
		final File image = new File(Const.WALLPAPER_DOWNLOAD + "1.png");
		String source = "http://ezine.magazine-api.example/files/wall1.jpg";
		fetched(image, source, 0);
		picture.findViewById(R.id.share_btn).performClick();
		popup(R.id.btn_tencent);
		// the first tap authorises, the second shares
		final ShareFragmentActivity tencent = (ShareFragmentActivity) follow(picture);
		tencent.findViewById(R.id.shareBtn).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		tencent.findViewById(R.id.shareBtn).performClick();
		waitFor("tencent", () -> tencent.isFinishing());
		// Tencent's line starts with the tagged title and ends with the wallpaper's page link and
		// the remote source URL.
		assertTrue(shares().get(0), shares().get(0).startsWith("tencent\t@ZineGirls Summer") && shares().get(0).endsWith("wallpaperId=1\t" + source));
		popup(R.id.btn_mail);
		waitFor("mail", () -> shadowOf(picture).peekNextStartedActivity() != null);
		Intent mail = nextStarted(picture);
		assertEquals("Summer", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The mail attaches the downloaded file itself.
		assertEquals(image.getPath(), ((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		popup(R.id.btn_weixin);
		waitFor("wechat", () -> shares().size() == 2);
		assertEquals("wechat\tSummer\thttp://www.test.example/ezine/v1/content/getContentById?wallpaperId=1", shares().get(1));
		// the Sina screen fetches the image again before it posts it
		long before = image.lastModified();
		popup(R.id.btn_sina);
		final ShareFragmentActivity sina = (ShareFragmentActivity) follow(picture);
		fetched(image, source, before);
		sina.findViewById(R.id.shareBtn).performClick();
		waitFor("sina", () -> sina.isFinishing());
		assertTrue(shares().get(2), shares().get(2).startsWith("sina\t@ZineGirls Summer") && shares().get(2).endsWith("wallpaperId=1\t" + image.getPath()));
	}
}
