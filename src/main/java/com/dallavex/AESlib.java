/*
 * Encrypts or decrypts the first len bytes of an array in place with AES in ECB mode and no
 * padding, keyed by the first 16 key bytes.
 */
package com.dallavex;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESlib {

	// 用key的前16字节对data的前len字节加密，结果写回data
	public static void My_Encrypt_Func(byte[] data, int len, byte[] key) throws Exception {
		crypt(Cipher.ENCRYPT_MODE, data, len, key);
	}

	// 用key的前16字节对data的前len字节解密，结果写回data
	public static void My_DeEncrypt_Func(byte[] data, int len, byte[] key) throws Exception {
		crypt(Cipher.DECRYPT_MODE, data, len, key);
	}

	private static void crypt(int mode, byte[] data, int len, byte[] key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
		cipher.init(mode, new SecretKeySpec(key, 0, 16, "AES"));
		// With NoPadding, len must be a multiple of 16 or doFinal throws.
		cipher.doFinal(data, 0, len, data, 0);
	}
}
