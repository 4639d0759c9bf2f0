/*
 * DataPackage is a message envelope that holds a type code, an encoding flag, a payload length and
 * the payload bytes. Each static pack method builds an outgoing envelope in the same way: it sets
 * msgType to the protocol's PROTOCOL_TYPE, picks encodeType, fills msgData through that protocol's
 * encoder, and then sets msgLength from the encoded bytes. The unpack methods do the reverse: they
 * hand encodeType and msgData to the protocol's decoder and return the decoded message, or null
 * when decoding throws JSONException. State, query, state-change and heartbeat packages are built
 * with NO_ENCRYPT, while pay and share packages use ENCRYPT. unpackMotionProtocol works on an
 * already decoded motion request and turns it into an Android MotionEvent, keeping one static down
 * time across calls so that every event of a gesture carries the timestamp of its ACTION_DOWN.
 */
package com.tencent.tvgameaddin.comm;

import android.annotation.SuppressLint;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.tencent.common.protocol.DefaultMsgProtocol;
import com.tencent.common.protocol.HeartbeatProtocol;
import com.tencent.common.protocol.KeyEventProtocol;
import com.tencent.common.protocol.MotionEventProtocol;
import com.tencent.common.protocol.PayProtocol;
import com.tencent.common.protocol.QueryStateProtocol;
import com.tencent.common.protocol.SetStateProtocol;
import com.tencent.common.protocol.ShareProtocol;
import com.tencent.common.protocol.StateChangeProtocol;
import com.tencent.common.protocol.TextInputProtocol;

import org.json.JSONException;

/**
 * Turns off lint's NewApi check for the whole class, which covers the PointerProperties-based
 * MotionEvent.obtain overload used in unpackMotionProtocol.
 */
@SuppressLint("NewApi")
public class DataPackage
{
    /**
     * Pack methods copy this from the matching protocol's PROTOCOL_TYPE. All pay requests share
     * one value and all share requests share another, so this field alone does not tell the
     * operations within each group apart.
     */
    public short msgType;
    /**
     * Always passed to the protocol encoder or decoder together with msgData, so the same flag has
     * to be used on both sides of a message.
     */
    public byte encodeType;
    /**
     * Set only after encoding succeeds; when the encoder throws, it keeps its default 0. The
     * unpack methods never read it and pass msgData whole.
     */
    public int msgLength;
    /**
     * Stays null on a package whose encoding threw JSONException, because the assignment never
     * happens.
     */
    public byte[] msgData;
    
    /**
     * Static, so one value is shared by every caller in the process. It changes only on
     * ACTION_DOWN, which means a move or up that arrives before any down gets a down time of 0.
     */
    private static long downTime = 0;
    
    public static MotionEvent unpackMotionProtocol(MotionEventProtocol.RequestMsg reqMsg, int width, int height)
    {
        // Both times come from SystemClock.uptimeMillis, the clock MotionEvent timestamps use.
        // Example: a DOWN handled at 1000 ms gives downTime = eventTime = 1000, and a later MOVE
        // at 1016 ms gives downTime 1000 and eventTime 1016.
        long eventTime;
        if (reqMsg.mAction == MotionEvent.ACTION_DOWN)
        {
            downTime = SystemClock.uptimeMillis();
            eventTime = downTime;
        }
        else
        {
            eventTime = SystemClock.uptimeMillis();
        }
        
        // Coordinates arrive normalized; scale them to the view size
        for (int i = 0; i < reqMsg.mPointerCoords.length; i++)
        {
            // Scales the request's own coordinate objects in place, so passing the same reqMsg
            // twice scales it twice. Example: x = 0.25 with width 1920 becomes 480. The loop runs
            // over the array length, not mPointerCount.
            reqMsg.mPointerCoords[i].x *= width;
            reqMsg.mPointerCoords[i].y *= height;
        }

        MotionEvent ev;
        // mIsLowVersion chooses between two obtain overloads: one identifies pointers by plain int
        // ids, the other by PointerProperties and also carries mButtonState.
        if (reqMsg.mIsLowVersion)
        {
            ev = MotionEvent.obtain(downTime, eventTime, reqMsg.mAction, reqMsg.mPointerCount, reqMsg.mPointerIds, reqMsg.mPointerCoords,
                reqMsg.mMetaState, reqMsg.mXPrecision, reqMsg.mYPrecision, reqMsg.mDeviceId, reqMsg.mEdgeFlags, reqMsg.mSource, reqMsg.mFlags);
        }
        else
        {
            ev = MotionEvent.obtain(downTime, eventTime, reqMsg.mAction, reqMsg.mPointerCount, reqMsg.mPointerProperties,
                reqMsg.mPointerCoords, reqMsg.mMetaState, reqMsg.mButtonState, reqMsg.mXPrecision, reqMsg.mYPrecision, reqMsg.mDeviceId,
                reqMsg.mEdgeFlags, reqMsg.mSource, reqMsg.mFlags);
        }

        // obtain hands back a MotionEvent that the caller now owns and may recycle once it has
        // been dispatched.
        return ev;
    }
    
    public static KeyEvent unpackKeyProtocol(DataPackage info)
    {
        // Stays null in two cases: when decode returns null and when it throws JSONException.
        // Callers must check for null before dispatching the event.
        KeyEvent ev = null;
        try
        {
            KeyEventProtocol.RequestMsg reqMsg = KeyEventProtocol.RequestMsg.decode(info.encodeType, info.msgData);
            if (reqMsg != null)
            {
                // Only the action and key code from the message are used; any other decoded fields
                // are dropped.
                ev = new KeyEvent(reqMsg.mAction, reqMsg.mCode);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return ev;
    }
    
    /**
     * Decodes the payload as a SetStateProtocol request and returns null if the JSON cannot be
     * parsed. msgType is not checked, so the caller has to route only matching packages here.
     */
    public static SetStateProtocol.RequestMsg unpackSetStateProtocol(DataPackage info)
    {
        SetStateProtocol.RequestMsg reqMsg = null;
        try
        {
            reqMsg = SetStateProtocol.RequestMsg.decode(info.encodeType, info.msgData);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return reqMsg;
    }

    /**
     * Uses the same decode pattern as unpackSetStateProtocol, but with StateChangeProtocol's
     * decoder. Parse failures are printed and turn into a null result.
     */
    public static StateChangeProtocol.RequestMsg unpackStateChangeProtocol(DataPackage info)
    {
        StateChangeProtocol.RequestMsg reqMsg = null;
        try
        {
            reqMsg = StateChangeProtocol.RequestMsg.decode(info.encodeType, info.msgData);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return reqMsg;
    }
    
    /**
     * Decodes a query-state request. This is the incoming counterpart of packQueryState, which
     * builds the response.
     */
    public static QueryStateProtocol.RequestMsg unpackQueryState(DataPackage info)
    {
        QueryStateProtocol.RequestMsg reqMsg = null;
        try
        {
            reqMsg = QueryStateProtocol.RequestMsg.decode(info.encodeType, info.msgData);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return reqMsg;
    }

    /**
     * Builds a QueryStateProtocol response, not a request, in plain NO_ENCRYPT form. The two
     * values placed ahead of subject are constants on every call, so callers cannot set them.
     */
    public static DataPackage packQueryState(int subject, short state, String[] values)
    {
        DataPackage dataPack = new DataPackage();
        dataPack.msgType = QueryStateProtocol.ResponseMsg.PROTOCOL_TYPE;
        dataPack.encodeType = DefaultMsgProtocol.NO_ENCRYPT;
        try
        {
            dataPack.msgData = QueryStateProtocol.ResponseMsg.encode(dataPack.encodeType, (short) 0, "", subject,
                state, values);
            dataPack.msgLength = dataPack.msgData.length;
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return dataPack;
    }
    
    /**
     * Uses SetStateProtocol's request type, so this package asks the peer to change state, while
     * unpackSetStateProtocol reads the same kind of message arriving from the peer.
     */
    public static DataPackage packSetState(int target, short state, String[] params)
    {
        DataPackage dataPack = new DataPackage();
        dataPack.msgType = SetStateProtocol.RequestMsg.PROTOCOL_TYPE;
        dataPack.encodeType = DefaultMsgProtocol.NO_ENCRYPT;
        try
        {
            dataPack.msgData = SetStateProtocol.RequestMsg.encode(dataPack.encodeType, target, state, params);
            dataPack.msgLength = dataPack.msgData.length;
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return dataPack;
    }
    
    /**
     * Announces a state change with subject, state and params in plain form. On JSONException the
     * package is still returned, but with msgData null and msgLength 0.
     */
    public static DataPackage packStateChangeProtocol(int subject, short state, String[] params)
    {
        DataPackage dataPack = new DataPackage();
        dataPack.msgType = StateChangeProtocol.RequestMsg.PROTOCOL_TYPE;
        dataPack.encodeType = DefaultMsgProtocol.NO_ENCRYPT;
        try
        {
            dataPack.msgData = StateChangeProtocol.RequestMsg.encode(dataPack.encodeType, subject, state, params);
            dataPack.msgLength = dataPack.msgData.length;
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return dataPack;
    }
    
    /**
     * sequenceID is encoded exactly as given, so the caller has to advance it between heartbeats
     * if the peer matches replies by sequence.
     */
    public static DataPackage packHeartbeatProtocol(String serviceName, int sequenceID)
    {
        DataPackage dataPack = new DataPackage();
        dataPack.msgType = HeartbeatProtocol.RequestMsg.PROTOCOL_TYPE;
        dataPack.encodeType = DefaultMsgProtocol.NO_ENCRYPT;
        try
        {
            dataPack.msgData = HeartbeatProtocol.RequestMsg.encode(dataPack.encodeType, serviceName, sequenceID);
            dataPack.msgLength = dataPack.msgData.length;
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return dataPack;
    }
    
    
    //////////////////////////
    // 支付协议封包和解包API
    ////////////////////////
    public static DataPackage packPayProtocol_Initialize(String offerId, String env, String propUnit)
    {
        // The pay builders all use PayProtocol.RequestMsg.PROTOCOL_TYPE with ENCRYPT; only the
        // encoder method chosen decides which pay operation the payload describes.
        DataPackage dataPack = new DataPackage();
        dataPack.msgType = PayProtocol.RequestMsg.PROTOCOL_TYPE;
        dataPack.encodeType = DefaultMsgProtocol.ENCRYPT;
        try
        {
            dataPack.msgData = PayProtocol.RequestMsg.encodeInitialize(dataPack.encodeType, offerId, env, propUnit);
            dataPack.msgLength = dataPack.msgData.length;
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return dataPack;
    }
    
    /**
     * Forwards all twelve arguments unchanged, together with the ENCRYPT flag, to
     * encodeLaunchOpenServiceView. resBytes is passed as a raw array alongside the strings.
     */
    public static DataPackage packPayProtocol_LaunchOpenServiceView(String userId,
                String userKey, 
                String sessionId, 
                String sessionType, 
                String pf, 
                String pfKey, 
                String serviceCode, 
                String serviceName, 
                byte[] resBytes, 
                String openMonth, 
                boolean isCanChange,
                String remark)
        {
            DataPackage dataPack = new DataPackage();
            dataPack.msgType = PayProtocol.RequestMsg.PROTOCOL_TYPE;
            dataPack.encodeType = DefaultMsgProtocol.ENCRYPT;
            try
            {
                dataPack.msgData = PayProtocol.RequestMsg.encodeLaunchOpenServiceView(dataPack.encodeType, userId, userKey, sessionId, sessionType, pf, pfKey, serviceCode, serviceName, resBytes, openMonth, isCanChange, remark);
                dataPack.msgLength = dataPack.msgData.length;
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            return dataPack;
        }
    
    /**
     * Follows the same shape as the open-service builder, but the argument list adds zoneId,
     * acctType and saveValue. isCanChange appears here before resBytes, whereas in the
     * open-service builder resBytes comes before it.
     */
    public static DataPackage packPayProtocol_LaunchSaveCurrencyView(String userId,
            String userKey, 
            String sessionId, 
            String sessionType, 
            String zoneId, 
            String pf,
            String pfKey, 
            String acctType, 
            String saveValue, 
            boolean isCanChange,
            byte[] resBytes)
    {
        DataPackage dataPack = new DataPackage();
        dataPack.msgType = PayProtocol.RequestMsg.PROTOCOL_TYPE;
        dataPack.encodeType = DefaultMsgProtocol.ENCRYPT;
        try
        {
            dataPack.msgData = PayProtocol.RequestMsg.encodeLaunchSaveCurrencyView(dataPack.encodeType, userId, userKey, sessionId, sessionType, zoneId, pf, pfKey, acctType, saveValue, isCanChange, resBytes);
            dataPack.msgLength = dataPack.msgData.length;
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return dataPack;
    }
    
    /**
     * Keeps the save-currency fields minus isCanChange and appends payChannel, discountType,
     * discountUrl and extras. Argument order matters because each value is passed by position to
     * encodeLaunchMPSaveCurrencyView.
     */
    public static DataPackage packPayProtocol_LaunchMPSaveCurrencyView(String userId,
            String userKey, 
            String sessionId, 
            String sessionType, 
            String zoneId, 
            String pf,
            String pfKey, 
            String acctType, 
            String saveValue, 
            byte[] resBytes, 
            String payChannel,
            String discountType, 
            String discountUrl, 
            String extras)
    {
        DataPackage dataPack = new DataPackage();
        dataPack.msgType = PayProtocol.RequestMsg.PROTOCOL_TYPE;
        dataPack.encodeType = DefaultMsgProtocol.ENCRYPT;
        try
        {
            dataPack.msgData = PayProtocol.RequestMsg.encodeLaunchMPSaveCurrencyView(dataPack.encodeType, userId, userKey, sessionId, sessionType, zoneId, pf,
                    pfKey, acctType, saveValue, resBytes, payChannel, discountType, discountUrl, extras);
            dataPack.msgLength = dataPack.msgData.length;
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return dataPack;
    }
    
    /**
     * In this goods variant, tokenUrl takes the place of acctType and saveValue. The rest of the
     * sequence matches the MP save-currency builder.
     */
    public static DataPackage packPayProtocol_LaunchMPSaveGoodsView(String userId,
            String userKey, 
            String sessionId, 
            String sessionType, 
            String zoneId, 
            String pf,
            String pfKey, 
            String tokenUrl, 
            byte[] resBytes, 
            String payChannel, 
            String discountType,
            String discountUrl, 
            String extras)
    {
        DataPackage dataPack = new DataPackage();
        dataPack.msgType = PayProtocol.RequestMsg.PROTOCOL_TYPE;
        dataPack.encodeType = DefaultMsgProtocol.ENCRYPT;
        try
        {
            dataPack.msgData = PayProtocol.RequestMsg.encodeLaunchMPSaveGoodsView(dataPack.encodeType, userId, userKey, sessionId, sessionType, zoneId, pf,
                    pfKey, tokenUrl, resBytes, payChannel, discountType, discountUrl, extras);
            dataPack.msgLength = dataPack.msgData.length;
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return dataPack;
    }

    /**
     * Uses decode_2, not decode, to read the pay response. The same decoder choice appears in
     * unpackShareResponse.
     */
    public static PayProtocol.ResponseMsg unpackPayResponse(DataPackage info)
    {
        PayProtocol.ResponseMsg rspMsg = null;
        try
        {
            rspMsg = PayProtocol.ResponseMsg.decode_2(info.encodeType, info.msgData);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return rspMsg;
    }
    
    
    
      //////////////////////////////////////
      // 分享  协议封包和解包API
      /////////////////////////////////////

    public static DataPackage packShareProtocol_Initialized(String wxAppid, String wxAppkey, String qqAppid,
        String qqAppkey, String offerid)
    {
        // Sets up sharing with two id and key pairs plus offerid. Like every share builder, it
        // tags the package with ShareProtocol.RequestMsg.PROTOCOL_TYPE and ENCRYPT.
        DataPackage dataPack = new DataPackage();
        dataPack.msgType = ShareProtocol.RequestMsg.PROTOCOL_TYPE;
        dataPack.encodeType = DefaultMsgProtocol.ENCRYPT;
        try
        {
            dataPack.msgData = ShareProtocol.RequestMsg.encodeInitialized(dataPack.encodeType, wxAppid, wxAppkey,
                qqAppid, qqAppkey, offerid);
            dataPack.msgLength = dataPack.msgData.length;
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return dataPack;
    }
    
    public static ShareProtocol.ResponseMsg unpackShareResponse(DataPackage info)
    {
        // Returns null on a JSONException; otherwise it returns whatever decode_2 produces for the
        // encrypted or plain payload named by encodeType.
        ShareProtocol.ResponseMsg rspMsg = null;
        try
        {
            rspMsg = ShareProtocol.ResponseMsg.decode_2(info.encodeType, info.msgData);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return rspMsg;
    }
    
    /** 
     * 微信分享 (网页链接)
     */  
    public static DataPackage packShareProtocol_SendToWeixinWithUrl(  
            int scene, String title, String desc, String webpageUrl,  
            String mediaTagName, byte[] imgData, int imgDataLen) {  
        // imgDataLen is passed as a separate value beside imgData and is not compared with
        // imgData.length here.
        DataPackage dataPack = new DataPackage();  
        dataPack.msgType = ShareProtocol.RequestMsg.PROTOCOL_TYPE;  
        dataPack.encodeType = DefaultMsgProtocol.ENCRYPT;  
        try {  
            dataPack.msgData = ShareProtocol.RequestMsg.encodeSendToWeixinWithUrl(  
                    dataPack.encodeType, scene, title, desc, webpageUrl,  
                    mediaTagName, imgData, imgDataLen);  
            dataPack.msgLength = dataPack.msgData.length;  
        } catch (JSONException e) {  
            e.printStackTrace();  
        }  
        return dataPack;  
    }  
  
    
    /**  
     * 微信分享  
     */  
    public static DataPackage packShareProtocol_SendToWeixin(  
            String title, String desc, String mediaTagName, byte[] thumbData, int thumbDataLen, String messageExt) {  
        // Unlike the other share builders, this one takes no scene argument. It carries thumbData
        // with its length, plus messageExt.
        DataPackage dataPack = new DataPackage();  
        dataPack.msgType = ShareProtocol.RequestMsg.PROTOCOL_TYPE;  
        dataPack.encodeType = DefaultMsgProtocol.ENCRYPT;  
        try {  
            dataPack.msgData = ShareProtocol.RequestMsg.encodeSendToWeixin(  
                    dataPack.encodeType, title, desc, mediaTagName, thumbData, thumbDataLen, messageExt);  
            dataPack.msgLength = dataPack.msgData.length;  
        } catch (JSONException e) {  
            e.printStackTrace();  
        }  
        return dataPack;  
    }  
  
    
    /**  
     * 微信图片分享  
     */  
    public static DataPackage packShareProtocol_SendToWeixinWithPhoto(  
            int scene, String mediaTagName, byte[] imgData, int imgDataLen) {  
        // This overload of the photo share passes only scene, tag name and image bytes. The
        // overload below adds messageExt and mediaAction.
        DataPackage dataPack = new DataPackage();  
        dataPack.msgType = ShareProtocol.RequestMsg.PROTOCOL_TYPE;  
        dataPack.encodeType = DefaultMsgProtocol.ENCRYPT;  
        try {  
            dataPack.msgData = ShareProtocol.RequestMsg  
                    .encodeSendToWeixinWithPhoto(dataPack.encodeType, scene,  
                            mediaTagName, imgData, imgDataLen);  
            dataPack.msgLength = dataPack.msgData.length;  
        } catch (JSONException e) {  
            e.printStackTrace();  
        }  
        return dataPack;  
    }  

    public static DataPackage packShareProtocol_SendToWeixinWithPhoto(  
            int scene, String mediaTagName, byte[] imgData, int imgDataLen, String messageExt, String mediaAction) {  
        // Calls the matching six-argument encoder overload, so which encoder is used depends on
        // which of the two builders the caller chooses.
        DataPackage dataPack = new DataPackage();  
        dataPack.msgType = ShareProtocol.RequestMsg.PROTOCOL_TYPE;  
        dataPack.encodeType = DefaultMsgProtocol.ENCRYPT;  
        try {  
            dataPack.msgData = ShareProtocol.RequestMsg  
                    .encodeSendToWeixinWithPhoto(dataPack.encodeType, scene,  
                            mediaTagName, imgData, imgDataLen, messageExt, mediaAction);  
            dataPack.msgLength = dataPack.msgData.length;  
        } catch (JSONException e) {  
            e.printStackTrace();  
        }  
        return dataPack;  
    }  
    
    /**  
     * qq音乐分享  
     */  
    public static DataPackage packShareProtocol_SendToQQWithMusic(  
            int scene, String title, String desc, String musicUrl,  
            String musicDataUrl, String imgUrl) {  
        // Passes only URL strings for the music, its data and the image, so no image bytes travel
        // in this message.
        DataPackage dataPack = new DataPackage();  
        dataPack.msgType = ShareProtocol.RequestMsg.PROTOCOL_TYPE;  
        dataPack.encodeType = DefaultMsgProtocol.ENCRYPT;  
        try {  
            dataPack.msgData = ShareProtocol.RequestMsg  
                    .encodeSendToQQWithMusic(dataPack.encodeType, scene, title,  
                            desc, musicUrl, musicDataUrl, imgUrl);  
            dataPack.msgLength = dataPack.msgData.length;  
        } catch (JSONException e) {  
            e.printStackTrace();  
        }  
        return dataPack;  
    }  
    
    /**  
     * 微信音乐分享  
     */  
    public static DataPackage packShareProtocol_SendToWeixinWithMusic(  
            int scene, String title, String desc, String musicUrl,  
            String musicDataUrl, String mediaTagName, byte[] imgData, int imgDataLen, String mediaExt, String mediaAction) {  
        // The encoder receives eleven arguments by position, and swapping any two strings would
        // silently move a value into the wrong field.
        DataPackage dataPack = new DataPackage();  
        dataPack.msgType = ShareProtocol.RequestMsg.PROTOCOL_TYPE;  
        dataPack.encodeType = DefaultMsgProtocol.ENCRYPT;  
          
        try {  
            dataPack.msgData =ShareProtocol.RequestMsg.encodeSendToWeixinWithMusic(dataPack.encodeType, scene, title, desc, musicUrl, musicDataUrl, mediaTagName, imgData, imgDataLen, mediaExt, mediaAction);  
            dataPack.msgLength = dataPack.msgData.length;  
        } catch (JSONException e) {  
            e.printStackTrace();  
        }  
        return dataPack;  
    }  
    
    /**  
     * qq分享  
     */  
    public static DataPackage packShareProtocol_WGSendToQQ(  
            int scene, String title, String desc, String url,  
            String imgUrl, int imgUrlLen) {  
        // imgUrlLen is forwarded as given and is not derived from imgUrl here.
        DataPackage dataPack = new DataPackage();  
        dataPack.msgType = ShareProtocol.RequestMsg.PROTOCOL_TYPE;  
        dataPack.encodeType = DefaultMsgProtocol.ENCRYPT;  
        try {  
            dataPack.msgData =ShareProtocol.RequestMsg.encodeWGSendToQQ(  
                    dataPack.encodeType,scene, title, desc, url, imgUrl,  
                    imgUrlLen);  
            dataPack.msgLength = dataPack.msgData.length;  
        } catch (JSONException e) {  
            e.printStackTrace();  
        }  
        return dataPack;  
          
    }  
        
      
    /**  
     * qq图片分享  
     */  
    public static DataPackage packShareProtocol_WGSendToQQWithPhoto(int scene,  
            String imgFilePath) {  
        // Sends only the file path string, not the image bytes, so the path has to make sense on
        // the receiving side.
        DataPackage dataPack = new DataPackage();  
        dataPack.msgType = ShareProtocol.RequestMsg.PROTOCOL_TYPE;  
        dataPack.encodeType = DefaultMsgProtocol.ENCRYPT;  
        try {  
            dataPack.msgData =ShareProtocol.RequestMsg.encodeWGSendToQQWithPhoto(  
                    dataPack.encodeType,scene, imgFilePath);  
            dataPack.msgLength = dataPack.msgData.length;  
        } catch (JSONException e) {  
            e.printStackTrace();  
        }  
        return dataPack;  
          
    }  
    
    
    ////////
    //    [输入法] 协议解包API
    ///////
    public static TextInputProtocol.RequestMsg unpackTextInput(DataPackage info)
    {
        // Decodes a text-input request with TextInputProtocol's decoder and returns null if the
        // JSON is malformed.
        TextInputProtocol.RequestMsg reqMsg = null;
        try
        {
            reqMsg = TextInputProtocol.RequestMsg.decode(info.encodeType, info.msgData);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return reqMsg;  
    }
    
}
