/*
 * Runs a combined login and registration screen that toggles between two panels, fills the login
 * fields from the saved default account, and hands credentials to LoginMgr. The isRegMode flag is
 * set from the "action" extra or from having no saved account, and setupViews redraws the panels
 * and rebinds listeners on each mode change. The uiAccount and mPwdInputed fields together decide
 * whether login sends the saved hash or the typed password. Each outcome reaches
 * LoginMgr.onUiLoginDone once, either from a success callback or from onDestroy with the last
 * code.
 */
package com.obdero.sdk.user;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obdero.sdk.R;
import com.obdero.sdk.api.D9SDK;
import com.obdero.sdk.api.D9SDKImpl;
import com.obdero.sdk.util.UiUtil;
import com.obdero.sdk.util.Util;
import com.obdero.sdk.widget.AccountSelectPop;

public class UserActivity extends Activity {
    private static final String TAG = "D9SDK.UserActivity";
    /**
     * Chooses which panel setupViews shows; it becomes true from the "reg" action or when no
     * default account has a name.
     */
    boolean isRegMode = false;
	Button mLoginTab;
	Button mRegTab;
	View mLoginView;
	View mRegView;
	Button mLoginButton;
	Button mRegButton;
	EditText mLoginAccountEdit;
	EditText mLoginPwdEdit;
	ImageButton mSelectAccountButton;
	EditText mRegAccountEdit;
	EditText mRegPwdEdit;
	TextView mRegHintText;
	/**
	 * Starts as a cancel code so that closing the screen without any request makes onDestroy
	 * report a cancel.
	 */
	private int mLastCode = LoginMgr.CODE_LOGIN_CANCEL;
	/**
	 * False while the password field still holds the saved-length filler; the first real edit sets
	 * it true and makes doLogin use the typed text.
	 */
	private boolean mPwdInputed = false;
	/**
	 * Holds the name and hash that a successful login saves as the default account;
	 * setLoginEditContent replaces it whenever the fields are refilled.
	 */
	private AccountMgr.AccountInfo uiAccount = new AccountMgr.AccountInfo(null, null);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.d9_user_main);

		// A "reg" extra only forces registration mode; otherwise loadData can still switch to it.
		String action = getIntent().getStringExtra("action");
		if ("reg".contentEquals(action))
		    isRegMode = true;
        loadData();
		setupViews();
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "onConfigurationChanged");
        // Closes any open account popup first, because it is tied to views that the new layout
        // replaces.
        AccountSelectPop.getInstance().destroy();
        setContentView(R.layout.d9_user_main);

        String action = getIntent().getStringExtra("action");
        if ("reg".contentEquals(action))
            isRegMode = true;
        loadData();
        setupViews();
    }

	@Override
	public void onSaveInstanceState(Bundle state) {
		// Keeps the edited flag across recreation so that restored field text is not treated as
		// the saved filler.
		state.putBoolean("mPwdInputed", mPwdInputed);
	}

	@Override
	public void onRestoreInstanceState(Bundle state) {
		mPwdInputed = state.getBoolean("mPwdInputed");
	}

	/**
	 * Turns on password remembering, then forces registration mode when no saved default account
	 * has a non-empty name.
	 */
	void loadData() {
	    LoginMgr.getInstance().setRememberPwd(true);
	    AccountMgr.AccountInfo acc = AccountMgr.getInstance().getDefault();
	    if (acc == null || acc.name == null || acc.name.length() <= 0)
	        isRegMode = true;
	}
    private void setupViews() {
        Log.d(TAG, "regmode:"+isRegMode);
        mLoginTab = (Button)findViewById(R.id.d9_user_main_tab_login);
        mRegTab = (Button)findViewById(R.id.d9_user_main_tab_reg);
        mLoginView = findViewById(R.id.d9_user_login_view);
        mRegView = findViewById(R.id.d9_user_reg_view);
        mLoginButton = (Button)findViewById(R.id.d9_user_login_btn);
        mRegButton = (Button)findViewById(R.id.d9_user_reg_btn);
        mLoginAccountEdit = (EditText)findViewById(R.id.d9_user_edittext_account);
        mLoginPwdEdit = (EditText)findViewById(R.id.d9_user_edittext_pwd);
        mSelectAccountButton = (ImageButton)findViewById(R.id.d9_user_select_account);
        mRegAccountEdit = (EditText)findViewById(R.id.d9_user_edittext_reg_account);
        mRegPwdEdit = (EditText)findViewById(R.id.d9_user_edittext_reg_pwd);
        mRegHintText = (TextView)findViewById(R.id.d9_user_header_reg_hint);

        // In registration mode the login tab is shown and the registration tab hidden, so the
        // visible tab always leads to the other mode.
        mRegView.setVisibility(isRegMode ? View.VISIBLE : View.GONE);
        mLoginView.setVisibility(isRegMode ? View.GONE : View.VISIBLE);
        mRegTab.setVisibility(isRegMode ? View.GONE : View.VISIBLE);
        mLoginTab.setVisibility(isRegMode ? View.VISIBLE : View.GONE);
        mRegHintText.setVisibility(isRegMode ? View.VISIBLE : View.INVISIBLE);
        // The reset link appears only when the config string is exactly "true"; otherwise the
        // layout's own visibility is kept.
        String enableResetPwd = getString(R.string.d9_string_cfg_enable_reset_pwd);
        if(null != enableResetPwd && enableResetPwd.contentEquals("true")){
            View reset = findViewById(R.id.d9_user_login_forget);
            reset.setVisibility(View.VISIBLE);
            reset.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    Intent i=new Intent(UserActivity.this, ResetPwdActivity.class);
                    startActivity(i);
                }
            });
        }
		// Both tab handlers ignore taps on the current mode and rebuild the views only on a real
		// switch.
		mLoginTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    Log.d(TAG, "mLoginTab click isRegMode "+isRegMode);
			    if (isRegMode) {
			        isRegMode = false;
			        setupViews();
			    }
			}
		});

		mRegTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                Log.d(TAG, "mRegTab click isRegMode "+isRegMode);
                if (isRegMode) return;
                isRegMode = true;
                setupViews();
			}
		});

		mLoginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    doLogin();
			}
		});

		mRegButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    doReg();
			}
		});

		// Refills the login fields from the saved default account on each setupViews call.
		setLoginEditContent(false);

		// In registration mode a fresh name is suggested, for example a random value of 0.0421
		// gives "mg" plus the zero-padded "042100", which is "mg042100".
		String regName = mRegAccountEdit.getText().toString();
		if (isRegMode) {
		    regName = "mg"+String.format("%06d", (int)(Math.random() * 1000000));
		}
        mRegAccountEdit.setText(regName);

        // Puts each cursor after the existing text so typing appends.
        mLoginAccountEdit.setSelection(mLoginAccountEdit.getText().toString().length());
        mLoginPwdEdit.setSelection(mLoginPwdEdit.getText().toString().length());
        mRegAccountEdit.setSelection(mRegAccountEdit.getText().toString().length());
        mRegPwdEdit.setSelection(mRegPwdEdit.getText().toString().length());

        mLoginPwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence contents, int start, int before, int count) {
                Log.d(TAG, "onTextChanged: start:"+start + " before:" + before +" count:" +count);
                // Skips edits that replace text with the same count, and every edit after the
                // first, so only the first real change is handled.
                if (before == count || mPwdInputed)
                    return;

                // Set before the setText calls below, so the change events they fire return at the
                // check above instead of running again.
                mPwdInputed = true;
                // When the first edit is not at position 0, for example typing after six filler
                // spaces (start 6, count 1), the field is reduced to the typed character. A
                // deletion empties it instead. An edit at position 0 keeps the text as it is.
                if (start > 0) {
                    String pwd = "";
                    if (count > 0 && contents.length() > 0) {
                        pwd = contents.toString();
                        pwd = String.valueOf(pwd.charAt(pwd.length() - 1));
                        mLoginPwdEdit.setText(pwd);
                        mLoginPwdEdit.setSelection(mLoginPwdEdit.length());
                    } else {
                        mLoginPwdEdit.setText("");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        // The account picker shows only in login mode with at least one saved account.
        if (!isRegMode && mSelectAccountButton != null){
            mSelectAccountButton.setVisibility(View.GONE);
            if (AccountMgr.getInstance().getAccCnt() >= 1)
                mSelectAccountButton.setVisibility(View.VISIBLE);
            mSelectAccountButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AccountSelectPop.getInstance().show(
                            mLoginAccountEdit, new AccountSelectPop.AccountSelectCB() {
                                @Override
                                public void onSel(int index) {
                                    AccountMgr.getInstance().setDefault(index);
                                    setLoginEditContent(false);
                                }

                                @Override
                                public void onDel(int index) {
                                    AccountMgr.getInstance().removeAt(index);
                                    // Deleting entry 0 clears the fields; deleting any other entry
                                    // refills them from the current default.
                                    setLoginEditContent(index == 0);
                                }
                            });
                }
            });
        }
	}

	/**
	 * With clear false and a default account present, shows its name and a run of spaces as long
	 * as its saved password (pwdLen 6 gives six spaces). It also copies the account into uiAccount
	 * and resets mPwdInputed. Otherwise it empties both fields and uiAccount.
	 */
	private void setLoginEditContent(boolean clear) {
	    AccountMgr.AccountInfo acc = AccountMgr.getInstance().getDefault();
        if (!clear && acc != null) {
            mLoginAccountEdit.setText(acc.name);
            mLoginPwdEdit.setText(null);
            int len = acc.pwdLen;
            String md5Pwd = acc.md5Pwd;
            // Filler is written only when a saved hash and a positive length both exist; otherwise
            // the password field stays empty.
            if (md5Pwd != null && md5Pwd.length() > 0 && len > 0) {
                String mockPwd = new String();
                for (int i = 0; i < len; ++i)
                    mockPwd += " ";
                mLoginPwdEdit.setText(mockPwd);
            }
            uiAccount = new AccountMgr.AccountInfo(acc.name, acc.md5Pwd, acc.pwdLen);
            mPwdInputed = false; //pwd do not changed
            D9SDKImpl.getInstance().logDbg("D9SDK.User",
                "setLoginEditContent name:"+acc.name+",pwdLen:"+acc.pwdLen);
        } else {
            uiAccount = new AccountMgr.AccountInfo(null, null, 0);
            mLoginAccountEdit.setText(null);
            mLoginPwdEdit.setText(null);
        }
	}

	/**
	 * Reads the fields, validates them, shows a loading dialog and sends the name with the hash
	 * from uiAccount to LoginMgr.
	 */
	private void doLogin() {
	    String account = mLoginAccountEdit.getText().toString();
	    String pwd = mLoginPwdEdit.getText().toString();
	    // Only a typed password replaces uiAccount's values; an untouched field keeps the saved
	    // hash and length from setLoginEditContent.
	    if (mPwdInputed)
	    		uiAccount.setNamePwd(account, pwd);
        String md5Pwd = uiAccount.md5Pwd;
        int pwdLen = uiAccount.pwdLen;
        Log.d(TAG, "doLogin: account:"+account);

        // With no typed password, validation is given a fixed non-empty string when a saved length
        // exists, or null when none does, and the filler text is not used.
        if (!mPwdInputed) { //no input ,use mock pwd
            if (pwdLen > 0)
                pwd = "ppppppp";
            else
                pwd = null;
        }
        // A non-null result is a message; it is shown as a toast and no request is sent.
        String inputValidErr = Util.checkNamePwd(this, account, pwd);
        if (inputValidErr != null) {
            UiUtil.showToast(this, inputValidErr);
            return;
        }
        UiUtil.showLoading(this, getResources().getString(R.string.d9_string_user_login_loading));

        // The callback sets mLastCode first, so onDestroy knows whether a result was already
        // reported.
        LoginMgr.getInstance().doLogin(account, md5Pwd, new D9SDK.LoginCallback() {
            @Override
            public void onLoginResult(int code, D9SDK.UserInfo userInfo) {
                mLastCode = code;
                Log.d(TAG, "loginInUI:code=" + code);
                UiUtil.dissmissLoading(UserActivity.this);
                // On success the account is saved as default and the screen is closed before
                // onUiLoginDone runs; since mLastCode is success, onDestroy does not report again.
                if (code == LoginMgr.CODE_LOGIN_SUCCESS) {
                    AccountMgr.getInstance().addDefault(uiAccount);
                    LoginMgr.getInstance().setAutoLogin(D9SDKImpl.getInstance().mAutoLogin);
                    finish();
                    LoginMgr.getInstance().onUiLoginDone(code, userInfo);
                } else {
                    // A wrong password erases the saved hash, length and password of the default
                    // account only when its name matches the one typed, then empties the field on
                    // the UI thread.
                    if ( code == LoginMgr.CODE_LOGIN_FAIL_PWD_INVALID) {
                        runOnUiThread( new Runnable() {
                            @Override
                            public void run() {
                                AccountMgr.AccountInfo acc = AccountMgr.getInstance().getDefault();
                                if (acc != null && acc.name != null && acc.name.contentEquals(account)) {
                                    acc.pwdLen = 0;
                                    acc.md5Pwd = null;
                                    acc.pwd = null;
                                    AccountMgr.getInstance().save();
                                }
                                mLoginPwdEdit.setText(null);
                            }
                        });
                    }
                    // Picks the message from the code: wrong password, unknown user, or a general
                    // failure for any other code.
                    showHint(code == LoginMgr.CODE_LOGIN_FAIL_PWD_INVALID
                            ? R.string.d9_string_user_login_fail_pwd_invalid
                            : (code == LoginMgr.CODE_LOGIN_FAIL_USER_INEXISTS
                                ? R.string.d9_string_user_login_fail_user_inexist
                                : R.string.d9_string_user_login_fail));
                }
            }
        });
	}

    /**
     * Validates the registration fields, hashes the password salted with the name, and on success
     * saves the account and closes like a login.
     */
    private void doReg() {
        String account = mRegAccountEdit.getText().toString();
        String pwd = mRegPwdEdit.getText().toString();

        String inputValidErr = Util.checkNamePwd(this, account, pwd);
        if (inputValidErr != null) {
            UiUtil.showToast(this, inputValidErr);
            return;
        }
        UiUtil.showLoading(this, getResources().getString(R.string.d9_string_user_login_loading));
        // The hash input is the password followed by the name, for example "abc" and "mg042100"
        // give the hash of "abcmg042100".
        String md5Pwd = Util.md5(pwd + account);

        LoginMgr.getInstance().doRegister(account, md5Pwd, new D9SDK.LoginCallback() {
            @Override
            public void onLoginResult(int code, D9SDK.UserInfo userInfo) {
                mLastCode = code;
                Log.d(TAG, "doRegister:code=" + code + " "+userInfo);
                if (code == LoginMgr.CODE_LOGIN_SUCCESS) {
                    // The new default account is built from the plain name and password typed, not
                    // from the hash sent.
                    AccountMgr.AccountInfo acc = new AccountMgr.AccountInfo(account, pwd);
                    AccountMgr.getInstance().addDefault(acc);
                    LoginMgr.getInstance().setAutoLogin(D9SDKImpl.getInstance().mAutoLogin);
                    finish();
                    LoginMgr.getInstance().onUiLoginDone(code, userInfo);
                } else {
                    showHint(code == LoginMgr.CODE_REG_FAIL_USER_EXISTS
                            ? R.string.d9_string_user_reg_fail_user_exist
                            : (code == LoginMgr.CODE_REG_FAIL_PARAM_INVALID
                                    ? R.string.d9_string_user_reg_fail_param_invalid
                                    : R.string.d9_string_user_reg_fail ));
                }
                // Runs after either branch, so the loading dialog is closed on success and failure
                // alike.
                UiUtil.dissmissLoading(UserActivity.this);
            }
        });
    }

    @Override
	public void onDestroy() {
        super.onDestroy();
        AccountSelectPop.getInstance().destroy();
        // Any result other than success, including the initial cancel code, is reported here so
        // the caller always gets one result.
        if (mLastCode != LoginMgr.CODE_LOGIN_SUCCESS)
            LoginMgr.getInstance().onUiLoginDone(mLastCode, null);
	}

	private void showHint(int info) {
	    UiUtil.showToast(this, info);
	}
}
