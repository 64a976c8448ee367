/*
 * Application subclass that, once the process-wide context exists, hands it to the payment
 * library's application setup.
 */
package com.mivano.wukongrun;

import android.app.Application;

import com.mellario.pay.app.PayApplication;

public class GameAppliaction extends Application{

	private PayApplication payApplication = new PayApplication();

	@Override
	public void onCreate() {
		super.onCreate();
		payApplication.applicationOnCreat(this.getApplicationContext());
	}

}
