/*
 * Queues analytics events (install, startup, role info, payment and custom events) as key-value
 * maps and posts them from a dedicated looper thread to a server endpoint chosen by event type.
 * Each public report method builds its map on top of getBasicEventInfo, appends it to the shared
 * mReports list under the object lock, and asks the send thread to flush after half a second. The
 * send handler copies the list, posts each report, removes the ones the server accepted and, if
 * any remain, reschedules itself with a growing delay. init must run first because it creates the
 * list and starts the thread, and destroy stops that thread's looper.
 */
package com.obdero.d9app.stats;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.obdero.d9app.D9AppHttpUtil;
import com.obdero.d9app.D9AppUtil;
import com.obdero.sdk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class StatsImpl {
    private static final String TAG = "D9App.StatsImpl";

    /**
     * Type codes stored in each Report; the send handler maps 0 to 3 to their own endpoints and
     * every other value, including 4, to the custom event endpoint.
     */
    private static final int REPORT_TYPE_INSTALL  = 0;
    private static final int REPORT_TYPE_STARTUP  = 1;
    private static final int REPORT_TYPE_ROLEINFO = 2;
    private static final int REPORT_TYPE_PAY      = 3;
    private static final int REPORT_TYPE_CUSTOM   = 4;

    private Context mContext;
    private String mAppId;
    private String mAppKey;
    private String mChannelId;
    private String mUid;
    /**
     * Pending reports, shared between the caller's thread and the send thread; adds, removes and
     * the snapshot copy all synchronize on this StatsImpl.
     */
    private List<Report> mReports;
    private SendThread mThread;
    /**
     * Handler bound to the send thread's looper; it stays null until SendThread.run has prepared
     * the looper, so sends requested earlier rely on mInitHasReports instead.
     */
    private Handler mHandler;
    /**
     * Set by every sendReportMsg call so that reports queued before mHandler exists are flushed
     * once the send thread starts.
     */
    private boolean mInitHasReports; 

    // retry delays in seconds after failed sends
    private int[] mWaits = new int[] { 20, 60, 120, 180, 300, 600, 1200 };
    /**
     * Count of consecutive failed flushes since the last new report, used as mWaits index
     * mTryCnt-1. Example: the first failure waits 20 s and the seventh waits 1200 s; after an
     * eighth failure no retry is scheduled until another report arrives.
     */
    private int mTryCnt = 0;

    /**
     * Must be called before any report method, since it creates the report list and starts the
     * send thread, whose handler appears asynchronously.
     */
    public void init(Activity context, String appid, String appkey, String channelId) {
        mContext = context;
        mAppId = appid;
        mAppKey = appkey;
        mChannelId = channelId;
        
        mReports = new LinkedList<Report>();
        mThread = new SendThread();
        mThread.start();
    }
    
    public void setUserId(String uid) {
        mUid = uid;
    }
    
    /**
     * Quits the send thread's looper, which drops any scheduled flush; reports still in mReports
     * are not sent after this.
     */
    public void destroy() {
        if (mThread!=null && mThread.mLooper!=null) {
            mThread.mLooper.quit();
        }
    }

    public void reportStartup() {
        Log.d(TAG, "reportStartup");

        Map<String, String> values = getBasicEventInfo();
        values.put("eventid", "startup");
        addReport(new Report(REPORT_TYPE_STARTUP, values));
        sendReportMsg();
    }

    public void reportInstall() {
        Log.d(TAG, "reportInstall");
        // The stored value is the package name of the last install report; when it equals the
        // current package name the report is skipped, so install is queued at most once per
        // package name on this device.
        String lastPackageName = D9AppUtil.getPrefString(mContext, "d9app.install.lastver", "");
        String packageName = mContext.getPackageName();
        
        if (lastPackageName!=null && packageName !=null && lastPackageName.contentEquals(packageName)) {
            Log.d(TAG, "skip reportInstall");
        } else {
            Map<String, String> values = getBasicEventInfo();

            String imei = D9AppUtil.getIMEI(mContext);
            String mac = D9AppUtil.getLocalMacAddress(mContext);
            String op = D9AppUtil.getOperator(mContext);

            values.put("eventid", "install");
            values.put("packagename", mContext.getPackageName());
            values.put("os", "android");
            values.put("model", D9AppUtil.getModel(mContext));
            values.put("sysversion", D9AppUtil.getOsVersion(mContext));
            // Identifiers are added only when non-empty, so the server sees an absent key rather
            // than an empty value.
            if (imei != null && imei.length() > 0) {
                values.put("imei", imei);
            }
            if (mac != null && mac.length() > 0) {
                values.put("mac", mac);
            }
            if (op != null && op.length() > 0) {
                values.put("operator", op);
            }
            values.put("simulator", D9AppUtil.isSimulator(mContext));
            
            addReport(new Report(REPORT_TYPE_INSTALL, values));
            // The marker is saved as soon as the report is queued, not after the server accepts
            // it.
            D9AppUtil.savePrefString(mContext, "d9app.install.lastver", packageName);
            sendReportMsg();
        }
    }

    public void reportRoleInfo(String serverid, String roleid, String name, int level, long exp, int gold) {
        Log.d(TAG, "reportUser");

        Map<String, String> values = getBasicEventInfo();

        values.put("eventid", "roleinfo");
        values.put("serverid", serverid);
        values.put("roleid", roleid);
        values.put("name", name);
        values.put("level", String.valueOf(level));
        values.put("exp", String.valueOf(exp));
        values.put("gold", String.valueOf(gold));

        addReport(new Report(REPORT_TYPE_ROLEINFO, values));
        sendReportMsg();
    }

    public void reportPay(String serverid, String roleid, String price, String productid) {
        Log.d(TAG, "reportPay");

        Map<String, String> values = getBasicEventInfo();

        values.put("eventid", "pay");
        values.put("serverid", serverid);
        values.put("roleid", roleid);
        values.put("productid", productid);
        values.put("price", price);

        addReport(new Report(REPORT_TYPE_PAY, values));
        sendReportMsg();
    }

    /**
     * ext1 and ext2 are left out when null or empty, while int1 is always sent as a decimal
     * string.
     */
    public void reportEvent(String eventid, String ext1, String ext2, int int1) {
        Log.d(TAG, "reportPay");

        Map<String, String> values = getBasicEventInfo();

        // Null ids and the four built-in event ids are rejected silently, so custom events never
        // share an id with the fixed report types.
        if (eventid==null || (
            eventid.contentEquals("install")  || 
            eventid.contentEquals("startup")  || 
            eventid.contentEquals("roleinfo") ||
            eventid.contentEquals("pay")
            )) {
            return;
        }
        
        values.put("eventid", eventid);
        if (ext1 !=null && ext1.length()>0) {
            values.put("ext1", ext1);
        }
        if (ext2 !=null && ext2.length()>0) {
            values.put("ext2", ext2);
        }
        values.put("int1", String.valueOf(int1));

        addReport(new Report(REPORT_TYPE_CUSTOM, values));
        sendReportMsg();
    }

    public void reportEvent(String eventid) {
        Log.d(TAG, "reportEvent");
        Map<String, String> values = getBasicEventInfo();

        if (eventid==null || (
            eventid.contentEquals("install")  || 
            eventid.contentEquals("startup")  || 
            eventid.contentEquals("roleinfo") ||
            eventid.contentEquals("pay")
            )) {
            return;
        }
        
        values.put("eventid", eventid);
        addReport(new Report(REPORT_TYPE_CUSTOM, values));
        sendReportMsg();
    }
    
    /**
     * Builds the fields common to every report: app id, channel id sent as platformid, device id
     * and app version name, plus uid only once setUserId has set one. A fresh map is returned on
     * each call, so every report owns its own values.
     */
    private Map<String, String> getBasicEventInfo() {
        Map<String, String> values = new HashMap<String, String>();
        values.put("appid", mAppId);
        values.put("platformid", mChannelId);
        values.put("deviceid", D9AppUtil.getDeviceId(mContext));
        
        if (mUid != null) {
            values.put("uid", mUid);
        }

        values.put("version", D9AppUtil.getVersionName(mContext));

        return values;
    }

    /**
     * Resets the retry counter because a new report restarts the backoff schedule, then asks for a
     * flush in 500 ms; several reports in quick succession each schedule a message, and each flush
     * sends the whole list.
     */
    private void sendReportMsg() {
        mTryCnt = 0;
        if (mHandler != null) {
            mHandler.sendEmptyMessageDelayed(MSG_SEND, 500);
        }
        mInitHasReports = true;
    }

    /**
     * Synchronized with delReport and the snapshot in SendHandler, because reports are added on
     * the caller's thread while the send thread removes them.
     */
    private synchronized void addReport(Report report) {
        Log.d(TAG, "Add report " + report.reportType);
        mReports.add(report);
    }

    private synchronized void delReport(Report report) {
        Log.d(TAG, "Del report " + report.reportType);
        mReports.remove(report);
    }

    private static final int MSG_SEND = 0;

    /**
     * Runs on the send thread: each MSG_SEND posts every pending report once and then decides on a
     * retry; any exception ends the pass silently and leaves unsent reports queued.
     */
    private class SendHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                case MSG_SEND:
                    do {
                        Log.d(TAG, "Do send now");
                        List<Report> dels = new ArrayList<Report>();
                        List<Report> reports;
                        synchronized (StatsImpl.this) {
                            // Works on a copy so the network calls run without holding the lock
                            // and new reports can be added meanwhile.
                            reports = new ArrayList<Report>(mReports);
                        }
                        for (Report report : reports) {
                            // The endpoint is the base URL string resource with a type-specific
                            // suffix appended directly, with no separator added.
                            String url = mContext.getString(R.string.d9app_string_stats_url);
                            if (report.reportType == REPORT_TYPE_INSTALL) {
                                url += "confirmdevice";
                            } else if (report.reportType == REPORT_TYPE_STARTUP) {
                                url += "confirmstartup";
                            } else if (report.reportType == REPORT_TYPE_ROLEINFO) {
                                url += "confirmrole";
                            } else if (report.reportType == REPORT_TYPE_PAY) {
                                url += "confirmpay";
                            } else {
                                url += "confirmevent";
                            }
                            boolean success = sendPost(report.values, url);
                            if (success) {
                                dels.add(report);
                            }
                        }
                        // Only reports the server confirmed are removed; failed ones stay for the
                        // next pass.
                        for (Report report : dels) {
                            delReport(report);
                        }
                        // Anything left counts as a failed flush, including reports added during
                        // this pass; once mTryCnt passes the seven entries of mWaits, no automatic
                        // retry is scheduled.
                        if (mReports.size()>0) {
                            mTryCnt++;
                            if (mTryCnt<=mWaits.length) {
                                Log.d(TAG, "Do send fail, schedule next report after:"
                                        + mWaits[mTryCnt-1] );
                                mHandler.sendEmptyMessageDelayed(MSG_SEND, ( (long)mWaits[mTryCnt-1])*1000 );
                            }
                        }
                    } while (false);
                    break;
                }
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * Owns the looper that SendHandler runs on; mLooper is published so destroy can quit it.
     */
    private class SendThread extends Thread {
        public Looper mLooper; 

        public void run() {
            Looper.prepare();
            
            mLooper = Looper.myLooper();
            // Created on this thread after Looper.prepare, so the Handler binds to this thread's
            // looper rather than the caller's.
            mHandler = new SendHandler();
            // Replays a flush request for reports queued while mHandler was still null.
            if (mInitHasReports) {
                sendReportMsg();
            }
            Log.d(TAG, "SendThread looper=" + mLooper);

            Looper.loop();
        }
    }

    /**
     * Posts every map entry as a form field through D9AppHttpUtil.post and treats any non-empty
     * response containing the text success as accepted; a null or empty response means failure and
     * the report stays queued.
     */
    private static boolean sendPost(Map<String, String> m, String url) {
        Log.d(TAG, "********************sendPost.start url=" + url);
        List<NameValuePair> paires = new ArrayList<NameValuePair>();
        Set<String> keys = m.keySet();
        for (String key : keys) {
            paires.add(new BasicNameValuePair(key, m.get(key)));
            Log.d(TAG, "\t sendPost.add: " + key + ":" + m.get(key));
        }

        String json = D9AppHttpUtil.post(url, paires);
        
        if (json!=null && json.length()>=1 && json.contains("success")) {
            return true;
        }

        return false;
    }

    /**
     * One queued event: its type code selects the endpoint and its map becomes the POST fields.
     */
    private class Report {
        public int reportType;
        public Map<String, String> values;

        public Report(int reportType, Map<String, String> values) {
            this.reportType = reportType;
            this.values = values;
        }

        /**
         * With type -1 the send handler falls through to the custom event endpoint.
         */
        public Report(Map<String, String> values) {
            this.reportType = -1;
            this.values = values;
        }
    }
}
