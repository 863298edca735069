/*
 * Screen where the user enters an account and a phone number to request a password reset through
 * LoginMgr.resetPwd. One click listener serves both the header close button and the confirm
 * button, telling them apart by the view tag. After a successful reset the form is hidden, a
 * success hint is shown, and the next confirm click closes the screen.
 */
package com.obdero.sdk.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obdero.sdk.R;
import com.obdero.sdk.util.UiUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 重置密码：
	1. 重置密码页要求用户输入：账号、绑定手机号码
	2. 点击“确认”后，向重置密码接口发送请求，参数如下：
			accountid 账号
			phoneno 手机号码
	若失败：提示“重置密码失败”
	若成功：提示重置成功
 * 
 *
 */
public class ResetPwdActivity extends Activity {
	
	private boolean mReseted = false;
	
	private Button mConfirmBtn;
	/**
	 * Kept so the background result callback can post to the UI thread; onCreate sets it before
	 * any click can occur.
	 */
	private Activity mActivity;
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			String tag = (String) v.getTag();
			// A view with no tag counts as the confirm button; only a tag containing
			// "d9_header_close" closes the screen.
			if (tag != null && tag.contains("d9_header_close")) {
				finish();
			} else {
				// confirm
				if (mReseted) {
					finish();
				} else {
					// check input
					EditText editAcc = (EditText) findViewById(R.id.d9_ucenter_resetpwd_acc);
					EditText editPhone = (EditText) findViewById(R.id.d9_ucenter_resetpwd_phonenum);
					
					final String acc = editAcc.getText().toString();
					final String phone = editPhone.getText().toString();
					
					// A request is sent only when both fields are non-empty and the phone passes
					// isValidPhone; the button stays disabled until the reply arrives, so repeated
					// taps cannot send a second request.
					if (acc.length() > 0 && phone.length() > 0 && isValidPhone(phone)) {
						mConfirmBtn.setEnabled(false);
						mConfirmBtn.setText(R.string.d9_ucenter_reset_pwd_btn_resetting);
						
						LoginMgr.getInstance().resetPwd(acc, phone,new LoginMgr.LoginMgrCallback() {
							
							public void onCallback(final int code, final String msg) {
								// resetPwd calls back on its worker thread, so all view changes
								// are posted to the UI thread.
								mActivity.runOnUiThread(new Runnable() {
									public void run() {
										if (code == LoginMgr.CODE_RESETPWD_SUCCESS) {
											mReseted = true;
											
											findViewById(R.id.d9_resetpwd_main).setVisibility(View.GONE);
											TextView tv = (TextView) findViewById(R.id.d9_resetpwd_hint);
											tv.setText(R.string.d9_ucenter_reset_pwd_success);
											mConfirmBtn.setText(R.string.d9_string_general_ok);
										} else {
											// The server message is appended after the generic
											// failure text; it is empty for unlisted codes and
											// omitted when null.
											UiUtil.showToast(mActivity,
													getString(R.string.d9_ucenter_reset_pwd_fail) +
													(msg == null ? "" : msg));
											mConfirmBtn.setText(R.string.d9_ucenter_reset_pwd_btn_reset);
										}
										
										mConfirmBtn.setEnabled(true);
									}
								});
							}
							
						});
					} else {
						// toast
						UiUtil.showToast(ResetPwdActivity.this,
								R.string.d9_ucenter_reset_pwd_err_input_invalid);
					}
				}
			}
		}
	};
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.d9_ucenter_resetpwd);
        setupViews();
        
        mActivity = this;
    }
	
	private void setupViews() {
		// set type and event
		View v = findViewById(R.id.d9_ucenter_resetpwd_btn);
		v.setOnClickListener(mOnClickListener);
		mConfirmBtn = (Button) v;
		
		// ontop status bar: close
        View btnClose = findViewById(R.id.d9_header_close);
        btnClose.setOnClickListener(mOnClickListener);
        
        // ontop status bar: title
        TextView tv = (TextView) findViewById(R.id.d9_header_inc_title);
        tv.setText(R.string.d9_ucenter_reset_pwd_title);
	}
	
	/**
	 * Accepts exactly 11 digits starting with 13, 15, 17 or 18, where after 15 any digit but 4 is
	 * allowed. So "15912345678" passes, while "15412345678" and the 10-digit "1381234567" fail.
	 */
	private boolean isValidPhone(String num) {
		String rex = "^((13[0-9])|(15[^4,\\D])|(18[0-9])|(17[0-9]))\\d{8}$";

	    Pattern p = Pattern.compile(rex);
	    Matcher m = p.matcher(num);
	    return m.matches();
	}
}
