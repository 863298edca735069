/*
 * Stores string settings in a key=value file on external storage when storage is mounted, and uses
 * the app-private SharedPreferences when it is not. readString looks in the file map first and
 * falls back to SharedPreferences. saveString and clearPrefs use SharedPreferences only when
 * storage is unmounted or the file write fails. Every save reads the whole file into a map, puts
 * the one key, and rewrites the file. Integers are stored as their decimal strings through the
 * string methods.
 */
package com.obdero.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class D9Preference {
	private static final String TAG = "D9SDK.Pref";
	
	public static String D9_PREF_LOGIN_DIRECTLY = "login_directly";
	public static String D9_PREF_NAME = "name";
	public static String D9_PREF_PWD = "pwd";
	public static String D9_PREF_REMEMBER_PWD = "remember_pwd";
	public static String D9_PREF_PWD_LEN = "pwd_len";
	private static String D9_SDK_PREF_TAG = "com.obdero.sdk.acc";
	private static String D9_SDK_SDCARD_DIR = "/com.obdero.sdk";
	private static String D9_SDK_SDCARD_FILE = "/acc";
	
	private static void logDbg(String info){ 
	}
	
	/**
	 * A missing or empty stored value returns defValue without parsing. Otherwise the string goes
	 * to Util.getIntFromString, which is given the same defValue.
	 */
	public static int readInt(Context context, String key, int defValue){
		String str = readString(context, key);
		return (str != null && str.length() > 0) ? 
				Util.getIntFromString(str, defValue) : defValue;
	}
	
	/**
	 * A key found in the file takes priority over any SharedPreferences value for that key. A key
	 * absent from both stores returns "", which is the default passed to getString.
	 */
	public static String readString(Context context, String key){
		String value = "";
		boolean sdCardExist = Environment.getExternalStorageState()
                   .equals(android.os.Environment.MEDIA_MOUNTED);
		
		if(sdCardExist){
			Map<String,String> keyValues = readPrefsFromSdcard();
			if(keyValues != null){
				if(keyValues.containsKey(key)){
					value = keyValues.get(key);
					logDbg("readString from sdcard:"+key+"="+value);
					return value;
				}
			}
		}
		//from data
		SharedPreferences share = context.getSharedPreferences(D9_SDK_PREF_TAG, Context.MODE_PRIVATE);
		value = share.getString(key, "");
		logDbg("readString from data:"+key+"="+value);
		return value;
	}
	
	public static boolean saveInt(Context context, String key, int value){
		return saveString(context, key, String.valueOf(value));
	}
	
	public static boolean saveString(Context context, String key, String value){
		boolean sdCardExist = Environment.getExternalStorageState()
                  .equals(android.os.Environment.MEDIA_MOUNTED);
		if(sdCardExist){	
			//use sdcard
			Map<String,String> keyValues = readPrefsFromSdcard();
			// If the file is missing or unreadable, a fresh map is used, so the rewritten file
			// holds only this key.
			if(keyValues == null)
				keyValues = new HashMap<String,String>();
			if(keyValues != null)
				keyValues.put(key, value);
			// SharedPreferences is written only when the file write fails. A successful file write
			// leaves any older SharedPreferences value for the key in place.
			boolean sdcardOk = writePrefsToSdcard(keyValues);
			if(sdcardOk){
				logDbg("saveString to sdcard:"+key+"="+value);
				return true;
			}
		}
		//from data
		SharedPreferences share = context.getSharedPreferences(D9_SDK_PREF_TAG, Context.MODE_PRIVATE);
		logDbg("saveString to data:"+key+"="+value);
		return share.edit().putString(key, value).commit();
	}
	
	/**
	 * Clearing rewrites the file with no entries. SharedPreferences is cleared only when storage
	 * is unmounted or that write fails.
	 */
	public static boolean clearPrefs(Context context){
		boolean sdCardExist = Environment.getExternalStorageState()
                  .equals(android.os.Environment.MEDIA_MOUNTED);
		if(sdCardExist){
			//use sdcard
			boolean sdcardOk = clearPrefsOfSdcard();
			if(sdcardOk){
				return true;
			}
		}
		//to data
		SharedPreferences share = context.getSharedPreferences(D9_SDK_PREF_TAG, Context.MODE_PRIVATE);
		logDbg("clearPrefs sharedpref");
		return share.edit().clear().commit();
	}
	
	/**
	 * Returns null whenever the file is missing, empty, yields no bytes, or throws while being
	 * read. Callers treat null as "no stored data".
	 */
	private static Map<String,String> readPrefsFromSdcard(){
		String filePath = Environment.getExternalStorageDirectory().getAbsolutePath();
		filePath += D9_SDK_SDCARD_DIR;
		filePath += D9_SDK_SDCARD_FILE;
		File file = new File(filePath);
		boolean exist = file.exists();
		
		try{
			if(exist){
				//read data
				FileInputStream fi = new FileInputStream(file);
				int len = fi.available();
				if(len > 0){
					// The buffer size comes from available() and is filled by a single read call.
					// The string is then decoded with the platform default charset.
					byte[] buf = new byte[len+1];
					int result = fi.read(buf);
					if(result > 0){
						String str = new String(buf);
						Map<String,String> keyValueMap = Util.getKeyValueMap(str);
						logDbg("Read:"+str);
						fi.close();
						return keyValueMap;
					}
				}
				fi.close();
			}
		}catch(Exception ex){
			
		}
		return null;
	}
	
	private static boolean clearPrefsOfSdcard(){
		Map<String,String> map = new HashMap<String, String>();
		return writePrefsToSdcard(map);
	}
	
	/**
	 * Creates the directory with mkdir if it is absent, then overwrites the file. It returns true
	 * only after the write and close complete.
	 */
	private static boolean writePrefsToSdcard(Map<String,String> keyValues){
		boolean success = false;
		String filePath = Environment.getExternalStorageDirectory().getAbsolutePath();
		filePath += D9_SDK_SDCARD_DIR;
		File file = new File(filePath);
		if(!file.exists()){
			file.mkdir();
		}
		if(file.exists()){
			File accFile = new File(file.getAbsolutePath()+D9_SDK_SDCARD_FILE);
			try{
				FileOutputStream fi = new FileOutputStream(accFile);
				if(fi != null){
					Set<String> keySet = keyValues.keySet();
					Iterator<String> it = keySet.iterator();
					StringBuilder sb = new StringBuilder();
					while(it.hasNext()){
						String key = it.next();
						String val = keyValues.get(key);
						// Entries are joined as key=value followed by "|", in map iteration order.
						// For example, {name=a, pwd_len=6} is written as "name=a|pwd_len=6|".
						sb.append(key+"="+val+"|");
					}
					fi.write(sb.toString().getBytes());
					logDbg("Write:"+sb.toString());
					fi.flush();
					fi.close();
					success = true;
				}
			}catch(Exception ex){
				
			}
		}
		return success;
	}
}
