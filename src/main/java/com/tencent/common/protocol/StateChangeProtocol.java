/*
 * Encodes and decodes a party's state change: subject and state go as JSON numbers and the
 * parameters as a JSON array of strings, and decode rebuilds the message through its private
 * constructor.
 */
package com.tencent.common.protocol;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A state change of one party (game, hall or controller), with its parameters.
 */
public interface StateChangeProtocol {
  public static class RequestMsg extends DefaultRequestMsgProtocol {
    public static final short PROTOCOL_TYPE = ProtocolTypeManager.StateChangeProtocolType;// 30;

    private static final String MSG_KEY_SUBJECT = "subject";
    private static final String MSG_KEY_STATE = "state";
    private static final String MSG_KEY_PARAMS = "params";

    public int mSubject;
    public short mState;
    public String[] mParams;

    /**
     * A null params array is sent as an empty JSON array.
     */
    public static byte[] encode(byte encodeType, int subject, short state, String[] params)
        throws JSONException {
      JSONObject jsMsg = new JSONObject();
      jsMsg.put(MSG_KEY_SUBJECT, subject);
      jsMsg.put(MSG_KEY_STATE, state);
      // The params key is always written, so decode's getJSONArray finds it in any message this
      // encode made.
      JSONArray jsParams = new JSONArray();
      if (null != params) {
        for (int i = 0; i < params.length; i++) {
          jsParams.put(i, params[i]);
        }
      }
      jsMsg.put(MSG_KEY_PARAMS, jsParams);
      return encodeMsg(encodeType, jsMsg.toString(), null);
    }

    /**
     * An empty params array decodes to null.
     */
    public static RequestMsg decode(byte encodeType, byte[] msg) throws JSONException {
      DecodedMsg decodedMsg = decodeMsg(encodeType, msg);
      if (null == decodedMsg) {
        throw new JSONException("frame does not decrypt");
      }
      JSONObject jsMsg = new JSONObject(decodedMsg.mJsonMsg);
      int subject = jsMsg.getInt(MSG_KEY_SUBJECT);
      // The cast keeps only the low 16 bits, so a sent 70000 decodes as 4464.
      short state = (short) jsMsg.getInt(MSG_KEY_STATE);
      String[] params = null;
      // getJSONArray throws JSONException when params is missing or not an array.
      JSONArray jsParams = jsMsg.getJSONArray(MSG_KEY_PARAMS);
      if (jsParams.length() > 0) {
        params = new String[jsParams.length()];
        for (int i = 0; i < jsParams.length(); i++) {
          // Elements are read back by index, so their order is kept.
          params[i] = jsParams.getString(i);
        }
      }
      return new RequestMsg(subject, state, params);
    }

    private RequestMsg(int subject, short state, String[] params) {
      this.mSubject = subject;
      this.mState = state;
      this.mParams = params;
    }
  }
}
