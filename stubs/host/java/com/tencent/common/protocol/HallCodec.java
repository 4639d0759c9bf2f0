package com.tencent.common.protocol;

/**
 * The hall stand-in's side of the frame format: it builds the controller's frames and reads the
 * game's, with the same codec as the add-in.
 */
public class HallCodec extends DefaultMsgProtocol {
    public static byte[] frame(byte encodeType, String json, byte[] bytes) {
        return encodeMsg(encodeType, json, bytes);
    }

    /** The JSON part, or null when the frame does not decrypt. */
    public static String json(byte encodeType, byte[] msg) {
        DecodedMsg decoded = decodeMsg(encodeType, msg);
        return decoded == null ? null : decoded.mJsonMsg;
    }

    public static byte[] bytes(byte encodeType, byte[] msg) {
        return decodeMsg(encodeType, msg).mBytesData;
    }
}
