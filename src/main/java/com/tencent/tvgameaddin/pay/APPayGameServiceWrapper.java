/*
 * Fronts the game-currency and goods payment screens. When TvGameAddin.needLaunchSDK() is false,
 * each call goes straight to APPayGameService. When it is true, the call runs
 * AndroidPayWrapper.performPayInitAtTv, shows a prompt, turns the image resource into bytes and
 * sends a DataPackage pay packet through TvGameAddin.sendData. Results of the remote path return
 * through parsePayResponse, which rebuilds an APPayResponseInfo and hands it to the delegate
 * stored by SetDelegate. SetDelegate also registers that delegate with APPayGameService, so both
 * paths report to the same callback. A remote response that arrives while no delegate is set is
 * dropped.
 */
package com.tencent.tvgameaddin.pay;

import com.pay.api.APPayGameService;
import com.pay.api.APPayResponseInfo;
import com.pay.api.IAPPayGameServiceCallBack;
import com.tencent.common.protocol.PayProtocol;
import com.tencent.common.util.Util;
import com.tencent.tvgameaddin.TvGameAddin;
import com.tencent.tvgameaddin.comm.DataPackage;

public class APPayGameServiceWrapper {
    private static final String TAG = APPayGameServiceWrapper.class.getSimpleName();
    
    public static void LaunchSaveCurrencyView(String userID, String userKey,
            String sessionId, String sessionType, String zoneId, String pf,
            String pfKey, String acctType, String saveValue, boolean isCanChange,
            int resId) {
        
        // The log records the mode and request fields but leaves out userKey and pfKey.
        Util.log(TAG, "LaunchSaveCurrencyView1: isTv=" + TvGameAddin.getInstance().needLaunchSDK() + ", userId=" + userID
                + ", sessionId=" + sessionId + ", sessionType=" + sessionType
                + ", zoneId=" + zoneId + ", pf=" + pf + ", acctType=" + acctType
                + ", saveValue=" + saveValue + ", isCanChange=" + isCanChange + ", gameCoinResId=" + resId);
        if(!TvGameAddin.getInstance().needLaunchSDK()) {
            APPayGameService.LaunchSaveCurrencyView(
                    userID,
                    userKey,
                    sessionId,
                    sessionType,
                    zoneId,
                    pf,
                    pfKey,
                    acctType,
                    saveValue,
                    isCanChange,
                    resId);
        } else {
            // Pay setup runs before the prompt and the packet, on every remote launch rather than
            // once.
            AndroidPayWrapper.performPayInitAtTv();
            TvGameAddin.getInstance().showMessageBox("请在手机上完成支付");
            
            // The packet carries image bytes instead of resId, since the receiving side gets the
            // picture itself rather than an id to look up.
            byte[] resBytes = TvGameAddin.getInstance().getImageByteArray(resId);
            TvGameAddin.getInstance().sendData(
                    DataPackage.packPayProtocol_LaunchSaveCurrencyView(
                            userID, userKey, sessionId, sessionType, zoneId, pf, pfKey, acctType, saveValue,
                             isCanChange, resBytes));
        }
    }

    /**
     * Shorter overload: the remote packet reuses the full packer with saveValue null and
     * isCanChange false, while the local call uses the SDK overload that has no such arguments.
     */
    public static void LaunchSaveCurrencyView(String userID, String userKey,
            String sessionId, String sessionType, String zoneId, String pf,
            String pfKey, String acctType, int resId) {
        
        Util.log(TAG, "LaunchSaveCurrencyView2: isTv=" + TvGameAddin.getInstance().needLaunchSDK() + ", userId=" + userID
                + ", sessionId=" + sessionId + ", sessionType=" + sessionType
                + ", zoneId=" + zoneId + ", pf=" + pf + ", acctType=" + acctType
                + ", gameCoinResId=" + resId);
        if(!TvGameAddin.getInstance().needLaunchSDK()) {
            APPayGameService.LaunchSaveCurrencyView(
                    userID,
                    userKey,
                    sessionId,
                    sessionType,
                    zoneId,
                    pf,
                    pfKey,
                    acctType,
                    resId);
        } else {
            AndroidPayWrapper.performPayInitAtTv();
            TvGameAddin.getInstance().showMessageBox("请在手机上完成支付");
            
            byte[] resBytes = TvGameAddin.getInstance().getImageByteArray(resId);
            TvGameAddin.getInstance().sendData(
                    DataPackage.packPayProtocol_LaunchSaveCurrencyView(
                            userID, userKey, sessionId, sessionType, zoneId, pf, pfKey, acctType, null, false, resBytes));                     
        }
    }

    /**
     * Always calls APPayGameService directly, whatever needLaunchSDK() returns, and logs nothing.
     */
    public static void LaunchSaveGoodsView(String UserID, String UserKey,
            String sessionId, String sessionType, String zoneId, String pf,
            String pfKey, String tokenUrl, int resId) {
        APPayGameService.LaunchSaveGoodsView(
                UserID,
                UserKey,
                sessionId,
                sessionType,
                zoneId,
                pf,
                pfKey,
                tokenUrl,
                resId);
    }

    /**
     * Like LaunchSaveCurrencyView but adds payChannel, discountType, discountUrl and extras, which
     * pass unchanged into both the SDK call and the packet.
     */
    public static void LaunchMPSaveCurrencyView(String userID, String userKey,
            String sessionId, String sessionType, String zoneId, String pf,
            String pfKey, String acctType, String saveValue, int resId,
            String payChannel, String discountType, String discountUrl,
            String extras) {
        
        Util.log(TAG, "LaunchMPSaveCurrencyView: isTv=" + TvGameAddin.getInstance().needLaunchSDK() + ", userId=" + userID
                + ", sessionId=" + sessionId + ", sessionType=" + sessionType
                + ", zoneId=" + zoneId + ", pf=" + pf + ", acctType=" + acctType
                + ", saveValue=" + saveValue + ", gameCoinResId=" + resId + ", payChannel=" + payChannel
                + ", discountType=" + discountType + ", discountUrl=" + discountUrl + ", extras=" + extras);
        if(!TvGameAddin.getInstance().needLaunchSDK()) {
            APPayGameService.LaunchMPSaveCurrencyView(
                    userID,
                    userKey,
                    sessionId,
                    sessionType,
                    zoneId,
                    pf,
                    pfKey,
                    acctType,
                    saveValue,
                    resId,
                    payChannel,
                    discountType,
                    discountUrl,
                    extras);
        } else {
            AndroidPayWrapper.performPayInitAtTv();
            TvGameAddin.getInstance().showMessageBox("请在手机上完成支付");

            byte[] resBytes = TvGameAddin.getInstance().getImageByteArray(resId);
            
            TvGameAddin.getInstance().sendData(
                    DataPackage.packPayProtocol_LaunchMPSaveCurrencyView(
                            userID, userKey, sessionId, sessionType, zoneId, pf, pfKey, acctType, saveValue,
                            resBytes, payChannel, discountType, discountUrl, extras));
        }
    }

    /**
     * Goods purchase identified by tokenUrl; in the remote mode resId becomes image bytes, as in
     * the currency calls.
     */
    public static void LaunchMPSaveGoodsView(String UserID, String UserKey,
            String sessionId, String sessionType, String zoneId, String pf,
            String pfKey, String tokenUrl, int resId, String payChannel,
            String discountType, String discountUrl, String extras) {
        
        Util.log(TAG, "LaunchMPSaveGoodsView: isTv=" + TvGameAddin.getInstance().needLaunchSDK() + ", userId=" + UserID
                + ", sessionId=" + sessionId + ", sessionType=" + sessionType
                + ", zoneId=" + zoneId + ", pf=" + pf + ", tokenUrl=" + tokenUrl
                + ", resId=" + resId + ", payChannel=" + payChannel
                + ", discountType=" + discountType + ", discountUrl=" + discountUrl + ", extras=" + extras);

        if(!TvGameAddin.getInstance().needLaunchSDK()) {
            APPayGameService.LaunchMPSaveGoodsView(
                    UserID, 
                    UserKey, 
                    sessionId, 
                    sessionType, 
                    zoneId, 
                    pf, 
                    pfKey, 
                    tokenUrl,
                    resId,
                    payChannel, 
                    discountType, 
                    discountUrl, 
                    extras);
        } else {
            AndroidPayWrapper.performPayInitAtTv();
            TvGameAddin.getInstance().showMessageBox("请在手机上完成支付");
            byte[] resBytes = TvGameAddin.getInstance().getImageByteArray(resId);
            TvGameAddin.getInstance().sendData(
                    DataPackage.packPayProtocol_LaunchMPSaveGoodsView(
                            UserID, UserKey, sessionId, sessionType, zoneId, pf, pfKey, tokenUrl, 
                            resBytes, payChannel, discountType, discountUrl, extras));
        }
    }

    /**
     * Shared by both modes: the SDK calls it directly, and parsePayResponse calls it for decoded
     * remote responses.
     */
    static private IAPPayGameServiceCallBack mDelegate = null;
    public static void SetDelegate(IAPPayGameServiceCallBack delegate) {
        Util.log(TAG, "SetDelegate: isTv=" + TvGameAddin.getInstance().needLaunchSDK());
        mDelegate = delegate;
        // Registering with APPayGameService as well means local purchases report to the same
        // delegate as remote ones.
        APPayGameService.SetDelegate(delegate);
    }

    /**
     * Matches the method name case-insensitively, so "launchsavecurrencyview" is handled too; any
     * other name, a null name or a null delegate makes the call do nothing.
     */
    public static void parsePayResponse(PayProtocol.ResponseMsg responseMsg) {
        if(mDelegate != null && responseMsg.mMethodName != null &&
                responseMsg.mMethodName.compareToIgnoreCase("LaunchSaveCurrencyView") == 0) {
            // A response that needs login only triggers PayGameNeedLogin; no APPayResponseInfo is
            // built for it.
            if (responseMsg.mNeedLogin) {
                mDelegate.PayGameNeedLogin();
                Util.log(TAG, "parsePayResponse: need login");
            } else {
                // Seven fields are copied one to one, with mProviderState going to provideState
                // and mMsg to resultMsg.
                APPayResponseInfo apPayResponseInfo = new APPayResponseInfo();

                apPayResponseInfo.resultCode = responseMsg.mCode;
                apPayResponseInfo.realSaveNum = responseMsg.mSaveNum;
                apPayResponseInfo.payChannel = responseMsg.mPayChannel;
                apPayResponseInfo.payState = responseMsg.mPayState;
                apPayResponseInfo.provideState = responseMsg.mProviderState;
                apPayResponseInfo.resultMsg = responseMsg.mMsg;
                apPayResponseInfo.extendInfo = responseMsg.mExtendInfo;

                Util.log(TAG, "decode: errCode=" + responseMsg.mCode + ", msg=" + responseMsg.mMsg + ", methodName=" + responseMsg.mMethodName +
                            ", payChannel=" + responseMsg.mPayChannel + ", payState=" + responseMsg.mPayState + ", providerState=" + responseMsg.mProviderState +
                            ", saveNum=" + responseMsg.mSaveNum + ", extendInfo=" + responseMsg.mExtendInfo);
                
                // Called after the log line, so the decoded values are recorded even if the
                // delegate throws.
                mDelegate.PayGameServiceCallBack(apPayResponseInfo);
            }
        }
    }
}
