/*
 * Routes share and login calls either straight to the WeGame SDK on this device or, when
 * TvGameAddin.needLaunchSDK() is true, into DataPackage packets handed to TvGameAddin.sendData.
 * Share results from the remote side come back through parseShareResponse, which turns a
 * ShareProtocol.ResponseMsg into a ShareRet for the registered observer. All state is static: the
 * observer, the MsdkBaseInfo kept by Initialized, and a one-shot flag. That flag makes the QQ
 * share methods send an Initialized packet, built from the stored app ids and keys, before their
 * first share packet. Initialized must therefore run before the first QQ share in the remote mode.
 */
package com.tencent.tvgameaddin.msdk;

import android.app.Activity;

import com.tencent.common.protocol.ShareProtocol;
import com.tencent.common.util.Util;
import com.tencent.msdk.WeGame;
import com.tencent.msdk.api.MsdkBaseInfo;
import com.tencent.msdk.api.ShareRet;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.msdk.api.eQQScene;
import com.tencent.msdk.api.eWechatScene;
import com.tencent.msdk.consts.EPlatform;
import com.tencent.tvgameaddin.TvGameAddin;
import com.tencent.tvgameaddin.comm.DataPackage;

public class WGPlatformWrapper {
    private static final String TAG = "WGPlatformWrapper";

    /**
     * Receives remote share results in parseShareResponse; it stays null unless WGSetObserver ran
     * while needLaunchSDK() was true.
     */
    private static WGPlatformWrapperObserver mObserver = null;
    /**
     * A call made while needLaunchSDK() is false leaves the previous observer, or null, in place,
     * so parseShareResponse then notifies nobody.
     */
    public static void WGSetObserver(final WGPlatformWrapperObserver observer) {
        if(TvGameAddin.getInstance().needLaunchSDK()) { // 只能在第三方调用该接口
            mObserver = observer;
        }
    }
    
    /**
     * Kept only for the QQ share methods, which read its wxAppId, wxAppKey, qqAppId, qqAppKey and
     * offerId to build the one-time Initialized packet.
     */
    private static MsdkBaseInfo baseInfo = null;
    private static boolean isInitialized = false;
    private static boolean isTvGameAddinInitComplete = false;
    
    public static void onTvGameAddinInitComplete() {
        Util.log(TAG, "onTvGameAddinInitComplete");
    }
    
    /**
     * Initializes the local SDK in both modes and keeps info for the remote path; if a QQ share in
     * the remote mode runs before this, baseInfo is still null and the Initialized packet is
     * skipped.
     */
    public static void Initialized(Activity activity, MsdkBaseInfo info) {
        Util.log(TAG, "initialized");
        // 0、WeGame初始化一下，
        WeGame.getInstance().Initialized(activity, info);
        baseInfo = info;
        isInitialized = true;
    }

    /**
     * Shared by the three QQ share methods, so whichever of them runs first in the remote mode
     * sends the Initialized packet, and the others skip it.
     */
    private static boolean isHasSendInitialize = false;
    /**
     * Each send method follows the same split: needLaunchSDK() is checked on every call, so the
     * mode can change between calls without any reset here.
     */
    public static void WGSendToWeixinWithUrl(int scene, String title, String desc, String url, String thumbUrl, byte[] thumbData, int thumbDataLen) {
        if(!TvGameAddin.getInstance().needLaunchSDK()) {
            // 1、 非三方，按原来的方式调用MSDK
            WeGame.getInstance().WGSendToWeixinWithUrl(scene, title, desc, url, thumbUrl, thumbData, thumbDataLen);
        } else {
            // 2、 三方按数据层解析的方式调用MSDK，编码发送给机顶盒
            TvGameAddin.getInstance().sendData(DataPackage.packShareProtocol_SendToWeixinWithUrl(scene, title, desc, url, thumbUrl, thumbData, thumbDataLen));
        }
    }

    public static void WGSendToWeixin(String title, String desc, String imgUrl, byte[] imgBuf, int imgBufLen, String openId) {
        if(!TvGameAddin.getInstance().needLaunchSDK()) {
            // 1、 非三方，按原来的方式调用MSDK
            WeGame.getInstance().WGSendToWeixin(title, desc, imgUrl, imgBuf, imgBufLen, openId);
        } else {
            // 2、 三方按数据层解析的方式调用MSDK，编码发送给机顶盒
            TvGameAddin.getInstance().sendData(DataPackage.packShareProtocol_SendToWeixin(title, desc, imgUrl, imgBuf, imgBufLen, openId));
        }
    }

    public static void WGSendToWeixinWithPhoto(int scene, String imgUrl, byte[] imgBuf, int imgBufLen) {
        if(!TvGameAddin.getInstance().needLaunchSDK()) {
            // 1、 非三方，按原来的方式调用MSDK
            WeGame.getInstance().WGSendToWeixinWithPhoto(scene, imgUrl, imgBuf, imgBufLen);
        } else {
            // 2、 三方按数据层解析的方式调用MSDK，编码发送给机顶盒
            TvGameAddin.getInstance().sendData(DataPackage.packShareProtocol_SendToWeixinWithPhoto(scene, imgUrl, imgBuf, imgBufLen));
        }
    }

    public static void WGSendToWeixinWithPhoto(int scene, String imgUrl, byte[] imgBuf, int imgBufLen, String openId, String flag) {
        if(!TvGameAddin.getInstance().needLaunchSDK()) {
            // 1、 非三方，按原来的方式调用MSDK
            WeGame.getInstance().WGSendToWeixinWithPhoto(scene, imgUrl, imgBuf, imgBufLen, openId, flag);
        } else {
            // 2、 三方按数据层解析的方式调用MSDK，编码发送给机顶盒
            TvGameAddin.getInstance().sendData(DataPackage.packShareProtocol_SendToWeixinWithPhoto(scene, imgUrl, imgBuf, imgBufLen, openId, flag));
        }

    }
    
    /**
     * The local SDK takes the scene as an eWechatScene, so the int is converted with
     * eWechatScene.getEnum, while the remote packet carries the raw int unchanged.
     */
    public static void WGSendToWeixinWithMusic(int scene, String title, String des, String musicUrl, String musicDataUrl, String imgUrl, byte[] imgBuf, int imgBufLen, String openId, String flag) {
        if(!TvGameAddin.getInstance().needLaunchSDK()) {
            // 1、 非三方，按原来的方式调用MSDK
            WeGame.getInstance().WGSendToWeixinWithMusic(eWechatScene.getEnum(scene), title, des, musicUrl, musicDataUrl, imgUrl, imgBuf, imgBufLen, openId, flag);
        } else {
            // 2、 三方按数据层解析的方式调用MSDK，编码发送给机顶盒
            TvGameAddin.getInstance().sendData(
                    DataPackage.packShareProtocol_SendToWeixinWithMusic(
                            scene, title, des, musicUrl, musicDataUrl, imgUrl, imgBuf, imgBufLen, openId, flag));
        }
    }

    /**
     * scene must be non-null in the remote mode, where scene.val() turns it into the int the
     * packet carries.
     */
    public static void WGSendToQQWithMusic(eQQScene scene, String title, String des, String musicUrl, String musicDataUrl, String imgUrl) {
        if(!TvGameAddin.getInstance().needLaunchSDK()) {
            Util.log(TAG, "WGSendToQQWithMusicFalse");
            // 1、 非三方，按原来的方式调用MSDK
            WeGame.getInstance().WGSendToQQWithMusic(scene, title, des, musicUrl, musicDataUrl, imgUrl);
        } else {
            // 2、 三方按数据层解析的方式调用MSDK，编码发送给机顶盒
            if(!isHasSendInitialize) {
                // The flag is set before baseInfo is checked, so this block runs at most once
                // while the class stays loaded, whether or not baseInfo was present.
                isHasSendInitialize = true;
                // With baseInfo null, only an error is logged and the share packet below is still
                // sent without a preceding Initialized packet.
                if(baseInfo != null) {
                    TvGameAddin.getInstance()
                    .sendData(
                            DataPackage.packShareProtocol_Initialized(
                                    baseInfo.wxAppId,
                                    baseInfo.wxAppKey,
                                    baseInfo.qqAppId,
                                    baseInfo.qqAppKey,
                                    baseInfo.offerId)); 
                } else {
                    Util.logErr(TAG, "BaseInfo is null!");
                }
                
            }
            Util.log(TAG, "WGSendToQQWithMusicTure");
            // Sent after the Initialized packet so that, on the first QQ share, the receiver gets
            // the app ids and keys before the share request.
            TvGameAddin.getInstance().sendData(
                    DataPackage.packShareProtocol_SendToQQWithMusic(scene.val(), title, des, musicUrl, musicDataUrl, imgUrl));           
        }
    } 
    
    /**
     * Unlike the music variant, scene.val() is used in both branches, so scene must be non-null in
     * either mode.
     */
    public static void WGSendToQQ(eQQScene scene, String title, String des, String summary, String targetUrl, int cflag) {
        Util.log(TAG, "WGSendToQQ");
        if(!TvGameAddin.getInstance().needLaunchSDK()) {
            Util.log(TAG, "WGSendToQQFalse");
            // 1、 非三方，按原来的方式调用MSDK
            WeGame.getInstance().WGSendToQQ(scene.val(), title, des, summary, targetUrl, cflag);
        } else {
            // 2、 三方按数据层解析的方式调用MSDK，编码发送给机顶盒
            if(!isHasSendInitialize) {
                isHasSendInitialize = true;
                
                if(baseInfo != null) {
                    TvGameAddin.getInstance()
                    .sendData(
                            DataPackage.packShareProtocol_Initialized(
                                    baseInfo.wxAppId,
                                    baseInfo.wxAppKey,
                                    baseInfo.qqAppId,
                                    baseInfo.qqAppKey,
                                    baseInfo.offerId));
                } else {
                    Util.logErr(TAG, "BaseInfo is null!");
                }
            }
            Util.log(TAG, "WGSendToQQTrue");
            // The prompt is shown before the packet is sent, so the TV tells the user to finish on
            // the phone even if sendData fails.
            TvGameAddin.getInstance().showMessageBox("请在手机上完成分享");
            TvGameAddin.getInstance().sendData(
                    DataPackage.packShareProtocol_WGSendToQQ(scene.val(), title, des, summary, targetUrl, cflag));
        }
    }
    
    /**
     * shareType is an int passed unchanged in both branches, so no eQQScene conversion happens
     * here.
     */
    public static void WGSendToQQWithPhoto(int shareType, String imgPath) {
        if(!TvGameAddin.getInstance().needLaunchSDK()) {
            // 1、 非三方，按原来的方式调用MSDK
            WeGame.getInstance().WGSendToQQWithPhoto(shareType, imgPath);
        } else {
            // 2、 三方按数据层解析的方式调用MSDK，编码发送给机顶盒
            if(!isHasSendInitialize) {
                isHasSendInitialize = true;
                if(baseInfo != null) {
                    TvGameAddin.getInstance()
                    .sendData(
                            DataPackage.packShareProtocol_Initialized(
                                    baseInfo.wxAppId,
                                    baseInfo.wxAppKey,
                                    baseInfo.qqAppId,
                                    baseInfo.qqAppKey,
                                    baseInfo.offerId));
                } else {
                    Util.logErr(TAG, "BaseInfo is null!");
                }
            }
            TvGameAddin.getInstance().showMessageBox("请在手机上完成分享");
            TvGameAddin.getInstance().sendData(DataPackage.packShareProtocol_WGSendToQQWithPhoto(shareType, imgPath));
        }
        
        
    }
    
    /**
     * Only a QQ login in the remote mode is diverted to launchHallValidate; every other platform,
     * and QQ when needLaunchSDK() is false, goes to WGPlatform.WGLogin.
     */
    public static void WGLogin(EPlatform platform) {
        if(TvGameAddin.getInstance().needLaunchSDK() && platform == EPlatform.ePlatform_QQ) { // QQ登录
            TvGameAddin.getInstance().launchHallValidate();
        } else {
            WGPlatform.WGLogin(platform);            
        }
    }

    /**
     * A response with a null mMethodName is ignored; otherwise desc, extInfo, flag and platform
     * are copied into a new ShareRet.
     */
    public static void parseShareResponse(ShareProtocol.ResponseMsg responseMsg) {
        if(responseMsg.mMethodName != null) {
            ShareRet shareRet = new ShareRet();
            shareRet.desc = responseMsg.mDesc;
            shareRet.extInfo = responseMsg.mExtInfo;
            shareRet.flag = responseMsg.mFlag;
            shareRet.platform = responseMsg.mPlatform;
            // With no observer registered, the ShareRet is built and then discarded.
            if(mObserver != null)
                mObserver.OnShareNotify(shareRet);
        }
    }
    
    /**
     * Callers subclass this and register it with WGSetObserver to receive each decoded share
     * result.
     */
    public static abstract class WGPlatformWrapperObserver
    {
        public abstract void OnShareNotify (ShareRet arg0);
    }
}
