package com.tencent.tvgamehall.bgservice;

import android.os.RemoteException;

import com.tencent.common.aidl.IGameHallService;
import com.tencent.common.aidl.IGameHallServiceMsgCallbackListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the hall's background service (another program, not rebuilt here): it keeps the
 * listeners registered per message type, records what the game sends, and relays controller
 * messages to the listeners of their type.
 */
public class HallServiceBinder extends IGameHallService.Stub {
    public static final String ACTION = "com.tencent.tvgamehall.bgservice.HallBackgroudService";
    public static final int CONNECTION_ID = 7;

    /** One message the game sent with responseMessage. */
    public static class Message {
        public final int connectionId;
        public final int type;
        public final byte encodeType;
        public final byte[] data;

        Message(int connectionId, int type, byte encodeType, byte[] data) {
            this.connectionId = connectionId;
            this.type = type;
            this.encodeType = encodeType;
            this.data = data;
        }
    }

    private final Map<Integer, List<IGameHallServiceMsgCallbackListener>> listeners = new LinkedHashMap<>();
    private final List<Message> received = new ArrayList<>();
    private int sequenceID = 0;

    @Override
    public synchronized void registerMsgCallbackListener(int msgType, String packageName,
            IGameHallServiceMsgCallbackListener l) {
        listeners.computeIfAbsent(msgType, t -> new ArrayList<>()).add(l);
    }

    @Override
    public synchronized void removeMsgCallbackListener(int msgType, String packageName,
            IGameHallServiceMsgCallbackListener l) {
        List<IGameHallServiceMsgCallbackListener> list = listeners.get(msgType);
        if (list != null) {
            list.remove(l);
        }
    }

    @Override
    public synchronized void responseMessage(int connectionId, int msgType, byte encodeType, byte[] msg) {
        received.add(new Message(connectionId, msgType, encodeType, msg));
    }

    /** The message types that have a listener now. */
    public synchronized List<Integer> registeredTypes() {
        List<Integer> types = new ArrayList<>();
        for (Map.Entry<Integer, List<IGameHallServiceMsgCallbackListener>> e : listeners.entrySet()) {
            if (!e.getValue().isEmpty()) {
                types.add(e.getKey());
            }
        }
        return types;
    }

    /** What the game sent, in order. */
    public synchronized List<Message> received() {
        return new ArrayList<>(received);
    }

    /** What the game sent of one message type, in order. */
    public synchronized List<Message> received(int msgType) {
        List<Message> list = new ArrayList<>();
        for (Message m : received) {
            if (m.type == msgType) {
                list.add(m);
            }
        }
        return list;
    }

    /** Hands a controller message to the listeners of its type, on the calling thread. */
    public void relay(int msgType, byte encodeType, byte[] msg) throws RemoteException {
        List<IGameHallServiceMsgCallbackListener> targets;
        int sequence;
        synchronized (this) {
            targets = new ArrayList<>(listeners.getOrDefault(msgType, new ArrayList<>()));
            sequence = ++sequenceID;
        }
        for (IGameHallServiceMsgCallbackListener l : targets) {
            l.onGetMsg(CONNECTION_ID, msgType, encodeType, msg, sequence, System.currentTimeMillis());
        }
    }
}
