package com.evletix.mzsdk.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, no padding) with the key the order server shares: the input is zero-filled to a
 * multiple of 16 bytes.
 */
public class AESAlgorithm {
	private static final byte[] KEY = "zmsdk.order.key1".getBytes();

	/**
	 * Encrypts the first len bytes of in into out, which must hold len rounded up to 16.
	 *
	 * @return the number of bytes written, or -1 on failure
	 */
	public static int Encrypt(byte[] in, byte[] out, int len) {
		try {
			byte[] filled = new byte[(len + 15) / 16 * 16];
			System.arraycopy(in, 0, filled, 0, len);
			Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
			return cipher.doFinal(filled, 0, filled.length, out, 0);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}
}
