/*
 * Unit tests for the reader frame codec in Command. frame builds the expected bytes of a command
 * or reply, and each test either compares Command's output with it or feeds Command a frame. The
 * inputs are a valid frame, a copy with a flipped check bit, or one with a wrong length or header.
 * Bad input must give an empty array or false.
 */
package com.dallavex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class CommandTest {

	private static final byte[] HEAD = { (byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0x9A, (byte) 0xA9 };

	// 帧头 + 长度/命令 + 数据 + 校验码(从第6字节起异或)
	private static byte[] frame(byte[] data, int... lenAndCmd) {
		byte[] f = new byte[HEAD.length + lenAndCmd.length + data.length + 1];
		System.arraycopy(HEAD, 0, f, 0, HEAD.length);
		for (int i = 0; i < lenAndCmd.length; i++) {
			f[HEAD.length + i] = (byte) lenAndCmd[i];
		}
		System.arraycopy(data, 0, f, HEAD.length + lenAndCmd.length, data.length);
		// The check byte starts at zero, so XOR-ing into it leaves the XOR of every byte between
		// the head and itself; for data(36) with 0,0x27,1,6 the 47-byte frame's check covers 40
		// bytes.
		for (int i = 6; i < f.length - 1; i++) {
			f[f.length - 1] ^= f[i];
		}
		return f;
	}

	private static byte[] data(int len) {
		byte[] d = new byte[len];
		for (int i = 0; i < len; i++) {
			// Bytes differ by position (3, 10, 17, ...), so a shifted or reordered payload fails
			// assertArrayEquals.
			d[i] = (byte) (i * 7 + 3);
		}
		return d;
	}

	private static byte[] badCheck(byte[] f) {
		byte[] b = f.clone();
		// Flips only the lowest bit of the check byte, so the copy differs from a valid frame
		// solely in its check.
		b[b.length - 1] ^= 1;
		return b;
	}

	@Test
	public void commandsCarryHeaderDataAndXorCheck() {
		byte[] a = data(36);
		assertArrayEquals(frame(a, 0, 0x27, 1, 6), Command.GetMCommand(a));
		assertArrayEquals(frame(a, 0, 0x27, 1, 8), Command.GetHCommand(a));
		// Both builders take exactly 36 data bytes; one fewer or one more must yield an empty
		// array.
		assertEquals(0, Command.GetMCommand(data(35)).length);
		assertEquals(0, Command.GetHCommand(data(37)).length);
	}

	@Test
	public void repliesAreTakenOnlyWithRightCheckAndLength() {
		// In every frame of this test the two length bytes count what follows them: 0x27 = 39 =
		// two command bytes + 36 data + check, 0x0503 = 1283 for 1280 data, 0x22 = 34 with one
		// command byte.
		byte[] i = frame(data(36), 0, 0x27, 1, 7);
		assertArrayEquals(data(36), Command.GetIValue(i));
		assertEquals(0, Command.GetIValue(badCheck(i)).length);
		// Cutting the 47-byte frame to 46 removes its check byte, and the reply must then be
		// refused.
		assertEquals(0, Command.GetIValue(Arrays.copyOf(i, 46)).length);

		byte[] d = frame(data(1280), 0x05, 0x03, 0, 0x90);
		assertArrayEquals(data(1280), Command.GetDValue(d));
		assertEquals(0, Command.GetDValue(badCheck(d)).length);
		// Same payload with a check computed over it, but the length says 1284, so only the length
		// mismatch causes the rejection.
		assertEquals(0, Command.GetDValue(frame(data(1280), 0x05, 0x04, 0, 0x90)).length);

		byte[] p = frame(data(32), 0, 0x22, 0);
		assertArrayEquals(data(32), Command.ReturnPNOValue(p));
		assertEquals(0, Command.ReturnPNOValue(badCheck(p)).length);
		assertEquals(0, Command.ReturnPNOValue(frame(data(32), 0, 0x23, 0)).length);
	}

	@Test
	public void responseAndFindCardChecksAgree() {
		assertTrue(Command.ValidateSendResult(Command.GetResponseCommand(true)));
		assertFalse(Command.ValidateSendResult(Command.GetResponseCommand(false)));
		// Empty payload: the length 3 covers the two command bytes and the check.
		byte[] found = frame(new byte[0], 0, 0x03, 0x01, 0x0C);
		assertTrue(Command.ValidFindCardCommand(found));
		assertFalse(Command.ValidFindCardCommand(badCheck(found)));
	}
}
