// Part of the SDK stand-ins (Sina, Tencent Weibo, WeChat): where an accepted post or share is recorded.
package standin;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class ShareLog {
	/** Appends "service TAB text TAB picture-or-url" to <filesDir>/sdk_shares.log. */
	public static void append(Context context, String service, String text, String extra) throws IOException {
		try (Writer w = new OutputStreamWriter(new FileOutputStream(new File(context.getFilesDir(), "sdk_shares.log"), true), "UTF-8")) {
			w.write(service + "\t" + String.valueOf(text).replaceAll("\\s+", " ") + "\t" + extra + "\n");
		}
	}
}
