package com.obdero.sdk.api;

import android.app.Activity;

public class D9SDK  implements D9SDKLifeCycle
{
    private static final String TAG = "D9SDK";

    private static D9SDK mD9SDK ;
    public D9SDK() {
        super();
    }

    public static final int CODE_USER_LOGIN_SUCCESS = 0;
    public static final int CODE_USER_LOGIN_CANCEL = 1;
    public static final int CODE_USER_LOGIN_FAIL = 2;
    public static final int CODE_USER_LOGOUT = 3;
    public static final int CODE_PAY_SUCCESS = 0;
    public static final int CODE_PAY_CANCEL = 1;
    public static final int CODE_PAY_FAIL = 2;

	public static final int ORIENTATION_PORTRAIT  = 0;  //竖屏
	public static final int ORIENTATION_LANDSCAPE = 1;  //横屏


    /**
     * Class represents user info
     */
    static public class UserInfo
    {
        public String uid;
        public String account;
        public boolean isnew = false;//this indicates the account is first time logined
        public boolean phonebound = false;  //是否绑定手机
    }


    public static interface D9SDKCallback{
        //Empty
    }

    public static interface LoginCallback extends D9SDKCallback{
        void onLoginResult(int code,UserInfo u);
    }

    public static interface PayCallback extends D9SDKCallback{
        void onPayResult(int code);
    }

    public static D9SDK getInstance()
    {
        if(mD9SDK==null){
            mD9SDK = new D9SDK();
        }
        return mD9SDK;
    }

    public void init(Activity activity,String appId,String clientAppKey){
        D9SDKImpl.getInstance().init(activity,appId, clientAppKey);
    }

    public void setActivity(Activity activity){
        D9SDKImpl.getInstance().setActivity(activity);
    }


    @Override
    public void onPause() {
        D9SDKImpl.getInstance().onPause();
    }



    @Override
    public void onResume() {
        D9SDKImpl.getInstance().onResume();
    }

    @Override
    public void onStop() {
        D9SDKImpl.getInstance().onStop();

    }
    @Override
    public void onStart() {
        D9SDKImpl.getInstance().onStart();
    }

    public void destroy(){
        D9SDKImpl.getInstance().destroy();
    }


    public void setLoginCallback(LoginCallback loginCallback){
        D9SDKImpl.getInstance().setLoginCallback(loginCallback);
    }

    public void setPayCallback(PayCallback payCallback){
        D9SDKImpl.getInstance().setPayCallback(payCallback);
    }

    public void login(){
        D9SDKImpl.getInstance().login();
    }

	public void switchAccount(){
		D9SDKImpl.getInstance().switchAccount();
		
	}
	
    public boolean isLogined(){
        return D9SDKImpl.getInstance().isLogined();
    }

    public void logOut(){
        D9SDKImpl.getInstance().logOut();
    }

    public UserInfo getUserInfo(){
        return D9SDKImpl.getInstance().getUserInfo();
    }

	/**
	 * Set display orientation
	 * @param orientation
	 *        ORIENTATION_PORTRAIT for portrait, ORIENTATION_LANDSCAPE for landscape.
	 */
	public void setOrientation(int orientation){
		D9SDKImpl.getInstance().setOrientation(orientation);
	}
	
	/**
	 * Get display orientation
	 * @return
	 *         ORIENTATION_PORTRAIT for portrait, ORIENTATION_LANDSCAPE for landscape.
	 */
	public int getOrientation(){
		return D9SDKImpl.getInstance().getOrientation();
	}

    /**
     * Enable or disable debug log
     * @param enable
     */
    public void setDbgLogEnabled(boolean enable){
        D9SDKImpl.getInstance().setDbgLogEnabled(enable);
    }

    /**
     * Get channel ID
     * @return
     */
    public String getChannelId(){
        return D9SDKImpl.getInstance().CHANNEL_ID;
    }

    /**
     * Set extra string for game center page
     * @param extra
     */
    public void setGameCenterExtra(String extra){
        D9SDKImpl.getInstance().setGameCenterExtra(extra);
    }

    /**
     * Set extra (key-value pair) for game center page
     * @param key
     * @param value
     */
    public void addGameCenterExtra(String key, String value){
        D9SDKImpl.getInstance().setGameCenterExtra(key,value);
    }

    /**
     * Set whether the game center page is shown or not
     * @param bool
     */
    public void setShowGameCenter(boolean bool){
        D9SDKImpl.getInstance().setShowGameCenter(bool);
    }
}
