/*
 * Cocos2d-x activity that loads the native library "game" on class load, then in onCreate
 * publishes itself as the static context, sets up payment, records the UI thread and creates the
 * MopoSns singleton. Native code calls c2j_exitDialog, which posts to a static handler that shows
 * an exit confirmation; confirming calls the native runExit.
 */
package com.mivano.wukongrun;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.mellario.pay.Payment;
import com.mellario.pay.app.PayApplication;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class WuKongRun extends Cocos2dxActivity{

	private final PayApplication payApplication = new PayApplication();

	private static final int MESSAGE_EXIT_GAME = 100;

	static {
		System.loadLibrary("game");
	}
	public static native void runExit();

	public static Context STATIC_REF;

	public static Thread UI_THREAD;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		STATIC_REF = this;
		//初始化支付参数
		Payment.activity = this;
		// Payment.activity is assigned first so it is already set when initPayInfo runs.
		Payment.initPayInfo();
		payApplication.applicationOnCreat(this.getApplicationContext());
		// Kept for the thread assertion in MopoSns.printSignature.
		UI_THREAD=Thread.currentThread();
		new MopoSns(this);
	}
    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
    	Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
    	// WuKongRun should create stencil buffer
    	glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

        return glSurfaceView;
    }
    public static Context getContext() {
    	return STATIC_REF;
    }
	public static void c2j_exitDialog() {
		sHandler.sendEmptyMessage(MESSAGE_EXIT_GAME);// Cocos 回调主线调退到出主页面
	}

	private static Handler sHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MESSAGE_EXIT_GAME) {
				new AlertDialog.Builder(STATIC_REF).setTitle("退出游戏")
						.setMessage("你确定退出游戏吗？")
						.setNegativeButton("返回", null)//点击返回退出对话框
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								runExit();
							}
						})
						.show();
			}
		}
	};

	public static void runExitCallback(){
		runExit();
	}
}
