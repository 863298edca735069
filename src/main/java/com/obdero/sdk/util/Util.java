package com.obdero.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.obdero.d9app.D9AppUtil;
import com.obdero.sdk.R;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Util {

	/**
	 * 32 lower-case hex digits of the MD5 of the UTF-8 bytes.
	 */
	public static String md5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("utf-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * First IPv4 address that is not the loopback, or "" when there is none.
	 */
	public static String getLocalIPAddress(Context context) {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
					if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
		}
		return "";
	}

	public static String getDeviceId(Context context) {
		return D9AppUtil.getDeviceId(context);
	}

	public static String getLocalInfo() {
		return Build.MODEL + "," + Build.VERSION.RELEASE;
	}

	public static int getIntFromString(String str, int defValue) {
		try {
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return defValue;
		}
	}

	/**
	 * Parses the "key=value|key=value|" text that D9Preference writes; a piece without "=", such
	 * as the NUL that ends the read buffer, is skipped.
	 */
	public static Map<String, String> getKeyValueMap(String str) {
		Map<String, String> map = new HashMap<String, String>();
		for (String pair : str.split("\\|")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		return map;
	}

	/**
	 * @return the hint to show for a bad account name or password, or null when both are fine
	 */
	public static String checkNamePwd(Activity context, String name, String pwd) {
		String err = check(context, name, "[A-Za-z0-9_]+", R.string.d9_string_user_hint_name_empty,
				R.string.d9_string_user_hint_name_short, R.string.d9_string_user_hint_name_long,
				R.string.d9_string_user_hint_name_invalid);
		return err != null ? err : checkPwd(context, pwd);
	}

	/**
	 * @return the hint to show for a bad old or new password, or null when both are fine
	 */
	public static String checkInputPwd(Activity context, String pwd, String newPwd) {
		String err = checkPwd(context, pwd);
		return err != null ? err : checkPwd(context, newPwd);
	}

	private static String checkPwd(Activity context, String pwd) {
		return check(context, pwd, "[\\x21-\\x7e]+", R.string.d9_string_user_hint_pwd_empty,
				R.string.d9_string_user_hint_pwd_short, R.string.d9_string_user_hint_pwd_long,
				R.string.d9_string_user_hint_pwd_invalid);
	}

	/**
	 * Names and passwords share one rule: 6 to 20 characters matching the pattern.
	 * @return the hint for the first rule broken, or null
	 */
	private static String check(Activity context, String value, String pattern,
			int empty, int tooShort, int tooLong, int invalid) {
		int err;
		if (value == null || value.length() == 0) {
			err = empty;
		} else if (value.length() < 6) {
			err = tooShort;
		} else if (value.length() > 20) {
			err = tooLong;
		} else if (!value.matches(pattern)) {
			err = invalid;
		} else {
			return null;
		}
		return context.getString(err);
	}

	public static int getIntPref(Context context, String key, int def) {
		return D9AppUtil.getPrefInt(context, key, def);
	}

	public static void saveIntPref(Context context, String key, int value) {
		D9AppUtil.savePrefInt(context, key, value);
	}
}
