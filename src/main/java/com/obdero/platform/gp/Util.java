/*
 * Shows an error message to the player as a toast.
 */
package com.obdero.platform.gp;

import android.app.Activity;

import com.obdero.sdk.util.UiUtil;

public class Util {

	public static void showErr(Activity activity, String msg) {
		UiUtil.showToast(activity, msg);
	}
}
