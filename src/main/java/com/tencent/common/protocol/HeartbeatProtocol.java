/*
 * Builds the heartbeat frame the game sends: a JSON object with the service name and a numeric
 * sequence ID, passed to encodeMsg with no byte part under the caller's encode type. Nothing in
 * this type reads a heartbeat back.
 */
package com.tencent.common.protocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The heartbeat the game sends to the hall each second.
 */
public interface HeartbeatProtocol {
  public static class RequestMsg extends DefaultRequestMsgProtocol {
    public static final short PROTOCOL_TYPE = ProtocolTypeManager.HeartbeatProtocolType;// 20;

    private static final String MSG_KEY_SERVICE_NAME = "serviceName";
    private static final String MSG_KEY_SEQUENCE_ID = "sequenceID";

    public static byte[] encode(byte encodeType, String serviceName, int sequenceID)
        throws JSONException {
      JSONObject jsMsg = new JSONObject();
      jsMsg.put(MSG_KEY_SERVICE_NAME, serviceName);
      jsMsg.put(MSG_KEY_SEQUENCE_ID, sequenceID);
      return encodeMsg(encodeType, jsMsg.toString(), null);
    }
  }
}
