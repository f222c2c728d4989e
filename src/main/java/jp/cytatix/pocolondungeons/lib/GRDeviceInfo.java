/*
 * Static helpers that return device and app facts as strings: a random UUID, the OS release, the
 * app version name, a device type based on screen size, the stored push registration id, a hashed
 * key, a build summary, the model and a persisted device identifier. Several of them reach the
 * running MainActivity instance or its context, so they need that activity to exist. getMacAddress
 * keeps its result in preferences under the caller's key and returns that saved value on later
 * calls.
 */
package jp.cytatix.pocolondungeons.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings.Secure;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.security.MessageDigest;
import java.util.UUID;

import jp.cytatix.pocolondungeons.GRFileUtility;
import jp.cytatix.pocolondungeons.MainActivity;

/**
 * デバイス情報
 *
 */
public class GRDeviceInfo {

    /**
     * ユニークID生成
     */
    public static String generateUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * OSバージョン取得
     */
    public static String generateOSVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * バージョン取得
     */
    public static String generateVersion() {
        PackageInfo pinfo = null;

        try {
            MainActivity mainActivity = MainActivity.getInstance();
            pinfo = mainActivity.getPackageManager().getPackageInfo(mainActivity.getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return pinfo.versionName;
    }

    /**
     * デバイスタイプ
     */
    public static String generateDeviceType() {
        String devicetype = "AndroidMobile";
        MainActivity activity = MainActivity.getInstance();
        WindowManager wm = activity.getWindowManager();
        Display disp = wm.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        disp.getMetrics(outMetrics);
        // 画面の幅と高さをpx単位で求める
        int widthPx = outMetrics.widthPixels;
        int heightPx = outMetrics.heightPixels;
        // 1インチ辺りのピクセル数を取得
        float xdpi = outMetrics.xdpi;
        float ydpi = outMetrics.ydpi;
        // 画面の幅と高さをインチ単位で求める
        double xInch = widthPx / xdpi;
        double yInch = heightPx / ydpi;
        // 画面のインチサイズを求める
        double screenSize = Math.sqrt(xInch * xInch + yInch * yInch);
        // Diagonals above 6.5 inches report "Android"; exactly 6.5 and smaller keep
        // "AndroidMobile".
        if(screenSize > 6.5)
            devicetype = "Android";
        return devicetype;
    }

    /**
     * デバイストークン
     */
    public static String generateDeviceToken(String eventName) {

        MainActivity mainActivity = MainActivity.getInstance();
        final SharedPreferences prefs = mainActivity.getGcmPreferences(mainActivity.getApplicationContext());
        String registrationId = prefs.getString("registration_id", null);
        // A missing registration id becomes the empty string, so callers never receive null.
        if(registrationId == null) registrationId = "";
        return registrationId;
    }

    /**
     * デバイスハッシュ作成
     */
    public static String generateDeviceHash(String uuid) {

        Log.d("", "getDeviceHash in:");
        // ユニークID作成
        String androidid = Secure.getString(MainActivity.getAppContext().getContentResolver(), Secure.ANDROID_ID);
        // Appending the current time in milliseconds makes each call produce a different hash,
        // even for the same uuid on the same device.
        String unique_key = androidid + uuid + System.currentTimeMillis();
        // unique_key からMD5のハッシュ値を作る
        MessageDigest md5 = null;
        try{
            md5 = MessageDigest.getInstance("MD5");
        }catch(Exception e){
            ;
        }

        md5.reset();
        md5.update(unique_key.getBytes());

        Log.d("", "getDeviceHash out:");
        // An MD5 digest is 16 bytes, so the result is 32 lowercase hex characters.
        return bytesToHexString(md5.digest());
    }

    public static String bytesToHexString(byte[] bytes) {
        StringBuffer strbuf = new StringBuffer(bytes.length * 2);
        int i;

        for (i = 0; i < bytes.length; i++) {
            // Masking with 0xff maps a negative byte to 0..255. Values below 0x10 get a leading
            // zero, so 0x0a becomes "0a" and every byte takes exactly two characters.
            int value = bytes[i] & 0xff;
            if (value < 0x10) {
                strbuf.append(Integer.toHexString(0));
            }
            strbuf.append(Integer.toHexString(value));
        }
        return strbuf.toString();
    }

    /**
     * デバイス情報
     */
    public static String generateDeviceInfo() {
        // Fields are joined with commas in the order fingerprint, model, manufacturer, OS release;
        // a comma inside any field would shift a later split.
        return android.os.Build.FINGERPRINT + "," +                  // user
                android.os.Build.MODEL + "," +						 // model
                android.os.Build.MANUFACTURER + "," +                // maker
                android.os.Build.VERSION.RELEASE;                    // OS_ver
    }

    /**
     * 端末種別
     */
    public static String generatePlatform() {
        return android.os.Build.MODEL;
    }

    /**
     * MACアドレスを取得
     */
    public static String getMacAddress(String key) {
        String macAddress = GRFileUtility.getPreferenceStringValue(key);
        // A saved non-empty value skips every lookup below, so the first identifier stored under
        // this key stays fixed.
        if (macAddress.equals("")) {

            // The Android ID is tried first; the Wi-Fi connection info is read only when that
            // comes back empty.
            macAddress = Secure.getString(MainActivity.getContext().getContentResolver(), Secure.ANDROID_ID);
            Log.d("macAddress", "AndroidID = "+macAddress);

            if (macAddress.length() == 0) {
                WifiManager wifiMan = (WifiManager) MainActivity.getAppContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInf = wifiMan.getConnectionInfo();
                macAddress = wifiInf.getMacAddress();
                try{
                    // One try with Wi-Fi on; Wi-Fi is then put back as it was.
                    boolean wifiOn = wifiMan.isWifiEnabled();
                    if (macAddress == null || "".equals(macAddress)) {
                        wifiMan.setWifiEnabled(true);
                        macAddress = wifiMan.getConnectionInfo().getMacAddress();
                        wifiMan.setWifiEnabled(wifiOn);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }

            //save
            GRFileUtility.setPreferenceValue(key, macAddress);
        }

        return macAddress;
    }
}
