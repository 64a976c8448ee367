package com.mellario.pay;

import android.os.Handler;
import android.os.Message;

import com.mivano.wukongrun.Purchase;
import com.mellario.pay.sdk.SkyPayServer;

/**
 * Receives the payment SDK's answer and hands it on to the game.
 */
public class Payhandle extends Handler {

	@Override
	public void handleMessage(Message msg) {
		if (msg.what != SkyPayServer.MSG_PAY_RESULT) {
			return;
		}
		if (msg.arg1 == SkyPayServer.PAY_RESULT_SUCCESS) {
			Purchase.purchaseSuccess();
		} else {
			Purchase.purchaseFailed();
		}
	}
}
