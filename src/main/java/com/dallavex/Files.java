/*
 * Wraps a Context to read, write, test and delete files in the app's private files directory.
 */
package com.dallavex;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

// 应用私有存储中的文件读写
public class Files {
	private Context context;

	public Files(Context context) {
		this.context = context;
	}

	// 读文件到buf，返回读到的字节数；文件不存在时返回0
	public int ReadByteToBuf(String fileName, byte[] buf) throws IOException {
		// A missing file yields 0 rather than the FileNotFoundException that openFileInput would
		// throw.
		if (!IsExist(fileName)) {
			return 0;
		}
		try (FileInputStream in = context.openFileInput(fileName)) {
			int n = 0;
			int r;
			// Reads until buf is full or the stream ends; bytes past buf.length stay unread.
			while (n < buf.length && (r = in.read(buf, n, buf.length - n)) > 0) {
				n += r;
			}
			return n;
		}
	}

	public void WriteByteToFile(String fileName, byte[] buf, int offset, int len, boolean append) throws IOException {
		try (FileOutputStream out = context.openFileOutput(fileName,
				append ? Context.MODE_APPEND : Context.MODE_PRIVATE)) {
			out.write(buf, offset, len);
		}
	}

	public void WriteStringToFile(String fileName, String str, boolean append) throws IOException {
		// getBytes uses the platform default charset.
		byte[] buf = str.getBytes();
		WriteByteToFile(fileName, buf, 0, buf.length, append);
	}

	public boolean IsExist(String fileName) {
		return new File(context.getFilesDir(), fileName).exists();
	}

	public boolean DeleteFile(String fileName) {
		return context.deleteFile(fileName);
	}
}
