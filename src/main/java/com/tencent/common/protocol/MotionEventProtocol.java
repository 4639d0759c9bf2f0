/*
 * Carries an Android pointer event across the link as JSON inside the DefaultMsgProtocol frame.
 * RequestMsg.encode flattens the event's scalar fields, per-pointer properties and per-pointer
 * coordinates into one JSON object and frames it with no raw section. decode parses that object
 * back into a RequestMsg whose fields mirror the encode arguments. The isLowVersion flag chooses
 * between two layouts: a plain array of pointer ids, or per-pointer [id, toolType] pairs plus a
 * button state. ResponseMsg carries only an error code and message.
 */
package com.tencent.common.protocol;

import android.annotation.SuppressLint;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public interface MotionEventProtocol {
  int DEFAULT_MOUSE_SENSITIVITY = 3;

  public static class RequestMsg extends DefaultRequestMsgProtocol {
    public static final short PROTOCOL_TYPE = ProtocolTypeManager.MotionEventProtocolType;// 60;

    private static final String MSG_KEY_DEVICE_ID = "deviceId";
    private static final String MSG_KEY_FLAGS = "flags";
    private static final String MSG_KEY_XPRECISION = "xPrecision";
    private static final String MSG_KEY_YPRECISION = "yPrecision";
    private static final String MSG_KEY_ACTION = "action";
    private static final String MSG_KEY_POINTER_COUNT = "pointerCount";
    private static final String MSG_KEY_META_STATE = "metaState";
    private static final String MSG_KEY_POINTER_PROPERTIES = "pointerProperties";
    private static final String MSG_KEY_BUTTON_STATE = "buttonState";
    private static final String MSG_KEY_POINTER_COORDS = "pointerCoords";
    private static final String MSG_KEY_EDGE_FLAGS = "edgeFlags";
    private static final String MSG_KEY_SOURCE = "source";
    private static final String MSG_KEY_LOW_VERSION = "isLowVersion";//是否低版本(低版本没有PointerProperties和buttonState)
    private static final String MSG_KEY_POINTER_ID = "pointerIds";
    private static final String MSG_KEY_SENSITIVITY = "sensitivity";
    private static final String MSG_KEY_LAST_DELAY_TIME = "lastDelayTime";

    @SuppressLint("NewApi")
    public int mAction;
    @SuppressLint("NewApi")
    public int mPointerCount;
    @SuppressLint("NewApi")
    public PointerProperties[] mPointerProperties;
    @SuppressLint("NewApi")
    public PointerCoords[] mPointerCoords;
    @SuppressLint("NewApi")
    public int mMetaState;
    /**
     * Left at -1 by decode for the low-version layout, which carries no button state.
     */
    @SuppressLint("NewApi")
    public int mButtonState;
    @SuppressLint("NewApi")
    public float mXPrecision;
    @SuppressLint("NewApi")
    public float mYPrecision;
    @SuppressLint("NewApi")
    public int mDeviceId;
    @SuppressLint("NewApi")
    public int mEdgeFlags;
    @SuppressLint("NewApi")
    public int mSource;
    @SuppressLint("NewApi")
    public int mFlags;
    /**
     * Set only in the low-version layout, where mPointerProperties is null; in the other layout
     * this array is null.
     */
    public int[] mPointerIds;
    public boolean mIsLowVersion;
    public int mMouseSensitivity;//鼠标灵敏度
    public short mLastDelayTime;//延迟时间

    /**
     * pointerCount is written as given, not taken from the arrays, and decode throws when it
     * differs from any array it checks; a count of 2 with one coords entry encodes without error
     * but fails to decode. In the low-version layout pointerIds must be non-null and
     * pointerProperties is not read, otherwise the reverse; pointerCoords is read in both.
     */
    public static byte[] encode(byte encodeType, int action, int pointerCount,
        PointerProperties[] pointerProperties, PointerCoords[] pointerCoords, int metaState,
        int buttonState, float xPrecision, float yPrecision, int deviceId, int edgeFlags, int source,
        int flags, int[] pointerIds, boolean isLowVersion, int sensitivity,short lastDelayTime) throws JSONException {
      JSONObject jsMsg = new JSONObject();
      jsMsg.put(MSG_KEY_ACTION, action);
      jsMsg.put(MSG_KEY_POINTER_COUNT, pointerCount);
      jsMsg.put(MSG_KEY_LOW_VERSION, isLowVersion);
      if (isLowVersion) {
        JSONArray jsIds = new JSONArray();
        for (int i = 0; i < pointerIds.length; i++) {
          jsIds.put(i, pointerIds[i]);
        }
        jsMsg.put(MSG_KEY_POINTER_ID, jsIds);
      } else {
        JSONArray jsProperties = new JSONArray();
        JSONArray jsCoords;
        // Each pointer becomes a two-element array [id, toolType], which decode reads back by
        // index.
        for (int i = 0; i < pointerProperties.length; i++) {
          jsCoords = new JSONArray();
          jsCoords.put(0, pointerProperties[i].id);
          jsCoords.put(1, pointerProperties[i].toolType);
          jsProperties.put(i, jsCoords);
        }
        jsMsg.put(MSG_KEY_POINTER_PROPERTIES, jsProperties);
        jsMsg.put(MSG_KEY_BUTTON_STATE, buttonState);
      }

      JSONArray jsPointerCoords = new JSONArray();
      JSONArray jsCoords;
      // Each pointer becomes a nine-element array in a fixed order that decode reads by index, so
      // adding or moving a field means changing both sides together; org.json rejects NaN or
      // infinite values here with JSONException.
      for (int i = 0; i < pointerCoords.length; i++) {
        jsCoords = new JSONArray();
        jsCoords.put(0, pointerCoords[i].x);
        jsCoords.put(1, pointerCoords[i].y);
        jsCoords.put(2, pointerCoords[i].pressure);
        jsCoords.put(3, pointerCoords[i].size);
        jsCoords.put(4, pointerCoords[i].orientation);
        jsCoords.put(5, pointerCoords[i].toolMajor);
        jsCoords.put(6, pointerCoords[i].toolMinor);
        jsCoords.put(7, pointerCoords[i].touchMajor);
        jsCoords.put(8, pointerCoords[i].touchMinor);
        jsPointerCoords.put(i, jsCoords);
      }
      jsMsg.put(MSG_KEY_POINTER_COORDS, jsPointerCoords);

      jsMsg.put(MSG_KEY_META_STATE, metaState);
      jsMsg.put(MSG_KEY_XPRECISION, xPrecision);
      jsMsg.put(MSG_KEY_YPRECISION, yPrecision);
      jsMsg.put(MSG_KEY_DEVICE_ID, deviceId);
      jsMsg.put(MSG_KEY_EDGE_FLAGS, edgeFlags);
      jsMsg.put(MSG_KEY_SOURCE, source);
      jsMsg.put(MSG_KEY_FLAGS, flags);
      jsMsg.put(MSG_KEY_SENSITIVITY,sensitivity);
      jsMsg.put(MSG_KEY_LAST_DELAY_TIME, lastDelayTime);
      // No raw section is sent, so the frame's second length is zero.
      return encodeMsg(encodeType, jsMsg.toString(), null);
    }

    /**
     * Fails with JSONException when a key is missing or a count does not match. The int fields are
     * read with an (Integer) cast, so they must arrive as JSON integers. A value such as 3.0 would
     * not pass the cast. An encrypted frame that does not decrypt fails the same way.
     */
    public static RequestMsg decode(byte decodeType, byte[] msg) throws JSONException {
      int action = 0;
      int pointerCount = 0;
      boolean isLowVersion = false;
      PointerProperties[] pointerProperties = null;
      PointerCoords[] pointerCoords = null;
      int metaState = 0;
      // Stays -1 unless the full layout supplies a button state.
      int buttonState = -1;
      float xPrecision = 0.0f;
      float yPrecision = 0.0f;
      int deviceId = 0;
      int edgeFlags = 0;
      int source = 0;
      int flags = 0;
      int[] pointerIds = null;
      int sensitivity = 0;//鼠标灵敏度
      short lastDelayTime = 0;//延迟时间
      DecodedMsg decodedMsg = decodeMsg(decodeType, msg);
      if (null == decodedMsg) {
        throw new JSONException("frame does not decrypt");
      }
      JSONObject jsMsg = new JSONObject(decodedMsg.mJsonMsg);
      action = (Integer) jsMsg.get(MSG_KEY_ACTION);
      pointerCount = (Integer) jsMsg.get(MSG_KEY_POINTER_COUNT);
      isLowVersion = jsMsg.getBoolean(MSG_KEY_LOW_VERSION);
      JSONArray jsArray;
      if (isLowVersion) {
        jsArray = jsMsg.getJSONArray(MSG_KEY_POINTER_ID);
        // Checked before allocating so the array sized by pointerCount and the loop bounded by the
        // JSON length agree.
        checkPointerCount(pointerCount, jsArray);
        pointerIds = new int[pointerCount];
        for (int i = 0; i < jsArray.length(); i++) {
          pointerIds[i] = jsArray.getInt(i);
        }
      } else {
        JSONArray jsPointerProperties = jsMsg.getJSONArray(MSG_KEY_POINTER_PROPERTIES);
        checkPointerCount(pointerCount, jsPointerProperties);
        pointerProperties = new PointerProperties[pointerCount];
        for (int i = 0; i < jsPointerProperties.length(); i++) {
          jsArray = jsPointerProperties.getJSONArray(i);
          pointerProperties[i] = new PointerProperties();
          pointerProperties[i].id = (Integer) jsArray.get(0);
          pointerProperties[i].toolType = (Integer) jsArray.get(1);
        }
        buttonState = (Integer) jsMsg.get(MSG_KEY_BUTTON_STATE);
      }
      JSONArray jsPointerCoords = jsMsg.getJSONArray(MSG_KEY_POINTER_COORDS);
      checkPointerCount(pointerCount, jsPointerCoords);
      pointerCoords = new PointerCoords[pointerCount];
      for (int i = 0; i < jsPointerCoords.length(); i++) {
        jsArray = jsPointerCoords.getJSONArray(i);
        pointerCoords[i] = new PointerCoords();
        // getDouble also accepts integer JSON numbers; each value is narrowed to float.
        pointerCoords[i].x = (float) jsArray.getDouble(0);
        pointerCoords[i].y = (float) jsArray.getDouble(1);
        pointerCoords[i].pressure = (float) jsArray.getDouble(2);
        pointerCoords[i].size = (float) jsArray.getDouble(3);
        pointerCoords[i].orientation = (float) jsArray.getDouble(4);
        pointerCoords[i].toolMajor = (float) jsArray.getDouble(5);
        pointerCoords[i].toolMinor = (float) jsArray.getDouble(6);
        pointerCoords[i].touchMajor = (float) jsArray.getDouble(7);
        pointerCoords[i].touchMinor = (float) jsArray.getDouble(8);
      }
      metaState = (Integer) jsMsg.get(MSG_KEY_META_STATE);
      xPrecision = (float) jsMsg.getDouble(MSG_KEY_XPRECISION);
      yPrecision = (float) jsMsg.getDouble(MSG_KEY_YPRECISION);
      deviceId = (Integer) jsMsg.get(MSG_KEY_DEVICE_ID);
      edgeFlags = (Integer) jsMsg.get(MSG_KEY_EDGE_FLAGS);
      source = (Integer) jsMsg.get(MSG_KEY_SOURCE);
      flags = (Integer) jsMsg.get(MSG_KEY_FLAGS);
      sensitivity = (Integer) jsMsg.get(MSG_KEY_SENSITIVITY);
      // The short cast keeps only the low 16 bits, so 70000 would arrive as 4464.
      lastDelayTime = (short) jsMsg.getInt(MSG_KEY_LAST_DELAY_TIME);

      return new RequestMsg(action, pointerCount, pointerProperties, pointerCoords, metaState,
          buttonState, xPrecision, yPrecision, deviceId, edgeFlags, source, flags, pointerIds,
          isLowVersion, sensitivity,lastDelayTime);
    }

    /**
     * Throws unless pointerCount equals the array length exactly: the last two tests together
     * catch any mismatch, and a negative count can never equal a length. For instance, a count of
     * 2 against a 3-element array throws with both numbers in the message.
     */
    private static void checkPointerCount(int pointerCount, JSONArray jsArray)
        throws JSONException {
      if (pointerCount < 0 || pointerCount < jsArray.length()
          || pointerCount > jsArray.length()) {
        throw new JSONException("pointerCount " + pointerCount + " does not match array length "
            + jsArray.length());
      }
    }

    /**
     * Stores the arrays by reference without copying them.
     */
    private RequestMsg(int action, int pointerCount, PointerProperties[] pointerProperties,
        PointerCoords[] pointerCoords, int metaState, int buttonState, float xPrecision,
        float yPrecision, int deviceId, int edgeFlags, int source, int flags, int[] pointerIds,
        boolean isLowVersion, int sensitivity, short lastDelayTime) {
      this.mAction = action;
      this.mPointerCount = pointerCount;
      this.mPointerProperties = pointerProperties;
      this.mPointerCoords = pointerCoords;
      this.mMetaState = metaState;
      this.mButtonState = buttonState;
      this.mXPrecision = xPrecision;
      this.mYPrecision = yPrecision;
      this.mDeviceId = deviceId;
      this.mEdgeFlags = edgeFlags;
      this.mSource = source;
      this.mFlags = flags;
      this.mPointerIds = pointerIds;
      this.mIsLowVersion = isLowVersion;
      this.mMouseSensitivity = sensitivity;
      this.mLastDelayTime = lastDelayTime;
    }
  }

  public static class ResponseMsg extends DefaultResponseMsgProtocol {
    /**
     * The request type plus one, so 61.
     */
    public static final short PROTOCOL_TYPE = ProtocolTypeManager.MotionEventProtocolType + 1;

    /**
     * Package-private, so only code in this package can build a reply.
     */
    ResponseMsg(short errCode, String errMsg) {
      super(errCode, errMsg);
    }
  }
}
