/*
 * Static purchase hooks: doPurchase logs all three arguments but passes only purchaseId to the
 * payment library; purchaseSuccess and purchaseFailed are native hooks for the result.
 */
package com.mivano.wukongrun;

import android.util.Log;

import com.mellario.pay.Payment;

public class Purchase {
	private static String TAG = Purchase.class.getSimpleName();
	
	public static String getChannel() {
		return Payment.CHANNELID;
	}
	
	public static native void purchaseSuccess();
	public static native void purchaseFailed();

	/**
	 * 
	 * 支付
	 * 
	 * @param purchaseId
	 *            计费的标志Id
	 * @param price
	 *            计费价格
	 * @param description
	 *            计费点的描述
	 */
	public static void doPurchase(int purchaseId, int price, String description) {
		Log.i(TAG, "doPurchase purchaseId=" + purchaseId + " price=" + price
				+ " description=" + description);
		// Price and description are only logged.
		Payment.mellarioPay(purchaseId, false);
	}
}
