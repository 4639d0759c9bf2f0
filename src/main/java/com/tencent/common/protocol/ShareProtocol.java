/*
 * Encodes the game's share requests and decodes the phone's share answers. Each encoder builds a
 * JSONObject, serialises it and passes the text with any image bytes to encodeMsg under the
 * caller's encode type; most calls start from method(), which fixes the method name and the target
 * scene. The decoder runs the other way, through decodeMsg and then JSON parsing into a
 * ResponseMsg. Image lengths travel as separate JSON numbers beside the bytes, and nothing here
 * checks that the two agree.
 */
package com.tencent.common.protocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Share calls the game makes on a TV, carried out by the platform SDK on the phone. Every request
 * is type 1010, so the payload names its operation under methodName; image bytes go in the
 * frame's byte part, with their length in the JSON. The phone answers with type 1011.
 */
public interface ShareProtocol {
  public static class RequestMsg extends DefaultRequestMsgProtocol {
    public static final short PROTOCOL_TYPE = ProtocolTypeManager.ShareProtocolType;// 1010;

    private static final String MSG_KEY_METHOD_NAME = "methodName";

    /**
     * Every caller adds its own keys after these two; scene is written as the given number with no
     * range check.
     */
    private static JSONObject method(String methodName, int scene) throws JSONException {
      JSONObject jsMsg = new JSONObject();
      jsMsg.put(MSG_KEY_METHOD_NAME, methodName);
      jsMsg.put("scene", scene);
      return jsMsg;
    }

    /**
     * Sends the app ids, app keys and offer id with no scene and no byte part; the method name
     * here is Initialized, not the pay side's Initialize.
     */
    public static byte[] encodeInitialized(byte encodeType, String wxAppid, String wxAppkey,
        String qqAppid, String qqAppkey, String offerid) throws JSONException {
      JSONObject jsMsg = new JSONObject();
      jsMsg.put(MSG_KEY_METHOD_NAME, "Initialized");
      jsMsg.put("wxAppId", wxAppid);
      jsMsg.put("wxAppKey", wxAppkey);
      jsMsg.put("qqAppId", qqAppid);
      jsMsg.put("qqAppKey", qqAppkey);
      jsMsg.put("offerId", offerid);
      return encodeMsg(encodeType, jsMsg.toString(), null);
    }

    public static byte[] encodeSendToWeixinWithUrl(byte encodeType, int scene, String title,
        String desc, String webpageUrl, String mediaTagName, byte[] imgData, int imgDataLen)
        throws JSONException {
      JSONObject jsMsg = method("WGSendToWeixinWithUrl", scene);
      jsMsg.put("title", title);
      jsMsg.put("desc", desc);
      jsMsg.put("webpageUrl", webpageUrl);
      jsMsg.put("mediaTagName", mediaTagName);
      jsMsg.put("imgDataLen", imgDataLen);
      return encodeMsg(encodeType, jsMsg.toString(), imgData);
    }

    /**
     * Built without method(), so this payload has no scene key; the thumbnail rides in the byte
     * part and thumbDataLen in the JSON.
     */
    public static byte[] encodeSendToWeixin(byte encodeType, String title, String desc,
        String mediaTagName, byte[] thumbData, int thumbDataLen, String messageExt)
        throws JSONException {
      JSONObject jsMsg = new JSONObject();
      jsMsg.put(MSG_KEY_METHOD_NAME, "WGSendToWeixin");
      jsMsg.put("title", title);
      jsMsg.put("desc", desc);
      jsMsg.put("mediaTagName", mediaTagName);
      jsMsg.put("thumbDataLen", thumbDataLen);
      jsMsg.put("messageExt", messageExt);
      return encodeMsg(encodeType, jsMsg.toString(), thumbData);
    }

    public static byte[] encodeSendToWeixinWithPhoto(byte encodeType, int scene,
        String mediaTagName, byte[] imgData, int imgDataLen) throws JSONException {
      // Delegates with null messageExt and mediaAction, so both overloads produce the same method
      // name and byte part, as the frame test checks for each.
      return encodeSendToWeixinWithPhoto(encodeType, scene, mediaTagName, imgData, imgDataLen,
          null, null);
    }

    /**
     * A null messageExt or mediaAction is left out of the JSON.
     */
    public static byte[] encodeSendToWeixinWithPhoto(byte encodeType, int scene,
        String mediaTagName, byte[] imgData, int imgDataLen, String messageExt,
        String mediaAction) throws JSONException {
      JSONObject jsMsg = method("WGSendToWeixinWithPhoto", scene);
      jsMsg.put("mediaTagName", mediaTagName);
      jsMsg.put("imgDataLen", imgDataLen);
      jsMsg.put("messageExt", messageExt);
      jsMsg.put("mediaAction", mediaAction);
      return encodeMsg(encodeType, jsMsg.toString(), imgData);
    }

    /**
     * The image goes only as imgUrl text; the frame gets no byte part.
     */
    public static byte[] encodeSendToQQWithMusic(byte encodeType, int scene, String title,
        String desc, String musicUrl, String musicDataUrl, String imgUrl) throws JSONException {
      JSONObject jsMsg = method("WGSendToQQWithMusic", scene);
      jsMsg.put("title", title);
      jsMsg.put("desc", desc);
      jsMsg.put("musicUrl", musicUrl);
      jsMsg.put("musicDataUrl", musicDataUrl);
      jsMsg.put("imgUrl", imgUrl);
      return encodeMsg(encodeType, jsMsg.toString(), null);
    }

    public static byte[] encodeSendToWeixinWithMusic(byte encodeType, int scene, String title,
        String desc, String musicUrl, String musicDataUrl, String mediaTagName, byte[] imgData,
        int imgDataLen, String mediaExt, String mediaAction) throws JSONException {
      JSONObject jsMsg = method("WGSendToWeixinWithMusic", scene);
      jsMsg.put("title", title);
      jsMsg.put("desc", desc);
      jsMsg.put("musicUrl", musicUrl);
      jsMsg.put("musicDataUrl", musicDataUrl);
      jsMsg.put("mediaTagName", mediaTagName);
      jsMsg.put("imgDataLen", imgDataLen);
      // The key written here is mediaExt, whereas encodeSendToWeixinWithPhoto writes messageExt
      // for its extra text.
      jsMsg.put("mediaExt", mediaExt);
      jsMsg.put("mediaAction", mediaAction);
      return encodeMsg(encodeType, jsMsg.toString(), imgData);
    }

    /**
     * imgUrlLen is sent as given and is not derived from imgUrl; the frame has no byte part.
     */
    public static byte[] encodeWGSendToQQ(byte encodeType, int scene, String title, String desc,
        String url, String imgUrl, int imgUrlLen) throws JSONException {
      JSONObject jsMsg = method("WGSendToQQ", scene);
      jsMsg.put("title", title);
      jsMsg.put("desc", desc);
      jsMsg.put("url", url);
      jsMsg.put("imgUrl", imgUrl);
      jsMsg.put("imgUrlLen", imgUrlLen);
      return encodeMsg(encodeType, jsMsg.toString(), null);
    }

    /**
     * Only the path string is sent; the image file itself is neither read nor attached here.
     */
    public static byte[] encodeWGSendToQQWithPhoto(byte encodeType, int scene, String imgFilePath)
        throws JSONException {
      JSONObject jsMsg = method("WGSendToQQWithPhoto", scene);
      jsMsg.put("imgFilePath", imgFilePath);
      return encodeMsg(encodeType, jsMsg.toString(), null);
    }
  }

  /**
   * Decode-only; the private constructor leaves decode_2 as its only source.
   */
  public static class ResponseMsg extends DefaultResponseMsgProtocol {
    public static final short PROTOCOL_TYPE = ProtocolTypeManager.ShareProtocolType + 1;// 1011

    private static final String MSG_KEY_METHOD_NAME = "methodName";
    private static final String MSG_KEY_DESC = "desc";
    private static final String MSG_KEY_EXT_INFO = "extInfo";
    private static final String MSG_KEY_FLAG = "flag";
    private static final String MSG_KEY_PLATFORM = "platform";

    public String mMethodName;
    public String mDesc;
    public String mExtInfo;
    public int mFlag;
    public int mPlatform;

    /**
     * Every key may be missing: a missing methodName decodes as null, which the caller drops.
     */
    public static ResponseMsg decode_2(byte encodeType, byte[] msg) throws JSONException {
      // A frame that does not decode becomes a JSONException, matching the pay decoder.
      DecodedMsg decodedMsg = decodeMsg(encodeType, msg);
      if (null == decodedMsg) {
        throw new JSONException("frame does not decrypt");
      }
      JSONObject jsMsg = new JSONObject(decodedMsg.mJsonMsg);
      // optInt lets errCode be absent and reads it as 0, the success code, whereas the pay decoder
      // requires the key; values beyond a short wrap in the cast.
      ResponseMsg rspMsg = new ResponseMsg((short) jsMsg.optInt(MSG_KEY_ERRCODE),
          jsMsg.optString(MSG_KEY_MSG, null));
      rspMsg.mMethodName = jsMsg.optString(MSG_KEY_METHOD_NAME, null);
      rspMsg.mDesc = jsMsg.optString(MSG_KEY_DESC, null);
      rspMsg.mExtInfo = jsMsg.optString(MSG_KEY_EXT_INFO, null);
      // flag and platform default to 0 and desc and extInfo to null when missing, so an absent
      // flag and a zero flag look the same.
      rspMsg.mFlag = jsMsg.optInt(MSG_KEY_FLAG);
      rspMsg.mPlatform = jsMsg.optInt(MSG_KEY_PLATFORM);
      return rspMsg;
    }

    private ResponseMsg(short errCode, String errMsg) {
      super(errCode, errMsg);
    }
  }
}
