/*
 * Opens an RFCOMM serial connection to a given Bluetooth device and offers blocking, time-limited
 * reads and writes on it. The constructor connects the socket and keeps its streams in static
 * fields, so every instance shares the most recently opened streams and socket. Building the inner
 * ReadWriteThread is what sets mState to STATE_CONNECTED. Each public I/O method checks that state
 * under a lock, takes a snapshot of the thread object and calls its polling read or write helpers.
 * Destroy resets the state and closes the streams and then the socket.
 */
package com.dallavex;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.UUID;

public class Communication
{
	private static final String TAG = "ComShell";
	/**
	 * Turns on the verbose logging in the read helpers, including a hex dump of the buffer on
	 * every polling pass.
	 */
	private static final boolean D = true;

	public static boolean bErrorProcess = false;

    /**
     * 定义了手机蓝牙状态.
     */
    public static final int STATE_NONE = 0;
    /**
     * 状态：监听.
     */
    public static final int STATE_LISTEN = 1;
    /**
     * 状态：对外连接.
     */
    public static final int STATE_CONNECTING = 2;
    /**
     * 状态：已经连接设备.
     */
    public static final int STATE_CONNECTED = 3;

	/** Member fields */
    ReadWriteThread rwThread;
    /**
     * Set only when the constructor obtained a non-null output stream, and cleared by Destroy.
     */
    public boolean bCcOk = false;
    
    /**
     * These streams are static, so a newly constructed instance replaces the ones used by older
     * instances.
     */
    private static InputStream inStream;
    private static OutputStream outStream;
    /**
     * The well-known Serial Port Profile service UUID, used to pick the serial channel on the
     * remote device.
     */
    public static UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    
    /**
     * Owned by this instance; rwThread above is only a copy taken inside synchronized(this) by
     * each I/O method before it does any blocking work.
     */
    private ReadWriteThread mReadWriteThread;

    /**
     * Becomes STATE_CONNECTED only in the ReadWriteThread constructor and returns to STATE_NONE in
     * CloseRes; every send and receive path returns early unless it is STATE_CONNECTED.
     */
    private int mState;
    public static BluetoothSocket mSocket;
    private static BluetoothDevice mBluetoothDevice;
    /* 建立Bluetooth对象默认为null */
	BluetoothAdapter btAdapt = null;
    
	@SuppressLint("NewApi")
	public Communication(BluetoothDevice bltDevice) throws IOException
    {
		// With no adapter, or with the radio off, the constructor returns without connecting,
		// leaving bCcOk false and mState at 0, so later sends and receives do nothing.
		btAdapt = BluetoothAdapter.getDefaultAdapter();
    	if(btAdapt == null)//蓝牙不存在
    	{
    		return;
    	}
    	else if(btAdapt.getState() != BluetoothAdapter.STATE_ON)//未打开蓝牙
    	{
    		return;
    	}
    	mBluetoothDevice = bltDevice;
    	mState = STATE_NONE;
    	int ver = Build.VERSION.SDK_INT;
    	if(mBluetoothDevice != null)
    	{
        	// Below GINGERBREAD the secure RFCOMM factory is used; from that level on the insecure
        	// variant is used, so the link does not need to be authenticated.
        	if(ver < Build.VERSION_CODES.GINGERBREAD)
        		mSocket = mBluetoothDevice.createRfcommSocketToServiceRecord(SPP_UUID);
        	else
        		mSocket = mBluetoothDevice.createInsecureRfcommSocketToServiceRecord(SPP_UUID);

        	try
        	{
        		mSocket.connect();
        	}
        	catch (IOException e)
        	{
        		// The socket is closed before the original exception is rethrown, so a failed
        		// connect does not leave it open and the caller still sees the real cause.
        		mSocket.close();
        		throw e;
        	}
	    	inStream = mSocket.getInputStream();
	    	outStream = mSocket.getOutputStream();
	    	if(outStream != null)
	    	{
				this.bCcOk = true;
				Log.w(TAG, "In Connect outStream != null");
	    	}
	    	else
	    	{
				this.bCcOk = false;
				Log.w(TAG, "In Connect outStream == null");
	    	}
	
	        // 取消任何线程当前运行的连接
	        if (mReadWriteThread != null) 
	        {
	        	mReadWriteThread.cancel(); 
	        	mReadWriteThread = null;
	        }
	
	        // 启动线程管理连接和发送数据
	    	mReadWriteThread = new ReadWriteThread(mSocket);
	    	// This thread is used as a helper object, and its constructor has already switched
	    	// mState to STATE_CONNECTED.
	    	mReadWriteThread.start();
    	}
    	
    }

    /**
     * Clears the ready flag first, then releases the thread, the streams and the socket.
     */
    public void Destroy()
    {
    	this.bCcOk = false;
        CloseRes();
    }
    
    /**
     * 接收数据
     * @param time 超时时间
     * @return 接收结果
     * @throws IOException
     */
    public HashMap<String, Object> ReceiveMessage(int time) throws IOException
    {
    	HashMap<String, Object> map = new HashMap<String, Object>();
    	// The map always holds recvBuffLen = -1; callers must check for nReadBytes to know whether
    	// any data arrived.
    	map.put("recvBuffLen", -1);

    	if(mSocket == null)
    	{
    		Log.w("test", "In ReceiveMessage,mSocket = null");
    		return map;
    	}
    	
    	int nReadBytes = 0;
        int nLen = 1024;
        byte[] outData = new byte[nLen];
        
        // Synchronize a copy of the ConnectedThread
		synchronized (this) 
		{
			// When the connection is not in STATE_CONNECTED, the method returns the map without
			// nReadBytes.
			if (mState != STATE_CONNECTED) 
			{
				return map;
			}
			rwThread = mReadWriteThread;
		}
        
    	// Returns on the first non-empty poll, or when the timeout passes (timeout 10000 uses a
    	// different stop rule, see read); at most 1024 bytes are kept.
    	nReadBytes = rwThread.read(outData, time);
    	if(nReadBytes > 0)
    	{
        	map.put("nReadBytes", nReadBytes);
        	map.put("outData", outData);
    	}
    	
    	return map;
    }
    
    /**
     * 接收到数据
     * @param nLen 数据长度
     * @param timeout 超时时间
     * @return 返回结果和接收到的数据
     */
    public HashMap<String, Object> ReceiveMessage(int nLen, int timeout)
    {
    	// Reads one frame made of a 7-byte header whose bytes 5 and 6 give the body length, then
    	// the body, and returns it in tempData only if the total equals nLen (or exceeds 1296) and
    	// the first byte is 0xAA.
    	HashMap<String, Object> map = new HashMap<String, Object>();
        int nlen = 0;// 已经接收字节数
    	if (mSocket == null) 
    	{
    		Log.w("test", "In ReceiveMessage,mSocket = null");
    		return map;
    	}

        if (nLen < 0)
        {
        	Log.w(TAG, "ReceiveMessage nLen < 0");
            return map;
        }
        
        byte[] tempData = new byte[nLen];// 数据缓冲
        byte[] temp = new byte[nLen];
        
        // Synchronize a copy of the ConnectedThread
		synchronized (this) 
		{
			if (mState != STATE_CONNECTED) 
			{
				return map;
			}
			rwThread = mReadWriteThread;
		}
        
        // If fewer than 7 header bytes arrive within the timeout, nlen stays 0 and no data is
        // returned.
        int nret = rwThread.read(temp, 7, timeout);
        
        if(nret == 7)
        {
        	// The length is big-endian; for example, header bytes 0x01 and 0x04 give 1*256 + 4 =
        	// 260, which is capped to the buffer size nLen.
        	int nLengh = (temp[5] & 0xFF) *256 + (temp[6] & 0xFF);
        	if (nLengh > temp.length)
        	{
        		nLengh = temp.length;
        	}
            
            // The header must be copied out now, because the body read below writes into temp
            // starting at index 0 and overwrites it.
            System.arraycopy(temp, 0, tempData, 0, nret);
            
            int num = rwThread.read(temp, nLengh, timeout);
            
            nlen = nret + num;
            if(nlen == nLen)
            {
            	System.arraycopy(temp, 0, tempData, nret, num);
            }
            else if(nlen < nLen)
            {
            	System.arraycopy(temp, 0, tempData, nret, num);
            }
            else if(nlen > nLen)
            {
            	// Truncation example: nLen = 100 with a 7-byte header and a 100-byte body gives
            	// 107, so only 93 body bytes are copied and nlen becomes 100.
            	System.arraycopy(temp, 0, tempData, nret, nLen - nret);
            	nlen = nLen;
            }
        }

        if (nlen == nLen || nlen > 1296)
        {
            // 如果数据头不是AAAAAA，则数据头不对，清空缓冲区
            if(tempData[0] == 0xAA || tempData[0] == 0xAA -256 || tempData[0] == 0xAA+256)
            {
            	map.put("nReadBytes", nlen);
            	map.put("outData", tempData);
            }
            else
            {
                Log.w(TAG, "数据头不是AAAAAA,清缓冲区");
                // A wrong header leads to discarding whatever is waiting in the stream, so the
                // next call can start on fresh bytes.
                ClearBuff();
            }
        }

        return map;
    }
    
    /**
     * 清空缓冲区
     */
    public void ClearBuff() 
    {
    	// Discards only what one read returns, at most 1024 bytes. Any failure is logged and
    	// ignored.
    	byte[] btBuff = new byte[1024];
    	try 
    	{
			synchronized (this) 
			{
				if (mState != STATE_CONNECTED) 
				{
					return;
				}
				rwThread = mReadWriteThread;
			}
    		rwThread.read(btBuff);
		} 
    	catch (Exception e) 
    	{
			Log.w(TAG, "zz Socket read data failed!");
		}
    }
    
    /**
     * 发送指定长度的数据
     * @param inBuff 需要发送的数据
     * @param nLen 数据长度
     * @throws IOException
     */
    public void SendMessage(byte[] inBuff, int nLen) throws IOException
    {
		synchronized (this) 
		{
			if (mState != STATE_CONNECTED) 
			{
				// When not connected, the data is dropped silently and no exception is thrown.
				return;
			}
			rwThread = mReadWriteThread;
		}
    	rwThread.write(inBuff, nLen);
    }


    // 关闭连接
    private void CloseRes() 
    {
        // The thread is released and the state reset before the streams close, so new calls fail
        // the STATE_CONNECTED check instead of touching closed streams.
        if (mReadWriteThread != null) 
        {
        	mReadWriteThread.cancel(); 
        	mReadWriteThread = null;
        }
        mState = STATE_NONE;
    	
        // Each close has its own try block, so one failure does not stop the input stream, output
        // stream or socket that come after it from being closed.
        if(inStream != null)
        {
        	try 
	        {
        		inStream.close();
			} 
	        catch (IOException e) 
	        {
				e.printStackTrace();
			}
        }
        
        if(outStream != null)
        {
        	try 
	        {
				outStream.close();
			} 
	        catch (IOException e) 
	        {
				e.printStackTrace();
			}
        }
        
        if(mSocket != null)
        {
        	try
            {
        		mSocket.close();
            }
        	catch (IOException ioe) 
        	{ ioe.printStackTrace();}
        }

    }

    /**
     * This thread reads from the Connection through a BluetoothSocket.
     */
    private class ReadWriteThread extends Thread 
    {

        /**
         * Creating the helper is what marks the connection as live for every state check in the
         * outer class.
         */
        public ReadWriteThread(BluetoothSocket socket) 
        {
            mState = STATE_CONNECTED;
        }

        /**
         * Does not block: it returns 0 when nothing is buffered, -1 without a stream, or otherwise
         * the count from a single read of up to returnBuff.length bytes.
         */
        public int read(byte[] returnBuff) throws IOException 
        {
            int sizeRet = 0;
        	
        	if (inStream == null)  
        	{
                return -1 ;
            }
        	
        	sizeRet = inStream.available();
        	if(sizeRet > 0)
        	{
        		if(D) 
                	Log.w(TAG, "in read 0");
        		
        		sizeRet = inStream.read(returnBuff);
        	}
        	return sizeRet;
        }

        /**
         * Polls every 10 ms until the timeout passes, adding the bytes through a 1024-byte scratch
         * buffer and never writing past returnBuff.length.
         */
        public int read(byte[] returnBuff, int timeout) throws IOException 
        {
            int sizeTemp = 0;
            int sizeRet = 0;
            byte[] btTemp = new byte[1024];
            long curTime = System.currentTimeMillis();

            if (inStream == null)  
            {
                return -1 ;
            }

            while (System.currentTimeMillis() - curTime < timeout)  
            {  
                sizeTemp = inStream.available();
                if( sizeTemp > 0)
                {
                	int nSpace = returnBuff.length - sizeRet;
                	// A full buffer ends the loop early, even with time left.
                	if (nSpace <= 0)
                		break;
                	sizeTemp = inStream.read(btTemp, 0, Math.min(btTemp.length, nSpace));
                	if (sizeTemp > 0)
                	{
                		System.arraycopy(btTemp, 0, returnBuff, sizeRet, sizeTemp);
                		sizeRet = sizeRet + sizeTemp;
                	}
                }
                if(D) 
                	Log.w(TAG, "in read 1 returnBuff is:" + Util.toHexStringNoSpace(returnBuff, sizeRet));
                
                if(timeout == 10000)
                {
                	// With timeout 10000 the loop waits for a reply whose bytes 3 and 4 are 0x3F
                	// and 0x1C, or for more than 20 bytes; for example, 12 bytes with other values
                	// there keep it polling.
                	if((returnBuff[3] == 0x3F && returnBuff[4] == 0x1C) || sizeRet > 20)
                		break;
                }
                else
                {
                	// For any other timeout, the first non-empty chunk ends the wait.
                	if(sizeRet > 0)
                		break;
                }
				try 
				{
					Thread.sleep(10);
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
            }
            return sizeRet;
            
        }
        
        /**
         * Loops until exactly bytes bytes are stored from index 0, or the timeout passes, and
         * returns the count read so far, which may be short.
         */
        public int read(byte[] returnBuff, int bytes,int timeout) 
        {
        	int nRBytes = 0;
            long curTime = System.currentTimeMillis();

            if (inStream == null)  
            {
                return -1 ;
            }
            while ((nRBytes != bytes) && ((System.currentTimeMillis() - curTime) < timeout))
            {
                try 
                {
                	if(inStream.available() > 0)
                	{
	                	int nBytesToRead = bytes - nRBytes;
	                	if (nBytesToRead > 0)
	                	{
		                	int readed = inStream.read(returnBuff, nRBytes, nBytesToRead);
		                	nRBytes += readed;
	                	}
                	}
				} 
                catch (IOException e)
				{
					// An I/O error ends the loop and returns the partial count instead of
					// throwing.
					e.printStackTrace();
					break;
				}

				try 
				{
					Thread.sleep(10);
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
            }
            return nRBytes;
            
        }

        /**
         * Write to the connected OutputStream.
         * @param buffer  The bytes to write
         * @param nLen  The number of bytes to write
         * @throws IOException 
         */
        public void write(byte[] buffer, int nLen) throws IOException 
        {
        	if(outStream == null)
        	{
        		return;
        	}
        	// Only the first nLen bytes are sent, and flushing pushes them out right away.
        	outStream.write(buffer, 0, nLen);
        	outStream.flush();
        }

        public void cancel() 
        {
        }
    }

}
//end Communication
