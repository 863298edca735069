/*
 * Shows toasts and one shared loading dialog. Every UI change is posted through
 * Activity.runOnUiThread, so callers may be on any thread. The static mDialog is the only loading
 * dialog: showLoading dismisses any previous one before creating its replacement, and
 * dissmissLoading dismisses it and clears the reference.
 */
package com.obdero.sdk.util;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;
import android.widget.Toast;

import com.obdero.sdk.R;

public class UiUtil {

	private static Dialog mDialog;

	/**
	 * The string resource is resolved on the calling thread; only the toast display is posted to
	 * the UI thread.
	 */
	public static void showToast(final Activity context, int infoRes){
		final String info = context.getResources().getString(infoRes);
		showToast(context, info);
	}
	
	//toast from main thread
	public static void showToast(final Activity context, final String info){
		context.runOnUiThread( new Runnable(){
			public void run()
			{
				Toast toast = Toast.makeText(context, info, Toast.LENGTH_SHORT);
				toast.show();
			}
		});
	}
	
	/**
	 * 方法说明: 显示一个loading的窗口
	 * @param mActivity
	 * @param dialogString
	 */
	public static void showLoading(final Activity mActivity, final String dialogString, final boolean cancelable)
	{
		mActivity.runOnUiThread( new Runnable(){
			public void run()
			{
				// The previous dialog is dismissed before replacement, so repeated calls never
				// stack dialogs.
				if( mDialog != null )
				{
					mDialog.dismiss();
				}
				mDialog = new Dialog(mActivity, R.style.D9ThemeDialog);
				mDialog.setContentView( R.layout.d9_progress_dialog );
				
				TextView tv = (TextView)mDialog.findViewById(R.id.d9_progress_text);
				tv.setText(dialogString);
				
				// When cancelable is true, the user can close the dialog, but mDialog keeps its
				// reference until dissmissLoading or the next showLoading.
				mDialog.setCancelable(cancelable);
				mDialog.show();
			}
		});			 
	}
	
	/**
	 * 方法说明: 显示一个loading的窗口
	 * @param mActivity
	 * @param dialogString
	 */
	public static void showLoading(Activity mActivity,String dialogString){
		// This overload always makes the dialog cancelable.
		showLoading(mActivity, dialogString,true);
	}
	/**
	 * 方法说明: 隐藏loading
	 * @param mActivity
	 */
	public static void dissmissLoading( final Activity mActivity )
	{
		mActivity.runOnUiThread( new Runnable(){
			public void run()
			{	
				// If nothing is showing, the call does nothing, so extra calls are harmless.
				if( mDialog != null )
				{
					mDialog.dismiss();
					mDialog = null;
				}
			}
		});
	}

}
