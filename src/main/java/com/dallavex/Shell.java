/*
 * Drives a Bluetooth card reader through Communication. Each command method builds a ten-byte
 * frame with sendCommand, waits for a reply of a fixed expected length, and accepts it only when
 * the status byte at offset 9 matches. ReadCard and ReadCardWithFinger write the reply to files
 * through Files: text to wz.txt, photo to zp.wlt, fingerprint to zw.txt and the raw reply to
 * zp2.wlt. GetWltData, GetFingerData, ReadCardInfo and GetCardInfoBytes later load their file and
 * delete it, so each read is consumed once. Init must run before ReadCard, because it assigns the
 * static ioFile that ReadCard writes through, and GetPNO or GetPNOStr stores the gRq and gBh
 * values that feed GetSID and MakeCode.
 */
package com.dallavex;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.format.Time;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import sdses.id2piclib.wltToBmpInterface;

public class Shell {

	private BluetoothDevice mDevice;
	/**
	 * Null when opening the connection threw in the constructor; Register and Destroy test for
	 * that.
	 */
	private Communication cc;
	/**
	 * Static, so every Shell shares the instance most recently created by Init; ReadCard writes
	 * through it, while other methods make their own Files.
	 */
	private static Files ioFile;
	private Context context;
	private boolean bInit = false;
	private byte[] pNo = new byte[32];
	private byte[] pCmdB = new byte[36];
	private byte[] pCmdD = new byte[1280];
	public byte[] samid = new byte[8];
	/**
	 * Reply map from the last command, replaced by each ReceiveMessage call; it carries the byte
	 * count under nReadBytes and the data under outData.
	 */
	private HashMap<String, Object> hashData = new HashMap<String, Object>();

	/**
	 * Filled by GetPNO and GetPNOStr from reply bytes 18-21, little-endian; ReadCardInfo and
	 * GetCardInfoBytes pass it with gRq to GetSID.
	 */
	public long gBh;
	/**
	 * Filled from reply bytes 14-17, little-endian, alongside gBh.
	 */
	public long gRq;

	/**
	 * Copy of the text block from the last successful ReadCardWithFinger; ReadCard does not update
	 * it.
	 */
	public byte[] wzTxt = new byte[256];// 文字部分

	public Shell(Context context, BluetoothDevice mDevice) throws IOException {
		this.mDevice = mDevice;
		this.context = context;
		Common.Init(this.context);
		// Common.Init has already run at this point. Every exception from opening the
		// Communication is printed and swallowed, so a failed connect leaves cc null instead of
		// failing construction, and Register reports which case happened.
		try {
			cc = new Communication(this.mDevice);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void Destroy() throws IOException {
		// The guard is needed because the constructor may leave cc null.
		if (cc != null) {
			cc.Destroy();
		}
	}

	private byte[] GetDataFromHash(HashMap<String, Object> hashData) {
		// Sizes the buffer from nReadBytes and copies that many bytes of outData into it. A
		// missing or non-numeric count makes parseInt throw before the try, while a failing copy
		// is only printed and the zero-filled buffer is returned.
		byte[] buff = new byte[GetBytesFromHash(hashData)];
		try {
			Util.memcpy(buff, 0, (byte[]) hashData.get("outData"),
					0, GetBytesFromHash(hashData));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return buff;
	}

	private int GetBytesFromHash(HashMap<String, Object> hashData) {
		// String.valueOf turns a missing key into the text null, which parseInt rejects with
		// NumberFormatException.
		return Integer.parseInt(String.valueOf(hashData
				.get("nReadBytes")));
	}

	// 注册设备
	public boolean Register() throws Exception {
		// Reports only whether the constructor managed to create the connection; no exchange with
		// the device happens here.
		if (cc != null)
			return true;
		else
			return false;
	}

	// 初始化
	public globalEnum Init() throws IOException, InterruptedException {
		// Replaces the shared static Files used by ReadCard and returns success unconditionally
		// once the object is built.
		ioFile = new Files(context);
		bInit = true;

		return globalEnum.INITIAL_SUCCESS;
	}
	private static byte[] intToByte(long i) {
		// Takes the low 32 bits of i, little-endian: 513 gives {0x01, 0x02, 0x00, 0x00}, and
		// higher bits are dropped.
		byte[] bytes = new byte[4];
		bytes[0] = (byte) (0xff & i);
		bytes[1] = (byte) ((0xff00 & i) >> 8);
		bytes[2] = (byte) ((0xff0000 & i) >> 16);
		bytes[3] = (byte) ((0xff000000 & i) >> 24);
		return bytes;
	}

	// 结束通讯
	public boolean EndCommunication() throws IOException, InterruptedException {
		// 释放读卡环境
		boolean bRet = SendEndSynCmd();
		// SendEndSynCmd sends nothing and returns true, so this result is true.
		return bRet;
	}
	
	private int sendCommand(int cmd, int lenth) {
		int iRet = 0;
				// Frame layout: five fixed preamble bytes, a big-endian length at 5-6 fixed at 3,
				// the big-endian command at 7-8, and an XOR check at 9.
				byte send_buf[] = new byte[256];
				send_buf[0] = (byte) 0xAA;
				send_buf[1] = (byte) 0xAA;
				send_buf[2] = (byte) 0xAA;
				send_buf[3] = (byte) 0x96;
				send_buf[4] = (byte) 0x69;
				
				send_buf[7] = (byte) ((cmd>>8)&0xff);        //CMD
				send_buf[8] = (byte) ((cmd)&0xff);        	//CMD
				send_buf[5] = (byte) 0;        //Len
				send_buf[6] = (byte) 3;        //Len
				byte check = 0;
				// XORs bytes 6 through 9 while byte 9 is still zero, so the check equals byte6 ^
				// byte7 ^ byte8; for cmd 0x2001 that is 0x03 ^ 0x20 ^ 0x01 = 0x22.
				for(int i=0; i< 4; i++){
					check ^= send_buf[6+i];
				}
				send_buf[9] = (byte) (check);
				
				send_buf[10] = (byte) 0;
				
				try {
					// Only the first lenth bytes are sent; every caller here passes 10, which
					// covers the preamble through the check byte.
					cc.SendMessage(send_buf, lenth);
				} catch (IOException e1) {
					// A send failure is logged and swallowed and the method returns 0 in every
					// case, so callers see failure only as an empty or short reply.
					Log.w("sendCommand", "sendCommand SendMessage error:" + e1);
					e1.printStackTrace();
				}
		return iRet;
	}
	// 读取PNO码
	private boolean GetPNO() throws IOException, InterruptedException {
		boolean bRet = false;
		short[] MacArray = new short[16];
		long longRq = 0;
		long longBh = 0;
		int iprovince1 = 0;
		int icitycode1 = 0;


		sendCommand(0x12FF, 10);
		// Fixed 300 ms pause before reading the 27-byte reply; GetPNOStr passes a 3000 ms timeout
		// to ReceiveMessage instead.
		Thread.sleep(300);
		hashData.clear();
		hashData = cc.ReceiveMessage(27);
		if ((hashData.size() == 0)) {
			Util.writeLogToSD("SearchCard ReceiveMessage len is 0");
			return false;
		}
		byte[] buf = GetDataFromHash(hashData);
		if (buf.length > 0) {
			// Byte 9 is the reader's status and 0x90 accepts the reply; the 16-byte payload begins
			// at offset 10.
			if (buf[9] == (byte) 0X90 || buf[9] == (byte) 0X90 - 256) {// 读卡成功
				Log.w("GetPNO", "macno data is:"
						+ Util.toHexStringWithSpace(buf, buf.length));
				for (int i = 0; i < 16; i++) {
					// Turns each signed payload byte into its unsigned value 0-255, so the sums
					// below cannot pick up negative terms.
					if ((buf[i + 10]) < 0) {
						MacArray[i] = (short) (buf[i + 10] + 256);
					} else {
						MacArray[i] = buf[i + 10];
					}
				}
				iprovince1 = MacArray[1] * 256 + MacArray[0];
				icitycode1 = MacArray[3] * 256 + MacArray[2];
				// Little-endian 32-bit value from payload bytes 4-7. The 256L factors keep the
				// arithmetic in long, so a top byte of 0x80 or more stays positive; bytes 01 02 00
				// 00 give 513.
				longRq = MacArray[4] + 256L * MacArray[5] + 256L * 256
						* MacArray[6] + 256L * 256 * 256 * MacArray[7];
				longBh = MacArray[8] + 256L * MacArray[9] + 256L * 256
						* MacArray[10] + 256L * 256 * 256 * MacArray[11];

				short wMonthCode = MacArray[12];
				short wSize = MacArray[13];
				short wFCBType = MacArray[14];
				short wReserver = MacArray[15];
				gRq = longRq;
				// Only gRq and gBh leave this method, and they are what MakeCode later works from
				// through GetSID.
				gBh = longBh;

				return true;
			}
		}
		return bRet;
	}
	
	public String GetPNOStr(){
		short[] MacArray = new short[16];
		long longRq = 0;
		long longBh = 0;
		short iprovince1 = 0;
		short icitycode1 = 0;


		sendCommand(0x12FF, 10);
		
		hashData.clear();
		// Same 0x12FF exchange as GetPNO, but the wait comes from the receive timeout instead of a
		// sleep.
		hashData = cc.ReceiveMessage(27, 3000);
		// No reply and a bad status both give an empty string, not an exception.
		if ((hashData.size() == 0)) {
			return "";
		}
		byte[] buf = GetDataFromHash(hashData);
		if (buf.length > 0) {
			if (buf[9] == (byte) 0X90 || buf[9] == (byte) 0X90 - 256) {// 读卡成功
				Log.w("ComShell", "macno data is:"
						+ Util.toHexStringWithSpace(buf, buf.length));
				for (int i = 0; i < 16; i++) {
					if ((buf[i + 10]) < 0) {
						MacArray[i] = (short) (buf[i + 10] + 256);
					} else {
						MacArray[i] = buf[i + 10];
					}
				}
				// Cast to short, so a value above 32767 wraps negative and prints with a minus
				// sign.
				iprovince1 = (short) (MacArray[1] * 256 + MacArray[0]);
				icitycode1 = (short) (MacArray[3] * 256 + MacArray[2]);
				longRq = MacArray[4] + 256L * MacArray[5] + 256L * 256
						* MacArray[6] + 256L * 256 * 256 * MacArray[7];
				longBh = MacArray[8] + 256L * MacArray[9] + 256L * 256
						* MacArray[10] + 256L * 256 * 256 * MacArray[11];

				short wMonthCode = MacArray[12];
				short wSize = MacArray[13];
				short wFCBType = MacArray[14];
				short wReserver = MacArray[15];
				gRq = longRq;
				gBh = longBh;
				
				// Zero-padded form: province 12, city 34, rq 513 and bh 7 give
				// 12.34-00000513-0000000007; values wider than the fields print in full.
				return String.format("%1$02d.%2$02d-%3$08d-%4$010d",iprovince1,icitycode1, longRq, longBh);
			}
		}
		return "";
	}


	// 搜寻卡
	public boolean SearchCard() {
		// Command 0x2001 expects a 15-byte reply within 800 ms.
		sendCommand(0x2001, 10);

		hashData.clear();
		hashData = cc.ReceiveMessage(15, 800);
		if ((hashData.size() == 0)) {
			return false;
		}
		byte[] buf = GetDataFromHash(hashData);
		if (buf.length > 0) {
			// This command succeeds on status 0x9F, not the 0x90 used by the other commands.
			if (buf[9] == (byte) 0X9F || buf[9] == (byte) 0X9F - 256) {
				return true;
			}
		} else {
			// Reached only when the reply held zero bytes; any other status falls through to the
			// log below.
			Util.writeLogToSD("SearchCard 44");
			return false;
		}
		Util.writeLogToSD("SearchCard 33");
		return false;

	}

	// 选取卡
	public boolean SelectCard() {
		Log.w("ComShell", "SelectCard start...");
		// Command 0x2002 with a 19-byte reply within 800 ms; success on status 0x90.
		sendCommand(0x2002, 10);
		hashData.clear();
		hashData = cc.ReceiveMessage(19, 800);
		if ((hashData.size() == 0)) {
			return false;
		}
		byte[] buf = GetDataFromHash(hashData);
		if (buf.length > 0) {
			Log.w("ComShell", "SelectCard return buf is:"
					+ Util.toHexStringWithSpace(buf, buf.length));
			if (buf[9] == (byte) 0X90 || buf[9] == (byte) 0X90 - 256) {
				return true;
			}
		} else {
			return false;
		}
		return false;
	}

	// 读新地址
	public boolean ReadNewAddr(byte[] paddr) {
		// Command 0x3003 with an 81-byte reply within 500 ms.
		sendCommand(0x3003, 10);
		hashData.clear();
		hashData = cc.ReceiveMessage(81, 500);
		if ((hashData.size() == 0)) {
			return false;
		}
		byte[] buf = GetDataFromHash(hashData);
		if (buf.length > 0) {
			Log.w("ComShell", "ReadNewAddr return buf is:"
					+ Util.toHexStringWithSpace(buf, buf.length));

			if (buf[9] == (byte) 0X90 || buf[9] == (byte) 0X90 - 256) {
				// Copies 70 bytes that start just after the status byte, so paddr must hold at
				// least 70 bytes and the reply at least 80.
				System.arraycopy(buf, 10, paddr, 0, 70);
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	// 读卡
	public globalEnum ReadCard() {
		// wzBuf holds the 256-byte text block and zpBuf the 1024-byte photo.
		byte[] wzBuf = new byte[256];// 文字部分
		byte[] zpBuf = new byte[1024];// 图片部分
		sendCommand(0x3001, 10);		

		hashData.clear();
		// Command 0x3001 expects 1295 bytes within 3000 ms. An empty map means nothing arrived and
		// is reported as a connection error, separate from a bad status.
		hashData = cc.ReceiveMessage(1295, 3000);
		
		if ((hashData.size() == 0)) {
			return globalEnum.CONNECT_ERROR;
		}
		byte[] buf = GetDataFromHash(hashData);
		if (buf.length > 0) {
			if (buf[9] == (byte) 0X90 || buf[9] == (byte) 0X90 - 256) {
				// Text starts at offset 14 and the photo follows directly at 270, ending at 1294,
				// one byte short of the full reply.
				System.arraycopy(buf, 14, wzBuf, 0, 256);
				System.arraycopy(buf, 14 + 256, zpBuf, 0, 1024);
				try {
					// Writes through the static ioFile, so Init must have run on some Shell first;
					// any write failure turns the result into D_ERROR.
					ioFile.WriteByteToFile("wz.txt", wzBuf, 0, 256, false);
					ioFile.WriteByteToFile("zp.wlt", zpBuf, 0, 1024, false);
					ioFile.WriteByteToFile("zp2.wlt", buf, 0,
							1295, false);
				} catch (IOException e) {
					e.printStackTrace();
					return globalEnum.D_ERROR;
				}
				return globalEnum.GetDataSuccess;
			} else {
				 Log.w("ComShell", "ReadCard error 00");
				return globalEnum.D_ERROR;
			}
		}
		Log.w("ComShell", "ReadCard error 11");
		return globalEnum.D_ERROR;
	}
	
	public int ReadCardWithFinger() {
		byte[] wzBuf = new byte[256];// 文字部分
		byte[] zpBuf = new byte[1024];// 图片部分
		byte[] zwBuf = new byte[1024];// 指纹数据
		Files ioFile1 = new Files(context);
		// Deletes leftover fingerprint and photo files first, so a reply without them cannot leave
		// older data for GetFingerData or GetWltData to return.
		if (ioFile1.IsExist("zw.txt")) {
			ioFile1.DeleteFile("zw.txt");
		}
		Files ioFile2 = new Files(context);
		if (ioFile2.IsExist("zp.wlt")) {
			ioFile2.DeleteFile("zp.wlt");
		}

		sendCommand(0x3010, 10);		
		

		hashData.clear();
		// Command 0x3010 asks for 2321 bytes within 2700 ms; a shorter reply with a good status is
		// still accepted as text plus photo.
		hashData = cc.ReceiveMessage(2321, 2700);
		if ((hashData.size() == 0)) {
			return -1;
		}
		// Result codes: 1 for text and photo, 2 when the fingerprint block was also present, -1
		// for any failure.
		int result = 1;
		int recvLen = GetDataFromHash(hashData).length;
		Log.w("ComShell", "ReadALL len:" + recvLen);
		if (recvLen > 0) {
			byte[] buf = GetDataFromHash(hashData);
			if (buf[9] == (byte) 0X90 || buf[9] == (byte) 0X90 - 256) {
				// In this reply the text block starts at offset 16, two bytes later than in
				// ReadCard; the photo starts at 272 and the fingerprint at 1296.
				System.arraycopy(buf, 16, wzBuf, 0, 256);
				System.arraycopy(buf, 16, wzTxt, 0, 256);
				System.arraycopy(buf, 16 + 256, zpBuf, 0, 1024);
				// Only a reply of exactly 2321 bytes carries the 1024-byte fingerprint block,
				// which ends at 2320.
				if (recvLen == 2321) {
					System.arraycopy(buf, 16 + 256 + 1024, zwBuf, 0, 1024);
					result = 2;
				}
				try {
					ioFile1.WriteByteToFile("wz.txt", wzBuf, 0, 256, false);
					ioFile1.WriteByteToFile("zp.wlt", zpBuf, 0, 1024, false);
					// Writes the first 1295 bytes of the reply to zp2.wlt, the same length
					// ReadCard writes.
					ioFile1.WriteByteToFile("zp2.wlt", buf, 0,
							1295, false);
					if (recvLen == 2321) {
						ioFile1.WriteByteToFile("zw.txt", zwBuf, 0, 1024, false);
					}
				} catch (IOException e) {
					e.printStackTrace();
					return -1;
				}
				 Log.w("ComShell", "ReadCard ok");
				return result;
			} else {
				 Log.w("ComShell", "ReadCard error 00");
				return -1;
			}
		}
		Log.w("ComShell", "ReadCard error 11");
		return -1;
	}
	
	public boolean GetFingerData(byte[] fingerData) throws IOException {
		Files ioFile1 = new Files(context);
		if (ioFile1.IsExist("zw.txt")) {
			// Reads zw.txt into the caller's buffer and deletes it after a non-empty read, so a
			// second call returns false until the next ReadCardWithFinger; an empty file is left
			// in place.
			int wlt_len = ioFile1.ReadByteToBuf("zw.txt", fingerData);
			if (wlt_len > 0) {
				ioFile1.DeleteFile("zw.txt");
				return true;
			}
		}else{
			return false;
		}
		return false;
	}
	
	public boolean GetWltData(byte[] wltData) throws IOException {
		Files ioFile1 = new Files(context);
		if (ioFile1.IsExist("zp.wlt")) {
			// Same consume-once pattern for the photo file zp.wlt.
			int wlt_len = ioFile1.ReadByteToBuf("zp.wlt", wltData);
			if (wlt_len > 0) {
				ioFile1.DeleteFile("zp.wlt");
				return true;
			}
		}else{
			return false;
		}
		return false;
	}

	// 读取身份证信息
	public String ReadCardInfo() throws IOException {
		Files ioFile1 = new Files(context);
		byte[] wz_buf = new byte[256];
		// Reads and deletes wz.txt, so this method and GetCardInfoBytes together get one
		// successful call per card read.
		if (ioFile1.ReadByteToBuf("wz.txt", wz_buf) > 0) {
			ioFile1.DeleteFile("wz.txt");
			// pNo is allocated at construction, so this test passes and tmpStr is refreshed from
			// the current gRq and gBh, which stay zero until GetPNO or GetPNOStr has run.
			if (pNo != null) {
				tmpStr = MakeCode(GetSID(gRq, gBh));
			}
			// Uses the GetName layout; a non-digit gender or nation field makes Integer.valueOf
			// throw NumberFormatException out of this method.
			String CardInfo = String
					.format("姓名：%s 性别：%s 民族：%s 出生日期：%s 住址：%s 身份证号：%s 签发机关：%s 有效期：%s-%s",
							GetName(wz_buf), GetGender(wz_buf),
							GetNational(wz_buf), GetBirthday(wz_buf),
							GetAddress(wz_buf), GetIndentityCard(wz_buf),
							GetIssued(wz_buf), GetStartDate(wz_buf),
							GetEndDate(wz_buf));
			return CardInfo;
		} else {
			// Failure comes back as a message string rather than an exception, so callers can tell
			// it from card data only by comparing the text.
			return "读取身份证信息文件失败！";
		}
	}

	// 转成自符串
	static String toHexStringNoSpace(byte b) {
		char[] buf = new char[2];
		// Masking after the shift removes sign extension, so byte 0xAB yields the digits a then b.
		buf[0] = Character.forDigit((b >> 4) & 0x0f, 16);
		buf[1] = Character.forDigit(b & 0x0f, 16);
		String ret = new String(buf);
		return ret;
	}

	public static String HexToString(byte[] paraBuf, int ParaSize) {
		StringBuffer strBuf = new StringBuffer();
		for (int i = 0; i < ParaSize; i++) {
			strBuf.append(toHexStringNoSpace(paraBuf[i]));
		}
		// Uppercased because Character.forDigit produces lowercase letters; bytes {0x01, 0xAB}
		// give 01AB.
		return strBuf.toString().toUpperCase();

	}

	// 得到物理ID(SID)
	public static byte[] GetSID(String pNo) {
		int rq = 0;
		int bh = 0;
		byte b_rq[];
		byte b_bh[];
		byte pSID[] = new byte[8];

		// pNo数据的操作
		String p1 = pNo.substring(4, 12);
		String p2 = pNo.substring(12, 22);
		rq = Integer.parseInt(p1);
		bh = Integer.parseInt(p2);

		b_rq = intToByte(rq);
		b_bh = intToByte(bh);

		// SID layout is rq in bytes 0-3 and bh in bytes 4-7, each little-endian.
		System.arraycopy(b_rq, 0, pSID, 0, 4);
		System.arraycopy(b_bh, 0, pSID, 4, 4);

		return pSID;
	}

	public static byte[] GetSID(long rq, long bh) {
		byte b_rq[];
		byte b_bh[];
		byte pSID[] = new byte[8];

		// Takes the values straight from gRq and gBh; only their low 32 bits survive intToByte.
		Log.w("GetSID", "rq is:" + rq);
		Log.w("GetSID", "bh is:" + bh);

		b_rq = intToByte(rq);
		b_bh = intToByte(bh);

		System.arraycopy(b_rq, 0, pSID, 0, 4);
		System.arraycopy(b_bh, 0, pSID, 4, 4);

		return pSID;
	}

	/**
	 * Seven rows of eight indexes into MakeCode's 8-byte time buffer; MakeCode picks the row from
	 * the current second mod 7.
	 */
	private static byte lxTable[][] = { { 0x01, 0x02, 0x04, 0x03, 0x06, 0x05,
			0x00, 0x07 }, { 0x04, 0x02, 0x01, 0x06, 0x05, 0x00, 0x03, 0x07 },
			{ 0x02, 0x05, 0x04, 0x06, 0x00, 0x03, 0x01, 0x07 },
			{ 0x05, 0x01, 0x00, 0x04, 0x02, 0x06, 0x03, 0x07 },
			{ 0x03, 0x05, 0x01, 0x00, 0x06, 0x02, 0x04, 0x07 },
			{ 0x05, 0x00, 0x02, 0x03, 0x04, 0x06, 0x01, 0x07 },
			{ 0x06, 0x03, 0x05, 0x02, 0x01, 0x04, 0x00, 0x07 }, };

	// 生成动态代码
	public static String MakeCode(byte[] pSID) throws IOException {
		byte buff[] = new byte[8];

		// Reads the current local time, so the code differs from second to second for the same
		// SID.
		Time t = new Time();
		t.setToNow(); // 取得系统时间。

		int time_YY = t.year;
		int time_MM = t.month + 1;
		int time_DD = t.monthDay;
		int time_hh = t.hour; // 0-23
		int time_mm = t.minute;
		int time_ss = t.second;
		int iTime1, iTime2;
		// iTime1 packs the date as decimal digits YYYYMMDD and iTime2 packs the clock as HHMMSS;
		// 13:05:09 gives iTime2 = 130509.
		iTime1 = time_YY * 100 + time_MM;
		iTime1 = iTime1 * 100 + time_DD;
		iTime2 = time_hh * 100 + time_mm;
		iTime2 = iTime2 * 100 + time_ss;
		// Both values go into buff little-endian: 130509 is 0x01FDCD, giving buff[4..6] = CD FD
		// 01, and buff[7] stays zero.
		buff[0] = (byte) ((iTime1) & 0xFF);
		buff[1] = (byte) (((iTime1) >> 8) & 0xFF);
		buff[2] = (byte) (((iTime1) >> 16) & 0xFF);
		buff[3] = (byte) (((iTime1) >> 24) & 0xFF);

		buff[4] = (byte) ((iTime2) & 0xFF);
		buff[5] = (byte) (((iTime2) >> 8) & 0xFF);
		buff[6] = (byte) (((iTime2) >> 16) & 0xFF);
		buff[7] = 0;

		// Changes the caller's array in place: SID byte 3 gets the seconds added and is skipped by
		// the XOR loop.
		pSID[3] += time_ss;
		// At 9 seconds row 2 is used. Loop steps 0-2 XOR SID bytes 0-2 and steps 3-6 XOR SID bytes
		// 4-7, each with the buff byte that the table row names.
		int iLx = time_ss % 7;
		for (int i = 0; i < 7; i++) {
			if (i < 3)
				pSID[i] = (byte) (pSID[i] ^ buff[lxTable[iLx][i]]);
			else
				pSID[i + 1] = (byte) (pSID[i + 1] ^ buff[lxTable[iLx][i]]);
		}

		// Returns 16 uppercase hex characters for the 8 mixed bytes.
		String s = HexToString(pSID, 8);
		return s;
	}

	/**
	 * Static, so the last dynamic code is shared by every Shell; ReadCardInfo and GetCardInfoBytes
	 * overwrite it and GetTmpStr returns it.
	 */
	public static String tmpStr = "";// 全局变量
	public int GetPicByBuff(String sFile, byte[] wlt_buf, byte[] BmpData) {
		String inputString = "424DCE970000000000003600000028000000"
				+ "66000000"// 宽
				+ "7E000000"// 高
				+ "01001800000000000000000000000000000000000000000000000000";
		// Fixed bitmap header; its byte length is half the hex string's character count, and pixel
		// rows are written right after it.
		byte[] BmpHead = Util.hexStringToBytes(inputString);
		// Decoder output holds 102 x 127 pixels at three bytes each.
		byte[] bmp_tmp = new byte[102 * 127 * 3];
		byte[] bmp_tmp2 = new byte[102 * 127 * 3];
		Log.w("ComShell", "picUnpack start");
		// The library call decodes wlt_buf into bmp_tmp and returns 1 on success. Any other result
		// triggers one retry, and the retry's code is what this method returns.
		int nRet = wltToBmpInterface.wltToBmp(sFile, wlt_buf, bmp_tmp);
		Log.w("ComShell", "picUnpack end");
		if (nRet != 1) {
			nRet = wltToBmpInterface.wltToBmp(sFile, wlt_buf, bmp_tmp);
		}
		int Pos = 0;
		// BmpData must hold the header plus 126 rows of 308 bytes, or arraycopy throws.
		System.arraycopy(BmpHead, 0, BmpData, 0, inputString.length() / 2);
		Pos += inputString.length() / 2;

		// Swaps the first and third byte of every pixel, reversing the channel order; a pixel
		// stored as 10 20 30 becomes 30 20 10.
		for (int i = 0; i < 102 * 127; i++) {
			bmp_tmp2[i * 3 + 0] = bmp_tmp[i * 3 + 2];
			bmp_tmp2[i * 3 + 1] = bmp_tmp[i * 3 + 1];
			bmp_tmp2[i * 3 + 2] = bmp_tmp[i * 3 + 0];
		}
		int tmpBmpLen = 102 * 3; // 一行
		// Writes 126 of the 127 decoded rows in their original order. Each row is 306 bytes of
		// pixels plus two zero bytes, making 308, a multiple of four as 24-bit rows require.
		for (int i = 0; i < 126; i++) {// 24位图要补位	
			System.arraycopy(bmp_tmp2, i * tmpBmpLen, BmpData, Pos, 1 * tmpBmpLen);
			BmpData[Pos + tmpBmpLen + 0] = (byte) 0;
			BmpData[Pos + tmpBmpLen + 1] = (byte) 0;
			Pos += (tmpBmpLen + 2);
		}
		Log.w("ComShell", "picUnpack nRet is:" + nRet);
		return nRet;
	}
	
	private String GetTmpStr() throws IOException {
		return tmpStr;
	}
	
	public byte[] GetCardInfoBytes() throws IOException{
		Files ioFile1 = new Files(context);
		byte[] wz_buf = new byte[256];
		// Same consume-once read of wz.txt as ReadCardInfo, but it returns the raw block for the
		// getters below; an empty array signals failure.
		if (ioFile1.ReadByteToBuf("wz.txt", wz_buf) > 0) {
			ioFile1.DeleteFile("wz.txt");
			if (pNo != null) {
				tmpStr = MakeCode(GetSID(gRq, gBh));
			}
			
			return wz_buf;
		} else {
			return new byte[0];
		}
	}
	
	public int GetCardTypeFlag(byte[] buf) throws IOException {
		int Type_Flag =-1;
		if (buf.length > 250) {
			byte[] tmp = new byte[2];
			Util.memcpy(tmp, 0, buf, 248, 2);
			if (new String(tmp, "UTF-16LE").endsWith("I"))
				Type_Flag = 1;
			else
				Type_Flag = 0;
		}
		return Type_Flag;
	}
	
	public String GetFEName(byte[] buf) throws UnsupportedEncodingException {
		// Fields here are UTF-16LE at two bytes per character: GetFEName 0-119, GetFGender
		// 120-121, GetFIndentityCard 122-151, GetFCountryCode 152-157, GetFCName 158-187, dates
		// 188-219, GetFBirthday 220-235, GetFVersion 236-239, GetFIssued 240-247, the type flag
		// 248-249 and GetFReserve 250-255.
		byte[] tmp = new byte[120];
		Util.memcpy(tmp, 0, buf, 0, 120);
		return new String(tmp, "UTF-16LE").trim();
	}

	public String GetFGender(byte[] buf) throws UnsupportedEncodingException {
		byte[] tmp = new byte[2];
		Util.memcpy(tmp, 0, buf, 120, 2);
		// The single character must parse as an integer: 1 gives 男, any other number gives 女, and
		// a non-digit throws NumberFormatException.
		return Integer.valueOf(new String(tmp, "UTF-16LE")) == 1 ? "男" : "女";
	}

	public String GetFIndentityCard(byte[] buf)
			throws UnsupportedEncodingException {
		byte[] tmp = new byte[30];
		Util.memcpy(tmp, 0, buf, 122, 30);
		return new String(tmp, "UTF-16LE").trim();
	}

	public String GetFCountryCode(byte[] buf)
			throws UnsupportedEncodingException {
		byte[] tmp = new byte[6];
		Util.memcpy(tmp, 0, buf, 152, 6);
		return new String(tmp, "UTF-16LE").trim();
	}
	
	/**
	 * Built with an instance-initializer subclass; keys are the three-letter codes that
	 * GetFCountryCode yields and values are Chinese names.
	 */
	public static final HashMap<String, String> CountryMap = new HashMap<String, String>() {
		{
			put("AFG", "阿富汗");
			put("ALA", "奥兰群岛");
			put("ALB", "阿尔巴尼亚");
			put("DZA", "阿尔及利亚");
			put("ASM", "美属萨摩亚");
			put("AND", "安道尔");
			put("AGO", "安哥拉");
			put("AIA", "安圭拉");
			put("ATA", "南极洲");
			put("ATG", "安提瓜和巴布达");
			put("ARG", "阿根廷");
			put("ARM", "亚美尼亚");
			put("ABW", "阿鲁巴");
			put("AUS", "澳大利亚");
			put("AUT", "奥地利");
			put("AZE", "阿塞拜疆");
			put("BHS", "巴哈马");
			put("BHR", "巴林");
			put("BGD", "孟加拉国");
			put("BRB", "巴巴多斯");
			put("BLR", "白俄罗斯");
			put("BEL", "比利时");
			put("BLZ", "伯利兹");
			put("BEN", "贝宁");
			put("BMU", "百慕大");
			put("BTN", "不丹");
			put("BOL", "多民族玻利维亚国");
			put("BES", "博内尔岛、圣尤斯特歇斯岛和萨巴岛");
			put("BIH", "波斯尼亚和黑塞哥维那");
			put("BWA", "博茨瓦纳");
			put("BVT", "布韦岛");
			put("BRA", "巴西");
			put("IOT", "英属印度洋领地");
			put("BRN", "文莱达鲁萨兰国");
			put("BGR", "保加利亚");
			put("BFA", "布基纳法索");
			put("BDI", "布隆迪");
			put("CPV", "佛得角");
			put("KHM", "柬埔寨");
			put("CMR", "喀麦隆");
			put("CAN", "加拿大");
			put("CYM", "开曼群岛");
			put("CAF", "中非共和国");
			put("TCD", "乍得");
			put("CHL", "智利");
			put("CHN", "中国");
			put("CXR", "圣诞岛");
			put("CCK", "科科斯（基灵）群岛");
			put("COL", "哥伦比亚");
			put("COM", "科摩罗");
			put("COG", "刚果");
			put("COD", "刚果民主共和国");
			put("COK", "库克群岛");
			put("CRI", "哥斯达黎加");
			put("CIV", "科特迪瓦");
			put("HRV", "克罗地亚");
			put("CUB", "古巴");
			put("CUW", "库拉索");
			put("CYP", "塞浦路斯");
			put("CZE", "捷克共和国");
			put("DNK", "丹麦");
			put("DJI", "吉布提");
			put("DMA", "多米尼加");
			put("DOM", "多米尼加共和国");
			put("ECU", "厄瓜多尔");
			put("EGY", "埃及");
			put("SLV", "萨尔瓦多");
			put("GNQ", "赤道几内亚");
			put("ERI", "厄立特里亚");
			put("EST", "爱沙尼亚");
			put("ETH", "埃塞俄比亚");
			put("FLK", "福克兰群岛（马尔维纳斯）");
			put("FRO", "法罗群岛");
			put("FJI", "斐济");
			put("FIN", "芬兰");
			put("FRA", "法国");
			put("GUF", "法属圭亚那");
			put("PYF", "法属玻利尼西亚");
			put("ATF", "法属南领地");
			put("GAB", "加蓬");
			put("GMB", "冈比亚");
			put("GEO", "格鲁吉亚");
			put("DEU", "德国");
			put("GHA", "加纳");
			put("GIB", "直布罗陀");
			put("GRC", "希腊");
			put("GRL", "格陵兰");
			put("GRD", "格林纳达");
			put("GLP", "瓜德罗普");
			put("GUM", "关岛");
			put("GTM", "危地马拉");
			put("GGY", "根西岛");
			put("GIN", "几内亚");
			put("GNB", "几内亚—比绍");
			put("GUY", "圭亚那");
			put("HTI", "海地");
			put("HMD", "赫德岛和麦克唐纳群岛");
			put("VAT", "教廷（梵蒂冈城国）");
			put("HND", "洪都拉斯");
			put("HKG", "中国香港特别行政区");
			put("HUN", "匈牙利");
			put("ISL", "冰岛");
			put("IND", "印度");
			put("IDN", "印度尼西亚");
			put("IRN", "伊朗（伊斯兰共和国）");
			put("IRQ", "伊拉克");
			put("IRL", "爱尔兰");
			put("IMN", "马恩岛");
			put("ISR", "以色列");
			put("ITA", "意大利");
			put("JAM", "牙买加");
			put("JPN", "日本");
			put("JEY", "泽西");
			put("JOR", "约旦");
			put("KAZ", "哈萨克斯坦");
			put("KEN", "肯尼亚");
			put("KIR", "基里巴斯");
			put("PRK", "朝鲜民主主义人民共和国");
			put("KOR", "大韩民国");
			put("KWT", "科威特");
			put("KGZ", "吉尔吉斯斯坦");
			put("LAO", "老挝人民民主共和国");
			put("LVA", "拉脱维亚");
			put("LBN", "黎巴嫩");
			put("LSO", "莱索托");
			put("LBR", "利比里亚");
			put("LBY", "利比亚");
			put("LIE", "列支敦士登");
			put("LTU", "立陶宛");
			put("LUX", "卢森堡");
			put("MAC", "中国澳门特别行政区");
			put("MKD", "前南斯拉夫马其顿共和国");
			put("MDG", "马达加斯加");
			put("MWI", "马拉维");
			put("MYS", "马来西亚");
			put("MDV", "马尔代夫");
			put("MLI", "马里");
			put("MLT", "马耳他");
			put("MHL", "马绍尔群岛");
			put("MTQ", "马提尼克");
			put("MRT", "毛里塔尼亚");
			put("MUS", "毛里求斯");
			put("MYT", "马约特");
			put("MEX", "墨西哥");
			put("FSM", "密克罗尼西亚（联邦）");
			put("MDA", "摩尔多瓦共和国");
			put("MCO", "摩纳哥");
			put("MNG", "蒙古");
			put("MNE", "黑山");
			put("MSR", "蒙特塞拉特");
			put("MAR", "摩洛哥");
			put("MOZ", "莫桑比克");
			put("MMR", "缅甸");
			put("NAM", "纳米尼亚");
			put("NRU", "瑙鲁");
			put("NPL", "尼泊尔");
			put("NLD", "荷兰");
			put("ANT", "荷属安的列斯");
			put("NTZ", "中立区");
			put("NCL", "新喀里多尼亚");
			put("NZL", "新西兰");
			put("NIC", "尼加拉瓜");
			put("NER", "尼日尔");
			put("NGA", "尼日利亚");
			put("NIU", "纽埃");
			put("NFK", "诺福克岛");
			put("MNP", "北马里亚纳群岛");
			put("NOR", "挪威");
			put("OMN", "阿曼");
			put("PAK", "巴基斯坦");
			put("PLW", "帕劳");
			put("PSE", "巴勒斯坦国");
			put("PAN", "巴拿马");
			put("PNG", "巴布亚新几内亚");
			put("PRY", "巴拉圭");
			put("PER", "秘鲁");
			put("PHL", "菲律宾");
			put("PCN", "皮特凯恩");
			put("POL", "波兰");
			put("PRT", "葡萄牙");
			put("PRI", "波多黎各");
			put("QAT", "卡塔尔");
			put("REU", "留尼汪岛");
			put("ROU", "罗马尼亚");
			put("RUS", "俄罗斯联邦");
			put("RWA", "卢旺达");
			put("BLM", "圣巴泰勒米岛");
			put("SHN", "圣赫勒拿岛、阿森松岛和特里斯坦达库尼亚群岛");
			put("KNA", "圣基茨和尼维斯");
			put("LCA", "圣卢西亚");
			put("MAF", "圣马丁岛（法属）");
			put("SPM", "圣皮埃尔和密克隆");
			put("VCT", "圣文森特和格林纳丁斯");
			put("WSM", "萨摩亚");
			put("SMR", "圣马力诺");
			put("STP", "圣多美和普林西比");
			put("SAU", "沙特阿拉伯");
			put("SEN", "塞内加尔");
			put("SRB", "塞尔维亚");
			put("SYC", "塞舌尔");
			put("SLE", "塞拉利昂");
			put("SGP", "新加坡");
			put("SXM", "圣马丁岛（荷属）");
			put("SVK", "斯洛伐克");
			put("SVN", "斯洛文尼亚");
			put("SLB", "所罗门群岛");
			put("SOM", "索马里");
			put("ZAF", "南非");
			put("SGS", "南乔治亚和南桑威奇群岛");
			put("SSD", "南苏丹");
			put("ESP", "西班牙");
			put("LKA", "斯里兰卡");
			put("SDN", "苏丹");
			put("SUR", "苏里南");
			put("SJM", "斯瓦尔巴和扬马延群岛");
			put("SWZ", "斯威士兰");
			put("SWE", "瑞典");
			put("CHE", "瑞士");
			put("SYR", "阿拉伯叙利亚共和国");
			put("TWN", "中国台湾省");
			put("TJK", "塔吉克斯坦");
			put("TZA", "坦桑尼亚联合共和国");
			put("THA", "泰国");
			put("TLS", "东蒂汶");
			put("TGO", "多哥");
			put("TKL", "托克劳群岛");
			put("TON", "汤加");
			put("TTO", "特里尼达和多巴哥");
			put("TUN", "突尼斯");
			put("TUR", "土耳其");
			put("TKM", "土库曼斯坦");
			put("TCA", "特克斯和凯科斯群岛");
			put("TUV", "图瓦卢");
			put("UGA", "乌干达");
			put("UKR", "乌克兰");
			put("ARE", "阿拉伯联合酋长国");
			put("GBR", "英国公民");
			put("GBD", "英国海外领土公民");
			put("GBN", "英国国民（海外）");
			put("GBO", "英国海外公民");
			put("GBP", "英国被保护人");
			put("GBS", "英国臣民");
			put("USA", "美国");
			put("UMI", "美国本土外小岛屿");
			put("URY", "乌拉圭");
			put("UZB", "乌兹别克斯坦");
			put("VUT", "瓦奴阿图");
			put("VEN", "委内瑞拉玻利瓦尔共和国");
			put("VNM", "越南");
			put("VGB", "维尔京群岛（英属）");
			put("VIR", "维尔京群岛（美属）");
			put("WLF", "瓦利斯和富图纳群岛");
			put("ESH", "西撒哈拉");
			put("YEM", "也门");
			put("ZMB", "赞比亚");
			put("ZWE", "津巴布韦");
		}
	};

	public String GetFCountryName(byte[] buf) throws UnsupportedEncodingException {
		String cCode = GetFCountryCode(buf);
		// The code must be a key of CountryMap, because the lookup result is trimmed without a
		// null test.
		String cName = CountryMap.get(cCode);
		return cName.trim();
	}
	public String GetFCName(byte[] buf) throws UnsupportedEncodingException {
		byte[] tmp = new byte[30];
		Util.memcpy(tmp, 0, buf, 158, 30);
		return new String(tmp, "UTF-16LE").trim();
	}
	public String GetFStartDate(byte[] buf) throws UnsupportedEncodingException {
		byte[] tmp = new byte[16];
		Util.memcpy(tmp, 0, buf, 188, 16);
		String tmpStr = new String(tmp, "UTF-16LE");
		// The eight characters YYYYMMDD become YYYY年MM月DD日; a block decoded as abcdefgh gives
		// abcd年ef月gh日.
		String tmpStr1 = String.format("%s年%s月%s日", tmpStr.substring(0, 4),
				tmpStr.substring(4, 6), tmpStr.substring(6, 8));
		return tmpStr1;
	}
	
	public String GetFEndDate(byte[] buf) throws UnsupportedEncodingException {
		byte[] tmp = new byte[16];
		Util.memcpy(tmp, 0, buf, 188+16, 16);
		String tmpStr = new String(tmp, "UTF-16LE");
		String tmpStr1 = tmpStr.substring(0, 4);
		// The 16 bytes normally decode to eight characters, so this untrimmed length test passes
		// and the full date format is applied.
		if (tmpStr.length() >= 5) {
			tmpStr1 = String.format("%s年%s月%s日", tmpStr.substring(0, 4),
					tmpStr.substring(4, 6), tmpStr.substring(6, 8));
		}
		Log.w("777", "mEnd is:"+tmpStr1);
		return tmpStr1;
	}
	
	public String GetFBirthday(byte[] buf) throws UnsupportedEncodingException {
		byte[] tmp = new byte[16];
		Util.memcpy(tmp, 0, buf, 220, 16);
		// Logs the whole 256-byte block and the 16-byte birthday slice in hex.
		Log.w("ComShell", "data is:"
				+ Util.toHexStringNoSpace(buf, 256));
		Log.w("ComShell", "buff is:"
				+ Util.toHexStringNoSpace(tmp, 16));
		String tmpStr = new String(tmp, "UTF-16LE");
		String tmpStr1 = String.format("%s年%s月%s日", tmpStr.substring(0, 4),
				tmpStr.substring(4, 6), tmpStr.substring(6, 8));
		return tmpStr1;
	}
	
	public String GetFVersion(byte[] buf) throws UnsupportedEncodingException {
		byte[] tmp = new byte[4];
		Util.memcpy(tmp, 0, buf, 236, 4);
		return new String(tmp, "UTF-16LE").trim();
	}
	
	public String GetFIssued(byte[] buf) throws UnsupportedEncodingException {
		byte[] tmp = new byte[8];
		Util.memcpy(tmp, 0, buf, 240, 8);		
		// Issuer code 1500, compared after trimming and ignoring case, becomes 公安部; any other
		// value is returned untrimmed.
		if(new String(tmp, "UTF-16LE").trim().equalsIgnoreCase("1500"))
			return "公安部";
		return new String(tmp, "UTF-16LE");
	}
	
	public String GetFTypeFlag(byte[] buf) throws UnsupportedEncodingException {
		byte[] tmp = new byte[2];
		Util.memcpy(tmp, 0, buf, 248, 2);	
		return new String(tmp, "UTF-16LE");
	}
	
	public String GetFReserve(byte[] buf) throws UnsupportedEncodingException {
		byte[] tmp = new byte[6];
		Util.memcpy(tmp, 0, buf, 250, 6);		
		return new String(tmp, "UTF-16LE");
	}
	
	public String GetName(byte[] buf) throws UnsupportedEncodingException {
		// Fields in this layout: name 0-29, gender 30-31, nation 32-35, birthday 36-51, address
		// 52-121, ID number 122-157, issuer 158-187, start 188-203 and end 204-219.
		byte[] tmp = new byte[30];
		Util.memcpy(tmp, 0, buf, 0, 30);
		return new String(tmp, "UTF-16LE").trim();
	}

	public String GetGender(byte[] buf) throws UnsupportedEncodingException {
		byte[] tmp = new byte[2];
		Util.memcpy(tmp, 0, buf, 30, 2);
		return Integer.valueOf(new String(tmp, "UTF-16LE")) == 1 ? "男" : "女";
	}

	public String GetNational(byte[] buf)
			throws UnsupportedEncodingException {
		byte[] tmp = new byte[4];
		Util.memcpy(tmp, 0, buf, 32, 4);
		// A two-character code such as 01 goes to GetNationalFromCode, which parses it to 1.
		return GetNationalFromCode(new String(tmp, "UTF-16LE"));
	}

	public String GetBirthday(byte[] buf)
			throws UnsupportedEncodingException {
		byte[] tmp = new byte[16];
		Util.memcpy(tmp, 0, buf, 36, 16);
		String tmpStr = new String(tmp, "UTF-16LE");
		String tmpStr1 = String.format("%s年%s月%s日", tmpStr.substring(0, 4),
				tmpStr.substring(4, 6), tmpStr.substring(6, 8));
		return tmpStr1;
	}

	public String GetAddress(byte[] buf) throws UnsupportedEncodingException {
		byte[] tmp = new byte[70];
		// 70 bytes give up to 35 characters; trim drops padding spaces at both ends.
		Util.memcpy(tmp, 0, buf, 52, 70);	
		return new String(tmp, "UTF-16LE").trim();
	}

	public String GetIndentityCard(byte[] buf)
			throws UnsupportedEncodingException {
		byte[] tmp = new byte[36];
		Util.memcpy(tmp, 0, buf, 122, 36);
		// 36 bytes, 18 characters, reaching to byte 157; GetFIndentityCard reads only 30 bytes
		// because its layout puts the country code at 152.
		return new String(tmp, "UTF-16LE").trim();
	}

	public String GetIssued(byte[] buf) throws UnsupportedEncodingException {
		byte[] tmp = new byte[30];
		Util.memcpy(tmp, 0, buf, 158, 30);
		return new String(tmp, "UTF-16LE").trim();
	}

	public String GetStartDate(byte[] buf)
			throws UnsupportedEncodingException {
		byte[] tmp = new byte[16];
		Util.memcpy(tmp, 0, buf, 188, 16);
		String tmpStr = new String(tmp, "UTF-16LE");
		String tmpStr1 = String.format("%s年%s月%s日", tmpStr.substring(0, 4),
				tmpStr.substring(4, 6), tmpStr.substring(6, 8));
		return tmpStr1;
	}

	public String GetEndDate(byte[] buf) throws UnsupportedEncodingException {
		byte[] tmp = new byte[16];
		Util.memcpy(tmp, 0, buf, 204, 16);
		String tmpStr = new String(tmp, "UTF-16LE");
		String tmpStr1 = tmpStr.substring(0, 4);
		// Unlike GetFEndDate, this tests the trimmed text: when four or fewer characters remain,
		// such as a four-character word padded with spaces, only those first four characters are
		// returned, without date formatting.
		if (tmpStr.trim().length() >= 5) {
			tmpStr1 = String.format("%s年%s月%s日", tmpStr.substring(0, 4),
					tmpStr.substring(4, 6), tmpStr.substring(6, 8));
		}
		Log.w("777", "mEnd is:"+tmpStr1);
		return tmpStr1;
	}

	/**
	 * 根据身份证上的数字获取民族
	 */
	private String GetNationalFromCode(String code) {
		// Integer.valueOf accepts 01 as 1; codes 1-56 have names, other numbers give 其他, and
		// non-digit text throws NumberFormatException.
		switch (Integer.valueOf(code)) {
		case 1:
			return "汉族";
		case 2:
			return "蒙古族";
		case 3:
			return "回族";
		case 4:
			return "藏族";
		case 5:
			return "维吾尔族";
		case 6:
			return "苗族";
		case 7:
			return "彝族";
		case 8:
			return "壮族";
		case 9:
			return "布依族";
		case 10:
			return "朝鲜族";
		case 11:
			return "满族";
		case 12:
			return "侗族";
		case 13:
			return "瑶族";
		case 14:
			return "白族";
		case 15:
			return "土家族";
		case 16:
			return "哈尼族";
		case 17:
			return "哈萨克族";
		case 18:
			return "傣族";
		case 19:
			return "黎族";
		case 20:
			return "傈僳族";
		case 21:
			return "佤族";
		case 22:
			return "畲族";
		case 23:
			return "高山族";
		case 24:
			return "拉祜族";
		case 25:
			return "水族";
		case 26:
			return "东乡族";
		case 27:
			return "纳西族";
		case 28:
			return "景颇族";
		case 29:
			return "柯尔克孜族";
		case 30:
			return "土族";
		case 31:
			return "达斡尔族";
		case 32:
			return "仫佬族";
		case 33:
			return "羌族";
		case 34:
			return "布朗族";
		case 35:
			return "撒拉族";
		case 36:
			return "毛难族";
		case 37:
			return "仡佬族";
		case 38:
			return "锡伯族";
		case 39:
			return "阿昌族";
		case 40:
			return "普米族";
		case 41:
			return "塔吉克族";
		case 42:
			return "怒族";
		case 43:
			return "乌孜别克族";
		case 44:
			return "俄罗斯族";
		case 45:
			return "鄂温克族";
		case 46:
			return "崩龙族";
		case 47:
			return "保安族";
		case 48:
			return "裕固族";
		case 49:
			return "京族";
		case 50:
			return "塔塔尔族";
		case 51:
			return "独龙族";
		case 52:
			return "鄂伦春族";
		case 53:
			return "赫哲族";
		case 54:
			return "门巴族";
		case 55:
			return "珞巴族";
		case 56:
			return "基诺族";
		default:
			return "其他";
		}
	}

	private boolean SendEndSynCmd() throws IOException, InterruptedException {
		// No frame is sent; the method just returns true.
		return true;
	}
}
