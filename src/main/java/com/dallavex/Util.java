/*
 * C-style byte-array helpers, hex conversions and a log appender; the single-byte and no-space hex
 * forms delegate to Shell.
 */
package com.dallavex;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class Util {

	// 比较前n个字节，相同返回0，不同返回1
	public static int memcmp(byte[] a, byte[] b, int n) {
		// An n beyond either array's length throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < n; i++) {
			if (a[i] != b[i]) {
				return 1;
			}
		}
		return 0;
	}

	public static void memcpy(byte[] dst, int dstPos, byte[] src, int srcPos, int n) {
		System.arraycopy(src, srcPos, dst, dstPos, n);
	}

	public static void memset(byte[] buf, int value, int n) {
		for (int i = 0; i < n; i++) {
			// The cast keeps only the low 8 bits, so 0x1FF writes 0xFF.
			buf[i] = (byte) value;
		}
	}

	// 十六进制字符转成字节，返回转换的字节数
	public static int BCDtoHex(byte[] src, int len, byte[] dst) {
		int n = 0;
		// An odd trailing character is ignored; conversion stops at the first non-hex pair or a
		// full dst, e.g. "1A2" yields one byte 0x1A.
		for (int i = 0; i + 1 < len && n < dst.length; i += 2) {
			int hi = Character.digit(src[i], 16);
			int lo = Character.digit(src[i + 1], 16);
			if (hi < 0 || lo < 0) {
				break;
			}
			dst[n++] = (byte) (hi * 16 + lo);
		}
		return n;
	}

	public static int HexToInt(byte b) {
		// Gives the unsigned value, e.g. (byte) 0xF0 gives 240.
		return b & 0xFF;
	}

	public static String toHexStringNoSpace(byte b) {
		return Shell.toHexStringNoSpace(b);
	}

	public static String toHexStringNoSpace(byte[] buf, int len) {
		return Shell.HexToString(buf, len);
	}

	public static String toHexStringWithSpace(byte[] buf, int len) {
		StringBuffer strBuf = new StringBuffer();
		for (int i = 0; i < len; i++) {
			strBuf.append(toHexStringNoSpace(buf[i])).append(' ');
		}
		return strBuf.toString().toUpperCase();
	}

	public static byte[] hexStringToBytes(String hex) {
		byte[] buf = new byte[hex.length() / 2];
		// If a non-hex character stops conversion, the remaining bytes stay 0.
		BCDtoHex(hex.getBytes(), hex.length(), buf);
		return buf;
	}

	public static void writeLogToSD(String log) {
		File file = new File(Environment.getExternalStorageDirectory(), "ComShell.log");
		try (FileWriter writer = new FileWriter(file, true)) {
			writer.write(log + "\n");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
