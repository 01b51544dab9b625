// Stand-in for the app maker's own utility library cn.yohoutils (not served by any registry); lets the app's code run.
package cn.yohoutils;

import java.security.MessageDigest;

public class SafetyUtil {
	/**
	 * MD5 of the UTF-8 bytes as lowercase hex: "32" gives all 32 chars, "16" the middle 16; null on failure.
	 */
	public static String encryptStringToMd5(String src, String bits) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(src.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return "16".equals(bits) ? sb.substring(8, 24) : sb.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
