/*
 * Renders the app's first two screens under Robolectric for each device profile. run builds the
 * splash, advances the main looper's fake clock by eight seconds so the splash starts its
 * successor, and builds that activity from the captured intent with its extras. It then pumps the
 * looper for three seconds of real time so worker threads can post back. show prints the visible
 * view tree through the recursive print and draws the decor view into an ARGB bitmap.
 */
package cn.prirator.magazinegirl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.prirator.magazinegirl.ui.YohoZineStartActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host, as the README says: Robolectric creates the application, launches
 * the splash, goes on past it to the home screen as a user would, prints what each screen shows
 * and saves a PNG of it under target/host/. Run with: mvn test -Dtest=AppHost
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost extends BackendTestBase {

	@Test
	public void phone() throws Exception {
		run("phone");
	}

	@Test
	@Config(qualifiers = "w800dp-h1280dp-mdpi")
	public void pad() throws Exception {
		run("pad");
	}

	private void run(String device) throws Exception {
		// native graphics: the main thread loads the JNI classes before image loaders decode on workers
		BitmapFactory.decodeFile("stubs/server/data/files/news1.jpg");
		Activity splash = Robolectric.buildActivity(YohoZineStartActivity.class).setup().get();
		show(device + "-1-splash", splash);
		// idleFor advances the fake clock, so delayed posts on the splash run without a real wait.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		Intent next = nextStarted(splash);
		// Builds whichever activity the splash started, named by the intent's component.
		Activity home = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		// let the home screen's requests and image loads land
		long end = System.currentTimeMillis() + 3000;
		// idle runs the main-thread messages already queued; the sleep gives workers real time to
		// finish and queue more.
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		show(device + "-2-home", home);
	}

	private static void show(String name, Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + name + ": " + activity.getClass().getName());
		print(root, "  ");
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/host/" + name + ".png");
		// Creates target/host on the first run.
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("   saved " + png.getPath());
	}

	private static void print(View v, String indent) {
		// A view that is not VISIBLE is skipped along with all its children.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Only ids in the app's own resource package (top byte 0x7f) are named; other ids print as
		// an empty name.
		String id = v.getId() > 0 && (v.getId() >>> 24) == 0x7f ? v.getResources().getResourceEntryName(v.getId()) : "";
		// Views with text print it; others print only when they have a named id, but children of
		// unnamed groups are still visited.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(indent + v.getClass().getSimpleName() + " " + id + ": " + ((TextView) v).getText());
		} else if (!id.isEmpty()) {
			System.out.println(indent + v.getClass().getSimpleName() + " " + id);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), indent + "  ");
			}
		}
	}
}
