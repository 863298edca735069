/*
 * Shows the user center: the current account name, a switch-user action, a change-password link,
 * an optional phone-binding entry and a close button. One shared click listener dispatches on each
 * view's tag string, so tags must contain the expected keys. refreshBindPhone runs on setup and on
 * every resume, so returning from the binding screen updates the phone state.
 */
package com.obdero.sdk.user;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obdero.sdk.R;
import com.obdero.sdk.api.D9SDK;
import com.obdero.sdk.api.D9SDKImpl;

public class UserCenterActivity extends Activity {

	/**
	 * Matches by substring of the tag; views without a tag are ignored.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String tag = (String)v.getTag();
			if (tag == null)
				return;

			// Turns off auto login before logging out, so the next login shows the login screen
			// again.
			if (tag.contains("d9_ucenter_switch_user")) {
			    finish();
			    LoginMgr.getInstance().setAutoLogin(false);
			    D9SDKImpl.getInstance().logOut();
			} else if (tag.contains("d9_ucenter_chgpwd")) {
			    Intent intent = new Intent( UserCenterActivity.this, ChgPwdActivity.class);
			    startActivity(intent);
			} else if (tag.contains("d9_ucenter_bg_bind_phone")) {
			    D9SDK.UserInfo info = D9SDK.getInstance().getUserInfo();
			    // Tapping does nothing when no user is logged in or the phone is already bound.
			    if (info == null || info.phonebound) return;
			    Intent intent = new Intent( UserCenterActivity.this, BindPhoneActivity.class);
                startActivity(intent);
			} else if (tag.contains("d9_header_close")) {
				finish();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.d9_ucenter_main);
		setupViews();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rereads user info here so a binding made in another screen shows up when this one comes
		// back.
		refreshBindPhone();
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setContentView(R.layout.d9_ucenter_main);
        setupViews();
    }

    private void setupViews(){
		View v = findViewById(R.id.d9_ucenter_switch_user);
		v.setOnClickListener(mOnClickListener);
		v = findViewById(R.id.d9_ucenter_chgpwd);
		v.setOnClickListener(mOnClickListener);
	    v = findViewById(R.id.d9_ucenter_item_bind_phone);
	    v.setOnClickListener(mOnClickListener);
	    // The binding entry is visible only when the config string is exactly "true".
	    String enablePhone = getString(R.string.d9_string_cfg_enable_bind_phone);
	    if(null != enablePhone && enablePhone.contentEquals("true")){
	        v.setVisibility(View.VISIBLE);
	    } else {
	        v.setVisibility(View.GONE);
	    }
		v = findViewById(R.id.d9_header_close);
		v.setOnClickListener(mOnClickListener);

		TextView tv = (TextView)findViewById(R.id.d9_header_inc_title);
		tv.setText(R.string.d9_ucenter_title);

        refreshBindPhone();
	}

    /**
     * Sets the name from current user info; with no user info the views keep their layout
     * defaults.
     */
    void refreshBindPhone() {
        TextView tv = (TextView)findViewById(R.id.d9_ucenter_name);
        D9SDK.UserInfo info = D9SDK.getInstance().getUserInfo();
        if (info != null) {
            tv.setText(info.account);
            // Only switches to the bound state; nothing here switches back to the unbound view.
            if (info.phonebound) {
                findViewById(R.id.d9_ucenter_bind_phone).setVisibility(View.GONE);
                findViewById(R.id.d9_ucenter_phone_bound).setVisibility(View.VISIBLE);
            }
        }
    }
}
