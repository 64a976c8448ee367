/*
 * A social-score bridge whose static entry points forward to the last constructed instance, which
 * checks the isLogin flag and then posts a message to its own Handler. The handler dispatches by
 * message code to deal methods that just log a line, so the request is handled on the handler's
 * thread instead of the caller's. A separate helper prints the MD5 hex digest of the app's first
 * signing signature.
 */
package com.mivano.wukongrun;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MopoSns {

	public static MopoSns instance = null;
	
	public static final int MSG_LOGIN = 1;
	public static final int MSG_UPDATE_SCORE = 2;
	public static final int MSG_GET_RANK = 3;
	public static final int MSG_SHOW_DEFAULT_RANK_DIALOG = 4;
	public boolean isLogin = false;
	private Context context;
	
	public MopoSns(Context context){
		this.context=context;
		// Each construction replaces the static instance, so the static entry points reach only
		// the newest object.
		instance = this;
	}
	public native void _sns_message(int flag,int data);
	public void showLogin(){
		if(!isLogin){
			_handler.sendEmptyMessage(MSG_LOGIN);
		}
	}

	public void updateScore(int score){
		if(isLogin){
			System.out.println("sns update score");
			Message msg = new Message();
			msg.what = MSG_UPDATE_SCORE;
			msg.obj = score;
			_handler.sendMessage(msg);
		}
	}

	public void getRank(){
		if(isLogin){
			
			_handler.sendEmptyMessage(MSG_GET_RANK);
			System.out.println("sns get rank");
		}
	}
	public void printSignature(){
		assert(Thread.currentThread()==WuKongRun.UI_THREAD);
		PackageManager pm  = context.getPackageManager();
		
		try {
			// Only the first signature is read; toCharsString gives its hex text, which is then
			// hashed again as a string.
			String tmp = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures[0].toCharsString();
			tmp = getMD5(tmp);
			System.out.println(tmp);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	private Handler _handler = new Handler() {
		public void handleMessage(Message msg) {
				
				switch(msg.what){
				case MSG_LOGIN:
					dealMsgLogin();
					break;
				case MSG_UPDATE_SCORE:
					int score = (Integer)msg.obj;
					dealMsgUpdateScore(score);
					break;
				case MSG_GET_RANK:
					dealMsgGetRank();
					break;
				case MSG_SHOW_DEFAULT_RANK_DIALOG:			
					// Shows the cached rank fields, not values carried in the message.
					showDefaultRankState(_lastrank,_rank,_score);
					break;
				default:
					break;
				}
				super.handleMessage(msg);
		}
	};
	
	void dealMsgLogin(){
		System.out.println("sns deal login");
	}
	
	void dealMsgUpdateScore(int score){
		System.out.println("deal msg update score");
	}
	
	void dealMsgGetRank(){
		System.out.println("deal msg rank");
	}
	int _lastrank;
	int _rank;
	int _score;
	void showDefaultRankState(int lastrank, int rank, int score){
		
	}
	private String getMD5(String val) throws NoSuchAlgorithmException {
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		md5.update(val.getBytes());
		byte[] data=md5.digest();
		return toHexString(data);
	}
	  
	private String toHexString(byte[] data){
		StringBuffer sValue = new StringBuffer();
		int c;
		for(int i = 0; i < data.length; i++){
			c=data[i];
			// Masking with 0xF0 before the unsigned shift keeps sign bits out: byte 0xAB is -85,
			// giving high nibble a then low nibble b, so each byte yields exactly two digits.
			sValue.append(Integer.toHexString((c&0xF0)>>>4));
			sValue.append(Integer.toHexString(c & 0x0F));
		}
		return sValue.toString();
	}
	
	//sns支持
	public static void _s_showLogin(){
		// Does nothing until some MopoSns has been constructed.
		if(instance!=null) instance.showLogin();
	}
	
	public static void _s_updatescore(int score){
		if(instance!=null) instance.updateScore(score);
	}
	
	public static void _s_getrank(){
		if(instance!=null) instance.getRank();
	}

}
