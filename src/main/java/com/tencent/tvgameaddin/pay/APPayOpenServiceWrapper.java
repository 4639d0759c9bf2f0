/*
 * Fronts the service-subscription payment screen in the same two-way manner as the game-currency
 * wrapper. When needLaunchSDK() is false, the call goes to APPayOpenService. Otherwise, pay setup
 * runs, a prompt is shown, and a DataPackage packet with the image bytes goes out through
 * TvGameAddin.sendData. Remote results come back through parsePayResponse to the delegate that
 * SetDelegate stores and also registers with APPayOpenService.
 */
package com.tencent.tvgameaddin.pay;

import com.pay.api.APPayOpenService;
import com.pay.api.APPayResponseInfo;
import com.pay.api.IAPPayOpenServiceCallBack;
import com.tencent.common.protocol.PayProtocol;
import com.tencent.common.util.Util;
import com.tencent.tvgameaddin.TvGameAddin;
import com.tencent.tvgameaddin.comm.DataPackage;

public class APPayOpenServiceWrapper {
    
    private static final String TAG = APPayOpenServiceWrapper.class.getSimpleName();
    
    static public void LaunchOpenServiceView(
            String UserID,
            String UserKey,
            String sessionId,
            String sessionType,
            String pf,
            String pfKey,
            String serviceCode,
            String serviceName,
            int resId,
            String openMonth,
            boolean isCanChange,
            String remark) {
        
        // Logs the mode and request fields but not UserKey or pfKey.
        Util.log(TAG, "LaunchOpenServiceView1: isTv=" + TvGameAddin.getInstance().needLaunchSDK() + ", userId=" + UserID
                + ", sessionId=" + sessionId + ", sessionType=" + sessionType
                + ", pf=" + pf + ", serviceCode=" + serviceCode
                + ", serviceName=" + serviceName + ", serviceResId=" + resId + ", openMonth=" + openMonth
                + ", isCanChange=" + isCanChange +", remark=" + remark);
        if(!TvGameAddin.getInstance().needLaunchSDK()) {
            APPayOpenService.LaunchOpenServiceView(
                    UserID,
                    UserKey,
                    sessionId,
                    sessionType,
                    pf,
                    pfKey,
                    serviceCode,
                    serviceName,
                    resId,
                    openMonth,
                    isCanChange,
                    remark);
        } else {
            // Pay setup runs before the prompt and the packet on every remote launch.
            AndroidPayWrapper.performPayInitAtTv();
            TvGameAddin.getInstance().showMessageBox("请在手机上完成支付");
            
            // The packet carries the image bytes for resId rather than the id.
            byte[] resBytes = TvGameAddin.getInstance().getImageByteArray(resId);
            TvGameAddin.getInstance().sendData(
                    DataPackage.packPayProtocol_LaunchOpenServiceView(
                            UserID, UserKey, sessionId, sessionType, pf, pfKey, serviceCode, serviceName, resBytes, openMonth, isCanChange, remark));            
        }
    }

    /**
     * Shorter overload: the remote packet reuses the full packer with openMonth null and
     * isCanChange false.
     */
    static public void LaunchOpenServiceView(String UserID, String UserKey,
            String sessionId, String sessionType, String pf, String pfKey,
            String serviceCode, String serviceName, int resId, String remark) {
        
        Util.log(TAG, "LaunchOpenServiceView2: isTv=" + TvGameAddin.getInstance().needLaunchSDK() + ", userId=" + UserID
                + ", sessionId=" + sessionId + ", sessionType=" + sessionType
                + ", pf=" + pf + ", serviceCode=" + serviceCode
                + ", serviceName=" + serviceName + ", serviceResId=" + resId + ", remark=" + remark);
        if(!TvGameAddin.getInstance().needLaunchSDK()) {
            APPayOpenService.LaunchOpenServiceView(
                    UserID,
                    UserKey,
                    sessionId,
                    sessionType,
                    pf,
                    pfKey,
                    serviceCode,
                    serviceName,
                    resId,
                    remark);
        } else {
            AndroidPayWrapper.performPayInitAtTv();
            TvGameAddin.getInstance().showMessageBox("请在手机上完成支付");
            
            byte[] resBytes = TvGameAddin.getInstance().getImageByteArray(resId);
            TvGameAddin.getInstance().sendData(
                    DataPackage.packPayProtocol_LaunchOpenServiceView(
                            UserID, UserKey, sessionId, sessionType, pf, pfKey, serviceCode, serviceName, resBytes, null, false, remark));
        }
    }
    
    /**
     * Both modes report here, directly from APPayOpenService or through parsePayResponse.
     */
    static private IAPPayOpenServiceCallBack mDelegate = null;
    static public void SetDelegate(IAPPayOpenServiceCallBack delegate) {
        Util.log(TAG, "SetDelegate: isTv=" + TvGameAddin.getInstance().needLaunchSDK());
        mDelegate = delegate;
        APPayOpenService.SetDelegate(delegate);
    }
    
    /**
     * Only responses whose method name equals "LaunchOpenServiceView", ignoring case, reach the
     * delegate; with a null delegate or null name, nothing happens.
     */
    public static void parsePayResponse(PayProtocol.ResponseMsg responseMsg) {
        if(mDelegate != null && responseMsg.mMethodName != null &&
                responseMsg.mMethodName.compareToIgnoreCase("LaunchOpenServiceView") == 0) {
            // A login-needed response calls PayOpenServiceNeedLogin and builds no result object.
            if (responseMsg.mNeedLogin) {
                mDelegate.PayOpenServiceNeedLogin();
            } else {
                // The same seven fields as in the game-currency wrapper are copied, then handed to
                // PayOpenServiceCallBack.
                APPayResponseInfo apPayResponseInfo = new APPayResponseInfo();

                apPayResponseInfo.resultCode = responseMsg.mCode;
                apPayResponseInfo.realSaveNum = responseMsg.mSaveNum;
                apPayResponseInfo.payChannel = responseMsg.mPayChannel;
                apPayResponseInfo.payState = responseMsg.mPayState;
                apPayResponseInfo.provideState = responseMsg.mProviderState;
                apPayResponseInfo.resultMsg = responseMsg.mMsg;
                apPayResponseInfo.extendInfo = responseMsg.mExtendInfo;
                
                mDelegate.PayOpenServiceCallBack(apPayResponseInfo);
            }
        }
    }
}
