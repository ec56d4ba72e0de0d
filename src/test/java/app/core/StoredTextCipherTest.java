/*
 * Round-trips saved settings through the same calls StorageUtils makes, XorCipher's decrypt to
 * write and encrypt to read, each wrapped in Base642, and pins XorCipher's key arithmetic and
 * Base642's padding.
 */
package app.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** The encoding saved settings go through in StorageUtils: Base642 text of XorCipher output. */
public class StoredTextCipherTest {

	@Test
	public void storedTextRoundTripsAsStorageUtilsWritesAndReadsIt() {
		String value = "{\"playerId\":12,\"password\":\"p\u00e4ss\"}";
		// putEncryptedPref / saveAccount
		String stored = Base642.encode(XorCipher.decrypt(value.getBytes(StandardCharsets.UTF_8)));
		// The stored text must not show the JSON field name in plain form.
		assertFalse(stored.contains("playerId"));
		// getEncryptedPref / getAccount
		byte[] back = XorCipher.encrypt(Base642.decode(stored));
		assertEquals(value, new String(back, StandardCharsets.UTF_8));
	}

	@Test
	public void keyBytesWrapModulo256AndRepeatOverTheData() {
		byte[] data = {(byte) 0xF0, 0, 1, 2};
		// Each byte gets the key byte added (0x20, 0x21, repeating) modulo 256, so 0xF0 + 0x20
		// wraps to 0x10.
		XorCipher.xorWithKey(" !", data);
		assertArrayEquals(new byte[] {0x10, 0x21, 0x21, 0x23}, data);
		assertArrayEquals(new byte[] {(byte) 0xF0, 0, 1, 2}, XorCipher.unxorWithKey(" !", data));
	}

	@Test
	public void base64DecodesWhatItEncodesForEveryPaddingLength() {
		// Lengths 0 to 4 give every remainder modulo 3, so the no-padding, one-padding and
		// two-padding cases, plus empty input.
		for (int n = 0; n < 5; n++) {
			byte[] raw = new byte[n];
			for (int i = 0; i < n; i++) {
				raw[i] = (byte) (250 + i * 3);
			}
			assertArrayEquals(raw, Base642.decode(Base642.encode(raw)));
		}
	}
}
