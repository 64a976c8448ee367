/*
 * Stand-in for the billing SDK's payment server (not the SDK, and no payment is made): it signs
 * orders, logs each order it is given under the tag "SkyPayServer", and answers every payment
 * unpaid to the Handler given to init, unless a test has called setAnswerPaid(true).
 */
package com.mellario.pay.sdk;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SkyPayServer {

	/** Message.what of an answer; its arg1 is PAY_RESULT_SUCCESS or PAY_RESULT_FAILED. */
	public static final int MSG_PAY_RESULT = 1000;
	public static final int PAY_RESULT_SUCCESS = 0;
	public static final int PAY_RESULT_FAILED = 1;

	private static final SkyPayServer INSTANCE = new SkyPayServer();

	private Handler handler;
	/** The Handler that still waits for the answer to the latest payment. */
	private Handler answering;
	private boolean answerPaid;

	public static SkyPayServer getInstance() {
		return INSTANCE;
	}

	/** For tests only: whether later payments are answered paid. */
	public void setAnswerPaid(boolean answerPaid) {
		this.answerPaid = answerPaid;
	}

	public void init(Handler handler) {
		this.handler = handler;
	}

	/** The order's fields as key=value pairs joined by "&", then their signature; never the password. */
	public String getSignOrderString(SkyPaySignerInfo info) {
		String fields = "merchantId=" + info.merchantId + "&appId=" + info.appId + "&appName=" + info.appName
				+ "&appVersion=" + info.appVersion + "&payType=" + info.payType + "&price=" + info.price
				+ "&orderId=" + info.orderId;
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] digest = md5.digest((fields + "&key=" + info.merchantPasswd).getBytes(StandardCharsets.UTF_8));
			StringBuilder sign = new StringBuilder();
			for (byte b : digest) {
				sign.append(String.format("%02x", b));
			}
			return fields + "&merchantSign=" + sign;
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Returns 0 when the payment starts, -1 while the answer to an earlier payment is still pending. */
	public int startActivityAndPay(Activity activity, String orderInfo) {
		if (answering != null && answering.hasMessages(MSG_PAY_RESULT)) {
			return -1;
		}
		Log.i("SkyPayServer", orderInfo);
		answering = handler;
		handler.sendMessage(handler.obtainMessage(MSG_PAY_RESULT,
				answerPaid ? PAY_RESULT_SUCCESS : PAY_RESULT_FAILED, 0));
		return 0;
	}
}
