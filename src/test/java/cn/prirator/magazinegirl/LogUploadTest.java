/*
 * Tests the event-log upload that the application's onCreate starts, using two files under
 * Const.SDCARD_ROOT: the current log and a rotated old one. A log line starts with "#" for a
 * session header or "@" for an event, and ends with CRLF. At start, an old file is posted to
 * log.php and deleted once the post is accepted. The current file is rotated into the old one only
 * when it has reached 1024 bytes, and the new current file opens with this start's session.
 */
package cn.prirator.magazinegirl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.prirator.magazinegirl.util.Const;
import cn.prirator.magazinegirl.util.SystemLogUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** J55: the event log is uploaded to log.php when the app starts. */
public class LogUploadTest extends BackendTestBase {

	private static final File CURRENT = new File(Const.SDCARD_ROOT + "/grilEvent.bin");
	private static final File OLD = new File(Const.SDCARD_ROOT + "/oldgrilEvent.bin");

	/** The application starts again, as a new process: no session or user agent yet. */
	private static void startApp() {
		// Clearing both statics before onCreate mimics a new process, so the application builds a
		// fresh session and user agent instead of keeping the previous ones.
		YohoZineApplication.SESSION = null;
		YohoZineApplication.USER_AGENT = null;
		RuntimeEnvironment.getApplication().onCreate();
	}

	@Test
	public void leftoverLogIsPostedAtStartAndDroppedOnceAccepted() throws Exception {
		// the last session, an app opened and closed with no event, has no records
		Files.write(OLD.toPath(), ("#\"session\":\"dev_1\"\r\n@{\"event\":\"EA_LIKE\",\"params\":{\"TIME\":\"1\"}}\r\n"
				+ "#\"session\":\"dev_2\"\r\n").getBytes(StandardCharsets.UTF_8));
		startApp();
		// The upload runs off the test thread, so the test waits for both the request and the old
		// file's deletion.
		waitFor("log upload", () -> !requestsWith("analysis.example /log.php").isEmpty() && !OLD.exists());
		// The expected body holds only dev_1 with its one record, so the dev_2 header, which has
		// no events, is left out.
		assertTrue(requestsWith("/log.php").get(0).endsWith("[{\"session\":\"dev_1\",\"records\":[{\"event\":\"EA_LIKE\",\"params\":{\"TIME\":\"1\"}}]}]"));
		// the new log starts with this start's session, not an empty one
		String current = new String(Files.readAllBytes(CURRENT.toPath()), StandardCharsets.UTF_8);
		assertTrue(current.endsWith("#\"session\":\"" + YohoZineApplication.SESSION + "\"\r\n"));
	}

	@Test
	public void currentLogIsRotatedAndPostedOnlyFromOneKilobyte() throws Exception {
		startApp();
		SystemLogUtils.writeLog(RuntimeEnvironment.getApplication(), "visitMyMagazines", null);
		startApp();
		// The pause gives a start a chance to upload; because the log is still under 1024 bytes,
		// nothing may be posted.
		Thread.sleep(300);
		assertTrue(requestsWith("/log.php").isEmpty());
		assertTrue(CURRENT.length() < 1024);

		// Writes events until the file reaches the 1024-byte rotation threshold.
		while (CURRENT.length() < 1024) {
			SystemLogUtils.writeLog(RuntimeEnvironment.getApplication(), "visitMyMagazines", null);
		}
		startApp();
		waitFor("rotated log upload", () -> requestsWith("/log.php").size() == 1 && !OLD.exists());
		String body = requestsWith("/log.php").get(0);
		// The event written as "visitMyMagazines" is posted upper-cased with an EA_ prefix.
		assertTrue(body.contains("\"event\":\"EA_VISITMYMAGAZINES\""));
		String current = new String(Files.readAllBytes(CURRENT.toPath()), StandardCharsets.UTF_8);
		// After rotation the current file holds no event lines, only the new session's header.
		assertFalse(current.contains("@"));
		assertTrue(current.contains("#\"session\":\"" + YohoZineApplication.SESSION + "\""));
		assertFalse(OLD.exists());
	}
}
