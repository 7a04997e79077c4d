/*
 * React Native native module, exposed to JavaScript as "MyToast", that finds a paired card-reader
 * device, opens a Shell connection to it and runs a polling thread that reports read results back
 * as JavaScript events. getBluetoothAdapter must run first because it picks mDevice and sets
 * context. startActivityFromJS then registers and initialises the Shell and starts GetDataThread.
 * destoryReadCard sets bStop to end the polling loop and then destroys the Shell. The module
 * fields mDevice, shell and bStop are shared between the bridge methods and the background thread,
 * and every result is sent on the event name "EventName".
 */
package com.fennonix;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.dallavex.Shell;
import com.dallavex.globalEnum;

import java.io.IOException;
import java.util.Calendar;
import java.util.Set;

public class MyToastModule extends ReactContextBaseJavaModule {
    private Context context;//上下文变量
    /**
     * Stays null until getBluetoothAdapter finds a bonded device that passes the name rules; the
     * Shell is created only when it is set.
     */
    private BluetoothDevice mDevice = null;
    private BluetoothAdapter mAdapter;
    private Calendar c;
    /**
     * Second and millisecond fields taken before and after the connection attempt in
     * getBluetoothAdapter.
     */
    private int m_sec1,m_msec1,m_sec2,m_msec2;
    private Shell shell = null;
    /**
     * Set by destoryReadCard and checked by GetDataThread once per loop pass, so a stop takes
     * effect only after the current pass ends.
     */
    private boolean bStop = false;
    private boolean bConnected = false;
    /**
     * Kept so that startActivityFromJS does not start a second polling thread while one is still
     * alive.
     */
    private Thread readCardThread = null;
    public MyToastModule(ReactApplicationContext reactContext){
        super(reactContext);//需要将应用上下文作为参数传递给父构造函数
    }

    @ReactMethod
    public void  show(){
        Toast.makeText(getReactApplicationContext(),"I am zhangsan",Toast.LENGTH_SHORT).show();
    }

    @ReactMethod
    public void getSystemModel(Callback callback) {
        callback.invoke(Build.MODEL);
    }

    private boolean bInitial = false;
    @ReactMethod
    public  void getBluetoothAdapter(){

        try {
                // 获取其蓝牙适配器
            mAdapter = BluetoothAdapter.getDefaultAdapter();
            if(mAdapter == null){
                Toast.makeText(getReactApplicationContext(),"mAdapter is null",Toast.LENGTH_SHORT).show();
                return;
            }
            // When Bluetooth is off, the system enable dialog is shown with request code 2, but
            // the method carries on at once without waiting for the user.
            if(!mAdapter.isEnabled()){
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                getCurrentActivity().startActivityForResult(enableBtIntent, 2);//第二个参数表示请求代码
            }
            c = Calendar.getInstance();
            m_sec1= c.get(Calendar.SECOND);
            m_msec1= c.get(Calendar.MILLISECOND);
            // 获取一组与当前蓝牙适配器配对的集合
            Set<BluetoothDevice> pairedDevices = mAdapter.getBondedDevices();
            // 如果大于0，表明已经有配对好的蓝牙设备，自动连接
            if (pairedDevices.size() > 0) { 
                // 遍历所有已经配对的蓝牙设备
                for (BluetoothDevice device : pairedDevices) { 
                    // 名称前3个字符为“SYN”、“SS-”或“PSB”的视为同一类设备
                    String strName = device.getName();
                    // Only the first three characters are compared; for example, "SYN-1234" gives
                    // "SYN". A null name becomes "", which matches no rule.
                    String szDevice = strName == null ? "" : strName.substring(0, Math.min(3, strName.length()));
                    Log.w("pairedDevices", "device.getName().substring(0, 1) is:"+szDevice);
                    // When several bonded devices match, the one seen last in the loop is kept,
                    // because each match overwrites mDevice.
                    if (szDevice.equalsIgnoreCase("SYN") || 
                            szDevice.equalsIgnoreCase("SS-") ||
                            szDevice.equalsIgnoreCase("PSB")) 
                    {
                        Log.w("onCreate", "device.getName() is SYNTHESIS");
                        mDevice = device;
                    }
                    else
                    {
                        Log.w("onCreate", "device.getName() is not SYNTHESIS");
                        // A name of 10 or more characters whose first ten are all digits, such as
                        // "0123456789AB", also counts as a reader.
                        if(strName != null && strName.length() > 9)
                        {
                            String szNum = strName.substring(0,10);                            
                            if(szNum.matches("[0-9]+"))
                            {
                                mDevice = device;
                            }
                        }
                    }

                    String strAddress = device.getAddress();
                    Toast.makeText(getReactApplicationContext(),strName+"===="+strAddress,Toast.LENGTH_SHORT).show();

                }

                try {
                    // 停止扫描蓝牙
                    mAdapter.cancelDiscovery();
                     context = getReactApplicationContext();

                    if(mDevice != null){
                        if(shell != null)
                        {
                            // Any earlier Shell is destroyed before a new one is made, so only one
                            // connection is held at a time.
                            shell.Destroy();
                        }
                        shell = new Shell(context, mDevice);
                    }
                    c = Calendar.getInstance();
                    m_sec2= c.get(Calendar.SECOND);
                    m_msec2= c.get(Calendar.MILLISECOND);

                    int nPassSec1 = m_sec2 -m_sec1;
                    int nPassmSec1 = m_msec2 - m_msec1;
                } catch (IOException e) {
                    // A failed connection only shows a message; shell keeps its previous value,
                    // which may already be destroyed.
                    e.printStackTrace();
                    Log.w("test", "Socket connect error！");
                    Toast.makeText(getReactApplicationContext(), "与机具建立连接失败，请尝试重新启动应用程序!", Toast.LENGTH_SHORT).show();
                }
                Log.w("test", "Socket connect OK！");

            }

        } catch (Exception e) {
            // Any other failure, including an empty bonded set where the loop is skipped, ends
            // with the exception message as a toast or with no action.
            Toast.makeText(getReactApplicationContext(),e.getMessage(),Toast.LENGTH_SHORT).show();
        }

    }






    @ReactMethod
    public void startActivityFromJS() {
        globalEnum globalEnumData = globalEnum.NONE;
        // A Shell is created here only if none exists; without a device from getBluetoothAdapter
        // the user is told to check Bluetooth and nothing else happens.
        if(shell == null)
        {
            try {
                if(mDevice == null)
                {
                    Toast.makeText(getReactApplicationContext(),"与机具建立连接失败，请检查蓝牙配置",Toast.LENGTH_SHORT).show();
                    return;
                }
                shell = new Shell(context,mDevice);
            } catch (Exception e)
            {
                e.printStackTrace();
                Toast.makeText(getReactApplicationContext(),"与机具建立连接失败，请检查蓝牙配置",Toast.LENGTH_SHORT).show();
                return;
            }
        }
        try {
            // Register must succeed before Init. The polling thread starts only when Init returns
            // INITIAL_SUCCESS; any other result ends the communication.
            if(shell.Register())
            {
                Toast.makeText(getReactApplicationContext(),"取机具编号成功",Toast.LENGTH_SHORT).show();
                globalEnumData = shell.Init();
                if(globalEnumData == globalEnum.INITIAL_SUCCESS){
                    bInitial = true;
                    Toast.makeText(getReactApplicationContext(),"建立连接成功",Toast.LENGTH_SHORT).show();
                    bConnected = true;
                    bStop = false;
                    // Clears bStop before starting, so a session that was stopped earlier can be
                    // restarted.
                    if(readCardThread == null || !readCardThread.isAlive())
                    {
                        readCardThread = new Thread(new  GetDataThread());
                        readCardThread.start();  // 启动线程
                    }
                }else{
                    shell.EndCommunication();
                    Toast.makeText(getReactApplicationContext(),"与机具建立连接失败，请检查蓝牙配置",Toast.LENGTH_SHORT).show();
                }
            }else
            {
                Toast.makeText(getReactApplicationContext(),"与机具建立连接失败，请检查蓝牙配置",Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void destoryReadCard() {
        // The one-second pause lets the polling thread see bStop before the Shell under it is
        // destroyed.
        bStop = true;
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        try
        {
            // The Shell is destroyed and cleared only when a device was chosen.
            if(mDevice != null)
            {
                Log.w("ComShell", "mDevice is not null");
                if(shell != null)
                {
                    Log.w("ComShell", "shell is not null");
                    shell.Destroy();
                    shell = null;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Background reader loop: search, select, read with fingerprint, then decode by card type and
     * emit the ID number, repeating every 50 ms until bStop is set.
     */
    private class GetDataThread implements Runnable
    {
        private String data;
        private byte[] cardInfo = new byte[256];
        private Message msg;
        private int count =0;
        private String wltPath = "";
        private String termBPath = "";
        private boolean bRet = false;

        public GetDataThread()
        {
        }

        public void run() {
            globalEnum globalEnumData = globalEnum.GetIndentiyCardData_GetData_Failed;
            try
            {
                // Waits two seconds before the first search.
                Thread.sleep(2000); // 休眠2秒
                globalEnumData = globalEnum.NONE;
                long time = System.currentTimeMillis();
                while(!bStop)
                {
                    data = null;
                    bRet = shell.SearchCard();
                    if(bRet)
                    {
                        data = null;
                        bRet = shell.SelectCard();
                        if(bRet)
                        {
                            data = null;
                            int nRet = 0;
                            nRet = shell.ReadCardWithFinger();
                            // A result of 2 means fingerprint data is present and fetched into a
                            // 1024-byte buffer, 1 means none, and a value of 0 or below sends
                            // "readCard error".
                            if(nRet > 0)
                            {
                                data = null;
                                byte[] fingerData = new byte[1024];
                                if(nRet == 2)
                                {
                                    // 获取到指纹信息时
                                    bRet = shell.GetFingerData(fingerData);
                                }
                                cardInfo = shell.GetCardInfoBytes();
                                // Type flag 0 is decoded with the plain getters and 1 with the
                                // F-prefixed getters; any other type is skipped.
                                if(shell.GetCardTypeFlag(cardInfo) == 0)
                                {
                                    data = String.format("姓名：%s 性别：%s 民族：%s 出生日期：%s 住址：%s 身份证号：%s 签发机关：%s 有效期：%s-%s",
                                            shell.GetName(cardInfo), shell.GetGender(cardInfo),shell.GetNational(cardInfo), shell.GetBirthday(cardInfo)
                                            ,shell.GetAddress(cardInfo), shell.GetIndentityCard(cardInfo), shell.GetIssued(cardInfo),
                                            shell.GetStartDate(cardInfo), shell.GetEndDate(cardInfo));

                                    if(nRet == 2)
                                    {
                                        data = data + "\r\n" + "指纹特征值已读取";
                                    }
                                    else if(nRet == 1)
                                    {
                                        data = data + "\r\n" + "不包含指纹";
                                    }
                                }
                                else if(shell.GetCardTypeFlag(cardInfo) == 1)
                                {
                                    data = String.format("英文名字：%s 中文名字：%s 性别：%s 国籍代码：%s 国籍名称：%s 出生日期：%s 身份证号：%s 签发机关：%s 有效期：%s-%s",
                                            shell.GetFEName(cardInfo), shell.GetFCName(cardInfo),shell.GetFGender(cardInfo), shell.GetFCountryCode(cardInfo),
                                            shell.GetFCountryName(cardInfo), shell.GetFBirthday(cardInfo),shell.GetFIndentityCard(cardInfo)
                                            ,shell.GetFIssued(cardInfo), shell.GetFStartDate(cardInfo), shell.GetFEndDate(cardInfo));

                                    if(nRet == 2)
                                    {
                                        data = data + "\r\n" + "指纹特征值已读取";
                                    }
                                    else if(nRet == 1)
                                    {
                                        data = data + "\r\n" + "不包含指纹";
                                    }
                                }
                                else
                                {
                                    // continue jumps straight back to the loop test, so the 50 ms
                                    // sleep is skipped for unknown card types.
                                    continue;
                                }
                                WritableMap writableMap = new WritableNativeMap();
                                // The event payload carries only the ID number under "key", taken
                                // from the getter that matches the card type.
                                writableMap.putString("key",String.format(shell.GetCardTypeFlag(cardInfo) == 1 ? shell.GetFIndentityCard(cardInfo) : shell.GetIndentityCard(cardInfo)));
                                sendTransMisson(getReactApplicationContext(),"EventName",writableMap);
                            }else{
                                WritableMap writableMap = new WritableNativeMap();
                                writableMap.putString("key","readCard error");
                                sendTransMisson(getReactApplicationContext(),"EventName",writableMap);
                            }
                        }
                    }
                    Thread.sleep(50);
                }
            } catch (IOException e) {
                e.printStackTrace();
                WritableMap writableMap = new WritableNativeMap();
                writableMap.putString("key",e.getMessage());
                sendTransMisson(getReactApplicationContext(),"EventName",writableMap);
            } catch (InterruptedException e) {
                e.printStackTrace();
                WritableMap writableMap = new WritableNativeMap();
                writableMap.putString("key",e.getMessage());
                sendTransMisson(getReactApplicationContext(),"EventName",writableMap);
            } catch (Exception e){
                e.printStackTrace();
                WritableMap writableMap = new WritableNativeMap();
                writableMap.putString("key",e.getMessage());
                sendTransMisson(getReactApplicationContext(),"EventName",writableMap);
            }
        }
    }
    @ReactMethod
    public void getTime(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(100); // 休眠100毫秒
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                WritableMap writableMap = new WritableNativeMap();
                writableMap.putString("key","qweqweq");
                sendTransMisson(getReactApplicationContext(),"EventName",writableMap);
            }
        }).start();
    }

    /**
     * Emits through the RCTDeviceEventEmitter JavaScript module, so JavaScript listeners subscribe
     * by the same event name.
     */
    public void sendTransMisson(ReactContext reactContext, String eventName, WritableMap writableMap){
         reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName,writableMap);
    }
    @Override
    public String getName() {
        // JavaScript reaches this module as NativeModules.MyToast.
        return "MyToast";//返回的这个名字就是将来在JS里面所映射的模块的名字
    }
}
