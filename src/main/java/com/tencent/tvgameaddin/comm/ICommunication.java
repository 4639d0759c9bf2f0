package com.tencent.tvgameaddin.comm;

import android.content.Context;

/**
 * The link between the add-in and the hall.
 */
public interface ICommunication {

	void openConnection(Context context);

	void closeConnection();

	void sendData(DataPackage data);

	void setConnectionListener(Listener listener);

	/**
	 * 连接状态和数据回调
	 */
	interface Listener {
		void onConnectSuccess();

		void onConnectFail();

		void onDisConnect();

		void onReceive(DataPackage data);
	}
}
