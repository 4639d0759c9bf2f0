/*
 * Encodes and decodes state queries and their answers as JSON inside the DefaultMsgProtocol frame,
 * with no raw data section. RequestMsg carries a target, a short state code and an optional list
 * of string parameters. ResponseMsg carries an error code and message plus a subject, a state and
 * a list of string values. The STATE_, UPDATE_TYPE_ and BODY_ constants are code values callers
 * place in those fields; neither decode checks them.
 */
package com.tencent.common.protocol;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryStateProtocol {
  public static final short STATE_UNKNOW = 0;
  public static final short STATE_CONTROLLER_CONNECTED_AMOUNT = 1;
  public static final short STATE_AVAILABLE_UPDATE = 2;
  public static final short STATE_START_BY_HALL = 3;
  /**
   * 升级类型 UPDATE_TYPE_NONE : 没有更新
   */
  public static final short UPDATE_TYPE_NONE = 0;
  /** UPDATE_TYPE_RECOMMEND :建议升级 */
  public static final short UPDATE_TYPE_RECOMMEND = 2;
  /** UPDATE_TYPE_FORCE :强制升级 */
  public static final short UPDATE_TYPE_FORCE = 1;

  /**
   * Same numbers, 0 to 4, as the TARGET_ constants in SetStateProtocol.RequestMsg.
   */
  public static final int BODY_UNKNOW = 0;
  /**
   * BODY_GAME : Game
   */
  public static final int BODY_GAME = 1;
  /**
   * BODY_HALL : Hall.
   */
  public static final int BODY_HALL = 2;
  /**
   * BODY_CONTROLLER : Controller.
   */
  public static final int BODY_CONTROLLER = 3;
  /**
   * BODY_GAME_CONTROLLER : game controller.
   */
  public static final int BODY_GAME_CONTROLLER = 4;

  public static class RequestMsg extends DefaultRequestMsgProtocol {

    public static final short PROTOCOL_TYPE = ProtocolTypeManager.QueryStateProtocolType;//50

    private static final String MSG_KEY_TARGET = "target";
    private static final String MSG_KEY_STATE = "state";
    private static final String MSG_KEY_PARAMS = "params";

    public int mTarget;
    public short mState;
    public String[] mParams;

    /**
     * A null params writes an empty array, which decode turns back into null, so null and empty
     * input read back alike; the short state is stored as a plain JSON number.
     */
    public static byte[] encode(byte encodeType, int target, short state, String[] params)
        throws JSONException {
      JSONObject jsMsg;
      byte[] bytesMsg;
      JSONArray jsParams;

      jsMsg = new JSONObject();
      jsMsg.put(MSG_KEY_TARGET, target);
      jsMsg.put(MSG_KEY_STATE, state);

      jsParams = new JSONArray();
      if (null != params) {
        for (int i = 0; i < params.length; i++) {
          jsParams.put(i, params[i]);
        }
      }
      jsMsg.put(MSG_KEY_PARAMS, jsParams);

      bytesMsg = encodeMsg(encodeType, jsMsg.toString(), null);

      return bytesMsg;
    }

    /**
     * A missing key, a non-numeric target or state, or a params value that is not an array throws
     * JSONException; getInt accepts any value org.json can coerce to an int, such as 3.0.
     */
    public static RequestMsg decode(byte encodeType, byte[] msg) throws JSONException {
      JSONObject jsMsg;
      JSONArray jsParams;
      DecodedMsg decodedMsg;

      decodedMsg = decodeMsg(encodeType, msg);
      if (null == decodedMsg) {
        throw new JSONException("frame does not decrypt");
      }

      jsMsg = new JSONObject(decodedMsg.mJsonMsg);

      int target = jsMsg.getInt(MSG_KEY_TARGET);
      // The short cast keeps only the low 16 bits of the received number.
      short state = (short) jsMsg.getInt(MSG_KEY_STATE);
      String[] params = null;
      jsParams = jsMsg.getJSONArray(MSG_KEY_PARAMS);
      // An empty array leaves params null rather than a zero-length array.
      if (jsParams.length() > 0) {
        params = new String[jsParams.length()];
        for (int i = 0; i < jsParams.length(); i++) {
          // getString coerces non-string elements, such as numbers, to their text form.
          params[i] = jsParams.getString(i);
        }
      }

      return new RequestMsg(target, state, params);
    }

    private RequestMsg(int target, short state, String[] params) {
      this.mTarget = target;
      this.mState = state;
      this.mParams = params;
    }
  }

  public static class ResponseMsg extends DefaultResponseMsgProtocol {

    public static final short PROTOCOL_TYPE = ProtocolTypeManager.QueryStateProtocolType + 1;//51

    private static final String MSG_KEY_SUBJECT = "subject";
    private static final String MSG_KEY_STATE = "state";
    private static final String MSG_KEY_VALUES = "values";

    public int mSubject;
    public short mState;
    public String[] mValues;

    /**
     * errCode and errMsg go under the keys from DefaultResponseMsgProtocol. With org.json, putting
     * a null errMsg leaves the key out, and decode_2 then reads it back as null.
     */
    public static byte[] encode(byte encodeType, short errCode, String errMsg, int subject,
        short state, String[] values) throws JSONException {
      JSONObject jsMsg;
      byte[] bytesMsg;
      JSONArray jsValues;

      jsMsg = new JSONObject();

      jsMsg.put(MSG_KEY_ERRCODE, errCode);
      jsMsg.put(MSG_KEY_MSG, errMsg);

      jsMsg.put(MSG_KEY_SUBJECT, subject);
      jsMsg.put(MSG_KEY_STATE, state);

      jsValues = new JSONArray();
      if (null != values) {
        for (int i = 0; i < values.length; i++) {
          jsValues.put(i, values[i]);
        }
      }
      jsMsg.put(MSG_KEY_VALUES, jsValues);

      bytesMsg = encodeMsg(encodeType, jsMsg.toString(), null);

      return bytesMsg;
    }

    /**
     * Declared to return the base type; call decode_2 directly to get subject, state and values
     * without a cast.
     */
    public static DefaultResponseMsgProtocol decode(byte encodeType, byte[] msg) throws JSONException {
      return decode_2(encodeType, msg);
    }

    public static ResponseMsg decode_2(byte encodeType, byte[] msg) throws JSONException {
      JSONObject jsMsg;
      JSONArray jsValues;
      DecodedMsg decodedMsg;

      decodedMsg = decodeMsg(encodeType, msg);
      if (null == decodedMsg) {
        throw new JSONException("frame does not decrypt");
      }

      jsMsg = new JSONObject(decodedMsg.mJsonMsg);

      // errCode is required and throws when absent, while a missing message only reads back as
      // null.
      short errCode = (short) jsMsg.getInt(MSG_KEY_ERRCODE);
      String errMsg = jsMsg.optString(MSG_KEY_MSG, null);

      int subject = jsMsg.getInt(MSG_KEY_SUBJECT);
      short state = (short) jsMsg.getInt(MSG_KEY_STATE);
      String[] values = null;
      jsValues = jsMsg.getJSONArray(MSG_KEY_VALUES);
      // Same rule as the request: an empty array leaves values null.
      if (jsValues.length() > 0) {
        values = new String[jsValues.length()];
        for (int i = 0; i < jsValues.length(); i++) {
          values[i] = jsValues.getString(i);
        }
      }

      return new ResponseMsg(errCode, errMsg, subject, state, values);
    }

    /**
     * Keeps the values array by reference.
     */
    private ResponseMsg(short errCode, String errMsg, int subject, short state, String[] values) {
      super(errCode, errMsg);
      this.mSubject = subject;
      this.mState = state;
      this.mValues = values;
    }
  }
}
