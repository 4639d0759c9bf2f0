/*
 * Encodes and decodes requests that ask a target such as the game, hall or controller to change
 * state, as JSON inside the DefaultMsgProtocol frame with no raw data section. RequestMsg carries
 * a target number, a short state code and optional string params. The TARGET_, STATE_,
 * CONTROLLER_TYPE_ and UPDATE_TYPE_ constants are values callers put in those fields, and decode
 * does not check them. ResponseMsg carries only an error code and message.
 */
package com.tencent.common.protocol;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public interface SetStateProtocol {
	public static class RequestMsg extends DefaultRequestMsgProtocol {
		public static final short PROTOCOL_TYPE = ProtocolTypeManager.SetStateProtocolType;//40
		/**
		 * Same numbers as the BODY_ constants in QueryStateProtocol.
		 */
		public static final int TARGET_UNKNOW = 0;
		/**
		 * TARGET_GAME : Game
		 */
		public static final int TARGET_GAME = 1;
		/**
		 * TARGET_HALL : Hall
		 */
		public static final int TARGET_HALL = 2;
		/**
		 * TARGET_CONTROLLER : Controller
		 */
		public static final int TARGET_CONTROLLER = 3;
		/**
		 * TARGET_GAME_CONTROLLER : game controller.
		 */
		public static final int TARGET_GAME_CONTROLLER = 4;

		public static final short STATE_UNKNOW = 0;
		/**
		 * STATE_OPEN : open
		 */
		public static final short STATE_OPEN = 1;
		/**
		 * STATE_CLOSE : close
		 */
		public static final short STATE_CLOSE = 2;
		/**
		 * STATE_CHANGE_CONTROL_MODE : change controller
		 */
		public static final short STATE_CHANGE_CONTROL_MODE = 3;
		/**
		 * STATE_SHOW_EXIT_DIALOG : exit tips dialog
		 */
		public static final short STATE_SHOW_EXIT_DIALOG = 4;
		/**
		 * STATE_CANCEL_EXIT_DIALOG : remove exit tips dialog
		 */
		public static final short STATE_CANCEL_EXIT_DIALOG = 5;
		/**
		 * STATE_CHECK_UPDATE : check update
		 */
		public static final short STATE_CHECK_UPDATE = 6;

		/**
		 * STATE_SET_VOLUME : set volume
		 */
		public static final short STATE_SET_VOLUME = 7;

		/**
		 * STATE_SET_BACK : set back key
		 */
		public static final short STATE_SET_BACK = 8;

		/**
		 * STATE_LAUNCH_TEXT_INPUT : Launch game extern input.
		 */
		public static final short STATE_LAUNCH_TEXT_INPUT = 9;

		public static final short CONTROLLER_TYPE_UNIVERSAL = 0;
		public static final short CONTROLLER_TYPE_SPECIAL = 1;

		/**
		 * 升级类型
		 * UPDATE_TYPE_NONE : 没有更新
		 */
		public static final short UPDATE_TYPE_NONE = 0;
		/**
		 * UPDATE_TYPE_RECOMMEND :建议升级
		 */
		public static final short UPDATE_TYPE_RECOMMEND = 2;
		/**
		 * UPDATE_TYPE_FORCE :强制升级
		 */
		public static final short UPDATE_TYPE_FORCE = 1;

		private static final String MSG_KEY_TARGET = "target";
		private static final String MSG_KEY_STATE = "state";
		private static final String MSG_KEY_PARAMS = "params";

		public int mTarget;
		public short mState;
		public String[] mParams;

		/**
		 * Builds the same wire layout as QueryStateProtocol.RequestMsg, so equal inputs give
		 * identical frames and only PROTOCOL_TYPE, 40 here against 50, tells them apart; a null
		 * params writes an empty array.
		 */
		public static byte[] encode(byte encodeType, int target, short state, String[] params)
				throws JSONException {
			JSONObject jsMsg;
			byte[] bytesMsg;
			JSONArray jsParams;

			jsMsg = new JSONObject();
			jsMsg.put(MSG_KEY_TARGET, target);
			jsMsg.put(MSG_KEY_STATE, state);

			jsParams = new JSONArray();
			if (null != params) {
				for (int i = 0; i < params.length; i++) {
					jsParams.put(i, params[i]);
				}
			}
			jsMsg.put(MSG_KEY_PARAMS, jsParams);

			bytesMsg = encodeMsg(encodeType, jsMsg.toString(), null);

			return bytesMsg;
		}

		/**
		 * An empty params array decodes to null; a missing key throws JSONException, and state
		 * keeps only the low 16 bits of the received number.
		 */
		public static RequestMsg decode(byte encodeType, byte[] msg) throws JSONException {
			JSONObject jsMsg;
			JSONArray jsParams;
			DecodedMsg decodedMsg;

			decodedMsg = decodeMsg(encodeType, msg);
			if (null == decodedMsg) {
				throw new JSONException("frame does not decrypt");
			}

			jsMsg = new JSONObject(decodedMsg.mJsonMsg);

			int target = jsMsg.getInt(MSG_KEY_TARGET);
			short state = (short) jsMsg.getInt(MSG_KEY_STATE);
			String[] params = null;
			jsParams = jsMsg.getJSONArray(MSG_KEY_PARAMS);
			if (jsParams.length() > 0) {
				params = new String[jsParams.length()];
				for (int i = 0; i < jsParams.length(); i++) {
					params[i] = jsParams.getString(i);
				}
			}

			return new RequestMsg(target, state, params);
		}

		private RequestMsg(int target, short state, String[] params) {
			this.mTarget = target;
			this.mState = state;
			this.mParams = params;
		}
	}

	class ResponseMsg extends DefaultResponseMsgProtocol {
		/**
		 * Derived from the request type, so changing that number moves this one as well.
		 */
		public static final short PROTOCOL_TYPE = RequestMsg.PROTOCOL_TYPE + 1;//41

		/**
		 * Package-private, so only code in this package can build a reply; the class declares no
		 * encode or decode of its own.
		 */
		ResponseMsg(short errCode, String errMsg) {
			super(errCode, errMsg);
		}
	}
}
