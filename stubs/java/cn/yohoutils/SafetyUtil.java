// Stand-in for the app maker's own utility library cn.yohoutils (not served by any registry); lets the app's code run.
package cn.yohoutils;

import java.security.MessageDigest;

public class SafetyUtil {
	/**
	 * MD5 of the UTF-8 bytes as 32 lowercase hex chars (the callers ask for "32"); null on failure.
	 */
	public static String encryptStringToMd5(String src, String bits) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(src.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
