/*
 * Manages the player's account session for the SDK: login (silent, from saved preferences, or
 * through UserActivity), registration, password change and reset, and phone binding. Each network
 * operation runs HttpUtil.post on a new background thread, maps the server reply to one of the
 * CODE_ constants and reports it through the given callback on that same thread. The single shared
 * instance holds the callback of the latest login request and the volatile mUserInfo. A successful
 * login or registration fills mUserInfo, and logout, destroy or a new UI login clears it. Phone
 * binding and its SMS code request need mUserInfo to be set first, and the SMS request also needs
 * a saved hashed password for that account in AccountMgr.
 */
package com.obdero.sdk.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.obdero.sdk.R;
import com.obdero.sdk.api.D9SDK;
import com.obdero.sdk.api.D9SDKImpl;
import com.obdero.sdk.util.Config;
import com.obdero.sdk.util.D9Preference;
import com.obdero.sdk.util.HttpUtil;
import com.obdero.sdk.util.Util;
import com.obdero.sdk.widget.FloatViewIcon;
import com.obdero.sdk.widget.FloatViewWelcome;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 登录管理类
 */
public class LoginMgr {
	
	private static final String TAG = "D9SDK.LoginMgr";
	
	/**
	 * 登录成功
	 */
	public static final int CODE_LOGIN_SUCCESS = 0;
	
	/**
	 * 登录取消
	 */
	public static final int CODE_LOGIN_CANCEL = 1;
	
	/**
	 * 登录失败
	 */
	public static final int CODE_LOGIN_FAIL = 2;
	
	/**
	 * 退出登录(登出)
	 */
	public static final int CODE_LOGOUT = 3;
	
	/**
	 * 登录失败：用户名不存在
	 */
	public static final int CODE_LOGIN_FAIL_USER_INEXISTS = 1001;
	
	/**
	 * 登录失败：密码错误
	 */
	public static final int CODE_LOGIN_FAIL_PWD_INVALID = 1002;
	
	/**
	 * 注册失败
	 */
	public static final int CODE_REG_FAIL = 1003;
	
	/**
	 * 注册失败：该用户已存在
	 */
	public static final int CODE_REG_FAIL_USER_EXISTS = 1004;
	
	/**
	 * 注册失败：参数错误
	 */
	public static final int CODE_REG_FAIL_PARAM_INVALID = 1005;
	
	/**
	 * 修改密码成功
	 */
	public static final int CODE_CHGPWD_SUCCESS = 1006;
	
	/**
	 * 修改密码失败
	 */
	public static final int CODE_CHGPWD_FAIL = 1007;
	
	/**
	 * 修改密码失败：密码错误
	 */
	public static final int CODE_CHGPWD_FAIL_PWD_WRONG = 1008;
	
	/**
	 * 修改密码失败：用户不存在
	 */
	public static final int CODE_CHGPWD_FAIL_USER_INEXISTS = 1009;
	
	/**
	 * 获取验证码成功
	 */
	public static final int CODE_GET_SMSCODE_SUCCESS = 1020;
	
	/**
	 * 获取验证码失败
	 */
	public static final int CODE_GET_SMSCODE_FAIL = 1021;
	
	/**
	 * 绑定手机号码成功
	 */
	public static final int CODE_BIND_PHONE_SUCCESS = 1022;
	
	/**
	 * 绑定手机号码失败
	 */
	public static final int CODE_BIND_PHONE_FAIL = 1023;
	
	/**
	 * 重置密码成功
	 */
	public static final int CODE_RESETPWD_SUCCESS = 1024;
	
	/**
	 * 重置密码失败
	 */
	public static final int CODE_RESETPWD_FAIL = 1025;
	
	private static final int LOGIN_CODE_START = 1000;
	
	private static LoginMgr mInstance = null;
	
	/**
	 * Callback of the most recent login or loginWithUI call; notifyLoginDone and doLogout both
	 * report to it, so each new login request also changes where logout is reported.
	 */
	private D9SDK.LoginCallback mLoginCallback = null;
	
	/**
	 * Session user, written on worker threads and read from the UI thread, hence volatile; null
	 * means logged out for isLogined and for the phone-binding requests.
	 */
	private volatile D9SDK.UserInfo mUserInfo = null;
	
	/**
	 * Creates the shared instance on the first call; every caller must go through it so they all
	 * see the same mUserInfo and mLoginCallback.
	 */
	public static LoginMgr getInstance() {
		if (mInstance == null) {
			mInstance = new LoginMgr();
		}
		return mInstance;
	}
	
	/**
	 * Chooses between silent login with the saved account and password and the login screen; the
	 * stored callback receives the result either way.
	 */
	public void login(D9SDK.LoginCallback cb) {
		
		mLoginCallback = cb;
		
		boolean isAutoLogin = isAutoLogin();
		if (isAutoLogin) {
			final Context context = D9SDKImpl.getInstance().getContext();
			final String account = D9Preference.readString(context, D9Preference.D9_PREF_NAME);
			String pwd = D9Preference.readString(context, D9Preference.D9_PREF_PWD);
			doLogin(account, pwd, new D9SDK.LoginCallback() {

				@Override
				public void onLoginResult(int code, D9SDK.UserInfo userinfo) {
					
					// A rejected saved password is erased and auto login is switched off, so the
					// next login call opens the login screen instead of failing silently again.
					if (code == LoginMgr.CODE_LOGIN_FAIL_PWD_INVALID) {
						D9Preference.saveString(context, D9Preference.D9_PREF_PWD, "");
						D9Preference.saveInt(context, D9Preference.D9_PREF_LOGIN_DIRECTLY, 0);
					} 
					
					// The result is forwarded through notifyLoginDone rather than straight to cb,
					// so that on success the welcome view and float icon also appear.
					notifyLoginDone(code, userinfo);
				}
				
			});
		} else {
			loginWithUI(cb);
		}
		
	}
	
	/**
	 * Clears the session and the auto-login flag, then starts UserActivity with action "login";
	 * onUiLoginDone is the entry point for reporting that screen's outcome.
	 */
	public void loginWithUI(D9SDK.LoginCallback cb) {
		
		mLoginCallback = cb;
		mUserInfo = null;
		
		LoginMgr.getInstance().setAutoLogin(false);
		
		final Context context = D9SDKImpl.getInstance().getContext();

        Intent intent = new Intent(context, UserActivity.class);
        intent.putExtra("action", "login");
        context.startActivity(intent);
	}
	
	public void onUiLoginDone(int code, D9SDK.UserInfo userinfo) {
		Log.d(TAG, "onUiLoginDone");
		notifyLoginDone(code, userinfo);
	}
	
	/**
	 * Reports to the stored callback first, then on success shows the welcome view and posts the
	 * float icon to the UI thread; both steps need getContext to return a live Activity.
	 */
	public void notifyLoginDone(int code, D9SDK.UserInfo userinfo) {
		Log.d(TAG, "notifyLoginDone code=" + code + " mLoginCallback:" + mLoginCallback);
		if (mLoginCallback != null) {
			mLoginCallback.onLoginResult(code, userinfo);
		}
		
		if (code == LoginMgr.CODE_LOGIN_SUCCESS) {
			
			Activity context = D9SDKImpl.getInstance().getContext();
			FloatViewWelcome.showWelcome(context, userinfo);
			
			// auto show float view icon
			context.runOnUiThread(new Runnable() {
				public void run() {
					FloatViewIcon.getInstance().show(context);
				}
			});
		}
	}
	
	/**
	 * Sends the account and password to the login URL on a new thread; Config.D9_VERSION decides
	 * whether "version"="2" is added and which parser reads the reply. cb runs on the worker
	 * thread, so callers that touch views must switch threads.
	 */
	public void doLogin(final String account,
			final String pwd,
			final D9SDK.LoginCallback cb) {
		
		new Thread(new Runnable() {
			
			public void run() {
				
				int loginCode = LoginMgr.CODE_LOGIN_FAIL;
				
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("accountid", account));
				params.add(new BasicNameValuePair("password", pwd));
				if (D9SDKImpl.getInstance().ENABLE_CHANNELID) {
					params.add(new BasicNameValuePair("platformid", D9SDKImpl.getInstance().CHANNEL_ID));
				}
				
				if (Config.D9_VERSION == 2) {
					D9SDKImpl.getInstance().logDbg(TAG, "doLogin using v2");
					params.add(new BasicNameValuePair("version", "2"));
				}
				
				String loginResult = HttpUtil.post(Config.USER_LOGIN_URL, params);
				
				// Cleared before parsing, so a failed attempt never leaves the previous user in
				// place; only a successful parse sets it again.
				mUserInfo = null;
				
				// With any D9_VERSION other than 1 or 2, the result stays CODE_LOGIN_FAIL with no
				// user.
				if (Config.D9_VERSION == 1) {
					loginCode = parseLoginInfoV1(account, loginResult);
				} else if (Config.D9_VERSION == 2) {
					loginCode = parseLoginInfoV2(account, loginResult);
				}
				
				if (cb != null) {
					cb.onLoginResult(loginCode, mUserInfo);
				}
			}
			
		}).start();
	}
	
	/**
	 * Clears the session, tells the login callback CODE_LOGOUT with a null user, and hides the
	 * float icon on the UI thread.
	 */
	public void doLogout() {
		mUserInfo = null;
		if (mLoginCallback != null) {
			mLoginCallback.onLoginResult(CODE_LOGOUT, null);
		}
		
		Activity activity = D9SDKImpl.getInstance().getContext();
		activity.runOnUiThread(new Runnable() {
			public void run() {
				FloatViewIcon.getInstance().hide();
			}
		});
	}
	
	/**
	 * The caller must already have hashed the password; it is sent unchanged, along with the local
	 * IP, device id, model info and, when enabled, the channel id.
	 */
	public void doRegister(final String account, final String md5Pwd, final D9SDK.LoginCallback cb) {
		
		new Thread(new Runnable() {
			
			public void run() {
				Context context = D9SDKImpl.getInstance().getContext();
				
				int regisCode = LoginMgr.CODE_REG_FAIL; // error code
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				
				params.add(new BasicNameValuePair("accountid", account));
				params.add(new BasicNameValuePair("password", md5Pwd));
				params.add(new BasicNameValuePair("registtype", "1"));
				params.add(new BasicNameValuePair("ip", Util.getLocalIPAddress(context)));
				params.add(new BasicNameValuePair("phonemac", Util.getDeviceId(context)));
				params.add(new BasicNameValuePair("phonetype", "android"));
				params.add(new BasicNameValuePair("phonepattern", Util.getLocalInfo()));
				if (D9SDKImpl.getInstance().ENABLE_CHANNELID) {
					params.add(new BasicNameValuePair("platformid", D9SDKImpl.getInstance().CHANNEL_ID));
				}
				
				String regisResult = HttpUtil.post(Config.USER_REG_URL, params);
				mUserInfo = null;
				
				// Reply mapping: "-1" means the user exists, "-2" means bad parameters, and "-3"
				// is a plain CODE_REG_FAIL. Any other text is read as the new uid: "10234" gives
				// uid "10234", isnew true and CODE_LOGIN_SUCCESS, while "abc" gives CODE_REG_FAIL
				// and no user.
				if ("-1".contentEquals(regisResult)) {
					
					regisCode = LoginMgr.CODE_REG_FAIL_USER_EXISTS;
					
				} else if ("-2".contentEquals(regisResult)) {
					
					regisCode = LoginMgr.CODE_REG_FAIL_PARAM_INVALID;
					
				} else if ("-3".contentEquals(regisResult)) {
					
				} else {
					
					mUserInfo = new D9SDK.UserInfo();
					mUserInfo.account = account;
					
					try {
						mUserInfo.uid = String.valueOf(Integer.parseInt(regisResult));
						mUserInfo.isnew = true;
						regisCode = LoginMgr.CODE_LOGIN_SUCCESS;
					} catch (Exception e) {
						mUserInfo = null;
					}
				}
				
				if (cb != null) {
					cb.onLoginResult(regisCode, mUserInfo);
				}
			}
			
		}).start();
	}
	
	/**
	 * Both passwords are hashed as md5(password + account); for example, password "abc" on account
	 * "tom" hashes the string "abctom". Any non-empty reply other than "-1", "-2" or "-3" counts
	 * as success, and the callback gets the current mUserInfo, which this call leaves unchanged.
	 */
	public void doChgPwd(String account, String pwd, String newPwd, final D9SDK.LoginCallback cb) {
		
		Log.d(TAG, "chgPwd:" + account);
		
		final String md5Pwd = Util.md5(pwd + account);
		final String newMd5Pwd = Util.md5(newPwd + account);
		
		new Thread(new Runnable() {
			
			public void run() {
				int code = LoginMgr.CODE_CHGPWD_FAIL; // error code
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				
				params.add(new BasicNameValuePair("accountid", account));
				params.add(new BasicNameValuePair("password", md5Pwd));
				params.add(new BasicNameValuePair("newpassword", newMd5Pwd));
				
				String result = HttpUtil.post(Config.USER_CHG_URL, params);
				
				if ("-1".contentEquals(result)) {
					code = LoginMgr.CODE_CHGPWD_FAIL;
				} else if ("-2".contentEquals(result)) {
					code = LoginMgr.CODE_CHGPWD_FAIL;
				} else if ("-3".contentEquals(result)) {
					code = LoginMgr.CODE_CHGPWD_FAIL;
				} else if (result.length() > 0) {
					code = LoginMgr.CODE_CHGPWD_SUCCESS;
				}
				
				if (cb != null) {
					cb.onLoginResult(code, mUserInfo);
				}
			}
			
		}).start();
	}
	
	public D9SDK.UserInfo getUserInfo() {
		return mUserInfo;
	}
	
	/**
	 * A user whose account is null or empty counts as logged out.
	 */
	public boolean isLogined() {
		if (mUserInfo != null && mUserInfo.account != null && mUserInfo.account.length() > 0) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * True only when the login-directly preference is exactly 1 and a non-empty password is saved;
	 * if either is missing, login falls back to the login screen.
	 */
	private boolean isAutoLogin() {
		boolean loginDirectly = false;
		
		Context context = D9SDKImpl.getInstance().getContext();
		int value = D9Preference.readInt(context,
				D9Preference.D9_PREF_LOGIN_DIRECTLY, 0);
		
		if (value == 1) {
			loginDirectly = true;
		}
		
		String pwd = D9Preference.readString(context, D9Preference.D9_PREF_PWD);
		if (loginDirectly) {
			if (pwd == null || pwd.length() <= 0) {
				loginDirectly = false;
			}
		}
		
		Log.d(TAG, "isAutoLogin " + loginDirectly);
		
		return loginDirectly;
	}
	
	/**
	 * Stored as 1 or 0 because isAutoLogin tests the saved int for exactly 1.
	 */
	public void setAutoLogin(boolean autologin) {
		Log.d(TAG, "setAutoLogin " + autologin);
		
		Context context = D9SDKImpl.getInstance().getContext();
		D9Preference.saveInt(context,
				D9Preference.D9_PREF_LOGIN_DIRECTLY, autologin ? 1 : 0);
	}
	
	/**
	 * Stored as 1 or 0 under its own preference key, separate from the auto-login flag.
	 */
	public void setRememberPwd(boolean remember) {
		Context context = D9SDKImpl.getInstance().getContext();
		D9Preference.saveInt(context,
				D9Preference.D9_PREF_REMEMBER_PWD, remember ? 1 : 0);
	}
	
	/**
	 * Drops the session quietly, unlike doLogout: no callback is notified and the float icon is
	 * left as it is.
	 */
	public void destroy() {
		mUserInfo = null;
	}
	
	/**
	 * Needs a logged-in user whose AccountMgr entry holds a non-empty hashed password, which is
	 * sent with the phone number; otherwise it fails at once with a null message. Only the exact
	 * reply "0" is success, and any other reply is turned into text by getErrInfo.
	 */
	public void requestSmsCode(final String phoneno, final LoginMgrCallback smsCodeCallback) {
		
		new Thread(new Runnable() {
			public void run() {
				
				if (mUserInfo == null) {
					smsCodeCallback.onCallback(LoginMgr.CODE_GET_SMSCODE_FAIL, null);
				} else {
					final String account = mUserInfo.account;
					
					AccountMgr.AccountInfo acc = AccountMgr.getInstance().getByName(account);
					if (acc == null || acc.md5Pwd == null || acc.md5Pwd.length() <= 0) {
						smsCodeCallback.onCallback(LoginMgr.CODE_GET_SMSCODE_FAIL, null);
					} else {
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("accountid", account));
						params.add(new BasicNameValuePair("password", acc.md5Pwd));
						params.add(new BasicNameValuePair("phoneno", phoneno));
						
						String response = HttpUtil.post(Config.USER_URL_GET_BIND_PHONE_CODE, params);
						if (response != null && response.contentEquals("0")) {
							smsCodeCallback.onCallback(LoginMgr.CODE_GET_SMSCODE_SUCCESS, null);
						} else {
							smsCodeCallback.onCallback(LoginMgr.CODE_GET_SMSCODE_FAIL,
									getErrInfo(response));
						}
					}
				}
			}
		}).start();
	}
	
	/**
	 * On reply "0" the session user is marked phone-bound, so later reads of mUserInfo.phonebound
	 * reflect it without a new login.
	 */
	public void requestBind(final String phoneno, final String code, final LoginMgrCallback smsCodeCallback) {
		
		new Thread(new Runnable() {
			public void run() {
			
				if (mUserInfo == null || mUserInfo.account == null) {
					smsCodeCallback.onCallback(LoginMgr.CODE_BIND_PHONE_FAIL, null);
				} else {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("accountid", mUserInfo.account));
					params.add(new BasicNameValuePair("phoneno", phoneno));
					params.add(new BasicNameValuePair("code", code));
					
					String response = HttpUtil.post(Config.USER_URL_DO_BIND_PHONE, params);
					if (response != null && response.contentEquals("0")) {
						mUserInfo.phonebound = true;
						smsCodeCallback.onCallback(LoginMgr.CODE_BIND_PHONE_SUCCESS, null);
					} else {
						smsCodeCallback.onCallback(LoginMgr.CODE_BIND_PHONE_FAIL,
								getErrInfo(response));
					}
				}
			}
		}).start();
	}
	
	/**
	 * Needs no logged-in user, since the account and phone come from the caller; as with the other
	 * phone requests, only the reply "0" means success.
	 */
	public void resetPwd(final String account, final String phoneno, final LoginMgrCallback smsCodeCallback) {
		
		new Thread(new Runnable() {
			public void run() {
			
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("accountid", account));
				params.add(new BasicNameValuePair("phoneno", phoneno));
					
				String response = HttpUtil.post(Config.USER_URL_RESET_PWD, params);
				if (response != null && response.contentEquals("0")) {
					smsCodeCallback.onCallback(LoginMgr.CODE_RESETPWD_SUCCESS, null);
				} else {
					smsCodeCallback.onCallback(LoginMgr.CODE_RESETPWD_FAIL,
							getErrInfo(response));
				}
			}
		}).start();
	}
	
	/**
	bind phone
	// 101  绑定手机参数错误
	// 102 欲绑定手机号已被使用
	// 103 短信验证码参数错误/无效
	// 104 短信验证码已过期
	// 105 绑定手机失败
	// 106 用户名不存在
	// 107 用户名密码错误
	// 109 用户已经绑定过手机号
	 */
	private String getErrInfo(String errCode) {
		Context context = D9SDKImpl.getInstance().getContext();
		String retString = "";
		
		// A null reply or any code not listed yields an empty string, so callers can append the
		// result to their own failure text without a null check.
		if (errCode == null) {
			retString = "";
		} else if (errCode.contentEquals("101")) {
			retString = context.getString(R.string.d9_str_bind_svr_err_101);
		} else if (errCode.contentEquals("102")) {
			retString = context.getString(R.string.d9_str_bind_svr_err_102);
		} else if (errCode.contentEquals("103")) {
			retString = context.getString(R.string.d9_str_bind_svr_err_103);
		} else if (errCode.contentEquals("104")) {
			retString = context.getString(R.string.d9_str_bind_svr_err_104);
		} else if (errCode.contentEquals("105")) {
			retString = context.getString(R.string.d9_str_bind_svr_err_105);
		} else if (errCode.contentEquals("106")) {
			retString = context.getString(R.string.d9_str_bind_svr_err_106);
		} else if (errCode.contentEquals("107")) {
			retString = context.getString(R.string.d9_str_bind_svr_err_107);
		} else if (errCode.contentEquals("109")) {
			retString = context.getString(R.string.d9_str_bind_svr_err_109);
		}
		
		
		return retString;
	}
	
	/**
	 * Version 1 replies are bare text: "-1" means wrong password, "-2" means unknown user and "-3"
	 * is a plain failure. Anything else must parse as an integer uid; for example, "00042" becomes
	 * uid "42" through Integer.parseInt.
	 */
	private int parseLoginInfoV1(String account, String loginResult) {
		int loginCode = LoginMgr.CODE_LOGIN_FAIL;
		
		if ("-1".contentEquals(loginResult)) {

			loginCode = LoginMgr.CODE_LOGIN_FAIL_PWD_INVALID;

		} else if ("-2".contentEquals(loginResult)) {

			loginCode = LoginMgr.CODE_LOGIN_FAIL_USER_INEXISTS;

		} else if ("-3".contentEquals(loginResult)) {

		} else {

			mUserInfo = new D9SDK.UserInfo();
			mUserInfo.account = account;

			try {
				mUserInfo.uid = String.valueOf(Integer.parseInt(loginResult));
				loginCode = LoginMgr.CODE_LOGIN_SUCCESS;
			} catch (Exception e) {
				mUserInfo = null;
			}
		}
		
		return loginCode;
	}
	
	/**
	 * Version 2 replies are JSON with uid, binding and error fields. Error 0 is success, 106 is
	 * unknown user and 102 is wrong password; a missing or non-numeric error is read as -1 and
	 * stays CODE_LOGIN_FAIL, and so does malformed JSON.
	 */
	private int parseLoginInfoV2(String account, String json) {
		int loginCode = LoginMgr.CODE_LOGIN_FAIL;
		
		try {
			JSONObject jo = new JSONObject(json);
			String uid = getJsonStringFromObj(jo, "uid");
			String bdphone = getJsonStringFromObj(jo, "binding");
			String err = getJsonStringFromObj(jo, "error");
			
			int errCode = str2Int(err, -1);
			if (errCode == 0) {
				loginCode = LoginMgr.CODE_LOGIN_SUCCESS;
			} else if (errCode == 106) {
				loginCode = LoginMgr.CODE_LOGIN_FAIL_USER_INEXISTS;
			} else if (errCode == 102) {
				loginCode = LoginMgr.CODE_LOGIN_FAIL_PWD_INVALID;
			}
			
			// If the uid is empty or missing, the success code is still returned but mUserInfo
			// stays null; a binding value of exactly "1" marks the phone as bound.
			if (loginCode == LoginMgr.CODE_LOGIN_SUCCESS) {
				if (uid != null && uid.length() > 0) {
					mUserInfo = new D9SDK.UserInfo();
					mUserInfo.account = account;
					mUserInfo.uid = uid;
					mUserInfo.phonebound = (bdphone != null && bdphone.contentEquals("1"));
				}
			}
		} catch (Exception be) {
			loginCode = LoginMgr.CODE_LOGIN_FAIL;
		}
		
		return loginCode;
	}
	
	/**
	 * Returns null instead of throwing when the key is absent, so parseLoginInfoV2 can handle
	 * missing fields through its null checks and defaults.
	 */
	private String getJsonStringFromObj(JSONObject jo, String key) {
		String ret = null;
		try {
			ret = jo.getString(key);
		} catch (Exception e) {
			// ignore
		}
		
		return ret;
	}
	
	/**
	 * Any parse failure, including null input, yields def; parseLoginInfoV2 passes -1, which
	 * matches none of the codes it checks.
	 */
	private int str2Int(String str, int def) {
		int ret = def;
		try {
			ret = Integer.parseInt(str);
		} catch (Exception e) {
			ret = def;
		}
		return ret;
	}
	
	/**
	 * Result of the SMS code, phone bind and password reset requests: a CODE_ constant plus a
	 * message from getErrInfo, or null on success or early failure, delivered on a background
	 * thread.
	 */
	public interface LoginMgrCallback {
		void onCallback(int code, String info);
	}
  
}
