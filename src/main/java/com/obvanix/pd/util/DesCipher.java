/*
 * Encrypts strings with DES and returns hex text. The constructor registers the SunJCE provider,
 * derives an 8-byte key and initializes the ciphers once, so every encrypt call reuses
 * encryptCipher. toHex then writes two lowercase hex digits per cipher byte.
 */
package com.obvanix.pd.util;

import com.sun.crypto.provider.SunJCE;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.Security;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class DesCipher {

	private static String defaultKey = "DES_KEY_PLACEHOLDER";

	private Cipher encryptCipher = null;

	private Cipher decryptCipher = null;

	public DesCipher() throws InvalidKeyException, NoSuchAlgorithmException,
			NoSuchPaddingException {
		this(defaultKey);
	}

	public DesCipher(String keyStr) throws InvalidKeyException,
			NoSuchAlgorithmException, NoSuchPaddingException {
		Security.addProvider(new SunJCE());
		// getBytes uses the platform default charset, so non-ASCII key strings can give different
		// key bytes on different platforms.
		Key key = buildKey(keyStr.getBytes());

		encryptCipher = Cipher.getInstance("DES");
		encryptCipher.init(Cipher.ENCRYPT_MODE, key);

		decryptCipher = Cipher.getInstance("DES");
		decryptCipher.init(Cipher.DECRYPT_MODE, key);
	}

	public static String toHex(byte[] buf) {
		StringBuffer strbuf = new StringBuffer(buf.length * 2);

		int i, j;

		for (i = 0; i < buf.length; i++) {
			j = buf[i];

			// Adding 256 maps a signed byte into 0..255, e.g. -1 becomes 255 and prints as ff.
			while (j < 0) {
				j = j + 256;
			}

			// pad single hex digits with a leading zero
			if (j < 16) {
				strbuf.append("0");
			}

			strbuf.append(Integer.toString(j, 16));
		}

		return strbuf.toString();
	}

	private Key buildKey(byte[] bytes) {
		// Only the first 8 key bytes are used: shorter keys leave the remaining bytes zero, and
		// longer keys are cut.
		byte[] keyBytes = new byte[8];

		for (int i = 0; (i < bytes.length && i < keyBytes.length); i++) {
			keyBytes[i] = bytes[i];
		}

		return new SecretKeySpec(keyBytes, "DES");
	}

	public String encrypt(String msg) throws BadPaddingException,
			IllegalBlockSizeException {
		return toHex(doFinal(msg.getBytes()));
	}

	public byte[] doFinal(byte[] data) throws BadPaddingException,
			IllegalBlockSizeException {
		return encryptCipher.doFinal(data);
	}

}
