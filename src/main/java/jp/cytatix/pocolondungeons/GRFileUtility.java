/*
 * Static helpers for the app's external storage paths, a free-space check, and typed reads and
 * writes to the default SharedPreferences. Each helper except getFullPathFileNameExt and
 * checkDownloadable uses MainActivity.getInstance() as its Context, so MainActivity must exist
 * before they are called. sFilePath is one static field. Each path method overwrites it and
 * returns it, so concurrent callers share it. Writes use commit, which stores the value before
 * returning.
 */
package jp.cytatix.pocolondungeons;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

/**
 * GRFileUtility
 * ファイルユーティリティ(Android)
 */
public class GRFileUtility {
	
    public static final String ASSERT_MSG = "";
    
    // FullPath形式のファイル名
    private static String sFilePath;
    
    /** 
     * 外部ファイルディレクトリのFullPathを取得します。
     * @param fileName 対象ディレクトリ名
     * @return 外部ファイルディレクトリのパス("/"付き)
     */
    public static String getFullPathFileName(String fileName) {
        
        MainActivity activity = MainActivity.getInstance();
        
        // The result is always the external files root plus "/", whatever fileName is. For
        // example, it might give ".../files/".
        sFilePath = caseExternal(activity, fileName);
        return sFilePath;
    }
    
    /**
     * @param fileName ディレクトリパス
     * @param expansionFileName ファイル名(拡張子抜き)
     * @param type  拡張子
     * @return FullPathファイル名
     */
    public static String getFullPathFileNameExt(String fileName, String expansionFileName, String type) {
        // No separator is added, so fileName must end with "/" as getFullPathFileName's result
        // does. ("/x/files/", "data", "bin") gives "/x/files/data.bin".
        sFilePath = fileName + expansionFileName + '.' + type;
        return sFilePath;
    }
    
    /**
     * 外部ストレージ?
     * @param activity MainActivity
     * @param fileName 対象ディレクトリ名
     * @return 外部ファイルディレクトリのパス("/"付き)
     */
    private static String caseExternal(MainActivity activity, String fileName) {
        // getExternalFilesDir returns null when shared storage is unavailable, and getAbsolutePath
        // then throws NullPointerException. The call for fileName also creates that subdirectory,
        // but its path is replaced on the next line.
        sFilePath = activity.getExternalFilesDir(fileName).getAbsolutePath();
        sFilePath = activity.getExternalFilesDir(null).getAbsolutePath() + "/";
        return sFilePath;
    }
    
    /**
     * ダウンロード可能かチェック
     * 
     * @param byteSize 容量(Byte)
     * @return ダウンロードできるかどうか
     */
    public static boolean checkDownloadable(long byteSize) {
        
        long freeByteSize = 0;
        String state = android.os.Environment.getExternalStorageState();
        // If storage is not mounted, freeByteSize stays 0, so the check fails for any non-negative
        // size.
        if (android.os.Environment.MEDIA_MOUNTED.equals(state)) {
            // Measures free space on the external storage root, not on the app's own files
            // directory.
            freeByteSize = android.os.Environment.getExternalStorageDirectory().getFreeSpace();
        }
        
        // Strictly greater: a request of 100 bytes with exactly 100 free returns false.
        return freeByteSize > byteSize;
    }
    
    public static void setPreferenceValue(String key, String value) {
    	Context context = MainActivity.getInstance();
    	SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
    	// commit blocks the caller until the value is written to disk.
    	pre.edit().putString(key,value).commit();
    }
    
    public static void setPreferenceValue(String key, int value) {
    	Context context = MainActivity.getInstance();
    	SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
    	pre.edit().putInt(key,value).commit();
    }
    
    public static int getPreferenceIntValue(String key) {
    	Context context = MainActivity.getInstance();
    	SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
    	// A missing key gives -1, which cannot be told apart from a stored -1. A key holding a
    	// non-int throws ClassCastException.
    	return pre.getInt(key, -1);
    }
    
    public static String getPreferenceStringValue(String key) {
    	Context context = MainActivity.getInstance();
    	SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
    	// A missing key gives an empty string.
    	return pre.getString(key, "");
    }
    
    public static boolean getPreferenceBooleanValue(String key, boolean defaultValue) {
    	Log.d("GRFileUtilityJNI", "getPreferenceBooleanValue: " + key + ", defaultValue " + defaultValue);
    	Context context = MainActivity.getInstance();
    	SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
    	// defaultValue is returned only when the key is absent.
    	boolean ret = pre.getBoolean(key, defaultValue);
    	Log.d("GRFileUtilityJNI", "getValue: " + ret);
    	return ret;
    }
    
    public static void setPreferenceBooleanValue(String key, boolean value) {
    	Context context = MainActivity.getInstance();
    	Log.d("GRFileUtilityJNI", "setPreferenceBooleanValue: " + key + ", value " + value);
    	SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
    	pre.edit().putBoolean(key,value).commit();
    }
}
