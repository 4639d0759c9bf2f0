package com.tencent.common.aidl;

import com.tencent.common.aidl.IGameHallServiceMsgCallbackListener;

/**
 * The hall service that the add-in binds: it relays controller messages both ways.
 */
interface IGameHallService {
    void registerMsgCallbackListener(int msgType, String packageName, IGameHallServiceMsgCallbackListener l);
    void removeMsgCallbackListener(int msgType, String packageName, IGameHallServiceMsgCallbackListener l);
    void responseMessage(int connectionId, int msgType, byte encodeType, in byte[] msg);
}
