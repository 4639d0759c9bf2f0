/*
 * Packs a JSON string and an optional raw byte block into one length-prefixed frame, and parses
 * such frames back. encodeMsg writes each section after a 4-byte big-endian length. For ENCRYPT it
 * then passes the whole frame through Tea with its default key. decodeMsg decrypts first when
 * asked, then reads the sections in the same order. The message classes in this package build
 * their JSON and call these two helpers.
 */
package com.tencent.common.protocol;

import com.tencent.common.util.Tea;
import com.tencent.common.util.Util;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public abstract class DefaultMsgProtocol {
  private static final String TAG = DefaultMsgProtocol.class.getSimpleName();
  public static final byte NO_ENCRYPT = 0x00;
  public static final byte ENCRYPT = 0x01;

  /**
   * Filled only by decodeMsg; mBytesData stays null when the raw section's length is zero or less.
   */
  public static class DecodedMsg {
    String mJsonMsg;
    byte[] mBytesData;
  }

  protected static byte[] encodeMsg(byte encodeType, String jsonMsg, byte[] bytesData) {
    ByteBuffer buffer;
    byte[] encodeData;
    byte[] jsonData;
    int msgLength = 0;
    int jsonLength = 0;
    int bytesLength = 0;

    if (null == bytesData) {
      bytesLength = 0;
    } else {
      bytesLength = bytesData.length;
    }
    // getBytes uses the platform default charset, and decodeMsg rebuilds the string with the same
    // default, so both ends must share it; jsonMsg must not be null.
    jsonData = jsonMsg.getBytes();
    jsonLength = jsonData.length;
    // Two 4-byte prefixes plus both payloads; for example, 10 JSON bytes and no raw data give an
    // 18-byte frame.
    msgLength = (4 + 4) + jsonLength + bytesLength;

    buffer = ByteBuffer.allocate(msgLength);
    buffer.putInt(jsonLength);
    buffer.put(jsonData);
    buffer.putInt(bytesLength);
    if (null != bytesData && bytesLength > 0) {
      buffer.put(bytesData);
    }
    // Rewinds so TeaEncrypt reads from the frame's start.
    buffer.position(0);

    switch (encodeType) {
      case ENCRYPT:
        encodeData = Tea.getInstance().TeaEncrypt(Tea.getInstance().getDefaultKey(), buffer);
        break;
      case NO_ENCRYPT:
      default:
        encodeData = buffer.array();
        break;
    }
    return encodeData;
  }

  /**
   * Returns null only when decryption fails; a length prefix that runs past the data throws
   * BufferUnderflowException instead.
   */
  protected static DecodedMsg decodeMsg(byte encodeType, byte[] msg) {
    ByteBuffer buffer = ByteBuffer.wrap(msg);
    ByteBuffer decodeBuffer;
    switch (encodeType) {
      case ENCRYPT:
        byte[] decryptBuffer = Tea.getInstance().TeaDecrypt(buffer, Tea.getInstance().getDefaultKey());
        if (null == decryptBuffer) {
          Util.logErr(TAG, "decodeMsg : TeaDecrypt error ! getDefaultKey="
              + Tea.getInstance().getDefaultKey().array());
          return null;
        }
        decodeBuffer = ByteBuffer.allocate(decryptBuffer.length);
        decodeBuffer.position(0);
        decodeBuffer.put(decryptBuffer);
        decodeBuffer.position(0);
        break;
      case NO_ENCRYPT:
      default:
        decodeBuffer = buffer;
        break;
    }

    DecodedMsg decodedMsg = new DecodedMsg();
    int jsonLength = 0;
    int bytesLength = 0;
    decodeBuffer.position(0);
    jsonLength = decodeBuffer.getInt();
    // Rejects a negative or oversized JSON length before allocating, e.g. a prefix of 1000 with
    // only 20 bytes left.
    if (jsonLength < 0 || jsonLength > decodeBuffer.remaining()) {
      throw new BufferUnderflowException();
    }
    byte[] jsonBytes = new byte[jsonLength];
    decodeBuffer.get(jsonBytes, 0, jsonLength);
    decodedMsg.mJsonMsg = new String(jsonBytes);
    bytesLength = decodeBuffer.getInt();
    if (bytesLength > 0) {
      if (bytesLength > decodeBuffer.remaining()) {
        throw new BufferUnderflowException();
      }
      decodedMsg.mBytesData = new byte[bytesLength];
      decodeBuffer.get(decodedMsg.mBytesData, 0, bytesLength);
    }
    return decodedMsg;
  }
}
