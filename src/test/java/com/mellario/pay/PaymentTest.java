/*
 * Robolectric tests of the payment flow: each test starts the game activity, drives Purchase or
 * Payment, and reads back what was logged under "SkyPayServer" (orders sent) and under "game"
 * (results handed to the game). Pay answers arrive as queued main-looper messages, so results show
 * up only after the looper is idled.
 */
package com.mellario.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.mellario.pay.sdk.SkyPayServer;
import com.mivano.wukongrun.Purchase;
import com.mivano.wukongrun.WuKongRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

	@Before
	public void startApp() {
		Robolectric.buildActivity(WuKongRun.class).setup();
	}

	/**
	 * SkyPayServer is a singleton, so a paid answer set by one test would otherwise carry into the
	 * next.
	 */
	@After
	public void answerUnpaid() {
		SkyPayServer.getInstance().setAnswerPaid(false);
	}

	/**
	 * Idles the main looper first so queued pay answers and posted dialogs are handled. ShadowLog
	 * keeps every entry since the test began, so indices count across calls.
	 */
	private static List<String> logged(String tag) {
		shadowOf(Looper.getMainLooper()).idle();
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	@Test
	public void doPurchaseSendsTheItemsOrderAndHandsOnTheAnswer() {
		Purchase.doPurchase(3, 400, "40000 gold");
		String order = logged("SkyPayServer").get(0);
		// Item index 3 gives payPointNum=4 here and index 0 gives 1 below, so the point number is
		// the index plus one.
		assertTrue(order, order.startsWith("payMethod=sms&systemId=300021&channelId=12_zhiyifu1&payPointNum=4&"));
		assertTrue(order, order.contains("&appName=WuKongRun&appVersion=1&payType=0&price=400&"));
		// A 32-digit lowercase hex signature is the length of an MD5 digest written as hex.
		assertTrue(order, order.matches(".*&merchantSign=[0-9a-f]{32}&orderDesc=.*"));
		assertFalse(order, order.contains("YOUR_MERCHANT_PASSWD"));
		assertEquals(List.of("purchaseFailed"), logged("game"));

		SkyPayServer.getInstance().setAnswerPaid(true);
		Purchase.doPurchase(0, 1000, "gift");
		order = logged("SkyPayServer").get(1);
		assertTrue(order, order.contains("&payPointNum=1&") && order.contains("&price=1000&"));
		assertEquals(List.of("purchaseFailed", "purchaseSuccess"), logged("game"));
	}

	@Test
	public void confirmDialogShowsThePriceAndPaysOnlyOnThePositiveButton() {
		SkyPayServer.getInstance().setAnswerPaid(true);
		Payment.mellarioPay(3, true);
		// Called only to idle the looper so the dialog is showing before it is read.
		logged("game");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("4.0"));
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(logged("SkyPayServer").isEmpty());
		assertTrue(logged("game").isEmpty());

		Payment.mellarioPay(3, true);
		logged("game");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(1, logged("SkyPayServer").size());
		assertEquals(List.of("purchaseSuccess"), logged("game"));
	}

	@Test
	public void paymentThatTheSdkCannotStartFailsStraightAway() {
		SkyPayServer.getInstance().setAnswerPaid(true);
		Purchase.doPurchase(3, 400, "first");
		Purchase.doPurchase(4, 1000, "second, while the first is unanswered");
		// The first answer is still queued because the looper was not idled, so the server refuses
		// the second start. Its failure is logged at once, ahead of the first payment's success.
		assertEquals(1, logged("SkyPayServer").size());
		assertEquals(List.of("purchaseFailed", "purchaseSuccess"), logged("game"));
	}
}
