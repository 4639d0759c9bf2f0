/*
 * Connects the game add-in to the game hall's background service through a bound Binder interface
 * and relays messages in both directions. openConnection binds the service. Once
 * onServiceConnected runs, it registers one GameClient for nine message types under this package
 * name and then calls the listener's onConnectSuccess. Incoming messages reach
 * GameClient.onGetMsg, which records the connection ID and passes each one to the listener as a
 * DataPackage. sendData replies using that latest ID. closeConnection unregisters the same nine
 * types and unbinds, marking the disconnect as its own so onDisConnect is not raised.
 * setConnectionListener must be called before the service connects.
 */
package com.tencent.tvgameaddin.comm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.tencent.common.aidl.IGameHallService;
import com.tencent.common.aidl.IGameHallServiceMsgCallbackListener;
import com.tencent.common.protocol.HeartbeatProtocol;
import com.tencent.common.protocol.KeyEventProtocol;
import com.tencent.common.protocol.MotionEventProtocol;
import com.tencent.common.protocol.PayProtocol;
import com.tencent.common.protocol.QueryStateProtocol;
import com.tencent.common.protocol.SetStateProtocol;
import com.tencent.common.protocol.ShareProtocol;
import com.tencent.common.protocol.StateChangeProtocol;
import com.tencent.common.protocol.TextInputProtocol;

/**
 * Binder通信
 */
public class BinderComm implements ICommunication{

	private static final String TAG = "BinderComm";
	
	//game hall service action
	private static final String ACTION_HALL_SERVICE = "com.tencent.tvgamehall.bgservice.HallBackgroudService";
	//game hall package, which makes the service intent explicit
	private static final String HALL_PACKAGE_NAME = "com.tencent.tvgamehall";
	
	/**
	 * Lazily created singleton shared by every caller.
	 */
	private static BinderComm mInstance = null;
	private Context mContext = null;
	protected Listener listener = null;
	private IGameHallService server = null;
	private GameClient client = null;
	/**
	 * Reset by openConnection and set by closeConnection, so onServiceDisconnected reports only
	 * disconnects this class did not ask for.
	 */
	private boolean isDisconnectByself = false;
	//当前连接ID
	private volatile int connectionID = 0;
	
	private BinderComm() {
		
	}
	
	public static BinderComm getInstance(){
		if(mInstance == null){
			mInstance = new BinderComm();
		}
		return mInstance;
	}
	
	@Override
	public void openConnection(Context context) {
		Log.i(TAG, "Connect hall service : " + ACTION_HALL_SERVICE);
		//使用ApplicationContext绑定服务
		mContext = context.getApplicationContext();
		isDisconnectByself = false;
		Intent serverIntent = new Intent(ACTION_HALL_SERVICE);
		// Makes the intent explicit, which bindService requires for services on current Android
		// releases.
		serverIntent.setPackage(HALL_PACKAGE_NAME);
		mContext.bindService(serverIntent, conn, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void closeConnection() {
		Log.i(TAG, "Close connection!");
		// When the service never connected, only the unbind below runs.
		if(server != null){
			try {
				server.removeMsgCallbackListener(StateChangeProtocol.RequestMsg.PROTOCOL_TYPE, mContext.getPackageName(), this.client);
				server.removeMsgCallbackListener(SetStateProtocol.RequestMsg.PROTOCOL_TYPE, mContext.getPackageName(), this.client);
				server.removeMsgCallbackListener(MotionEventProtocol.RequestMsg.PROTOCOL_TYPE, mContext.getPackageName(), this.client);
				server.removeMsgCallbackListener(KeyEventProtocol.RequestMsg.PROTOCOL_TYPE, mContext.getPackageName(), this.client);
				server.removeMsgCallbackListener(PayProtocol.ResponseMsg.PROTOCOL_TYPE, mContext.getPackageName(), this.client);
				server.removeMsgCallbackListener(ShareProtocol.ResponseMsg.PROTOCOL_TYPE, mContext.getPackageName(), this.client);
				// Heartbeat is removed as PROTOCOL_TYPE + 1, matching how it was registered.
				server.removeMsgCallbackListener(HeartbeatProtocol.RequestMsg.PROTOCOL_TYPE + 1, mContext.getPackageName(), this.client);
				server.removeMsgCallbackListener(QueryStateProtocol.RequestMsg.PROTOCOL_TYPE, mContext.getPackageName(), this.client);
				server.removeMsgCallbackListener(TextInputProtocol.RequestMsg.PROTOCOL_TYPE, mContext.getPackageName(), this.client);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Set before unbinding so a disconnect callback raised by it is not reported.
		isDisconnectByself = true;
		mContext.unbindService(conn);
		// Cleared here, so openConnection must run again before the next closeConnection.
		mContext = null;
	}

	@Override
	public void sendData(DataPackage data) {
		// Data is dropped when not connected. connectionID comes from the last received message
		// and is 0 before any arrives.
		if(server != null){
			try {
				server.responseMessage(connectionID, 
						data.msgType, data.encodeType, data.msgData);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

	}
	
	@Override
	public void setConnectionListener(Listener listener) {
		this.listener = listener;
	}
	
	/**
	 * 服务连接回调
	 */
	private ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			BinderComm.this.server = IGameHallService.Stub.asInterface(service);
			Log.i(TAG, "Hall service connected: " + server.toString());
			// One GameClient is reused across reconnects, so registration and removal refer to the
			// same callback object.
			if(BinderComm.this.client == null){
				BinderComm.this.client = new GameClient();
			}
			try {
				BinderComm.this.server.registerMsgCallbackListener(StateChangeProtocol.RequestMsg.PROTOCOL_TYPE, mContext.getPackageName(), BinderComm.this.client);
				BinderComm.this.server.registerMsgCallbackListener(SetStateProtocol.RequestMsg.PROTOCOL_TYPE, mContext.getPackageName(), BinderComm.this.client);
				BinderComm.this.server.registerMsgCallbackListener(MotionEventProtocol.RequestMsg.PROTOCOL_TYPE, mContext.getPackageName(), BinderComm.this.client);
				BinderComm.this.server.registerMsgCallbackListener(KeyEventProtocol.RequestMsg.PROTOCOL_TYPE, mContext.getPackageName(), BinderComm.this.client);
				BinderComm.this.server.registerMsgCallbackListener(PayProtocol.ResponseMsg.PROTOCOL_TYPE, mContext.getPackageName(), BinderComm.this.client);
				BinderComm.this.server.registerMsgCallbackListener(ShareProtocol.ResponseMsg.PROTOCOL_TYPE, mContext.getPackageName(), BinderComm.this.client);
				BinderComm.this.server.registerMsgCallbackListener(HeartbeatProtocol.RequestMsg.PROTOCOL_TYPE + 1, mContext.getPackageName(), BinderComm.this.client);
				BinderComm.this.server.registerMsgCallbackListener(QueryStateProtocol.RequestMsg.PROTOCOL_TYPE, mContext.getPackageName(), BinderComm.this.client);
				BinderComm.this.server.registerMsgCallbackListener(TextInputProtocol.RequestMsg.PROTOCOL_TYPE, mContext.getPackageName(), BinderComm.this.client);
				// Runs only if all nine registrations succeed; a RemoteException stops at the
				// failing call and is printed.
				BinderComm.this.listener.onConnectSuccess();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Clearing server makes sendData and closeConnection skip remote calls.
			BinderComm.this.server = null;
			Log.i(TAG, "Hall service disconnected!");
			if(!isDisconnectByself)
				BinderComm.this.listener.onDisConnect();
		}
	};

	/**
	 * 接收服务回调
	 */
	private class GameClient extends IGameHallServiceMsgCallbackListener.Stub {

		@Override
		public void onGetMsg(int connectionId, int msgType, byte encodeType,
				byte[] msg, int sequenceID, long systemtime)
				throws RemoteException {
			// connectionID is volatile, so sendData on another thread sees the latest value.
			// msgType is narrowed to short, so values above 32767 wrap: 40000 becomes -25536.
			BinderComm.this.connectionID = connectionId;
			DataPackage data = new DataPackage();
			data.msgType = (short) msgType;
			data.encodeType = encodeType;
			data.msgData = msg;
			BinderComm.this.listener.onReceive(data);
		}
	}
}
