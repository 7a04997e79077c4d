/*
 * Runs a registration and key-exchange sequence with the reader and decodes the data block it
 * finally sends. Init must run first, because the file helper it creates reads and writes
 * IDRegister.lic, wz.txt and zp.wlt. RegisterBTDevice derives keyX from an MD5 digest and stores
 * an encrypted record as hex text. GetCmdA rebuilds keyX from that file, picks a random keyM and
 * builds a 36-byte packet; GetCmdC decodes the reply into keyI, derives keyH and builds the next
 * packet; GetData then decrypts the 1280-byte block with keyH. All of these share the static key
 * buffers, so they depend on running in that order.
 */
package com.dallavex;

import android.content.Context;

import java.security.SecureRandom;
import java.util.Random;

public class Common {
	private static Context context = null;
	/**
	 * Keys shared across calls: keyX comes from the registration file, keyM is drawn in GetCmdA,
	 * keyI is decoded in GetCmdC, and keyH is derived from keyI and keyM for GetData.
	 */
	private static byte[] keyX = new byte[32];
	private static byte[] keyM = new byte[32];
	private static byte[] keyI = new byte[32];
	private static byte[] keyH = new byte[32];
	/**
	 * Copy of the last 36-byte packet built by GetCmdA.
	 */
	private static byte[] m_glbBackA = new byte[36];

	private static Files ioFile = null;
	/**
	 * Receives the 1024 bytes split off in GetDataBuffer; only that prefix is written out.
	 */
	private static byte[] BMPDATA = new byte[40000];
	// 测试密钥X
	private final static byte[] m_glbTestX = new byte[] { (byte) 0x00,
			(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
			(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
			(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00 };

	/**
	 * Does nothing; all state is static and is set through Init.
	 */
	public Common(Context c) {
	}

	public static void Init(Context c) {
		Common.context = c;
		Common.ioFile = new Files(context);
	}

	// 获取16随机数。
	private static void GetR(byte[] RND) {
		SecureRandom r = new SecureRandom();
		for (int i = 0; i < 16; i++) {
			// Only the first 16 bytes are filled. The cast keeps the low 8 bits of each int, so
			// the sign of the remainder makes no difference.
			RND[i] = (byte) (r.nextInt() % 256);
		}
	}

	// 根据注册文件，获得密钥X
	private static globalEnum GetX(byte[] X) throws Exception {
		globalEnum error = globalEnum.GetXSuccess;
		byte[] abyBufX = new byte[76];
		byte[] abyBufT = new byte[36];
		byte[] abyBufY = new byte[32];
		byte[] abyBufRDID = new byte[32];
		// The file must hold exactly 72 characters, the hex text of the 36-byte record written by
		// RegisterBTDevice; byte 72 is then set to 0.
		int it = ioFile.ReadByteToBuf("IDRegister.lic", abyBufX);
		if (it == 72) {
			abyBufX[it] = 0;
			int Ltemp;
			int m;
			if (Util.BCDtoHex(abyBufX, it, abyBufT) == 36) {
				// Bytes 16 and 35 give the table offset m as high * 256 + low. GetEnc only
				// produces offsets from 576 to 4671.
				m = Util.HexToInt(abyBufT[16]) * 256 + Util.HexToInt(abyBufT[35]);
				// Offsets above 4672 are rejected. The next test holds only when byte 17 is the
				// bitwise complement of byte 34, as GetEnc writes them: for n = 5, byte 17 is
				// 0xFA, and the sign-extended values give an OR and an XOR of -1.
				if (m <= 4672) {
					// 相异检查
					if ((abyBufT[0x22] | abyBufT[0x11]) == -1
							&& (abyBufT[0x22] ^ abyBufT[0x11]) == -1) {
						int n = Util.HexToInt(abyBufT[0x22]);
						for (int i = 0; i < 32; i++) {
							// Reverses GetEnc's scatter. Table entries above 15 are shifted by 2,
							// so the 32 bytes come from positions 0-15 and 18-33, skipping 16 and
							// 17.
							Ltemp = SpreadGene.m_glbArraySpreadGene[n][i];
							if (Ltemp > 15) {
								abyBufY[i] = abyBufT[Ltemp + 2];
							} else {
								abyBufY[i] = abyBufT[Ltemp];
							}
						}
						Util.memset(abyBufRDID, 0, 32);
						// The 16 table bytes at m, zero-padded to 32, decrypt the whole record.
						// The second half is then decrypted again with the full result as key, and
						// it becomes X.
						Util.memcpy(abyBufRDID, 0, RandomGene.m_glbArrayRandomGene, m, 16);
						AESlib.My_DeEncrypt_Func(abyBufY, 32, abyBufRDID);
						byte[] Ktmp = new byte[16];
						Util.memcpy(Ktmp, 0, abyBufY, 16, 16);
						AESlib.My_DeEncrypt_Func(Ktmp, 16, abyBufY);
						Util.memcpy(abyBufY, 16, Ktmp, 0, 16);

						for (int i = 0; i < 16; i++) {
							X[i] = abyBufY[i + 16];
						}
						error = globalEnum.GetXSuccess;
					} else {
						error = globalEnum.GetXError2;
					}
				} else {
					error = globalEnum.GetXError;
				}
			} else {
				error = globalEnum.GetXError_BCDError;
			}
		} else {
			error = globalEnum.GetXError_ReadFileError;
		}
		return error;
	}

	/**
	 * Packs X and M into a 36-byte record. M's first 16 bytes form the first half of Y and key the
	 * encryption of X into the second half. All 32 bytes are then encrypted with a random 16-byte
	 * slice of RandomGene and scattered into abyBufA.
	 */
	private static globalEnum GetEnc(byte[] X, byte[] M, byte[] abyBufA) throws Exception {
		byte[] abyBufY = new byte[32];
		byte[] Ktmp = new byte[32];
		Random r = new Random();
		Util.memcpy(Ktmp, 0, X, 0, 16);
		Util.memcpy(abyBufY, 0, M, 0, 16);
		AESlib.My_Encrypt_Func(Ktmp, 16, abyBufY);
		for (int i = 0; i < 16; i++) {
			abyBufY[i + 16] = Ktmp[i];
		}
		// k ranges from 576 (0x240) to 4671, within the 4672 limit that GetX and GetDnc check. For
		// k = 1000, byte 16 holds 3 and byte 35 holds 232.
		int k = Math.abs(r.nextInt()) % 4096;
		k += 0x240;
		byte[] abyBufRND = new byte[32];
		Util.memset(abyBufRND, 0, 32);

		Util.memcpy(abyBufRND, 0, RandomGene.m_glbArrayRandomGene, k, 16);
		AESlib.My_Encrypt_Func(abyBufY, 32, abyBufRND);
		int n = Math.abs(r.nextInt()) % 256;
		// 按扩散表打散到36字节的缓冲区，跳过16和17位置
		for (int i = 0; i < 32; i++) {
			if (SpreadGene.m_glbArraySpreadGene[n][i] > 0x0F) {
				abyBufA[SpreadGene.m_glbArraySpreadGene[n][i] + 2] = abyBufY[i];
			} else {
				abyBufA[SpreadGene.m_glbArraySpreadGene[n][i]] = abyBufY[i];
			}
		}
		// Positions 16, 17, 34 and 35 are left free by the scatter. Byte 17 stores n ^ 255 so the
		// decoders can check it against byte 34.
		abyBufA[16] = (byte) (k / 256);
		abyBufA[35] = (byte) (k % 256);
		abyBufA[34] = (byte) n;
		abyBufA[17] = (byte) (n ^ 255);

		return globalEnum.GetEncSuccess;
	}

	private static globalEnum GetDnc(byte[] abyBufD, byte[] K, byte[] I) throws Exception {
		byte[] abyBufY = new byte[32];
		byte[] abyBufRDID = new byte[32];
		byte[] abyBufTemp = new byte[36];
		Util.memcpy(abyBufTemp, 0, abyBufD, 0, 36);
		int m = 256 * Util.HexToInt(abyBufTemp[16]) + Util.HexToInt(abyBufTemp[35]);
		if (m > 4672) {
			return globalEnum.GetDncError;
		}
		if ((abyBufTemp[0x22] | abyBufTemp[0x11]) == -1
				&& (abyBufTemp[0x22] ^ abyBufTemp[0x11]) == -1) {
			// Row n is read from byte 34 by parsing its hex text, which selects the same spread
			// row GetEnc used.
			String l = Util.toHexStringNoSpace(abyBufTemp[0x22]);
			int n = Integer.parseInt(l, 16);
			for (int i = 0; i < 32; i++) {
				if (SpreadGene.m_glbArraySpreadGene[n][i] > 15) {
					abyBufY[i] = abyBufTemp[SpreadGene.m_glbArraySpreadGene[n][i] + 2];
				} else {
					abyBufY[i] = abyBufTemp[SpreadGene.m_glbArraySpreadGene[n][i]];
				}
			}

			Util.memset(abyBufRDID, 0, 32);
			Util.memcpy(abyBufRDID, 0, RandomGene.m_glbArrayRandomGene, m, 16);
			AESlib.My_DeEncrypt_Func(abyBufY, 32, abyBufRDID);
			byte[] Ktmp = new byte[16];
			Util.memcpy(Ktmp, 0, abyBufY, 16, 16);
			AESlib.My_DeEncrypt_Func(abyBufY, 16, Ktmp);

			for (int i = 0; i < 16; i++) {
				K[i] = abyBufY[i];
				I[i] = abyBufY[i + 16];
			}
			Util.memcpy(K, 0, abyBufY, 0, 16);
			Util.memcpy(I, 0, abyBufY, 16, 16);
			return globalEnum.GetDncSuccess;
		}
		return globalEnum.GetDncError;
	}

	public static globalEnum RegisterBTDevice(byte[] PNO) throws Exception {

		byte[] abyBufP = new byte[16];
		byte[] R = new byte[32];
		byte[] A = new byte[36];
		byte[] RDID = new byte[76];

		if (PNO != null) {
			// The PNO's MD5 digest becomes keyX, and keyX is left referring to the 16-byte digest
			// buffer.
			byte[] p = MD5lib.ToMD5(PNO, abyBufP);
			Util.memcpy(abyBufP, 0, p, 0, 16);
			Util.memcpy(keyX, 0, abyBufP, 0, abyBufP.length);
			keyX = abyBufP;

			// A random R takes the place of M, so the stored record carries keyX together with a
			// random half.
			GetR(R);
			if (GetEnc(keyX, R, A) != globalEnum.GetEncSuccess) {
				return globalEnum.Register_GetEnc_Error;
			}

			Util.memset(RDID, 0, 76);
			// Each of the 36 bytes becomes two hex characters, giving 72 in all (a byte of -1
			// gives "ff"). The text is uppercased before writing, and GetX expects exactly this
			// length.
			for (int i = 0; i < 36; i++) {
				String l = String.format("%02x", A[i]);
				RDID[2 * i] = l.getBytes()[0];
				RDID[2 * i + 1] = l.getBytes()[1];
			}

			String s = new String(RDID, 0, 72);
			ioFile.WriteStringToFile("IDRegister.lic", s.toUpperCase(), false);

			return globalEnum.RegisterSuccess;
		} else {
			return globalEnum.RegisterPNOEmpty;
		}
	}

	/**
	 * On entry, abyBufA holds the PNO in its first pnoLen bytes. It must be at least 36 bytes
	 * long, because it is overwritten with the encrypted packet.
	 */
	public static globalEnum GetCmdA(byte[] abyBufA, int pnoLen) throws Exception {
		globalEnum error = globalEnum.GetCmdASuccess;

		byte[] abyBufPP = new byte[32];
		Util.memset(keyX, 0, 16);
		error = GetX(keyX);
		if (error != globalEnum.GetXSuccess) {
			return error;
		}

		// keyM is cleared first, so its upper 16 bytes stay zero after GetR fills the lower 16.
		Util.memset(keyM, 0, 32);
		GetR(keyM);

		byte[] abyBuftemp = new byte[pnoLen];
		Util.memcpy(abyBuftemp, 0, abyBufA, 0, pnoLen);
		byte[] abyBufT = new byte[16];
		byte[] tmp;
		tmp = MD5lib.ToMD5(abyBuftemp, abyBufT);
		Util.memcpy(abyBufT, 0, tmp, 0, 16);
		Util.memcpy(abyBufPP, 0, abyBufT, 0, abyBufT.length);
		// The PNO's digest must match the registered keyX; only a memcmp result of 1 is treated as
		// a mismatch.
		if (Util.memcmp(abyBufPP, keyX, 16) == 1) {
			return globalEnum.GetCmdA_XX_X_memcmp_Error;
		}
		if (GetEnc(keyX, keyM, abyBufA) != globalEnum.GetEncSuccess) {
			return globalEnum.GetCmdA_GetEnc_Error;
		}
		Util.memcpy(m_glbBackA, 0, abyBufA, 0, 36);
		return globalEnum.GetCmdASuccess;
	}

	/**
	 * Needs keyX and keyM from an earlier GetCmdA. abyBufA holds the reader's 36-byte reply, which
	 * is decoded into J and keyI, and it is then overwritten with the next packet.
	 */
	public static globalEnum GetCmdC(byte[] abyBufA) throws Exception {
		globalEnum error = globalEnum.GetCmdASuccess;
		byte[] abyBufA_j = new byte[32];
		if (GetDnc(abyBufA, abyBufA_j, keyI) != globalEnum.GetDncSuccess) {
			return globalEnum.GetCmdC_GetDnc_Error;
		}

		if (Util.memcmp(abyBufA_j, keyX, 16) == 1) {
			return globalEnum.GetCmdC_J_X_memcmp_Error;
		}

		// A reply whose keyI equals keyM is rejected unless J matches m_glbTestX.
		if ((Util.memcmp(keyI, keyM, 16) == 0)
				&& (Util.memcmp(abyBufA_j, m_glbTestX, 16) != 0)) {
			return globalEnum.GetCmdC_J_m_glbTestX_memcmp_Error;
		}

		// keyH starts as a copy of keyI and is run through AESlib.My_Encrypt_Func with keyM.
		// GetData later decrypts with it.
		Util.memcpy(keyH, 0, keyI, 0, 16);
		AESlib.My_Encrypt_Func(keyH, 16, keyM);

		// The outgoing packet carries keyH under keyX, built the same way as the GetCmdA packet.
		error = GetEnc(keyX, keyH, abyBufA);
		if (error != globalEnum.GetEncSuccess) {
			return globalEnum.GetCmdC_GetEnc_Error;
		}

		return globalEnum.GetCmdC_Success;

	}

	private static globalEnum GetDataBuffer(byte[] abyBufB, byte wz[], byte zp[]) throws Exception {
		globalEnum error = globalEnum.GetDataBufferSuccess;
		byte[] abyBufBB = new byte[1280];

		// The 1280-byte block is decrypted with keyH and copied, and the checks read the copy.
		AESlib.My_DeEncrypt_Func(abyBufB, 1280, keyH);
		Util.memcpy(abyBufBB, 0, abyBufB, 0, 1280);
		int k = 0;

		// Sums HexToInt over selected odd offsets (31 to 35, 37 to 51, 123 to 157, 189 to 203 and
		// 221 to 255); any nonzero total rejects the block.
		k += Util.HexToInt(abyBufBB[31]);
		k += Util.HexToInt(abyBufBB[33]);
		k += Util.HexToInt(abyBufBB[35]);
		for (int i = 37; i < 52; i = i + 2) {
			k += Util.HexToInt(abyBufBB[i]);
		}
		for (int i = 123; i < 158; i = i + 2) {
			k += Util.HexToInt(abyBufBB[i]);
		}
		for (int i = 189; i < 204; i = i + 2) {
			k += Util.HexToInt(abyBufBB[i]);
		}
		for (int i = 221; i <= 255; i = i + 2) {
			k += Util.HexToInt(abyBufBB[i]);
		}
		if (k != 0) {
			return globalEnum.GetDataBuffer_Validation_Error;
		}

		// The first 256 bytes go to wz and the next 1024 to zp.
		Util.memcpy(wz, 0, abyBufB, 0, 256);
		Util.memcpy(zp, 0, abyBufB, 256, 1024);
		return error;
	}

	/**
	 * Requires an earlier GetCmdC so that keyH is set.
	 */
	public static globalEnum GetData(byte[] abyBufB) throws Exception {
		globalEnum error = globalEnum.GetDataSuccess;
		byte[] abyBufWz = new byte[256];

		error = GetDataBuffer(abyBufB, abyBufWz, BMPDATA);
		if (error != globalEnum.GetDataBufferSuccess) {
			return error;
		}
		// Files are written only after validation passes: the 256-byte part to wz.txt and the
		// 1024-byte part to zp.wlt.
		ioFile.WriteByteToFile("wz.txt", abyBufWz, 0, 256, false);
		ioFile.WriteByteToFile("zp.wlt", BMPDATA, 0, 1024, false);

		return globalEnum.GetDataSuccess;

	}
}
