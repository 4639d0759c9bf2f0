package com.tencent.common.aidl;

/**
 * The game's side of the hall link: the hall hands each controller message to it.
 */
interface IGameHallServiceMsgCallbackListener {
    void onGetMsg(int connectionId, int msgType, byte encodeType, in byte[] msg, int sequenceID, long systemtime);
}
