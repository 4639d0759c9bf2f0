package com.tencent.common.protocol;

/**
 * Base of every response message: an error code (0 for success) and its message.
 */
public abstract class DefaultResponseMsgProtocol extends DefaultMsgProtocol {
  protected static final String MSG_KEY_ERRCODE = "errCode";
  protected static final String MSG_KEY_MSG = "msg";

  public short mCode;
  public String mMsg;

  protected DefaultResponseMsgProtocol(short errCode, String errMsg) {
    this.mCode = errCode;
    this.mMsg = errMsg;
  }
}
