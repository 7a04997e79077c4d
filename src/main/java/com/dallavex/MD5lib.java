/*
 * Hashes bytes with MD5; out needs at least 16 bytes.
 */
package com.dallavex;

import java.security.MessageDigest;

public class MD5lib {

	// 计算MD5，结果同时写入out的前16字节
	public static byte[] ToMD5(byte[] in, byte[] out) throws Exception {
		byte[] md5 = MessageDigest.getInstance("MD5").digest(in);
		System.arraycopy(md5, 0, out, 0, 16);
		return md5;
	}
}
