/*
 * Static helpers that hand phone, SMS and email actions to the system: callPhone and sendEmail
 * build intents and start an activity, while sendSMS sends directly through SmsManager.
 */
package cn.prirator.magazinegirl.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;

public class ActionUtil {
	/**
	 * 执行打电话操作
	 */
	public static void callPhone(Context context, String phoneNumber,
			boolean bShowDial) {
		if (phoneNumber == null || phoneNumber.length() == 0) {
			return;
		}

		// Adds the scheme so Uri.parse yields a tel URI; a number already starting with tel: is
		// left unchanged.
		if (!phoneNumber.startsWith("tel:")) {
			phoneNumber = "tel:" + phoneNumber;
		}

		// bShowDial为true时先进拨号界面，由用户确认后再拨出
		Intent intent = new Intent(bShowDial ? Intent.ACTION_DIAL : Intent.ACTION_CALL, Uri
				.parse(phoneNumber));
		context.startActivity(intent);
	}

	/**
	 * 执行发送短信操作
	 */
	public static void sendSMS(Context context, String smsAddress,
			String smsContent) {
		SmsManager smsManager = SmsManager.getDefault();
		// The sent-status callback is a broadcast of an empty Intent, and no delivery callback is
		// passed.
		PendingIntent pintent = PendingIntent.getBroadcast(context, 0,
				new Intent(), 0);
		smsManager.sendTextMessage(smsAddress, null, smsContent, pintent, null);
	}

	/**
	 * 执行发送邮件操作
	 */
	public static void sendEmail(Context context, String mailAddress,
			String mailTitle, String mailContent) {
		// ACTION_SENDTO with a mailto URI limits the choice to email apps; an empty or null
		// address returns before anything is started.
		Intent data = new Intent(Intent.ACTION_SENDTO);
		if (mailAddress == null || mailAddress.length() == 0) {
			return;
		}

		String address = "mailto:" + mailAddress;

		data.setData(Uri.parse(address));
		data.putExtra(Intent.EXTRA_SUBJECT, mailTitle);
		data.putExtra(Intent.EXTRA_TEXT, mailContent);

		context.startActivity(data);
	}

}
