/*
 * Checks the message frames against their own encoders and decoders, under Robolectric so Android
 * classes such as MotionEvent work on a desktop JVM. One test round-trips frames in plain and TEA
 * form, one checks that pay and share requests carry their method name and byte part, and the rest
 * feed in broken frames: bad length prefixes, damaged ciphertext and a pointer count that
 * disagrees with its arrays.
 */
package com.tencent.common.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.fail;

import android.view.MotionEvent;

import com.tencent.common.util.Tea;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FrameTest {
    private static final byte PLAIN = DefaultMsgProtocol.NO_ENCRYPT;
    private static final byte TEA = DefaultMsgProtocol.ENCRYPT;

    @Test
    public void framesRoundTripPlainAndEncrypted() throws Exception {
        // Each round trip runs once per encode type, so the plain and encrypted paths face the
        // same assertions.
        for (byte type : new byte[] {PLAIN, TEA}) {
            byte[] msg = StateChangeProtocol.RequestMsg.encode(type, 4, (short) 13, new String[] {"a", "0"});
            StateChangeProtocol.RequestMsg decoded = StateChangeProtocol.RequestMsg.decode(type, msg);
            assertEquals(4, decoded.mSubject);
            assertEquals(13, decoded.mState);
            assertArrayEquals(new String[] {"a", "0"}, decoded.mParams);
            // A null params array must come back null, since it travels as an empty array.
            assertNull(StateChangeProtocol.RequestMsg.decode(type,
                    StateChangeProtocol.RequestMsg.encode(type, 1, (short) 2, null)).mParams);
            // A response encoded with a null message must decode with mMsg null, not as a string.
            assertNull(QueryStateProtocol.ResponseMsg.decode_2(type,
                    QueryStateProtocol.ResponseMsg.encode(type, (short) 0, null, 1, (short) 3, null)).mMsg);

            byte[] frame = HallCodec.frame(type, "{\"k\":1}", new byte[] {9, 8, 7});
            assertEquals("{\"k\":1}", HallCodec.json(type, frame));
            assertArrayEquals(new byte[] {9, 8, 7}, HallCodec.bytes(type, frame));
        }
        // The plain frame for "{}" with no byte part is 10 bytes: the four-byte JSON length that
        // badLengthPrefixesAreRefused overwrites at offset 0, the two JSON bytes, and four more.
        assertEquals(4 + 2 + 4, HallCodec.frame(PLAIN, "{}", null).length);
        // TEA works in 8-byte blocks and the padding always adds at least one byte, so even an
        // empty input encrypts to exactly one block.
        assertEquals(1, Tea.getInstance().TeaEncrypt(Tea.getInstance().getDefaultKey(),
                ByteBuffer.wrap(new byte[0])).length / 8);
    }

    @Test
    public void payAndShareRequestsNameTheirOperationAndCarryTheirBytes() throws Exception {
        byte[] icon = {1, 2, 3};
        byte[][] frames = {
            PayProtocol.RequestMsg.encodeLaunchOpenServiceView(TEA, "u", "k", "s", "t", "pf", "pk", "vip", "VIP", icon, "1", true, "r"),
            PayProtocol.RequestMsg.encodeLaunchMPSaveCurrencyView(TEA, "u", "k", "s", "t", "1", "pf", "pk", "a", "5", icon, "bank", "", "", ""),
            PayProtocol.RequestMsg.encodeLaunchMPSaveGoodsView(TEA, "u", "k", "s", "t", "1", "pf", "pk", "tok", icon, "bank", "", "", ""),
            ShareProtocol.RequestMsg.encodeSendToWeixinWithUrl(TEA, 1, "t", "d", "url", "tag", icon, 3),
            ShareProtocol.RequestMsg.encodeSendToWeixinWithPhoto(TEA, 1, "tag", icon, 3),
            ShareProtocol.RequestMsg.encodeSendToWeixinWithPhoto(TEA, 1, "tag", icon, 3, "ext", "act"),
            ShareProtocol.RequestMsg.encodeSendToWeixinWithMusic(TEA, 1, "t", "d", "m", "md", "tag", icon, 3, "ext", "act"),
        };
        String[] methods = {"LaunchOpenServiceView", "LaunchMPSaveCurrencyView", "LaunchMPSaveGoodsView",
            "WGSendToWeixinWithUrl", "WGSendToWeixinWithPhoto", "WGSendToWeixinWithPhoto", "WGSendToWeixinWithMusic"};
        for (int i = 0; i < frames.length; i++) {
            // These requests share one protocol type per side, so methodName is what tells them
            // apart.
            assertEquals(methods[i], new JSONObject(HallCodec.json(TEA, frames[i])).getString("methodName"));
            assertArrayEquals(icon, HallCodec.bytes(TEA, frames[i]));
        }
        JSONObject music = new JSONObject(HallCodec.json(TEA,
                ShareProtocol.RequestMsg.encodeSendToQQWithMusic(TEA, 2, "t", "d", "m", "md", "img")));
        assertEquals("WGSendToQQWithMusic", music.getString("methodName"));
        // scene comes back as a number, as method() wrote it.
        assertEquals(2, music.getInt("scene"));
    }

    @Test
    public void badLengthPrefixesAreRefused() {
        byte[] frame = HallCodec.frame(PLAIN, "{}", new byte[] {1, 2});
        // A negative length and one far past the frame's end must both raise
        // BufferUnderflowException.
        for (int jsonLength : new int[] {-1, 1000}) {
            byte[] bad = frame.clone();
            ByteBuffer.wrap(bad).putInt(0, jsonLength);
            try {
                HallCodec.json(PLAIN, bad);
                fail("length " + jsonLength);
            } catch (BufferUnderflowException expected) {
            }
        }
        // Dropping the last byte leaves the byte part one short of its declared two.
        byte[] shortBytes = Arrays.copyOf(frame, frame.length - 1);
        try {
            HallCodec.bytes(PLAIN, shortBytes);
            fail("bytes past the end");
        } catch (BufferUnderflowException expected) {
        }
    }

    @Test
    public void damagedCiphertextDoesNotDecrypt() throws Exception {
        byte[] frame = HallCodec.frame(TEA, "{\"action\":0,\"code\":23}", null);
        byte[] flipped = frame.clone();
        // Flipping bits in the last byte damages the final cipher block, so its padding check
        // fails.
        flipped[flipped.length - 1] ^= 0x55;
        assertNull(HallCodec.json(TEA, flipped));
        assertNull(HallCodec.json(TEA, Arrays.copyOf(frame, frame.length - 3)));
        // KeyEventProtocol reports the bad frame as null, while each decoder below throws
        // JSONException.
        assertNull(KeyEventProtocol.RequestMsg.decode(TEA, flipped));
        assertThrows(JSONException.class, () -> MotionEventProtocol.RequestMsg.decode(TEA, flipped));
        assertThrows(JSONException.class, () -> SetStateProtocol.RequestMsg.decode(TEA, flipped));
        assertThrows(JSONException.class, () -> StateChangeProtocol.RequestMsg.decode(TEA, flipped));
        assertThrows(JSONException.class, () -> QueryStateProtocol.RequestMsg.decode(TEA, flipped));
        assertThrows(JSONException.class, () -> QueryStateProtocol.ResponseMsg.decode_2(TEA, flipped));
        assertThrows(JSONException.class, () -> TextInputProtocol.RequestMsg.decode(TEA, flipped));
        assertThrows(JSONException.class, () -> PayProtocol.ResponseMsg.decode_2(TEA, flipped));
        assertThrows(JSONException.class, () -> ShareProtocol.ResponseMsg.decode_2(TEA, flipped));
        // The undamaged frame still decodes, showing the failures above come from the damage
        // alone.
        assertEquals(23, KeyEventProtocol.RequestMsg.decode(TEA, frame).mCode);
    }

    @Test
    public void pointerCountMustMatchItsArrays() throws Exception {
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords()};
        // Two pointers are declared with one coordinate set and two ids, so decode must reject the
        // mismatch.
        byte[] msg = MotionEventProtocol.RequestMsg.encode(PLAIN, 0, 2, null, coords, 0, 0, 1f, 1f, 0, 0, 0,
                0, new int[] {0, 1}, true, 100, (short) 0);
        try {
            MotionEventProtocol.RequestMsg.decode(PLAIN, msg);
            fail("two pointers, one coordinate");
        } catch (JSONException expected) {
        }
    }
}
