/*
 * Tests of Shell against an IdCardReader thread that answers on the Bluetooth socket Shell
 * connects. Each test lays cards on the reader, calls Shell's read methods and checks the results.
 * These cover the decoded text, the new address, the photo and the BMP built from it, the
 * serial-number string and the foreign-card getters. connect must register and Init the shell
 * before attaching the reader, because the reader sits on Communication.mSocket.
 */
package com.dallavex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import idreader.IdCardReader;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import sdses.id2piclib.wltToBmpInterface;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {

	// 省11 市01 日期20230101 编号12345，低字节在前
	private static final byte[] SERIAL = { 11, 0, 1, 0, (byte) 0xD5, (byte) 0xAF, 0x34, 0x01, 0x39, 0x30, 0, 0, 1, 2, 3, 4 };
	/**
	 * Public so the module tests can lay the same cards; each field is an offset into the 256-byte
	 * text followed by its value.
	 */
	public static final byte[] RESIDENT = IdCardReader.cardText(0, "张三", 30, "1", 32, "01", 36, "19900101",
			52, "北京市东城区", 122, "110101199001011234", 158, "北京市公安局", 188, "20200101", 204, "长期");
	/**
	 * Unlike RESIDENT, puts "2" at offset 120; the test expects card type flag 1 for this card and
	 * 0 for RESIDENT.
	 */
	public static final byte[] FOREIGNER = IdCardReader.cardText(0, "SMITH JOHN", 120, "2", 122, "USA310000190101",
			152, "USA", 158, "史密斯", 188, "20200101", 204, "20300101", 220, "19900101", 236, "02", 240, "1500", 248, "I");

	private final Context context = RuntimeEnvironment.getApplication();
	private BluetoothDevice device;
	private Shell shell;
	private IdCardReader reader;

	@Before
	public void connect() throws Exception {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
		device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shell = new Shell(context, device);
		assertTrue(shell.Register());
		shell.Init();
		// Must follow Init: the reader answers on the socket Communication holds after Init, and
		// its serial is what GetPNOStr formats.
		reader = IdCardReader.attach(Communication.mSocket, SERIAL);
	}

	private static byte[] bytes(int len, int seed) {
		byte[] b = new byte[len];
		for (int i = 0; i < len; i++) {
			// Values wrap at 256; seeds 3 and 5 make photo and address differ, so mixing them up
			// fails the comparison.
			b[i] = (byte) (i * seed);
		}
		return b;
	}

	@Test
	public void getPNOStrFormatsSerialNumber() throws Exception {
		assertEquals("11.01-20230101-0000012345", shell.GetPNOStr());
		// GetPNOStr also leaves the parsed date and number in gRq and gBh.
		assertEquals(20230101, shell.gRq);
		assertEquals(12345, shell.gBh);
		// A Shell that has not been through Init yields an empty string instead of a serial.
		assertEquals("", new Shell(context, device).GetPNOStr());
	}

	@Test
	public void readCardThenCardInfoNewAddressAndPhoto() throws Exception {
		// No card has been read yet, so the info file is missing.
		assertEquals("读取身份证信息文件失败！", shell.ReadCardInfo());
		byte[] photo = bytes(1024, 3);
		reader.lay(RESIDENT, photo, null, bytes(70, 5));
		assertEquals(globalEnum.GetDataSuccess, shell.ReadCard());
		assertEquals("姓名：张三 性别：男 民族：汉族 出生日期：1990年01月01日 住址：北京市东城区 身份证号：110101199001011234 "
				+ "签发机关：北京市公安局 有效期：2020年01月01日-长期  ", shell.ReadCardInfo());

		byte[] addr = new byte[70];
		assertTrue(shell.ReadNewAddr(addr));
		assertArrayEquals(bytes(70, 5), addr);

		byte[] wlt = new byte[1024];
		assertTrue(shell.GetWltData(wlt));
		assertArrayEquals(photo, wlt);
		// The photo is handed out once per read, so a second call returns false.
		assertFalse(shell.GetWltData(wlt));

		// A 54-byte BMP header plus 126 rows of 308 bytes: 102 pixels times 3 is 306, padded to a
		// multiple of four.
		byte[] bmp = new byte[54 + 126 * 308];
		assertEquals(1, shell.GetPicByBuff("zp.wlt", wlt, bmp));
		byte[] rgb = new byte[102 * 127 * 3];
		wltToBmpInterface.wltToBmp("zp.wlt", wlt, rgb);
		assertArrayEquals(Util.hexStringToBytes("424DCE970000000000003600000028000000660000007E0000000100180000"),
				Arrays.copyOf(bmp, 31));
		for (int row = 0; row < 126; row++) {
			for (int x = 0; x < 102; x++) {
				for (int c = 0; c < 3; c++) {
					// Row for row, the BMP holds the decoder's RGB with the channel order
					// reversed: for each pixel, BMP byte 0 equals RGB byte 2.
					assertEquals(rgb[(row * 102 + x) * 3 + 2 - c], bmp[54 + row * 308 + x * 3 + c]);
				}
			}
			// The two padding bytes that end each row must be zero.
			assertEquals(0, bmp[54 + row * 308 + 306] | bmp[54 + row * 308 + 307]);
		}
	}

	@Test
	public void sidAndDynamicCode() throws Exception {
		byte[] sid = { (byte) 0xD5, (byte) 0xAF, 0x34, 0x01, 0x39, 0x30, 0, 0 };
		// The eight SID bytes equal SERIAL's bytes 4 to 11; the numeric form and the 22-character
		// string form must both produce them.
		assertArrayEquals(sid, Shell.GetSID(20230101, 12345));
		assertArrayEquals(sid, Shell.GetSID("1101202301010000012345"));
		assertTrue(Shell.MakeCode(sid).matches("[0-9A-F]{16}"));
	}

	@Test
	public void foreignerCardFieldsAndCardKinds() throws Exception {
		reader.lay(FOREIGNER, new byte[1024], null, new byte[70]);
		// The foreign card is laid without a fingerprint, and ReadCardWithFinger still returns 1.
		assertEquals(1, shell.ReadCardWithFinger());
		byte[] card = shell.GetCardInfoBytes();
		assertEquals(1, shell.GetCardTypeFlag(card));
		assertEquals(0, shell.GetCardTypeFlag(RESIDENT));
		assertEquals("SMITH JOHN", shell.GetFEName(card));
		assertEquals("史密斯", shell.GetFCName(card));
		// Values are mapped, not copied: the gender code and country code come back as words, and
		// dates come back formatted.
		assertEquals("女", shell.GetFGender(card));
		assertEquals("USA310000190101", shell.GetFIndentityCard(card));
		assertEquals("USA", shell.GetFCountryCode(card));
		assertEquals("美国", shell.GetFCountryName(card));
		assertEquals("1990年01月01日", shell.GetFBirthday(card));
		assertEquals("2020年01月01日", shell.GetFStartDate(card));
		assertEquals("2030年01月01日", shell.GetFEndDate(card));
		assertEquals("02", shell.GetFVersion(card));
		assertEquals("公安部", shell.GetFIssued(card));
		assertEquals("I", shell.GetFTypeFlag(card));
	}
}
