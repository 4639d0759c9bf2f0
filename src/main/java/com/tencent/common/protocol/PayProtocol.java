/*
 * Encodes the game's pay requests and decodes the phone's pay answers. Each encoder fills a
 * JSONObject, serialises it and hands the text, with any icon bytes, to encodeMsg under the
 * caller's encode type; the view launchers get their shared user, session and platform keys from
 * method(). decode_2 runs the other way: decodeMsg recovers the JSON text, which then fills a
 * ResponseMsg. Requests are only encoded and responses only decoded here.
 */
package com.tencent.common.protocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pay calls the game makes on a TV, carried out by the pay SDK on the phone. Every request is
 * type 1000, so the payload names its operation under methodName; an icon goes in the frame's
 * byte part. The phone answers with type 1001, naming the same method.
 */
public interface PayProtocol {
  public static class RequestMsg extends DefaultRequestMsgProtocol {
    public static final short PROTOCOL_TYPE = ProtocolTypeManager.PayProtocolType;// 1000;

    private static final String MSG_KEY_METHOD_NAME = "methodName";

    /**
     * Starts a view-launch payload with the method name and the six identity keys each launcher
     * sends; callers add their own keys to the returned object before encoding.
     */
    private static JSONObject method(String methodName, String userId, String userKey,
        String sessionId, String sessionType, String pf, String pfKey) throws JSONException {
      JSONObject jsMsg = new JSONObject();
      jsMsg.put(MSG_KEY_METHOD_NAME, methodName);
      jsMsg.put("userId", userId);
      jsMsg.put("userKey", userKey);
      jsMsg.put("sessionId", sessionId);
      jsMsg.put("sessionType", sessionType);
      jsMsg.put("pf", pf);
      jsMsg.put("pfKey", pfKey);
      return jsMsg;
    }

    /**
     * Unlike the launchers, Initialize sends no user or session keys and never a byte part.
     */
    public static byte[] encodeInitialize(byte encodeType, String offerId, String env,
        String propUnit) throws JSONException {
      JSONObject jsMsg = new JSONObject();
      jsMsg.put(MSG_KEY_METHOD_NAME, "Initialize");
      jsMsg.put("offerId", offerId);
      jsMsg.put("env", env);
      jsMsg.put("propUnit", propUnit);
      return encodeMsg(encodeType, jsMsg.toString(), null);
    }

    public static byte[] encodeLaunchOpenServiceView(byte encodeType, String userId,
        String userKey, String sessionId, String sessionType, String pf, String pfKey,
        String serviceCode, String serviceName, byte[] resBytes, String openMonth,
        boolean isCanChange, String remark) throws JSONException {
      JSONObject jsMsg = method("LaunchOpenServiceView", userId, userKey, sessionId, sessionType,
          pf, pfKey);
      jsMsg.put("serviceCode", serviceCode);
      jsMsg.put("serviceName", serviceName);
      jsMsg.put("openMonth", openMonth);
      jsMsg.put("isCanChange", isCanChange);
      jsMsg.put("remark", remark);
      // resBytes may be null, as encodeInitialize passes, for a frame with no byte part.
      return encodeMsg(encodeType, jsMsg.toString(), resBytes);
    }

    public static byte[] encodeLaunchSaveCurrencyView(byte encodeType, String userId,
        String userKey, String sessionId, String sessionType, String zoneId, String pf,
        String pfKey, String acctType, String saveValue, boolean isCanChange, byte[] resBytes)
        throws JSONException {
      JSONObject jsMsg = method("LaunchSaveCurrencyView", userId, userKey, sessionId, sessionType,
          pf, pfKey);
      jsMsg.put("zoneId", zoneId);
      jsMsg.put("acctType", acctType);
      jsMsg.put("saveValue", saveValue);
      // Of the four launchers, only this one and encodeLaunchOpenServiceView send isCanChange.
      jsMsg.put("isCanChange", isCanChange);
      return encodeMsg(encodeType, jsMsg.toString(), resBytes);
    }

    /**
     * Differs from encodeLaunchSaveCurrencyView by adding payChannel and the discount and extras
     * keys and by dropping isCanChange.
     */
    public static byte[] encodeLaunchMPSaveCurrencyView(byte encodeType, String userId,
        String userKey, String sessionId, String sessionType, String zoneId, String pf,
        String pfKey, String acctType, String saveValue, byte[] resBytes, String payChannel,
        String discountType, String discountUrl, String extras) throws JSONException {
      JSONObject jsMsg = method("LaunchMPSaveCurrencyView", userId, userKey, sessionId,
          sessionType, pf, pfKey);
      jsMsg.put("zoneId", zoneId);
      jsMsg.put("acctType", acctType);
      jsMsg.put("saveValue", saveValue);
      jsMsg.put("payChannel", payChannel);
      jsMsg.put("discountType", discountType);
      jsMsg.put("discountUrl", discountUrl);
      jsMsg.put("extras", extras);
      return encodeMsg(encodeType, jsMsg.toString(), resBytes);
    }

    /**
     * Sends a tokenUrl in place of acctType and saveValue; its other keys match the MP currency
     * call.
     */
    public static byte[] encodeLaunchMPSaveGoodsView(byte encodeType, String userId,
        String userKey, String sessionId, String sessionType, String zoneId, String pf,
        String pfKey, String tokenUrl, byte[] resBytes, String payChannel, String discountType,
        String discountUrl, String extras) throws JSONException {
      JSONObject jsMsg = method("LaunchMPSaveGoodsView", userId, userKey, sessionId, sessionType,
          pf, pfKey);
      jsMsg.put("zoneId", zoneId);
      jsMsg.put("tokenUrl", tokenUrl);
      jsMsg.put("payChannel", payChannel);
      jsMsg.put("discountType", discountType);
      jsMsg.put("discountUrl", discountUrl);
      jsMsg.put("extras", extras);
      return encodeMsg(encodeType, jsMsg.toString(), resBytes);
    }
  }

  /**
   * Only decoded here; the private constructor leaves decode_2 as the only way to get one.
   */
  public static class ResponseMsg extends DefaultResponseMsgProtocol {
    public static final short PROTOCOL_TYPE = ProtocolTypeManager.PayProtocolType + 1;// 1001

    private static final String MSG_KEY_METHOD_NAME = "methodName";
    private static final String MSG_KEY_NEED_LOGIN = "needLogin";
    private static final String MSG_KEY_SAVE_NUM = "saveNum";
    private static final String MSG_KEY_PAY_CHANNEL = "payChannel";
    private static final String MSG_KEY_PAY_STATE = "payState";
    private static final String MSG_KEY_PROVIDER_STATE = "providerState";
    private static final String MSG_KEY_EXTEND_INFO = "extendInfo";

    public String mMethodName;
    public boolean mNeedLogin;
    public int mSaveNum;
    public int mPayChannel;
    public int mPayState;
    public int mProviderState;
    public String mExtendInfo;

    /**
     * errCode is required; a need-login answer may leave out the pay results, which then decode
     * as 0 and null, and a missing methodName decodes as null.
     */
    public static ResponseMsg decode_2(byte encodeType, byte[] msg) throws JSONException {
      // Unlike KeyEventProtocol's decode, a frame that does not decode surfaces as a JSONException
      // rather than null, so one catch covers both bad frames and bad JSON.
      DecodedMsg decodedMsg = decodeMsg(encodeType, msg);
      if (null == decodedMsg) {
        throw new JSONException("frame does not decrypt");
      }
      JSONObject jsMsg = new JSONObject(decodedMsg.mJsonMsg);
      // getInt makes errCode required and throws when it is missing; the short cast wraps values
      // outside its range, so 40000 becomes -25536.
      ResponseMsg rspMsg = new ResponseMsg((short) jsMsg.getInt(MSG_KEY_ERRCODE),
          jsMsg.optString(MSG_KEY_MSG, null));
      rspMsg.mMethodName = jsMsg.optString(MSG_KEY_METHOD_NAME, null);
      // optBoolean and optInt give false and 0 for a missing key, so a zero here cannot tell an
      // absent field from a real zero.
      rspMsg.mNeedLogin = jsMsg.optBoolean(MSG_KEY_NEED_LOGIN);
      rspMsg.mSaveNum = jsMsg.optInt(MSG_KEY_SAVE_NUM);
      rspMsg.mPayChannel = jsMsg.optInt(MSG_KEY_PAY_CHANNEL);
      rspMsg.mPayState = jsMsg.optInt(MSG_KEY_PAY_STATE);
      rspMsg.mProviderState = jsMsg.optInt(MSG_KEY_PROVIDER_STATE);
      // extendInfo stays a raw string; any structure inside it is left to the caller.
      rspMsg.mExtendInfo = jsMsg.optString(MSG_KEY_EXTEND_INFO, null);
      return rspMsg;
    }

    private ResponseMsg(short errCode, String errMsg) {
      super(errCode, errMsg);
    }
  }
}
