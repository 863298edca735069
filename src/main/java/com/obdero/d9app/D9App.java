/*
 * A facade that the game calls into. One lazily created shared instance holds the activity, app
 * id, key and channel id. It forwards user, role, payment and event reports to a stats object and
 * hands update checks to an updater. init must run first; until then the report methods do nothing
 * and setUserId only stores the id, because the stats object is null. The channel id comes from
 * the D9_CHANNEL_ID manifest meta-data and stays "Default" when that value is missing or empty.
 */
package com.obdero.d9app;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.obdero.d9app.stats.StatsImpl;
import com.obdero.d9app.update.D9AppUpdate;
import com.obdero.sdk.api.D9SDKImpl;

public class D9App {
	
	private static final String TAG="D9SDK";
	public static boolean D9APP_DEBUG=false;
	private static D9App mInstance;
    /**
     * The instance is created on the first call, and every later call returns the same object.
     */
    public static D9App getInstance() {
    	if (mInstance == null) {
    		mInstance = new D9App();
    	}
    	return mInstance;
    }
	
	private Activity mActivity;
	private D9AppUpdate mD9AppUpdate;
	private StatsImpl mStatsImpl;
	private String mAppId;
	private String mAppKey;
	/**
	 * This value is kept when the manifest gives no usable channel id.
	 */
	private String mChannelId="Default";
	private String mUid="";
	
	public D9App() {
		
	}
	
    public interface UpdateCallback {
    	void onUpdateAvailable(int chanceOfUpdate);
    	void onUpdateStarted();
    	void onUpdateCanceled(int cancelTimes);
    }
    
    public void init(Activity activity, String appId, String appkey, D9App.UpdateCallback updateCallback) {
    	mActivity = activity;
    	mAppId = appId;
    	mAppKey = appkey;
    	// mActivity must already be set, because getChannelIdFromMeta uses it to reach the package
    	// manager.
    	String channelId=getChannelIdFromMeta();
    	if (channelId!=null&&channelId.length()>0) {
    	    mChannelId=channelId;
    	}
    	
    	// Both helpers receive the resolved channel id, so they are created only after it has been
    	// chosen.
    	mStatsImpl = new StatsImpl();
    	mStatsImpl.init(activity, appId, appkey, mChannelId);
    	
    	mD9AppUpdate = new D9AppUpdate();
    	mD9AppUpdate.init(activity, appId, appkey, mChannelId, updateCallback);
    	
    	// Startup and install are reported only after the stats object has been initialised.
    	mStatsImpl.reportStartup();
    	mStatsImpl.reportInstall();
	}
    
    public void destroy() {
    	if (mD9AppUpdate != null) {
    		mD9AppUpdate.destroy();
    	}
    	if (mStatsImpl != null) {
    		mStatsImpl.destroy();
    	}
    }
    
    /**
     * The id is always stored, but it is forwarded only when the stats object already exists.
     */
    public void setUserId(String uid) {
    	mUid = uid;
    	if (mStatsImpl != null) {
    		mStatsImpl.setUserId(uid);
    	}
    }
    
	/**
     * 角色上报
	 * @param serverId 游戏区服ID
	 * @param roleId 角色ID
	 * @param name 角色名
	 * @param level 角色等级
	 * @param exp 角色经验
	 * @param gold 金钱数量
	 */
    public void reportRoleInfo(String serverId, String roleId, String name, int level, long exp, int gold) {
    	if (mStatsImpl != null) {
    		mStatsImpl.reportRoleInfo(serverId, roleId, name, level, exp, gold);
    	}
    }
    
    public void reportPay(String serverId, String roleId, String price, String productId) {
    	if (mStatsImpl != null) {
    		mStatsImpl.reportPay(serverId, roleId, price, productId);
    	}
    }
    
    public void reportEvent(String eventId) {
    	if (mStatsImpl != null) {
    		mStatsImpl.reportEvent(eventId);
    	}
    }
    
    /**
     * 事件统计
     * @param eventId
     * @param ext1
     * @param ext2
     * @param int1
     */
    public void reportEvent(String eventId, String ext1, String ext2, int int1) {
    	if (mStatsImpl != null) {
    		mStatsImpl.reportEvent(eventId, ext1, ext2, int1);
    	}
    }
    
    /**
     * Any failure, such as a missing meta-data bundle, is caught and returns the empty string,
     * which init treats as having no channel; a missing key returns null, which init also skips.
     */
    private String getChannelIdFromMeta() {
        String val="";  
        try {  
            ApplicationInfo appInfo = mActivity.getPackageManager()  
                    .getApplicationInfo(mActivity.getPackageName(), PackageManager.GET_META_DATA);  
            val=appInfo.metaData.getString("D9_CHANNEL_ID"); 
        } catch (Exception e) {  
            e.printStackTrace();  
        }
        D9SDKImpl.getInstance().logDbg(TAG, "getChannelIdFromMeta:"+val);
        return val;
     }
}
