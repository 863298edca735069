/*
 * Holds the SDK's runtime state in a lazily created singleton, and D9SDK delegates every one of
 * its calls to it. init stores the app id, key and activity, reads the channel id from manifest
 * meta-data and the game-center flag from a string resource, and routes the floating icon's clicks
 * to the user center or the game center. Login state comes from LoginMgr. The floating icon is
 * shown on resume only while logged in and is hidden on pause. The game center URL is built from
 * the stored extras plus app id, channel and uid, followed by a sorted, signed query string.
 */
package com.obdero.sdk.api;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.obdero.browser.D9Browser;
import com.obdero.sdk.R;
import com.obdero.sdk.user.LoginMgr;
import com.obdero.sdk.user.UserCenterActivity;
import com.obdero.sdk.util.Config;
import com.obdero.sdk.util.UiUtil;
import com.obdero.sdk.util.Util;
import com.obdero.sdk.widget.FloatViewIcon;
import com.obdero.sdk.widget.FloatViewWelcome;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class D9SDKImpl{

    private static final String TAG="D9SDKImpl";

    private static D9SDKImpl mInstance=null;
    /**
     * Static, so these outlive destroy(), which only drops the instance; a fresh instance keeps
     * signing with the previous key until init runs again.
     */
    private static String APPID = null;
    private static String APPKEY = null;


    private Activity mActivity;
    private D9SDK.LoginCallback mLoginCallback;
    private D9SDK.PayCallback mPayCallback;

    /**
     * Replaced in init by a non-empty D9_CHANNEL_ID meta-data value, and sent to the game center
     * as platformid.
     */
    public String CHANNEL_ID = "Default";

    private int mOrientation = D9SDK.ORIENTATION_PORTRAIT;

    public boolean mAutoLogin = true;

    public boolean ENABLE_CHANNELID = true;
    private boolean mIsDbgLogEnabled = true;
    /**
     * Grows with each call in insertion order and keeps duplicate keys; nothing in this class
     * removes entries.
     */
    private List<NameValuePair> mGameCenterExtras = new LinkedList<NameValuePair>();

    public boolean mShowGameCenter = true;

    public D9SDKImpl(){
        super();
    }

    public static D9SDKImpl getInstance(){
        if(mInstance == null){
            mInstance = new D9SDKImpl();
        }
        return mInstance;
    }
    public void init(Activity activity,String appId,String clientAppKey){

        APPID = appId;
        APPKEY = clientAppKey;
        // Must be set before getChannelIdFromMeta, which reaches the package manager through
        // mActivity.
        mActivity = activity;

        String ch = getChannelIdFromMeta();
        // A null or empty result keeps the current channel id.
        if(ch!=null && ch.length()>0){
            CHANNEL_ID = ch;
            D9SDKImpl.getInstance().logDbg(TAG, "SDK Channel ID:" + CHANNEL_ID);
        }

        if(CHANNEL_ID.contains("REP_")){
            UiUtil.showToast(activity, "WARNING: CHANNEL ID INVALID!");
        }

        if(!ENABLE_CHANNELID){
            Log.e(TAG, "ENABLE_CHANNELID should be set for new dist server");
            UiUtil.showToast(activity, "ENABLE_CHANNELID should be set.");
        }

        if(Config.D9_HOST.contains("test")){
            UiUtil.showToast(activity, "D9SDK in test env");
        }

        // Only the exact string "true" enables the game center; any other value disables it and
        // overrides an earlier setShowGameCenter call.
        String enable_gamecenter = activity.getString(R.string.d9_string_cfg_enable_homepage);
        if(enable_gamecenter!=null && enable_gamecenter.contentEquals("true")){
            mShowGameCenter = true;
        }else{
            mShowGameCenter = false;
        }

        // The listener is replaced on every init, and tags other than ucenter and homepage are
        // ignored.
        FloatViewIcon.getInstance().setItemClickListener(new FloatViewIcon.ItemClickListener() {
            @Override
            public void onClick(String tag) {
                Log.d(TAG, "ItemClick :" + tag);
                if(tag!=null){
                    if(tag.contentEquals("ucenter")){
                        floatOpenItemUCenter();
                    }else if(tag.contentEquals("homepage")){
                        floatOpenItemHomepage();
                    }
                }
            }
        });
    }
    
    public String getChannelIdFromMeta(){
      String channel = "";
      try  {
          // If the manifest has no meta-data bundle, the exception is caught and an empty string
          // is returned; a missing key returns null instead.
          ApplicationInfo info = mActivity.getPackageManager().getApplicationInfo(mActivity.getPackageName(), PackageManager.GET_META_DATA);
          channel = info.metaData.getString("D9_CHANNEL_ID");
      }  
      catch (Exception e){
          D9SDKImpl.getInstance().logDbg(TAG, "D9_CHANNEL_ID not set");
      }
      D9SDKImpl.getInstance().logDbg(TAG, "getChannelIdFromMeta:"+channel);
      
      return channel;
    }

    public void setActivity(Activity activity){
        mActivity = activity;
    }

    public void setGameCenterExtra(String extra){
        mGameCenterExtras.add(new BasicNameValuePair("extra",extra));
    }

    public void setGameCenterExtra(String key, String value){
        mGameCenterExtras.add(new BasicNameValuePair(key,value));
    }

    public void onPause() {
        FloatViewIcon.getInstance().hide();
    }

    public void onResume() {
        // Checks LoginMgr's state rather than isLogined(), and shows nothing while no activity is
        // set.
        if(mActivity!=null && LoginMgr.getInstance().isLogined()){
            FloatViewIcon.getInstance().show(mActivity);
        }

    }

    public void onStop() {
    }

    public void onStart() {
    }

    public void destroy() {
        FloatViewIcon.getInstance().destroy();
        FloatViewWelcome.exit();
        LoginMgr.getInstance().destroy();

        // Dropping the singleton makes the next getInstance build a fresh object with default
        // fields and no callbacks.
        mInstance = null;
    }

	public void setOrientation(int orientation){
		mOrientation = orientation;
    }

	public int getOrientation(){
		return mOrientation;
	}

    public void setLoginCallback(D9SDK.LoginCallback loginCallback){
        mLoginCallback = loginCallback;
    }

    public void setPayCallback(D9SDK.PayCallback payCallback){
        mPayCallback = payCallback;
    }

    public void login() {
        LoginMgr.getInstance().login(mLoginCallback);
    }
	
	public void switchAccount(){
		// Logging out first means the login UI opens with no current user; the same login callback
		// receives the result.
		logOut();
		LoginMgr.getInstance().loginWithUI(mLoginCallback);
	}

    public void loginWithUi(){
        LoginMgr.getInstance().loginWithUI(mLoginCallback);
    }


    public boolean isLogined(){
        D9SDK.UserInfo info = LoginMgr.getInstance().getUserInfo();
        // A user info object without a uid counts as logged out.
        if(info != null && info.uid!=null){
            return true;
        }
        return false;
    }

    public void logOut(){
        LoginMgr.getInstance().doLogout();
    }

    public D9SDK.UserInfo getUserInfo(){
        return  LoginMgr.getInstance().getUserInfo();
    }


    public void notifyPayResult(int code){

        // Pay results are dropped when no pay callback is registered.
        if(mPayCallback!=null) {
            mPayCallback.onPayResult(code);
        }
    }



    public Activity getContext(){
        return mActivity;
    }

    public void logDbg(String TAG,String info){
        if(mIsDbgLogEnabled){
            // Tags are prefixed, so the tag D9SDKImpl logs under D9SDKLog.D9SDKImpl.
            Log.d("D9SDKLog."+TAG, info);
        }
    }

    public String getAppId(){
        return APPID;
    }

    private void floatOpenItemUCenter(){
        // A user who is not logged in gets the login UI instead of the user center.
        if(!isLogined())
        {  loginWithUi(); }
        else {
            Intent it = new Intent(mActivity, UserCenterActivity.class);
            mActivity.startActivity(it);

        }
    }

    private void floatOpenItemHomepage(){
        Log.d(TAG,"openhomepage:GAMECENTER");
        if(mActivity!=null) {
            String url = mActivity.getResources().getString(R.string.d9_string_game_homepage);
            // Works on a copy so that the in-place sort in toUrlParams leaves the stored extras in
            // their order.
            List<NameValuePair> extra = new LinkedList<NameValuePair>();

            extra.addAll(mGameCenterExtras);
            extra.add(new BasicNameValuePair("appid",D9SDKImpl.getInstance().getAppId()));
            extra.add(new BasicNameValuePair("platformid",D9SDKImpl.getInstance().CHANNEL_ID));
            D9SDK.UserInfo u = D9SDKImpl.getInstance().getUserInfo();
            // The uid is added only for a logged-in user, so only then does the signature cover
            // it.
            if(u != null && u.uid!=null)
                extra.add(new BasicNameValuePair("uid",u.uid));
            String param = toUrlParams(extra);
            url = url + param;
            logDbg(TAG, "Open game center " + url);
            String title = mActivity.getString(R.string.d9_gamecenter_title);
            D9Browser.start(mActivity, url, title);
        }
    }

    /**
     * Sorts the params by name in place, joins name=encoded-value pairs after a question mark, and
     * appends sign, the MD5 of all raw values in sorted order followed by the app key. For appid=a
     * and uid=7 the result is ?appid=a&uid=7&sign=md5 of "a7" plus the key.
     */
    private String toUrlParams(List<NameValuePair> params){
        String paramstr = "?";
        Collections.sort(params, new Comparator<NameValuePair>() {
            @Override
            public int compare(NameValuePair v1, NameValuePair v2){
                return v1.getName().compareTo(v2.getName());
            }
        });

        String toSign = "";
        int i;
        for( i = 0; i < params.size(); i++ ) {

            NameValuePair nvp =  params.get(i);
            // Raw values rather than encoded ones feed the signature, and names are not part of
            // it.
            toSign += nvp.getValue();
            if(i > 0){paramstr += "&";}
            paramstr += nvp.getName() + "=" + Uri.encode(nvp.getValue());
        }

        toSign += APPKEY == null ? "" : APPKEY;
        // With no params the result is just ?sign=..., because the separator is added only after
        // at least one pair.
        if( i > 0 )
        {  paramstr += "&";}
        paramstr += "sign=" + Util.md5(toSign);

        return paramstr;
    }

    /**
     *
     * @param enable : true enables D9SDK debug log
     */
    public void setDbgLogEnabled(boolean enable){
        mIsDbgLogEnabled = enable;
    }

    /**
     * Set whether the game center page is shown or not
     * @param bool : true shows the game center page
     */
    public void setShowGameCenter(boolean bool){
        mShowGameCenter = bool;
    }
}
