/*
 * Starts a paid purchase through the SkyPay SDK for one of nine preset pay points, keeping all its
 * state in static fields. The caller sets activity, then calls initPayInfo once to read the
 * channel id and version code and fill payInfo. After that, each mellarioPay call posts a message
 * to a main-thread handler. The handler looks up the pay point and either shows a confirmation
 * dialog or goes straight to pay. pay signs the order, builds an "&"-joined key=value string and
 * hands it to the SDK, reporting a failed start to Purchase.
 */
package com.mellario.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.mivano.wukongrun.Purchase;
import com.mellario.pay.sdk.SkyPayServer;
import com.mellario.pay.sdk.SkyPaySignerInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Every member is static, so one set of state serves the whole process; each pay call overwrites
 * mPayHandler, mSkyPayServer, packInfo and mOrderInfo left by the previous one.
 */
public class Payment {
	
	/* 商户ID */
	private final static String MERCHANTID = "YOUR_MERCHANT_ID";

	/* 商户密钥 */
	private final static String MERCHANTPASSWD = "YOUR_MERCHANT_PASSWD";

	/* 应用ID */
	private final static String APPID = "YOUR_APP_ID";

	/* 计费系统ID */
	private final static String SYSTEMID = "300021";
	
	/**
	 * VERSION stays null until initPayInfo reads the version code, and pay passes it to
	 * setAppVersion as it stands.
	 */
	private static String VERSION;

	/* 支付方式 */
	private final static String PAYTYPE = "0";

	/**
	 * Keys of the order string built in pay; each is written as key=value and the pairs are joined
	 * with "&".
	 */
	private static final String ORDER_INFO_PAY_METHOD = "payMethod";
	private static final String ORDER_INFO_CHANNEL_ID = "channelId";
	private static final String ORDER_INFO_PAY_POINT_NUM = "payPointNum";
	private static final String ORDER_INFO_GAME_TYPE = "gameType";
	private static final String ORDER_INFO_PRODUCT_NAME = "productName";
	private static final String ORDER_INFO_ORDER_DESC = "orderDesc";
	private static final String ORDER_INFO_PAY_PRICE = "price";
	private static final String ORDER_INFO_SYSTEM_ID = "systemId";
	private static final String GAMETYPE = "0";

	private static final String TAG = Payment.class.getSimpleName();

	/**
	 * Must be set before initPayInfo or any purchase, because both use it for the package manager
	 * and assets, and as the dialog and SDK context.
	 */
	public static Activity activity;
	/**
	 * This is the default channel; initPayInfo replaces it with the text of the "channel" asset
	 * when that asset exists and is not empty.
	 */
	public static String CHANNELID = "12_zhiyifu1";

	private static String mOrderInfo = null;

	private static Payhandle mPayHandler = null;

	private static SkyPayServer mSkyPayServer = null;
	private static PackageManager packageManager = null;
	private static PackageInfo packInfo = null;

	/**
	 * The outer key is the pay point as a decimal string, "0" to "8". Each inner map holds
	 * payMethod, payPointNum, price and orderDesc. Only initPayInfo fills it, so a point outside
	 * that range yields a null info in the handler.
	 */
	private static Map<String, Map<String, String>> payInfo = new HashMap<String, Map<String, String>>();

	/**
	 * Carries the two arguments of mellarioPay to the handler in Message.obj.
	 */
	static class PayParams {
		public int payPoint;
		public boolean isSecondConfirm;
	}

	/**
	 * Bound to the main looper so mellarioPay may be called from any thread while the dialog and
	 * the SDK call still run on the UI thread. Only what == 1 is handled; other messages are
	 * dropped.
	 */
	private static Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				PayParams pp = (PayParams) msg.obj;
				// The key is the pay point itself. For example, pay point 3 reads key "3", whose
				// entry has payPointNum "4" and price "400".
				Map<String, String> info = payInfo.get(String.valueOf(pp.payPoint));
				showPay(info, pp.isSecondConfirm);
				break;
			}
		}
	};
	
	/**
	 * A second call reuses the current CHANNELID as the fallback default and overwrites the nine
	 * entries under the same keys.
	 */
	public static void initPayInfo() {
		String packageName = activity.getPackageName();
		CHANNELID = getChannelId(activity, CHANNELID);
		Log.i("pay", "Channel id = " + CHANNELID);
		PackageInfo pi = null;
		try {
			pi = activity.getPackageManager().getPackageInfo(packageName, 0);
			// versionCode is an int and is stored as its decimal string. If the package is not
			// found, VERSION keeps its earlier value.
			VERSION = String.valueOf(pi.versionCode);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}

		// Each price is divided by 100 for display, so "1000" appears as 10.0. Each orderDesc
		// holds the placeholder "N.NN", which showPay fills in.
		Map<String, String> info = new HashMap<String, String>();
		info.put("payMethod", "sms");
		info.put("payPointNum", "1");
		info.put("price", "1000");
		info.put(
				"orderDesc",
				"\ufffd\ufffd\u3129\ufffd\ufffd\u7455\ufffd\ufffd\ufffd\u8fab\u5782N.NN\ufffd\ufffd\ufffd\u951b\ufffd\u7490\ufffd\u6d94\u677f\ufffd\u67e5\ufffd\ufffd*9+\ufffd\ufffd\u63d2\ufffd\ufffd*9+\u7039\ufffd\ufffd\ufffd\ufffd*9+\u6fb6\ufffd\u5a32\ufffd*5\u951b\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u7ead\ufffd\u7481\u3086\ufffd\ufffd\u6d60\ufffd\u951b\ufffd");
		// Table keys start at "0", while payPointNum starts at "1", so each key is one less than
		// the pay point number it stores.
		payInfo.put("0", info);
		
		info = new HashMap<String, String>();
		info.put("payMethod", "sms");
		info.put("payPointNum", "2");
		info.put("price", "1000");
		info.put(
				"orderDesc",
				"\ufffd\ufffd\u3129\ufffd\ufffd\u7455\ufffd\ufffd\ufffd\u8fab\u5782N.NN\ufffd\ufffd\ufffd\u951b\ufffd\u7490\ufffd\u6d94\u626e\ufffd\u535e\ufffd\ufffd*20+\ufffd\ufffd\ufffd\u5997\ufffd*8000\u951b\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u7ead\ufffd\u7481\u3086\ufffd\ufffd\u6d60\ufffd\u951b\ufffd");
		payInfo.put("1", info);
		
		info = new HashMap<String, String>();
		info.put("payMethod", "sms");
		info.put("payPointNum", "3");
		info.put("price", "1000");
		info.put(
				"orderDesc",
				"\ufffd\ufffd\u3129\ufffd\ufffd\u7455\ufffd\ufffd\ufffd\u8fab\u5782N.NN\ufffd\ufffd\ufffd\u951b\ufffd\u7490\ufffd\u6d94\u62cc\ufffd\ufffd\u5997\ufffd*8000+\ufffd\ufffd\u63d2\ufffd\ufffd*9+\u6fb6\ufffd\u5a32\ufffd*5\u951b\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u7ead\ufffd\u7481\u3086\ufffd\ufffd\u6d60\ufffd\u951b\ufffd");
		payInfo.put("2", info);
		
		info = new HashMap<String, String>();
		info.put("payMethod", "sms");
		info.put("payPointNum", "4");
		info.put("price", "400");
		info.put(
				"orderDesc",
				"\ufffd\ufffd\u3129\ufffd\ufffd\u7455\ufffd\ufffd\ufffd\u8fab\u5782N.NN\ufffd\ufffd\ufffd\u951b\ufffd\u7490\ufffd\u6d94\ufffd40000\ufffd\ufffd\ufffd\u5997\ufffd\u951b\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u7ead\ufffd\u7481\u3086\ufffd\ufffd\u6d60\ufffd\u951b\ufffd");
		payInfo.put("3", info);
		
		info = new HashMap<String, String>();
		info.put("payMethod", "sms");
		info.put("payPointNum", "5");
		info.put("price", "1000");
		info.put(
				"orderDesc",
				"\ufffd\ufffd\u3129\ufffd\ufffd\u7455\ufffd\ufffd\ufffd\u8fab\u5782N.NN\ufffd\ufffd\ufffd\u951b\ufffd\u7490\ufffd\u6d94\ufffd80000\ufffd\ufffd\ufffd\u5997\ufffd\u951b\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u7ead\ufffd\u7481\u3086\ufffd\ufffd\u6d60\ufffd\u951b\ufffd");
		payInfo.put("4", info);
		
		info = new HashMap<String, String>();
		info.put("payMethod", "sms");
		info.put("payPointNum", "6");
		info.put("price", "1000");
		info.put(
				"orderDesc",
				"\ufffd\ufffd\u3129\ufffd\ufffd\u7455\ufffd\ufffd\ufffd\u8fab\u5782N.NN\ufffd\ufffd\ufffd\u951b\ufffd\u7490\ufffd\u6d94\u677f\u3049\u6d63\u5938\ufffd\ufffd\u7f08\u7877\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u7ead\ufffd\u7481\u3086\ufffd\ufffd\u6d60\ufffd\u951b\ufffd");
		payInfo.put("5", info);
		
		info = new HashMap<String, String>();
		info.put("payMethod", "sms");
		info.put("payPointNum", "7");
		info.put("price", "1000");
		info.put(
				"orderDesc",
				"\ufffd\ufffd\u3129\ufffd\ufffd\u7455\ufffd\ufffd\ufffd\u8fab\u5782N.NN\ufffd\ufffd\ufffd\u951b\ufffd\u7490\ufffd\u6d94\u62cc\ufffd\ufffd\ufffd\ufffd\u832c\u7c3f\ufffd\ufffd\u7889\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u7ead\ufffd\u7481\u3086\ufffd\ufffd\u6d60\ufffd\u951b\ufffd");
		payInfo.put("6", info);
		
		info = new HashMap<String, String>();
		info.put("payMethod", "sms");
		info.put("payPointNum", "8");
		info.put("price", "1000");
		info.put("orderDesc", "\ufffd\ufffd\u3129\ufffd\ufffd\u7455\ufffd\ufffd\ufffd\u8fab\u5782N.NN\ufffd\ufffd\ufffd\u951b\ufffd\u7490\ufffd\u6d94\u7248\ufffd\u5815\ufffd\ufffd\u7039\ufffd\u7039\ufffd\u951b\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u7ead\ufffd\u7481\u3086\ufffd\ufffd\u6d60\ufffd\u951b\ufffd");
		payInfo.put("7", info);
		
		info = new HashMap<String, String>();
		info.put("payMethod", "sms");
		info.put("payPointNum", "9");
		info.put("price", "1000");
		info.put("orderDesc", "\ufffd\ufffd\u3129\ufffd\ufffd\u7455\ufffd\ufffd\ufffd\u8fab\u5782N.NN\ufffd\ufffd\ufffd\u951b\ufffd\u7490\ufffd\u6d94\u677f\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u6d60\ufffd\u951b\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u7ead\ufffd\u7481\u3086\ufffd\ufffd\u6d60\ufffd\u951b\ufffd");
		payInfo.put("8", info);
	}
	
	/**
	 * Returns at once; the lookup, any dialog and the SDK call happen later on the main thread, so
	 * this may be called from any thread.
	 */
	public static void mellarioPay(int payPoint, boolean isSecondConfirm) {
		Message m = new Message();
		PayParams pp = new PayParams();
		pp.isSecondConfirm = isSecondConfirm;
		pp.payPoint = payPoint;
		m.what = 1;
		m.obj = pp;
		mHandler.sendMessage(m);
	}

	/**
	 * For the dialog text, "N.NN" becomes "%.1f" and is formatted with price / 100f. For example,
	 * "400" gives 4.0. The positive button runs pay with the stored fields. The negative button
	 * has a null listener, so it only closes the dialog, with no pay call and no failure report.
	 * With isSecondConfirm false, no dialog is shown.
	 */
	private static void showPay(final Map<String, String> info, boolean isSecondConfirm) {
		if(isSecondConfirm){
			new AlertDialog.Builder(activity)
			.setTitle("\ufffd\ufffd\ufffd\u7ec0\ufffd")
			.setMessage(String.format(info.get("orderDesc").replace("N.NN", "%.1f"), Integer.valueOf(info.get("price")) / 100f))
			.setPositiveButton("\u7ead\ufffd\u7481\ufffd", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					pay(info.get("payMethod"), info.get("payPointNum"), info.get("price"), info.get("orderDesc"));
				}
			})
			.setNegativeButton("\ufffd\ufffd\ufffd\u5a11\ufffd", null)
			.show();
		} else {
			pay(info.get("payMethod"), info.get("payPointNum"), info.get("price"), info.get("orderDesc"));
		}
	}


	private static void pay(String payMethod, String payPointNum, String price, String orderDesc) {

		// A new Payhandle is created and passed to init before any other SDK call on each
		// purchase.
		mPayHandler = new Payhandle();
		mSkyPayServer = SkyPayServer.getInstance();
		mSkyPayServer.init(mPayHandler);

		String merchantPasswd = MERCHANTPASSWD;

		String merchantId = MERCHANTID;

		if( (merchantId == null) || (merchantPasswd == null)) {
			return;
		}

		// The order id is the milliseconds since boot, as a decimal string.
		String orderId = (SystemClock.elapsedRealtime()) + "";
		packageManager = activity.getPackageManager();
		try {
			packInfo = packageManager.getPackageInfo(activity.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The label of the running application is sent to the signer as the app name.
		String appName = packInfo.applicationInfo.loadLabel(packageManager).toString();

		SkyPaySignerInfo skyPaySignerInfo = new SkyPaySignerInfo();
		skyPaySignerInfo.setMerchantPasswd(merchantPasswd);
		skyPaySignerInfo.setMerchantId(merchantId);
		skyPaySignerInfo.setAppId(APPID);
		skyPaySignerInfo.setAppName(appName);
		skyPaySignerInfo.setAppVersion(VERSION);
		skyPaySignerInfo.setPayType(PAYTYPE);
		skyPaySignerInfo.setPrice(price);
		skyPaySignerInfo.setOrderId(orderId);
		// The signed text produced from the signer info is placed after gameType, and the order
		// description follows it.
		String signOrderInfo = mSkyPayServer.getSignOrderString(skyPaySignerInfo);
		// For the first table entry this gives
		// "payMethod=sms&systemId=300021&channelId=<channel>&payPointNum=1&useAppUI=true&gameType=0&<signed>"
		// before orderDesc is appended.
		mOrderInfo = ORDER_INFO_PAY_METHOD + "=" + payMethod + "&" + ORDER_INFO_SYSTEM_ID + "=" + SYSTEMID + "&" + ORDER_INFO_CHANNEL_ID + "=" + CHANNELID + "&" + ORDER_INFO_PAY_POINT_NUM + "=" + payPointNum + "&" + "useAppUI=true" + "&" + ORDER_INFO_GAME_TYPE + "=" + GAMETYPE + "&" + signOrderInfo ;

		// Only a payMethod of "3rd" adds productName ahead of orderDesc; any other method appends
		// orderDesc alone.
		if("3rd".equals(payMethod)) {
			mOrderInfo = mOrderInfo + "&" + ORDER_INFO_PRODUCT_NAME + "=\ufffd\ufffd\ufffd\u749e\ufffd" + "&" + ORDER_INFO_ORDER_DESC + "=" + orderDesc;
		} else {
			mOrderInfo = mOrderInfo + "&" + ORDER_INFO_ORDER_DESC + "=" + orderDesc;
		}

		// A non-zero result is reported through Purchase.purchaseFailed. On zero this method
		// reports nothing more.
		int result = mSkyPayServer.startActivityAndPay(activity, mOrderInfo);
		if(result != 0) {
			Purchase.purchaseFailed();
		}
	}

	/**
	 * Returns the whole "channel" asset decoded as UTF-8, or definedChannel when opening or
	 * reading throws IOException or when available() is 0. The text is not trimmed, so a trailing
	 * newline in the asset becomes part of the id.
	 */
	private static String getChannelId(Context context, String definedChannel) {
        String channel = definedChannel;
        InputStream is = null;
        try {
            is = context.getAssets().open("channel");
            byte asset[] = null;
            if (is.available() != 0) {
                // The buffer is sized from available() and filled by a single read call.
                asset = new byte[is.available()];
                is.read(asset);
                channel = new String(asset, "utf-8");
            }
        } catch (IOException e) {
        }
        return channel;
    }
}
