/*
 * Lets the signed-in user change their password: the click handler validates the old and new
 * entries, sends the change through LoginMgr under the current account name, and on success writes
 * the new password to the default saved account and closes the screen.
 */
package com.obdero.sdk.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obdero.sdk.R;
import com.obdero.sdk.api.D9SDK;
import com.obdero.sdk.util.UiUtil;
import com.obdero.sdk.util.Util;

public class ChgPwdActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d9_ucenter_chgpwd);
        setupViews();
    }

    private void setupViews() {
        final View btnChgPwd = findViewById(R.id.d9_ucenter_chgpwd_btn);
        btnChgPwd.setOnClickListener(mOnClickListener);
        final View btnClose = findViewById(R.id.d9_header_close);
        btnClose.setOnClickListener(mOnClickListener);
        final TextView headTitle = (TextView) findViewById(R.id.d9_header_inc_title);
        headTitle.setText(R.string.d9_ucenter_chgpwd_title);

        final TextView acctName = (TextView) findViewById(R.id.d9_ucenter_name);
        D9SDK.UserInfo user = D9SDK.getInstance().getUserInfo();
        if (user != null) {
            acctName.setText(user.account);
        }
    }

    /**
     * Serves both registered controls; any click other than the tagged close control is treated as
     * the change-password button.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            final String tag = (String) v.getTag();
            if (tag != null && tag.contains("d9_header_close")) {
                ChgPwdActivity.this.finish();
                return;
            }

            final EditText editPwd = (EditText) findViewById(R.id.d9_ucenter_chgpwd_old);
            final EditText editNewPwd = (EditText) findViewById(R.id.d9_ucenter_chgpwd_new);

            final String pwd = editPwd.getText().toString();
            final String newPwd = editNewPwd.getText().toString();
            final D9SDK.UserInfo user = D9SDK.getInstance().getUserInfo();

            // checkInputPwd returns a message when the input is rejected and null when it passes,
            // so bad input is reported before the user info is checked.
            String errMsg = Util.checkInputPwd(ChgPwdActivity.this, pwd, newPwd);
            if (errMsg != null) {
                UiUtil.showToast(ChgPwdActivity.this, errMsg);
                return;
            }
            // Without user info there is no account name to send, so the change is reported as
            // failed without calling LoginMgr.
            if (user == null) {
                UiUtil.showToast(ChgPwdActivity.this, ChgPwdActivity.this.getString(R.string.d9_ucenter_chgpwd_failed));
                return;
            }
            LoginMgr.getInstance().doChgPwd(user.account, pwd, newPwd, new D9SDK.LoginCallback() {
                @Override
                public void onLoginResult(int code, D9SDK.UserInfo userInfo) {
                    if (code == LoginMgr.CODE_CHGPWD_SUCCESS) {
                        UiUtil.showToast(ChgPwdActivity.this, ChgPwdActivity.this.getString(R.string.d9_ucenter_chgpwd_succeed));
                        // The stored credentials are updated before save so that the persisted
                        // default account holds the new password; without it the saved account
                        // would keep the old one.
                        AccountMgr.getInstance().getDefault().setNamePwd(user.account, newPwd);
                        AccountMgr.getInstance().save();
                        ChgPwdActivity.this.finish();
                    } else if (code == LoginMgr.CODE_CHGPWD_FAIL_PWD_WRONG) {
                        UiUtil.showToast(ChgPwdActivity.this, ChgPwdActivity.this.getString(R.string.d9_ucenter_chgpwd_pwd_wrong));
                    } else {
                        UiUtil.showToast(ChgPwdActivity.this, ChgPwdActivity.this.getString(R.string.d9_ucenter_chgpwd_failed));
                    }
                }
            });
        }
    };

}
