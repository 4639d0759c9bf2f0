package com.tencent.common.protocol;

/**
 * Base of every request message.
 */
public abstract class DefaultRequestMsgProtocol extends DefaultMsgProtocol {
}
