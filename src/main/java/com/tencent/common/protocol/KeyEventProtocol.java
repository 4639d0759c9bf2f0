/*
 * Reads a controller key press out of a frame: decodeMsg recovers the JSON text, and its action
 * and code fill a new message, whose private constructor leaves decode as its only source.
 */
package com.tencent.common.protocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A key pressed on the controller: the KeyEvent action and key code.
 */
public interface KeyEventProtocol {
  public static class RequestMsg extends DefaultRequestMsgProtocol {
    public static final short PROTOCOL_TYPE = ProtocolTypeManager.KeyEventProtocolType;// 70;

    private static final String MSG_KEY_ACTION = "action";
    private static final String MSG_KEY_CODE = "code";

    public int mAction;
    public int mCode;

    public static RequestMsg decode(byte encodeType, byte[] msg) throws JSONException {
      DecodedMsg decodedMsg = decodeMsg(encodeType, msg);
      // A frame that does not decode yields null here, whereas the other request decoders throw
      // JSONException, so callers need a null check.
      if (null == decodedMsg) {
        return null;
      }
      JSONObject jsMsg = new JSONObject(decodedMsg.mJsonMsg);
      return new RequestMsg(jsMsg.getInt(MSG_KEY_ACTION), jsMsg.getInt(MSG_KEY_CODE));
    }

    private RequestMsg(int action, int code) {
      this.mAction = action;
      this.mCode = code;
    }
  }
}
