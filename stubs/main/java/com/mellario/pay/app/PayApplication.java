/*
 * Stand-in for the billing SDK's application hook (not the SDK): it logs the context that it
 * is given under the tag "PayApplication".
 */
package com.mellario.pay.app;

import android.content.Context;
import android.util.Log;

public class PayApplication {

	public void applicationOnCreat(Context context) {
		Log.i("PayApplication", "applicationOnCreat " + context);
	}
}
