package com.tencent.common.util;

import org.bouncycastle.crypto.DataLengthException;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.TEAEngine;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * TEA encryption of message frames (BouncyCastle's TEAEngine, PKCS7 padding, so any length
 * round-trips). Game and hall share the default key.
 */
public class Tea {
  private static final byte[] DEFAULT_KEY = {
      0x54, 0x76, 0x47, 0x61, 0x6d, 0x65, 0x48, 0x61, 0x6c, 0x6c, 0x4c, 0x69, 0x6e, 0x6b, 0x30, 0x31};

  private static Tea mInstance = null;

  public static synchronized Tea getInstance() {
    if (mInstance == null) {
      mInstance = new Tea();
    }
    return mInstance;
  }

  /**
   * A fresh copy each call, so a caller cannot change the key.
   */
  public ByteBuffer getDefaultKey() {
    return ByteBuffer.wrap(DEFAULT_KEY.clone());
  }

  /**
   * Encrypts the remaining bytes of data.
   */
  public byte[] TeaEncrypt(ByteBuffer key, ByteBuffer data) {
    try {
      return run(true, key, data);
    } catch (InvalidCipherTextException e) {
      return null;
    }
  }

  /**
   * Returns null when the remaining bytes of data are not a whole ciphertext or their padding is
   * wrong.
   */
  public byte[] TeaDecrypt(ByteBuffer data, ByteBuffer key) {
    try {
      return run(false, key, data);
    } catch (InvalidCipherTextException | DataLengthException e) {
      return null;
    }
  }

  private static byte[] run(boolean encrypt, ByteBuffer key, ByteBuffer data)
      throws InvalidCipherTextException {
    byte[] keyBytes = new byte[key.remaining()];
    key.duplicate().get(keyBytes);
    byte[] in = new byte[data.remaining()];
    data.duplicate().get(in);
    PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new TEAEngine());
    cipher.init(encrypt, new KeyParameter(keyBytes));
    byte[] out = new byte[cipher.getOutputSize(in.length)];
    int length = cipher.processBytes(in, 0, in.length, out, 0);
    length += cipher.doFinal(out, length);
    return Arrays.copyOf(out, length);
  }
}
