/*
 * Builds and checks the fixed-layout frames exchanged with the reader. Every frame starts with the
 * same six-byte prefix, and its last byte is the XOR of all bytes from index 6 up to the one
 * before it. The Get...Command methods return ready-to-send frames, two of them wrapping a 36-byte
 * payload. The checking methods match a received frame's header and checksum, copy its payload
 * out, and return an empty array or false when either check fails.
 */
package com.dallavex;

public class Command {

	public static byte[] GetPNoCommand() {
		byte[] abyRead = new byte[11];
		abyRead[0] = (byte) 0xAA;
		abyRead[1] = (byte) 0xAA;
		abyRead[2] = (byte) 0xAA;
		abyRead[3] = (byte) 0xAA;
		abyRead[4] = (byte) 0x9A;
		abyRead[5] = (byte) 0xA9;
		// Bytes 6 to 9 are 0, 3, 0 and 0x15, so the checksum in byte 10 is 3 ^ 0x15 = 0x16.
		abyRead[7] = 3;
		abyRead[9] = 0x15;
		abyRead[10] = 0x16;
		return abyRead;
	}

	public static byte[] GetStartSynchronizedCommand() {
		byte[] abyRead = new byte[11];
		abyRead[0] = (byte) 0xAA;
		abyRead[1] = (byte) 0xAA;
		abyRead[2] = (byte) 0xAA;
		abyRead[3] = (byte) 0xAA;
		abyRead[4] = (byte) 0x9A;
		abyRead[5] = (byte) 0xA9;
		abyRead[7] = 3;
		abyRead[8] = 1;
		abyRead[9] = 0x30;
		// Checksum: 0 ^ 3 ^ 1 ^ 0x30 = 0x32.
		abyRead[10] = 0x32;
		return abyRead;
	}

	public static byte[] GetEndSynchronizedCommand() {
		byte[] abyRead = new byte[11];
		abyRead[0] = (byte) 0xAA;
		abyRead[1] = (byte) 0xAA;
		abyRead[2] = (byte) 0xAA;
		abyRead[3] = (byte) 0xAA;
		abyRead[4] = (byte) 0x9A;
		abyRead[5] = (byte) 0xA9;
		abyRead[7] = 3;
		abyRead[8] = 1;
		abyRead[9] = 0x31;
		// Checksum: 0 ^ 3 ^ 1 ^ 0x31 = 0x33.
		abyRead[10] = 0x33;
		return abyRead;
	}

	public static byte[] ReturnPNOValue(byte[] abyRead) {
		byte[] P = new byte[9];
		P[0] = (byte) 0xAA;
		P[1] = (byte) 0xAA;
		P[2] = (byte) 0xAA;
		P[3] = (byte) 0xAA;
		P[4] = (byte) 0x9A;
		P[5] = (byte) 0xA9;
		P[7] = 0x22;
		byte[] abyBufPNO = new byte[32];
		// Only the first 9 bytes are matched against the template. The XOR then runs from index 6
		// to the second-to-last byte and must equal the last one, after which the 32 bytes from
		// index 9 are returned.
		if (Util.memcmp(P, abyRead, 9) == 0) {
			byte Ltmp = 0;
			for (int I = 6; I < abyRead.length - 1; I++) {
				Ltmp ^= abyRead[I];
			}
			if (Ltmp == abyRead[abyRead.length - 1]) {
				Util.memcpy(abyBufPNO, 0, abyRead, 9, 32);
				return abyBufPNO;
			}
		}
		return new byte[] {};
	}

	public static byte[] GetMCommand(byte[] abyRead) {
		if (abyRead.length != 36) {
			return new byte[] {};
		}

		// Header for a 47-byte frame: 10 header bytes, the 36-byte payload at index 10, and the
		// checksum at index 46. GetHCommand builds the same layout and differs only in byte 9.
		byte[] Temp = new byte[10];
		Temp[0] = (byte) 0xAA;
		Temp[1] = (byte) 0xAA;
		Temp[2] = (byte) 0xAA;
		Temp[3] = (byte) 0xAA;
		Temp[4] = (byte) 0x9A;
		Temp[5] = (byte) 0xA9;
		Temp[7] = 0x27;
		Temp[8] = 1;
		Temp[9] = 6;

		// 头部 + 数据 + 校验码
		byte[] abyCmd = new byte[47];
		Util.memcpy(abyCmd, 0, Temp, 0, Temp.length);
		Util.memcpy(abyCmd, Temp.length, abyRead, 0, abyRead.length);

		byte Ltmp = 0;
		for (int I = 6; I < abyCmd.length - 1; I++) {
			Ltmp ^= abyCmd[I];
		}

		abyCmd[abyCmd.length - 1] = Ltmp;

		return abyCmd;
	}

	public static boolean ValidateSendResult(byte[] abyRecv) {
		boolean ret = false;

		// The reference frame's last byte, 0x02, is 0 ^ 0x02 ^ 0, the XOR of its bytes 6 to 8.
		// Only the first 9 received bytes and the received last byte are compared against it.
		byte[] Temp = new byte[] { (byte) 0xAA, (byte) 0xAA, (byte) 0xAA,
				(byte) 0xAA, (byte) 0x9A, (byte) 0xA9, 0, (byte) 0x02, 0,
				(byte) 0x02 };
		if (Util.memcmp(abyRecv, Temp, 9) == 0)// 比较前9个字符，如果相同会返回0
		{
			// 检查检验码
			if (abyRecv[abyRecv.length - 1] == Temp[Temp.length - 1]) {
				ret = true;
			}
		}
		return ret;

	}

	public static byte[] GetIValue(byte[] abyRead) {
		byte[] Temp = new byte[] { (byte) 0xAA, (byte) 0xAA, (byte) 0xAA,
				(byte) 0xAA, (byte) 0x9A, (byte) 0xA9, 0, (byte) 0x27, 1,
				(byte) 0x07 };
		// Only a 47-byte frame whose first 10 bytes match is accepted. Its 36 payload bytes at
		// index 10 are returned when the XOR over bytes 6 to 45 equals byte 46.
		if (abyRead.length == 47) {
			if (Util.memcmp(abyRead, Temp, 10) == 0) {
				byte Ltmp = 0;
				for (int I = 6; I < abyRead.length - 1; I++) {
					Ltmp ^= abyRead[I];
				}
				byte[] abyBufI = new byte[36];
				if (abyRead[abyRead.length - 1] == Ltmp) {
					Util.memcpy(abyBufI, 0, abyRead, 10, 36);

					return abyBufI;
				}
			}
		}
		return new byte[] {};
	}

	public static byte[] GetHCommand(byte[] abyRead) {
		if (abyRead.length != 36) {
			return new byte[] {};
		}
		byte[] Temp = new byte[] { (byte) 0xAA, (byte) 0xAA, (byte) 0xAA,
				(byte) 0xAA, (byte) 0x9A, (byte) 0xA9, 0, 0x27, 1, 8 };
		// 头部 + 数据 + 校验码
		byte[] abyCmd = new byte[47];
		Util.memcpy(abyCmd, 0, Temp, 0, Temp.length);
		Util.memcpy(abyCmd, Temp.length, abyRead, 0, abyRead.length);
		byte Ltmp = 0;
		for (int I = 6; I < abyCmd.length - 1; I++) {
			Ltmp ^= abyCmd[I];
		}

		abyCmd[abyCmd.length - 1] = Ltmp;
		return abyCmd;
	}

	public static byte[] GetDValue(byte[] abyRead) {
		byte[] Temp = new byte[2];
		// Bytes 6 and 7 carry the length field, parsed base 16 from their hex text. It must be
		// 1283, and 1283 - 3 = 1280 must equal the frame length minus 11, so only a 1291-byte
		// frame is accepted.
		Util.memcpy(Temp, 0, abyRead, 6, 2);
		String l = Util.toHexStringNoSpace(Temp, 2);
		int m = Integer.parseInt(l, 16);
		// 检查长度
		byte[] abyBufD = new byte[1280];
		if (m == 1283) {
			m -= 3;
			if (m == abyRead.length - 11) {
				// 检查校验码
				byte Ltmp = 0;
				// This XOR includes the checksum byte itself, so a correct frame gives 0.
				for (int I = 6; I < abyRead.length; I++) {
					Ltmp ^= abyRead[I];
				}
				if (Ltmp == 0) {
					Util.memcpy(abyBufD, 0, abyRead, 10, 1280);
					return abyBufD;
				}
			}
		}
		return new byte[] {};
	}

	/**
	 * 判断找卡结果
	 */
	public static boolean ValidFindCardCommand(byte[] abyBuf) {
		// Byte 10 is filled below with the checksum 0 ^ 3 ^ 1 ^ 0x0C = 0x0E.
		byte[] Temp = new byte[] { (byte) 0xAA, (byte) 0xAA, (byte) 0xAA,
				(byte) 0xAA, (byte) 0x9A, (byte) 0xA9, 0, (byte) 0x03,
				(byte) 0x01, (byte) 0x0C, 0x00 };
		byte Ltmp = 0;
		for (int I = 6; I < 10; I++) {
			Ltmp ^= Temp[I];
		}
		Temp[Temp.length - 1] = Ltmp;

		// 比较前10个字符，如果相同会返回0
		if (Util.memcmp(abyBuf, Temp, 10) == 0) {
			// 检查检验码
			if (abyBuf[10] == Temp[10]) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 生成返回命令
	 */
	public static byte[] GetResponseCommand(boolean isSuccess) {
		byte[] Temp = null;
		if (isSuccess) {
			// The success and failure replies differ only in byte 8 (0 or 1), so their checksums
			// are 0 ^ 2 ^ 0 = 2 and 0 ^ 2 ^ 1 = 3.
			Temp = new byte[] { (byte) 0xAA, (byte) 0xAA, (byte) 0xAA,
					(byte) 0xAA, (byte) 0x9A, (byte) 0xA9, 0, 0x02, 0, 0x02 };
		} else {
			Temp = new byte[] { (byte) 0xAA, (byte) 0xAA, (byte) 0xAA,
					(byte) 0xAA, (byte) 0x9A, (byte) 0xA9, 0, 0x02, 0x01, 0x03 };
		}
		return Temp;
	}
}
