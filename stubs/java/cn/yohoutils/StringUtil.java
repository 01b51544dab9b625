// Stand-in for the app maker's own utility library cn.yohoutils (not served by any registry); lets the app's code run.
package cn.yohoutils;

import java.net.URLDecoder;

public class StringUtil {
	public static int valueOfInt(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	public static long valueOfLong(String s, long def) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	/** URL-decodes s with enc (UTF-8 when empty); s itself on error. */
	public static String GetURLDecoder(String s, String enc) {
		try {
			return URLDecoder.decode(s, enc == null || enc.length() == 0 ? "UTF-8" : enc);
		} catch (Exception e) {
			return s;
		}
	}
}
