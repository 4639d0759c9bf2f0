/*
 * Connects native code to a payment SDK. Initilize builds one shared instance and registers it as
 * the SDK delegate. The static launch methods return silently until that has happened; otherwise
 * they switch to the UI thread, copy the caller's credentials into the instance fields, then open
 * a top-up view or start a data request. SDK callbacks go straight on to native methods, and HTTP
 * results from the data request become either a success object or a negative failure code.
 */
package com.tencent.pao.pay;

import android.app.Activity;
import android.util.Log;

import com.pay.AndroidPay;
import com.pay.api.APPayGameService;
import com.pay.api.APPayResponseInfo;
import com.pay.api.IAPPayGameServiceCallBack;
import com.pay.http.APBaseHttpAns;
import com.pay.http.IAPHttpAnsObserver;
import com.pay.network.modle.APMpAns;
import com.tencent.pao.R;

public class PayHelper implements IAPPayGameServiceCallBack, IAPHttpAnsObserver {
	/**
	 * Shared singleton, null before Initilize and after hide; every static launcher checks it and
	 * does nothing while it is null.
	 */
	private static PayHelper sInstance;
	private static Activity sContext;
	private static String PAY_ENV = "release";
	private static String sAppID = "";
	private String mSessionId = "";
	private String mSessionType = "";
	private String mPayPf = "";
	private String mZoneId = "1";
	private String mActType = "common";
	private boolean mCanChange = false;
	private String mUserId = "";
	private String mUserKey = "";
	private String mSaveValue = "";
	private String mPfKey = "";
	private String mPayChannel = "wechat";
	/**
	 * Context and app id are replaced on every call, but SDK setup and delegate registration run
	 * only when no instance exists yet.
	 */
	public static void Initilize(Activity ctx, String appid){
		sContext = ctx;
		sAppID = appid;
		if(sInstance == null){
			sInstance = new PayHelper();
			AndroidPay.Initialize(sContext);
			AndroidPay.setOfferId(appid);
			AndroidPay.setEnv(PAY_ENV);
			AndroidPay.setLogEnable(true);
			APPayGameService.SetDelegate(sInstance);
		}
	}
	public static void launchView(final int platId, final String userId, final String userKey, final String pf, final String pfKey, final String saveVal){
		if(sInstance == null)return;
		// The SDK views are opened from the UI thread, and the credential fields are written there
		// too, so each launch overwrites the previous caller's values before sending its own
		// request.
		sContext.runOnUiThread(new Runnable() {
			public void run() {
				sInstance.setSkeyParams(platId, userId, userKey, pf, pfKey, saveVal);
				sInstance.LaunchPayWindow();
			}
		});
	}
	
	public static void hide(){
		if(sInstance != null){
			sInstance = null;
		}
	}
	
	public static PayHelper GetHelper(){
		return sInstance;
	}
	
	/**
	 * A platId of 1 selects the first session id/type pair; any other value, such as 0 or 2,
	 * selects the second pair.
	 */
	private void setSkeyParams(int platId, String userId, String userKey, String pf, String pfKey, String saveVal){
		mUserId = userId;
		mUserKey = userKey;
		mPayPf = pf;
		mPfKey = pfKey;
		mSaveValue = saveVal;
		if(platId == 1){
			mSessionId = "hy_gameid";
			mSessionType = "wc_actoken";
		}else{
			mSessionId = "openid";
			mSessionType = "kp_actoken";
		}
	}
	
	/**
	 * Both are implemented in native code and receive the SDK results unchanged.
	 */
	public native void nativePayGameServiceCallBack(APPayResponseInfo arg0);
	public native void nativePayGameNeedLogin();
	
	@Override
	public void PayGameNeedLogin() {
		nativePayGameNeedLogin();
	}
	
	@Override
	public void PayGameServiceCallBack(APPayResponseInfo payResponseInfo) {
		nativePayGameServiceCallBack(payResponseInfo);
	}

	private void LaunchPayWindow(){
		// The offer id is set again from sAppID before every launch; the log line below masks the
		// user key as "***".
		AndroidPay.setOfferId(sAppID);
		APPayGameService.LaunchSaveCurrencyView(this.mUserId, this.mUserKey,
				this.mSessionId, this.mSessionType,
				this.mZoneId,this. mPayPf,
				this.mPfKey,this. mActType, R.drawable.money_icon);
		Log.w("LaunchSaveCurrencyView", "APPayGameService.LaunchSaveCurrencyView( "+this.mUserId+","+"***"+","+this.mSessionId+","+this.mSessionType+","+this.mZoneId+","+this.mPayPf+","+this.mPfKey+","+this.mActType);
	}
	
	
	public static void launchMp(final int platId, final String userId, final String userKey, final String pf, final String pfKey){
		if(sInstance == null)return;
		sContext.runOnUiThread(new Runnable() {
			public void run() {
				sInstance.setSkeyParams(platId, userId, userKey, pf, pfKey, "0");
				sInstance.GetMpData();
			}
		});
	}
	
	private void GetMpData(){
		AndroidPay.setOfferId(sAppID);
		APPayGameService.LaunchMp(this.mUserId, this.mUserKey,
				this.mSessionId, this.mSessionType,
				this.mZoneId,this. mPayPf,
				this.mPfKey, this);
		Log.w("LaunchMpData", "APPayGameService.launchMp( "+this.mUserId+","+"***"+","+this.mSessionId+","+this.mSessionType+","+this.mZoneId+","+this.mPayPf+","+this.mPfKey+" )");
	}	
	
	@Override
	public void onStop(APBaseHttpAns ans) {
		// -1 means the request was stopped; -2 covers both transport errors and a non-zero result
		// code in onFinish.
		nativeMpGetFailed(-1);
	}

	@Override
	public void onError(APBaseHttpAns ans) {
		nativeMpGetFailed(-2);
	}

	@Override
	public void onFinish(APBaseHttpAns ans) {
		// The cast holds because GetMpData is the only shown place that registers this object as
		// an HTTP observer, so only LaunchMp responses arrive here.
		APMpAns mpAns = (APMpAns) ans;
		if(mpAns.getResultCode()==0){
			nativeMpGetSuccess(mpAns);
		}else{
			nativeMpGetFailed(-2);
		}
	}
	
	public native void nativeMpGetFailed(int code);
	
	public native void nativeMpGetSuccess(APMpAns mpAns);
		
	public static void launchMPSaveCurrencyView(final int platId, final String userId, final String userKey, final String pf,final String pfKey,final String offerId,final String discountType, final String discountUrl, final String saveValue, final String extras ){
		if(sInstance == null)return;
		sContext.runOnUiThread(new Runnable() {
			public void run() {
				sInstance.setSkeyParams(platId, userId, userKey, pf, pfKey, "0");
				sInstance.launchMPSaveCurrency(platId,offerId,discountType,discountUrl,saveValue,extras);
			}
		});
	}
	
	/**
	 * A platId of 2 selects the "bank" channel; every other value keeps the default channel.
	 */
	private void launchMPSaveCurrency(int platId,String offerId,String discountType,String discountUrl,String saveValue,String extras){
		String channel = "wechat";
		if(platId == 2)
			channel = "bank";			
		Log.d("m3e","AndroidPay.setOfferId("+offerId+")");
		APPayGameService.LaunchMPSaveCurrencyView(this.mUserId, this.mUserKey,
				this.mSessionId, this.mSessionType,
				this.mZoneId,this. mPayPf,
				this.mPfKey,this. mActType, saveValue, R.drawable.money_icon,channel,discountType, discountUrl,extras);
		Log.w("m3e", "APPayGameService.LaunchPayPropVindow( "+this.mUserId+","+"***"+","+this.mSessionId+","+this.mSessionType+","+this.mZoneId+","+this.mPayPf+","+this.mPfKey+","+this.mActType+","+ saveValue +","+this.mPayChannel+","+discountType+","+discountUrl +" )");
	}
	
}
