/*
 * Static helpers that read device, network and package facts for reporting, and store small values
 * in one private shared-preferences file. Most lookups catch their own exceptions and fall back to
 * a fixed value, so callers get a string instead of an error. The device id tries the telephony
 * id, then the Wi-Fi MAC address, then the telephony id again, and ends with a fixed placeholder.
 * The emulator check combines the model name, the manufacturer and the installed home apps.
 * Integers are stored as text and parsed back on read.
 */
package com.obdero.d9app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.security.NoSuchAlgorithmException;
import java.util.List;

public class D9AppUtil {
    
    

    public static String getModel(Context ctx) {
        return Build.MODEL;
    }

    public static String getOsVersion(Context ctx) {
        return Build.VERSION.RELEASE;
    }
    
    /**
     * The result is the string "1" or "0", not a boolean; any exception leaves "0".
     */
    @SuppressLint("NewApi")
    public static String isSimulator(Context ctx) {
        String val="0";
        
        try {
            // The match is case-sensitive: a model named "sdk_phone" counts, but "SDK" in capitals
            // does not.
            boolean result = Build.MODEL.contains("sdk") || Build.MODEL.contains("google_sdk");

            String fact = Build.MANUFACTURER;
            Log.d("Stats","MANUFACTURER="+fact);
            // The whole manufacturer name is compared with "bluestack", ignoring case, so
            // "BlueStacks" with a trailing s does not match here.
            if(fact.toLowerCase().contentEquals("BlueStack".toLowerCase())) {
                result = true;
            }
            
            if(hasBlueStacksHome(ctx)){
                result = true;
            }
            Log.d("Stats","is Emulator="+result);
            val=result ? "1" : "0";
        }catch(Exception e) {
        }
        return val;
    }
    
    /**
     * 得到设备的IMEI号码或者MAC地址
     * 
     * @return d9id
     */
    public static String getDeviceId(Context context) {
        // If doGetDeviceId throws, this placeholder is returned.
        String val="UNKNOWNDEVID";
        try {
            val=doGetDeviceId(context);
        }catch(Exception e) {
        }
        return val;
    }
    private static String doGetDeviceId(Context context) throws NoSuchAlgorithmException {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String IMEI = null;
        try {
            // The telephony call can throw, for example without phone-state permission; the catch
            // leaves IMEI null so the MAC address is tried next.
            IMEI = tm.getDeviceId();
        } catch (Exception e) {
        }
        if (IMEI == null) {
            IMEI = getLocalMacAddress(context);
            if (IMEI == null)
                IMEI = getIMEI(context);
        }
        // Null and empty both become the placeholder, so this method never returns null or an
        // empty string.
        if (IMEI==null || IMEI.length()==0) {
            IMEI = "UNKNOWNMACORIMEI";
        }
        return IMEI;
    }
    
    /**
     * 获得IMEI
     */
    public static String getIMEI(Context context) {
        String s = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            s = tm.getDeviceId();
        }catch(Exception e) {
        }
        return s;
    }


    /**
     * Returns null when there is no Wi-Fi manager or no connection info; otherwise it returns
     * whatever MAC string the system reports.
     */
    public static String getLocalMacAddress(Context context) {
        WifiInfo info;
        WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiMgr == null) {
            info = null;
        } else {
            info = wifiMgr.getConnectionInfo();
        }
        if (info != null) {
            return info.getMacAddress();
        }
        return null;
    }
    
    public static String getOperator(Context ctx) {
        String oper=null;
        try {
            TelephonyManager tm=(TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            // The subscriber id is returned as-is, and it stays null if the call throws.
            oper=tm.getSubscriberId();
        }catch(Exception e) {
        }
        return oper;
    }

    /**
     * Queries every activity that handles the home intent and flags the device if any package name
     * contains "bluestacks" (lowercase, case-sensitive). The loop logs every entry and does not
     * stop at the first match.
     */
    private static boolean hasBlueStacksHome(Context context) {
        PackageManager manager = context.getPackageManager();
        
        Intent home = new Intent(Intent.ACTION_MAIN, null);  
        home.addCategory(Intent.CATEGORY_HOME);  
        
        List<ResolveInfo> homes = manager.queryIntentActivities(home,  
                0);  
        boolean hasBlueStack = false;
        for (ResolveInfo rfinfo : homes) {  
            Log.d("StatsUtil","HomeInfo:"+rfinfo.activityInfo.packageName+" "+rfinfo.activityInfo.name);
            if(rfinfo.activityInfo.packageName.contains("bluestacks")) {
                Log.d("StatsUtil","Has blue home");
                hasBlueStack=true;
            }
        } 
        return hasBlueStack;
    }
    
    /**
     * @description 获取应用版本名
     * @param context
     * @return
     */
    public static String getVersionName(Context context) {
        // Returns an empty string if the package lookup fails.
        String versionName = "";
        try {
            String packageName = context.getPackageName();
            versionName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (Exception e) {
        }
        return versionName;
    }
    
    public static String getApplicationName(Context context) {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = context.getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            applicationInfo = null;
        }
        String applicationName =
            (String) packageManager.getApplicationLabel(applicationInfo);
        return applicationName;
    } 
    
    /**
     * All the pref helpers use the same private file, so keys from every caller share one
     * namespace.
     */
    public static String getPrefString(Context context, final String key, final String def) {
        SharedPreferences share=context.getSharedPreferences("d9app.perf", Context.MODE_PRIVATE);
        return share.getString(key, def);
    }
    
    /**
     * The value is read as text; a missing key or text that doesn't parse, such as "12a", gives
     * def, while "42" gives 42.
     */
    public static int getPrefInt(Context context, final String key, final int def) {
        int result=def;
        String resultStr=getPrefString(context, key, null);
        if (resultStr!=null) {
            try {
                result=Integer.valueOf(resultStr);
            }catch(Exception e ){}
        }
        return result;
    }
    
    public static void savePrefString(Context context, final String key, final String value) {
        SharedPreferences share=context.getSharedPreferences("d9app.perf", Context.MODE_PRIVATE);
        // commit writes synchronously, so the value is on disk when this method returns.
        share.edit().putString(key, value).commit();
    }
    
    public static void savePrefInt(Context context, final String key, final int value) {
        SharedPreferences share=context.getSharedPreferences("d9app.perf", Context.MODE_PRIVATE);
        // The number is stored as its decimal text, so both getPrefInt and getPrefString can read
        // it.
        share.edit().putString(key, String.valueOf(value)).commit();
    }
    
}
