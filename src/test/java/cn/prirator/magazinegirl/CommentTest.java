/*
 * Exercises the comment page reached from an article. An article activity is built from a fid/type
 * intent and its comment badge is clicked; the intent it started is then used to build
 * ZineCommentActivity, which loads comments from the local backend. Rows are read back by
 * rendering each adapter position after the header, and posts are checked against the backend's
 * request log. Between steps, login, network state and the offline queue are switched through the
 * app's static managers. sOpened keeps the last comment page's intent so that page's result can be
 * handed back to the article.
 */
package cn.prirator.magazinegirl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.LocalBackend;
import cn.prirator.magazinegirl.controller.CommentManager;
import cn.prirator.magazinegirl.controller.LoginManager;
import cn.prirator.magazinegirl.model.Messages;
import cn.prirator.magazinegirl.model.UploadFile;
import cn.prirator.magazinegirl.ui.FragmentContentActivity;
import cn.prirator.magazinegirl.ui.LoginActivity;
import cn.prirator.magazinegirl.ui.ZineCommentActivity;
import cn.prirator.magazinegirl.util.CacheUtils;
import cn.prirator.magazinegirl.util.ConfigManager;
import cn.prirator.magazinegirl.util.Const;
import cn.prirator.magazinegirl.widget.AudioImageView;
import cn.prirator.magazinegirl.widget.AudioUtil;
import cn.prirator.magazinegirl.widget.YohoRefreshListView;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Comments from an article page: view (J25), text (J26), voice (J27), play (J28), delete (J29). */
public class CommentTest extends BackendTestBase {

	private static void network(boolean on) {
		// A connected Wi-Fi info makes the app see itself as online, and null means no active
		// network at all.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	private static void login(String account, String password) {
		// Signs in straight through LoginManager, passing null as its first argument. Tests undo
		// it with ConfigManager.saveLoginUser(null).
		LoginManager.getInstance().yohocnLogin(null, RuntimeEnvironment.getApplication(), account, password);
	}

	/** The article page as the home banner opens it, and its comment page from the badge. */
	private static Activity article(String fid, String type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentContentActivity.class);
		return Robolectric.buildActivity(FragmentContentActivity.class, intent.putExtra("fid", fid).putExtra("type", type))
				.setup().get();
	}

	/**
	 * Intent of the comment page most recently opened by comments(). receiveResult needs it so the
	 * result matches the start the article made.
	 */
	private static Intent sOpened;

	private static ZineCommentActivity comments(Activity article) {
		// The badge click only records a started intent, because Robolectric does not launch it.
		// That intent is captured and used to build the page by hand.
		article.findViewById(R.id.commentLayout).performClick();
		sOpened = nextStarted(article);
		return Robolectric.buildActivity(ZineCommentActivity.class, sOpened).setup().get();
	}

	private static ListView list(Activity page) {
		return (ListView) page.findViewById(R.id.comment_list);
	}

	/** Comment texts as the rows show them, header left out. */
	private static String rows(Activity page) {
		ListView list = list(page);
		StringBuilder sb = new StringBuilder();
		// Starts at 1 because position 0 is the list's header. Each row is built fresh with
		// getView, so the text reflects the adapter's current data even before layout.
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Every comment ends with '|': one comment gives "Great feature.|" and an empty list
			// gives "".
			sb.append(((TextView) row.findViewById(R.id.text_contemt)).getText()).append('|');
		}
		return sb.toString();
	}

	private static void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		// A down at y=10 and a move to y=1500 in the same gesture drag the list 1490 pixels down.
		// The up then releases it, which starts the refresh.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 1500, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 1500, 0));
	}

	@Test
	public void articleBadgeOpensCommentsFetchedThenCachedAndPullRefreshes() throws Exception {
		final Activity article = article("2001", "collection");
		final TextView badge = (TextView) article.findViewById(R.id.count);
		// The badge shows the backend's comment count for article 2001 once the article has loaded
		// it.
		waitFor("comment count", () -> "1".equals(badge.getText().toString()));
		final ZineCommentActivity page = comments(article);
		waitFor("comments", () -> "Great feature.|".equals(rows(page)));

		// another reader comments meanwhile; pulling the list down fetches it
		login("lily@zine.example", "lily1234");
		// Publishing through CommentManager and then logging out puts a second comment on the
		// server without the page knowing, so only the pull can show it.
		assertTrue(CommentManager.getInstance().publishComment(message("2001", "0", "Agreed"), null).isSuccess());
		ConfigManager.saveLoginUser(null);
		pull(list(page));
		waitFor("refreshed comments", () -> "Great feature.|Agreed|".equals(rows(page)));
		page.finish();
		// Hands the finished page's result to the article as a result for the intent that opened
		// it. The badge then shows the new count of 2.
		shadowOf(article).receiveResult(sOpened, Activity.RESULT_OK, shadowOf(page).getResultIntent());
		assertEquals("2", badge.getText().toString());

		// offline, the page shows what the last visit cached
		network(false);
		// Emptying the log lets the next checks prove that the offline visit sent no showComments
		// request.
		LocalBackend.clearRequests();
		ZineCommentActivity cached = comments(article);
		// Checked at once without waitFor: offline, the page fills its list from the cache while
		// it is built.
		assertEquals("Great feature.|Agreed|", rows(cached));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
		assertTrue(requestsWith("comment/showComments").isEmpty());
		cached.finish();
		shadowOf(article).receiveResult(sOpened, Activity.RESULT_OK, shadowOf(cached).getResultIntent());
		assertEquals(View.VISIBLE, badge.getVisibility());
	}

	@Test
	public void pullWhileTheServerIsDownEndsItsSpinnerOverTheList() throws Exception {
		final ZineCommentActivity page = comments(article("2001", "collection"));
		waitFor("comments", () -> "Great feature.|".equals(rows(page)));
		final YohoRefreshListView list = (YohoRefreshListView) list(page);
		LocalBackend.stop();
		try {
			pull(list);
			// The spinner must be running right after the pull, and must stop once the request to
			// the stopped backend fails.
			assertTrue(NewsTest.spinning(list));
			waitFor("refresh failed", () -> !NewsTest.spinning(list));
		} finally {
			// Restarted in finally because the backend is started only once per class, and later
			// tests need it.
			LocalBackend.start();
		}
		// The failed refresh leaves the earlier rows in place.
		assertEquals("Great feature.|", rows(page));
	}

	private static void send(ZineCommentActivity page, String text) {
		((EditText) page.findViewById(R.id.edit)).setText(text);
		page.findViewById(R.id.send).performClick();
	}

	@Test
	public void textCommentNeedsLoginAndTextIsPostedOnlineAndQueuedOffline() throws Exception {
		final ZineCommentActivity page = comments(article("1002", "fragment"));
		send(page, "Hi");
		// With no login user, sending opens the login screen instead of posting.
		assertEquals(LoginActivity.class.getName(), nextStarted(page).getComponent().getClassName());

		login("lily@zine.example", "lily1234");
		// Text of only spaces is refused with a toast. The later count of one publish request
		// shows it also posted nothing.
		send(page, "   ");
		assertEquals(page.getString(R.string.input_comment_content), ShadowToast.getTextOfLatestToast());
		send(page, "Nice shoes");
		waitFor("posted comment", () -> "Nice shoes|".equals(rows(page)));
		String post = requestsWith("/comment/publishComment").get(0);
		// The body carries the article fid, type 0 for text, and the signed-in user's uid 10001.
		assertTrue(post, post.contains("\"fid\":\"1002\"") && post.contains("\"type\":\"0\"") && post.contains("\"uid\":\"10001\""));
		// After a successful send the input box is cleared.
		assertEquals("", ((EditText) page.findViewById(R.id.edit)).getText().toString());

		// offline the comment waits in the queue and shows at once; it is sent when the network is back
		network(false);
		send(page, "Later");
		// The queued comment shows at once, ahead of the one already fetched.
		assertEquals("Later|Nice shoes|", rows(page));
		// stamped in seconds, as the server's comments are
		long time = Long.parseLong(((Messages) list(page).getAdapter().getItem(1)).getTime());
		// Compared with the current time in seconds, allowing 60 seconds of leeway. A millisecond
		// stamp would be about 1000 times larger and fail.
		assertEquals(System.currentTimeMillis() / 1000, time, 60);
		assertEquals(1, requestsWith("/comment/publishComment").size());
		// The queue file name starts with the signed-in user's uid, 10001, which keeps queues
		// apart per user.
		File queue = new File(Const.CACHE + "10001_zineCommentCache.bin");
		assertTrue(queue.exists());
		network(true);
		// The connectivity broadcast is what makes the app send its queue. The queue file's
		// removal marks the queue as emptied.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor("queue sent", () -> !queue.exists());
		assertTrue(requestsWith("/comment/publishComment").get(1).contains("\"content\":\"Later\""));
		// The server now counts two comments for article 1002, so the queued one arrived.
		assertEquals("2", CommentManager.getInstance().getShowCommentList("0", "99", "1002").getCount());
	}

	private static Messages message(String fid, String type, String content) {
		Messages m = new Messages();
		m.setFid(fid);
		m.setType(type);
		m.setContent(content);
		// Only voice comments, type "2", get an audio length of 4. Text ones keep it null.
		m.setAudioTime("2".equals(type) ? "4" : null);
		return m;
	}

	private static void queue(String fid, String content) {
		// Queues a text comment for whoever is signed in, with no upload files.
		CacheUtils.addCacheCommentData(message(fid, "0", content), null);
	}

	/** A recorded voice file, as the page hands it to the upload. */
	private static List<UploadFile> voiceFile() throws Exception {
		// Created in the app's SD-card folder, which the base class empties after every test.
		File sound = File.createTempFile("voice", ".amr", new File(Const.SDCARD_ROOT));
		Files.write(sound.toPath(), SOUND);
		UploadFile part = new UploadFile();
		part.setmType("voice");
		part.setmFilePath(sound.getPath());
		return Collections.singletonList(part);
	}

	@Test
	public void queueIsEachUsersOwnAndKeepsOnlyWhatFailed() throws Exception {
		login("lily@zine.example", "lily1234");
		queue("1006", "from Lily");
		queue("9999", "on a removed article");
		CacheUtils.addCacheCommentData(message("1006", "2", null), voiceFile());
		login("mia", "mia5678");
		queue("1006", "from Mia");
		// Sending while the second user is signed in posts only that user's queue: one request,
		// carrying uid 10002.
		CacheUtils.sendCommentCache();
		assertEquals(1, requestsWith("/comment/publishComment").size());
		assertTrue(requestsWith("\"content\":\"from Mia\"").get(0).contains("\"uid\":\"10002\""));

		login("lily@zine.example", "lily1234");
		// Two runs for the first user. The good text is posted once and then leaves the queue. The
		// comment on article 9999 fails, stays queued and is posted again on the second run, which
		// gives 2 requests.
		CacheUtils.sendCommentCache();
		CacheUtils.sendCommentCache();
		assertEquals(1, requestsWith("\"content\":\"from Lily\"").size());
		assertTrue(requestsWith("\"content\":\"from Lily\"").get(0).contains("\"uid\":\"10001\""));
		assertEquals(2, requestsWith("\"content\":\"on a removed article\"").size());
		// the queued recording went up with its file
		Messages voice = CommentManager.getInstance().getShowCommentList("0", "99", "1006").getList().get(0);
		assertEquals("2", voice.getType());
		// The voice URL the server returns serves exactly the bytes of the queued file.
		assertArrayEquals(SOUND, new URL(voice.getVoice()).openStream().readAllBytes());
	}

	/**
	 * Written into every recording file so that uploads and downloads can be compared byte for
	 * byte.
	 */
	private static final byte[] SOUND = "#!AMR\nvoice of the test".getBytes();

	/**
	 * Holds the record button down until the long press starts the recorder, whose file gets
	 * SOUND, and then for the given real time, which the page measures.
	 */
	private static void record(ZineCommentActivity page, long millis) throws Exception {
		View button = page.findViewById(R.id.record_input_btn);
		long t = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// 600 ms of main-looper time with the button down lets the long press start the recorder.
		// Its file exists only after that, so SOUND is written then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		Files.write(AudioUtil.getiRecAudioFile().toPath(), SOUND);
		// Real time then passes in 50 ms steps while the looper runs, because the page measures
		// length on the wall clock. A millis of 0 releases the button straight away.
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		t = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	@Test
	public void voiceCommentIsRecordedUploadedAndServedBack() throws Exception {
		login("lily@zine.example", "lily1234");
		final ZineCommentActivity page = comments(article("1003", "fragment"));
		page.findViewById(R.id.voice).performClick();
		assertEquals(View.VISIBLE, page.findViewById(R.id.edit_voice).getVisibility());
		record(page, 2100);
		// A voice comment's row has empty text, so its single row renders as "|".
		waitFor("voice comment", () -> requestsWith("/comment/publishComment").size() == 1 && "|".equals(rows(page)));
		// the length is counted by a real-time timer, about one a second
		Messages voice = CommentManager.getInstance().getShowCommentList("0", "99", "1003").getList().get(0);
		// Holding for 2100 ms gives a length of 1 to 3, depending on where the timer's ticks fall.
		assertTrue(voice.getAudioTime().matches("[123]"));
		String post = requestsWith("/comment/publishComment").get(0);
		assertTrue(post, post.contains("\"type\":\"2\"") && post.contains("\"audioTime\":\"" + voice.getAudioTime()));
		assertArrayEquals(SOUND, new URL(voice.getVoice()).openStream().readAllBytes());
	}

	@Test
	public void tooShortRecordingIsDroppedAndTheNextTextGoesAsText() throws Exception {
		login("lily@zine.example", "lily1234");
		final ZineCommentActivity page = comments(article("1007", "fragment"));
		page.findViewById(R.id.voice).performClick();
		// Releasing right after the long press gives a recording too short to keep: nothing is
		// posted and one toast is shown.
		record(page, 0);
		assertTrue(requestsWith("/comment/publishComment").isEmpty());
		assertEquals(1, ShadowToast.shownToastCount());
		// Switching back to text input makes the next send a text comment of type 0.
		page.findViewById(R.id.word).performClick();
		send(page, "Text after");
		waitFor("text comment", () -> "Text after|".equals(rows(page)));
		String post = requestsWith("/comment/publishComment").get(0);
		assertTrue(post, post.contains("\"type\":\"0\""));
	}

	@Test
	public void tappingAVoiceCommentFetchesAndPlaysItAndASecondTapStops() throws Exception {
		login("mia", "mia5678");
		assertTrue(CommentManager.getInstance().publishComment(message("1004", "2", null), voiceFile()).isSuccess());
		ConfigManager.saveLoginUser(null);
		// Every player reports a length of 4000 ms with no preparation delay, so it can be
		// prepared and started.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
		// players act as a device's do in a wrong state: prepare without a source throws
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));

		final ZineCommentActivity page = comments(article("1004", "fragment"));
		// The list has two children: the header and the single voice comment.
		waitFor("voice row", () -> list(page).getChildCount() == 2);
		final AudioImageView voice = (AudioImageView) list(page).getChildAt(1).findViewById(R.id.record_contemt);
		assertEquals(View.VISIBLE, voice.getVisibility());
		voice.performClick();
		waitFor("playing", () -> AudioUtil.getMediaPlayer() != null);
		// The app saves the fetched recording in its audio folder, under the file name from the
		// voice URL's path. The bytes must be found there.
		String path = Const.ZINE_AUDIO_RECORD_PATH + new File(new URL(CommentManager.getInstance()
				.getShowCommentList("0", "9", "1004").getList().get(0).getVoice()).getPath()).getName();
		assertArrayEquals(SOUND, Files.readAllBytes(new File(path).toPath()));
		ShadowMediaPlayer player = shadowOf(AudioUtil.getMediaPlayer());
		assertEquals(DataSource.toDataSource(path), player.getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		// AudioUtil keeps the view that is playing, so a second tap on the same view stops it.
		assertEquals(voice, AudioUtil.getmOldAudioImageView());

		voice.performClick();
		waitFor("stopped", () -> AudioUtil.getmOldAudioImageView() == null);
		// Stopping releases the player, which reaches END, and clears both the player and the
		// playing view.
		assertEquals(null, AudioUtil.getMediaPlayer());
		assertEquals(ShadowMediaPlayer.State.END, player.getState());

		// a file the player cannot open: the tap plays nothing and keeps no player
		ShadowMediaPlayer.addException(DataSource.toDataSource(path), new IOException("setDataSource failed"));
		voice.performClick();
		// The tapped view is recorded again as current, but no player is kept.
		waitFor("tried", () -> AudioUtil.getmOldAudioImageView() == voice);
		assertNull(AudioUtil.getMediaPlayer());
	}

	private static void longPress(ListView list, int position) {
		// Calls the listener directly, with position as both position and id. Position 1 is the
		// first comment after the header.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
	}

	@Test
	public void ownCommentAloneCanBeDeletedAndStaysDeleted() throws Exception {
		login("lily@zine.example", "lily1234");
		Activity article = article("1001", "fragment");
		final ZineCommentActivity page = comments(article);
		waitFor("comments", () -> "Love this look!|Me too.|".equals(rows(page)));
		longPress(list(page), 1);
		// The first comment is not the signed-in user's, so its long press shows no delete dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		longPress(list(page), 2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("deleted", () -> "Love this look!|".equals(rows(page)));
		assertEquals(page.getString(R.string.delete_comment_success), ShadowToast.getTextOfLatestToast());
		// The delete request names comment id 2 on article 1001.
		assertTrue(requestsWith("/comment/deleteComment").get(0).contains("{\"commentID\":\"2\",\"fid\":\"1001\""));
		network(false);
		// Offline, the reopened page shows its cache, and the cache no longer holds the deleted
		// comment.
		assertEquals("Love this look!|", rows(comments(article)));
	}
}
