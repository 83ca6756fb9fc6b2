/*
 * Static helpers that Unity calls for device and app actions: restarting the app, sending a saved
 * screenshot to another app's share screen, changing file permissions, messaging Unity objects,
 * showing toasts and reading device identifiers. Methods that need a Context get the current Unity
 * activity through getCurrentActivity. When that activity is null they do nothing or return an
 * empty result. The two MAC address helpers work as a pair: getLocalMacAddressFromIp looks up the
 * network interface that owns the address chosen by getLocalInetAddress.
 */
package com.DalnoNo.AndroidPlugin;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class AndroidOSHelper {

    /**
     * Reads UnityPlayer's static currentActivity field by reflection. If the class or field cannot
     * be found or read, it logs and returns null, so every caller must check the result for null.
     */
    private static Activity getCurrentActivity()
    {
        Activity mainActivity = null;
        try
        {
            Class<?> unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
            Field currentActivityField = unityPlayerClass.getField("currentActivity");
            // The field is static, so the object passed to get is ignored.
            mainActivity = (Activity)currentActivityField.get(unityPlayerClass);
        }
        catch (ClassNotFoundException e)
        {
            // Every branch logs under the Restart tag, whichever method called this helper.
            Log.e("AndroidOSHelper.Restart", "could not find UnityPlayer class: " + e.getMessage());
        }
        catch (NoSuchFieldException e)
        {
            Log.e("AndroidOSHelper.Restart", "could not find currentActivity field: " + e.getMessage());
        }
        catch (Exception e)
        {
            Log.e("AndroidOSHelper.Restart", "unkown exception occurred to get Activity :" + e.getMessage());
        }

        return mainActivity;
    }

    /**
     * Schedules a relaunch of the app's launch activity Delay milliseconds from now and then ends
     * the current process. For example, Delay 3000 sets the alarm three seconds after the current
     * wall-clock time.
     */
    public static void Restart(int Delay)
    {
        Activity self = getCurrentActivity();
        if (self != null) {
            PendingIntent intent = PendingIntent.getActivity(self, 0, self.getPackageManager().getLaunchIntentForPackage(self.getPackageName()), PendingIntent.FLAG_IMMUTABLE);
            AlarmManager manager = (AlarmManager) self.getSystemService(Context.ALARM_SERVICE);
            // RTC counts in wall-clock time and does not wake a sleeping device, so the relaunch
            // can come later than Delay while the device sleeps.
            manager.set(AlarmManager.RTC, System.currentTimeMillis() + Delay, intent);
            // The alarm must be registered before the process is killed, because nothing in this
            // method runs after killProcess.
            self.finish();

            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * Sends the screenshot at a fixed path under the app's external files directory, with
     * description as an extra, to a fixed share activity of another app, wrapped in a system
     * chooser. The file must already exist at that path before this is called.
     */
    public static void Share2MM(String description)
    {
        Activity self = getCurrentActivity();
        if (self != null) {
            String imagePath = String.format("/storage/emulated/0/Android/data/%s/files/ScreenShot.png", self.getPackageName());
            Uri imgUri = Uri.fromFile(new File(imagePath));

            Intent intent = new Intent();
            //微信朋友圈的页面
            ComponentName com = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");


            intent.setComponent(com);
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra("Kdescription", description); //描述文字
            intent.putExtra(Intent.EXTRA_STREAM, imgUri);
            //圖片格式
            intent.setType("image/*");


            self.startActivity(Intent.createChooser(intent, "分享图片"));
        }
    }

    /**
     * Runs chmod -R 777 on dir and blocks until the command ends. Failures only print a stack
     * trace and the exit status is not read. Because exec splits the string on whitespace, a dir
     * containing spaces is passed as several arguments.
     */
    public static void UpdateDirPermission(String dir)
    {
        try
        {
            String command = String.format("chmod -R 777 %s", dir);
            java.lang.Process proc = Runtime.getRuntime().exec(command);
            proc.waitFor();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Calls the method named function on the GameObject named goName, with param as its single
     * string argument.
     */
    public static void CallUnityFunc(String goName, String function, String param)
    {
        UnityPlayer.UnitySendMessage(goName, function, param);
    }

    public static void ShowToast(final String content, final boolean isLong)
    {
        // The toast is posted to the UI thread so it is built on a thread with a Looper, even when
        // this is called from another thread. It reads UnityPlayer.currentActivity directly rather
        // than through getCurrentActivity.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int duration=isLong?Toast.LENGTH_LONG: Toast.LENGTH_SHORT;
                Toast toast = Toast.makeText(UnityPlayer.currentActivity, content, duration);
                toast.show();
            }
         });
    }
    
    /**
     * Scans at most 99 lines of /proc/cpuinfo for the first line containing Serial and returns the
     * trimmed text after its first colon, so "Serial : 00ab" gives "00ab". Returns "" if no such
     * line is found, at end of file, or on IOException.
     */
    public static String GetCPUSerial(){
        String str = "";
        String cpuSerial="";
        try {
            //读取CPU信息
            Process pp = Runtime.getRuntime().exec("cat /proc/cpuinfo");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            //查找会有CPU序列号的行
            for (int i=1;i<100;i++) {
                str = input.readLine();
                if (str != null) {
                    //查找到序列号所在行
                    if (str.indexOf("Serial") > -1) {
                        //提取序列号
                        cpuSerial = str.substring(
                                str.indexOf(":") + 1,
                                str.length()).trim();
                        break ;
                    }
                } else {
                    //文件结尾
                    break ;
                }
            }
            input.close();
            pp.destroy();
        } catch (IOException ex) {
            //赋予默认值
            ex.printStackTrace();
        }
        return cpuSerial;
    }

    /**
     * Returns the device id from TelephonyManager. Returns "" when that id is null or when any
     * exception is thrown, including the NullPointerException raised when no activity is
     * available.
     */
    public static String GetDeviceIMEI() {

        Activity self = getCurrentActivity();
        try
        {
            TelephonyManager telephonyManager = (TelephonyManager) self.getSystemService(
                    Context.TELEPHONY_SERVICE);

            String imei = telephonyManager.getDeviceId();
            if(imei != null)
                return imei;
        }catch (Exception ex)
        {
            ex.printStackTrace();
            return "";
        }

        return "";
    }

    /**
     * Returns the trimmed Wi-Fi MAC address. Returns null when there is no connection info, no
     * address, or only the fixed placeholder address the platform reports when the real one is
     * hidden.
     */
    private static String tryGetWifiMac(Context mContext) {
        WifiManager wifi = (WifiManager) mContext.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo winfo = wifi.getConnectionInfo();
        // 判断接口信息是否为空
        if (winfo != null && winfo.getMacAddress() != null) {
            // 判断地址是否是默认的地址
            if ("02:00:00:00:00:00".equals(winfo.getMacAddress().trim())) {
                return null;
            } else {
                return winfo.getMacAddress().trim();
            }
        } else {
            return null;
        }
    }

    /**
     * Formats the hardware address of the interface holding getLocalInetAddress's result as
     * upper-case, colon-separated hex. Each byte is masked to 0..255 and padded to two digits, so
     * bytes 0x0A and 0xAA become "0A:AA". Returns null when no address is found, when the
     * interface has no hardware address, or when anything throws, because the empty catch swallows
     * it.
     */
    private static String getLocalMacAddressFromIp() {
        String mac_s = null;
        try {
            byte[] mac;
            NetworkInterface ne = NetworkInterface.getByInetAddress(getLocalInetAddress());
            mac = ne.getHardwareAddress();
            StringBuffer sb = new StringBuffer();
            for( int i = 0; i < mac.length; i++) {
                if(i != 0) {
                    sb.append(':');
                }
                int temp = mac[i] & 0xff;
                String str = Integer.toHexString(temp);
                if(str.length() == 1)
                {
                    sb.append("0"+str);
                }else
                {
                    sb.append(str);
                }
            }
            mac_s = sb.toString().toUpperCase();
        } catch (Exception e) {
        }
        return mac_s;
    }

    /**
     * Returns the first non-loopback address whose text has no colon, which leaves out IPv6 forms,
     * searching interfaces in enumeration order. Returns null if there is none or on
     * SocketException.
     */
    private static InetAddress getLocalInetAddress() {
        InetAddress ip = null;
        try {
            //列举
            Enumeration<NetworkInterface> en_netInterface = NetworkInterface.getNetworkInterfaces();
            while (en_netInterface.hasMoreElements()) {//是否还有元素
                NetworkInterface ni = en_netInterface.nextElement();//得到下一个元素
                Enumeration<InetAddress> en_ip = ni.getInetAddresses();//得到一个ip地址的列举
                while (en_ip.hasMoreElements()) {
                    ip = en_ip.nextElement();
                    // Resetting ip to null on each mismatch means a non-null ip after the inner
                    // loop always marks a match, which the outer break relies on.
                    if (!ip.isLoopbackAddress() && ip.getHostAddress().indexOf(":")==-1)
                        break;
                    else
                        ip = null;
                }

                if (ip != null) {
                    break;
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return ip;
    }
}
