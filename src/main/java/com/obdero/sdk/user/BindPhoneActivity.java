/*
 * Lets a signed-in user bind a phone number in two steps: request an SMS code for a validated
 * number, then submit that code for the same number. The shared field mCodeExpire drives the
 * get-code button: zero means idle, minus one means a request is in flight, and a positive value
 * is the seconds left in the resend countdown that the smsCd runnable ticks down on mHandler. A
 * successful code request records the number in mRequestingPhoneNum, and binding is refused until
 * that number exists and the phone field still matches it. LoginMgr callbacks hand their results
 * to the UI thread before touching views.
 */
package com.obdero.sdk.user;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obdero.sdk.R;
import com.obdero.sdk.api.D9SDK;
import com.obdero.sdk.api.D9SDKImpl;
import com.obdero.sdk.util.UiUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BindPhoneActivity extends Activity {

    protected static final String TAG = "D9SDK.BindPhoneActivity";
    /**
     * Length of the resend countdown in seconds; smsCd ticks once per second, so 60 keeps the
     * get-code button locked for about a minute.
     */
    private int CODE_EXPIRE_MAX = 60;
    private int mCodeExpire = 0;
    private EditText mEditPhoneNum, mEditCode;
    private Button mBtnGetCode, mBtnBind;
    private Handler mHandler;
    /**
     * Set only after a successful code request; handleBind uses it both as proof that a code was
     * sent and as the number that code belongs to.
     */
    private String mRequestingPhoneNum;
    private Activity mActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d9_ucenter_bind_phone);
        setupViews();
        // Bound to the main looper so that smsCd ticks run on the UI thread, where they update
        // views.
        mHandler = new Handler(getMainLooper());
        mActivity = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any queued countdown tick so smsCd stops reposting itself once the activity is
        // destroyed.
        mHandler.removeCallbacks(smsCd);
    }

    /**
     * Wires the listeners and shows the account name. When user info exists it shows either the
     * four to-bind sections or the bound section, according to phonebound. It runs again after
     * each bind attempt so the sections follow the refreshed user info.
     */
    private void setupViews() {
        final View btnGetCode = findViewById(R.id.d9_bind_phone_get_code_btn);
        btnGetCode.setOnClickListener(mOnClickListener);
        final View btnClose = findViewById(R.id.d9_header_close);
        btnClose.setOnClickListener(mOnClickListener);
        final TextView headTitle = (TextView) findViewById(R.id.d9_header_inc_title);
        headTitle.setText(R.string.d9_ucenter_bind_phone_title);

        final TextView acctName = (TextView) findViewById(R.id.d9_ucenter_name);
        D9SDK.UserInfo user = D9SDK.getInstance().getUserInfo();
        if (user != null) {
            acctName.setText(user.account);
            boolean hideView = user.phonebound;
            findViewById(R.id.d9_bind_tobind_1).setVisibility(hideView ? View.GONE : View.VISIBLE);
            findViewById(R.id.d9_bind_tobind_2).setVisibility(hideView ? View.GONE : View.VISIBLE);
            findViewById(R.id.d9_bind_tobind_3).setVisibility(hideView ? View.GONE : View.VISIBLE);
            findViewById(R.id.d9_bind_tobind_4).setVisibility(hideView ? View.GONE : View.VISIBLE);
            findViewById(R.id.d9_bind_bound_1).setVisibility(hideView ? View.VISIBLE : View.GONE);
        }

        mEditPhoneNum = (EditText) findViewById(R.id.d9_bind_phone_edit);
        mEditCode = (EditText) findViewById(R.id.d9_bind_phone_code_edit);
        mBtnGetCode = (Button) findViewById(R.id.d9_bind_phone_get_code_btn);
        mBtnBind = (Button) findViewById(R.id.d9_bind_phone_bind_btn);
        mBtnBind.setOnClickListener(mOnClickListener);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            final String tag = (String) v.getTag();
            // The close control is matched by its tag, not its id, and is checked first so a close
            // click never reaches the id checks.
            if (tag != null && tag.contains("d9_header_close")) {
                BindPhoneActivity.this.finish();
                return;
            }

            if (v.getId() == R.id.d9_bind_phone_get_code_btn) {
                handleGetCode();
            }
            if (v.getId() == R.id.d9_bind_phone_bind_btn) {
                handleBind();
            }
        }

    };

    private void handleGetCode() {
        final String phoneNum = mEditPhoneNum.getEditableText().toString();
        if (0 == phoneNum.length() || !isValidPhone(phoneNum)) {
            UiUtil.showToast(this, R.string.d9_ucenter_bind_phone_num_invalid);
            return;
        }
        // A positive value means a countdown is still running, so a new code cannot be requested
        // yet.
        if (mCodeExpire > 0) {
            UiUtil.showToast(this, R.string.d9_ucenter_bind_phone_code_cd);
            return;
        }

        // Minus one marks a request in flight: updateCodeBtn disables the button and phone field
        // for any non-zero value, but shows the plain label because the value is not positive.
        mCodeExpire = -1;
        updateCodeBtn();

        LoginMgr.getInstance().requestSmsCode(phoneNum, new LoginMgr.LoginMgrCallback() {
            @Override
            public void onCallback(final int code, final String msg) {
                Log.d(TAG, "requestSmsCode:" + code);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (code == LoginMgr.CODE_GET_SMSCODE_SUCCESS) {
                            mRequestingPhoneNum = phoneNum;
                            // Starts the countdown; the first tick comes a second later, so the
                            // label counts 60, 59 and so on down to 1 before the button is enabled
                            // again.
                            mCodeExpire = CODE_EXPIRE_MAX;
                            mHandler.postDelayed(smsCd, 1000);
                            mEditCode.requestFocus();
                            UiUtil.showToast(BindPhoneActivity.this, R.string.d9_ucenter_bind_phone_get_success);
                        } else {
                            // Resetting to zero enables the button again so the user can retry at
                            // once.
                            mCodeExpire = 0;
                            UiUtil.showToast(BindPhoneActivity.this, BindPhoneActivity.this
                                    .getString(R.string.d9_ucenter_bind_phone_get_failed)
                                    + (msg == null ? "" : msg));
                        }
                        updateCodeBtn();
                    }
                });
            }
        });
    }

    /**
     * Matches only an 11-digit string: 13, 15, 17 or 18, one more digit (any digit except 4 after
     * 15), then exactly eight digits. For example, 13 followed by nine digits matches, and a
     * 10-digit string does not.
     */
    private boolean isValidPhone(String mobiles) {
        final Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0-9])|(17[0-9]))\\d{8}$");
        final Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    private void updateCodeBtn() {
        D9SDKImpl.getInstance().logDbg(TAG, "updateCodeBtn mCodeExpire=" + mCodeExpire);
        if (mCodeExpire == 0) {
            mBtnGetCode.setEnabled(true);
            mEditPhoneNum.setEnabled(true);
        } else {
            mBtnGetCode.setEnabled(false);
            mEditPhoneNum.setEnabled(false);
        }
        // The again label is formatted with the seconds left; zero and minus one both show the
        // plain get-code label.
        if (mCodeExpire > 0) {
            mBtnGetCode.setText(String.format(
                    BindPhoneActivity.this.getString(R.string.d9_ucenter_bind_phone_btn_get_code_again),
                    mCodeExpire));
        } else {
            mBtnGetCode.setText(R.string.d9_ucenter_bind_phone_btn_get_code);
        }
    }

    /**
     * Each run decrements the countdown and reposts itself only while time remains. Example: at 1
     * it drops to 0 and is not reposted, so updateCodeBtn enables the button and restores the
     * plain label.
     */
    private Runnable smsCd = new Runnable() {

        public void run() {
            D9SDKImpl.getInstance().logDbg(TAG, "smsCd run");
            mCodeExpire--;
            if (mCodeExpire > 0)
                mHandler.postDelayed(smsCd, 1000);
            updateCodeBtn();
        }
    };

    private void handleBind() {
        final String smsCode = mEditCode.getEditableText().toString();
        // A typed code is not enough; a number must have been sent a code successfully first.
        if (0 == smsCode.length() || mRequestingPhoneNum == null || mRequestingPhoneNum.length() <= 0) {
            UiUtil.showToast(this, R.string.d9_ucenter_bind_phone_no_code);
            return;
        }
        final String phoneNum = mEditPhoneNum.getEditableText().toString();
        // The phone field becomes editable again when the countdown ends, so this keeps the code
        // from being submitted for a different number than the one it was sent to.
        if (!phoneNum.contentEquals(mRequestingPhoneNum)) {
            UiUtil.showToast(this, R.string.d9_ucenter_bind_phone_num_changed);
            return;
        }

        // Disabled until the callback so the same code cannot be submitted twice while the request
        // is pending.
        mBtnBind.setEnabled(false);
        mBtnBind.setText(R.string.d9_ucenter_bind_phone_binding);

        LoginMgr.getInstance().requestBind(phoneNum, smsCode, new LoginMgr.LoginMgrCallback() {

            @Override
            public void onCallback(final int code, final String msg) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (code == LoginMgr.CODE_BIND_PHONE_SUCCESS) {
                            UiUtil.showToast(BindPhoneActivity.this, R.string.d9_ucenter_bind_phone_success);
                        } else {
                            UiUtil.showToast(BindPhoneActivity.this,
                                    BindPhoneActivity.this.getString(R.string.d9_ucenter_bind_phone_fail)
                                            + (msg == null ? "" : msg));
                        }
                        mBtnBind.setEnabled(true);
                        mBtnBind.setText(R.string.d9_ucenter_bind_phone_btn_bind);
                        // Re-running setupViews switches between the bound and to-bind sections
                        // when user info has changed.
                        setupViews();
                    }
                });
            }
        });
    }

}
