package com.tencent.common.protocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A text input command from the controller: 0 set text, 1 next field, 2 previous field, 3 finish.
 */
public interface TextInputProtocol {
  public static class RequestMsg extends DefaultRequestMsgProtocol {
    public static final short PROTOCOL_TYPE = ProtocolTypeManager.TextInputProtocolType;// 80;

    private static final String MSG_KEY_COMMAND = "command";
    private static final String MSG_KEY_CONTENT = "content";

    public int mCommand;
    public String mContent;

    /**
     * content may be left out for commands other than set text; it then decodes as "".
     */
    public static RequestMsg decode(byte encodeType, byte[] msg) throws JSONException {
      DecodedMsg decodedMsg = decodeMsg(encodeType, msg);
      if (null == decodedMsg) {
        throw new JSONException("frame does not decrypt");
      }
      JSONObject jsMsg = new JSONObject(decodedMsg.mJsonMsg);
      return new RequestMsg(jsMsg.getInt(MSG_KEY_COMMAND), jsMsg.optString(MSG_KEY_CONTENT));
    }

    private RequestMsg(int command, String content) {
      this.mCommand = command;
      this.mContent = content;
    }
  }
}
