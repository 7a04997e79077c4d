/*
 * Round-trip tests of registration and session setup in Common, with the test playing the reader's
 * side. pack encrypts 32 bytes and scatters them into a 36-byte command, unpack reverses that, and
 * cardData encrypts a card record. The first test registers a serial, opens a session through
 * GetCmdA and GetCmdC, and has GetData decrypt card data with the derived key. The second test
 * checks GetCmdA's refusals.
 */
package com.dallavex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonTest {

	private static final byte[] SERIAL = "05.01-20230101-0000012345".getBytes();
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void init() {
		Common.Init(context);
	}

	private static byte[] rnd(int k) {
		return Arrays.copyOfRange(RandomGene.m_glbArrayRandomGene, k, k + 16);
	}

	private static int at(int pos) {
		// Skips slots 16 and 17, which hold the key index's high byte and the row's complement;
		// spread position 15 stays 15, 16 becomes 18 and 31 becomes 33.
		return pos > 15 ? pos + 2 : pos;
	}

	// 机具一方：按Common的方式把32字节打包成36字节命令
	private static byte[] pack(byte[] y, int k, int n) throws Exception {
		byte[] enc = y.clone();
		AESlib.My_Encrypt_Func(enc, 32, rnd(k));
		byte[] a = new byte[36];
		for (int i = 0; i < 32; i++) {
			a[at(SpreadGene.m_glbArraySpreadGene[n][i])] = enc[i];
		}
		// k = 1000 is stored as 3 in slot 16 and 232 in slot 35; n = 77 is stored as 77 in slot 34
		// and 178 in slot 17.
		a[16] = (byte) (k / 256);
		a[35] = (byte) (k % 256);
		a[34] = (byte) n;
		a[17] = (byte) (n ^ 255);
		return a;
	}

	private static byte[] unpack(byte[] a) throws Exception {
		byte[] y = new byte[32];
		// Masking with 0xFF undoes Java's signed bytes; without it, slot 35 holding 232 would read
		// back as -24.
		int n = a[34] & 0xFF;
		for (int i = 0; i < 32; i++) {
			y[i] = a[at(SpreadGene.m_glbArraySpreadGene[n][i])];
		}
		AESlib.My_DeEncrypt_Func(y, 32, rnd((a[16] & 0xFF) * 256 + (a[35] & 0xFF)));
		return y;
	}

	private static byte[] cardData(String id, byte[] key) throws Exception {
		byte[] data = new byte[1280];
		byte[] text = id.getBytes(StandardCharsets.UTF_16LE);
		// The ID goes in as UTF-16LE at offset 122, so 18 digits fill 36 bytes, the span later
		// read back from wz.txt.
		System.arraycopy(text, 0, data, 122, text.length);
		AESlib.My_Encrypt_Func(data, 1280, key);
		return data;
	}

	@Test
	public void registeredReaderOpensSessionAndCardDataIsDecrypted() throws Exception {
		assertEquals(globalEnum.RegisterSuccess, Common.RegisterBTDevice(SERIAL));
		assertEquals(72, new File(context.getFilesDir(), "IDRegister.lic").length());

		byte[] cmd = Arrays.copyOf(SERIAL, 36);
		assertEquals(globalEnum.GetCmdASuccess, Common.GetCmdA(cmd, SERIAL.length));
		// The first 16 unpacked bytes of command A become m, which later encrypts i into the
		// card-data key.
		byte[] m = Arrays.copyOf(unpack(cmd), 16);

		byte[] x = MD5lib.ToMD5(SERIAL, new byte[16]);
		byte[] i = Arrays.copyOf("reader session I".getBytes(), 16);
		// Pads the digest to 32 bytes; only the first 16 are encrypted with i, and i itself fills
		// the last 16.
		byte[] y = Arrays.copyOf(x, 32);
		AESlib.My_Encrypt_Func(y, 16, i);
		System.arraycopy(i, 0, y, 16, 16);
		assertEquals(globalEnum.GetCmdC_Success, Common.GetCmdC(pack(y, 1000, 77)));

		// h is i encrypted under m; GetData must decrypt card data encrypted with h into wz.txt.
		byte[] h = i.clone();
		AESlib.My_Encrypt_Func(h, 16, m);
		assertEquals(globalEnum.GetDataSuccess, Common.GetData(cardData("110101199001011234", h)));
		byte[] wz = Files.readAllBytes(new File(context.getFilesDir(), "wz.txt").toPath());
		assertEquals("110101199001011234", new String(wz, 122, 36, StandardCharsets.UTF_16LE));
		// Same key but different text at offset 122, which GetData must reject.
		assertEquals(globalEnum.GetDataBuffer_Validation_Error, Common.GetData(cardData("公安部", h)));
	}

	@Test
	public void getCmdARefusesReaderThatWasNotRegistered() throws Exception {
		// Before any registration there is no license file, so GetCmdA reports a file read error.
		assertEquals(globalEnum.GetXError_ReadFileError, Common.GetCmdA(Arrays.copyOf(SERIAL, 36), SERIAL.length));
		Common.RegisterBTDevice(SERIAL);
		// Differs from the registered serial only in its last digit, and GetCmdA must still refuse
		// it.
		byte[] other = "05.01-20230101-0000012346".getBytes();
		assertEquals(globalEnum.GetCmdA_XX_X_memcmp_Error, Common.GetCmdA(Arrays.copyOf(other, 36), other.length));
	}
}
