/*
 * Checks a server for a newer app version, shows an update dialog and downloads either a full APK
 * or a binary diff that the native apkdiff library patches against the installed APK. init
 * registers a download-complete receiver and starts doCheckUpdate on a background thread;
 * parseUpdateInfo fills mUpdateInfo and posts showUpdate to the main thread. Confirming the dialog
 * calls startDownload, which installs a file already on disk, enqueues a DownloadManager job, or
 * hands the URL to a viewer on older or storage-less devices. When the matching download finishes,
 * checkAndInstall patches a diff if present and launches the package installer. destroy must
 * follow init to unregister the receiver.
 */
package com.obdero.d9app.update;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.obdero.d9app.D9App;
import com.obdero.d9app.D9AppHttpUtil;
import com.obdero.d9app.D9AppUtil;
import com.obdero.sdk.R;
import com.obdero.sdk.util.UiUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.DONUT)
public class D9AppUpdate {
    private static final String TAG = "D9App.D9AppUpdate";

    private Context mContext;
    private String mUid;
    private String mAppId;
    private String mAppKey;
    private String mChannelId;
    /**
     * The caller's callback; it may be null, and every use checks for that.
     */
    private D9App.UpdateCallback mUpdateCallback;
    private Handler mUiHandler;
    private UpdateInfo mUpdateInfo;

    /**
     * Canned update response substituted for the server reply when D9App.D9APP_DEBUG is set.
     */
    private String DBG_UPDATE_INFO = "{\"code\":1,\"newversion\":\"1.0.1\",\"size\":\"500MB\",\"url\":\"http://203.0.113.10/d9sdk.1.0.1.apk\",\"updateinfo\":\"<font >1.本地更新日志1 </br>2. ERROR !!Local message!!!!</br>bBBBBB</br>cCCC</br>d</br>e <a href=\\\"http://update.example\\\">http://update.example</a></br>fFFFFF</br>gGGGG</br>end</br></br></br></font>\",\"diffurl\":\"http://203.0.113.10/d9sdk.1.0.1.diff\", \"diffsize\":\"17KB\"}";
    /**
     * Set by destroy so a dialog posted to the UI thread after teardown is not shown.
     */
    private boolean destroyed = false;

    /**
     * Parsed server reply plus fields filled in later: updateinfo after URL decoding on the main
     * thread, curversion in showUpdate, uniqueId when the user confirms.
     */
    private static class UpdateInfo {
        public String url;
        public String newversion;
        public String curversion;
        public String size;
        public String updateinfo;
        public String diffurl;
        public String diffsize;
        public String diffoldversion;
        public boolean diffvalid = false;
        public String newmd5;
        public String uniqueId;
    }

    /**
     * Forwards start and cancel to mUpdateCallback with a null check; onUpdateAvailable does
     * nothing here because parseUpdateInfo calls the caller's callback directly.
     */
    private D9App.UpdateCallback mTmpUpdateCallback = new D9App.UpdateCallback() {
        @Override
        public void onUpdateAvailable(int code) {
        }

        @Override
        public void onUpdateStarted() {
            if (mUpdateCallback!=null) {
                mUpdateCallback.onUpdateStarted();
            }
        }

        @Override
        public void onUpdateCanceled(int code) {
            if (mUpdateCallback!=null) {
                mUpdateCallback.onUpdateCanceled(code);
            }
        }
    };

    public void init(Activity context, String appid, String appkey, String channelId,
            D9App.UpdateCallback updateCallback) {
        mContext = context;
        mAppId = appid;
        mAppKey = appkey;
        mChannelId = channelId;
        mUpdateCallback = updateCallback;
        // Handler on the main looper, used to move decoding and dialog work off the checking
        // thread.
        mUiHandler = new Handler(mContext.getMainLooper());

        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // The receiver hears every completed DownloadManager job and filters by mDownloadId
        // itself.
        mContext.registerReceiver(receiver, intentFilter);

        startCheckUpdate();
    }

    /**
     * Must follow init on the same context, since unregistering a receiver that was never
     * registered throws.
     */
    public void destroy() {
        mContext.unregisterReceiver(receiver);
        destroyed = true;
    }

    /**
     * Runs the network check on a new thread; any exception is swallowed, so a failed check simply
     * shows nothing.
     */
    public void startCheckUpdate() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    doCheckUpdate();
                } catch (Exception ex) {

                }
            }
        }).start();
    }

    void doCheckUpdate() {
        String packageName = mContext.getPackageName();

        // A missing app id is only logged; the request still goes out, with the text appid=null in
        // the query.
        if (mAppId == null) {
            Log.e("D9App", "Erro when update. no appid set");
        }

        String infoUrl = mContext.getString(R.string.d9app_string_update_url);
        infoUrl += "?appid=" + mAppId;
        infoUrl += "&os=android";
        infoUrl += "&packagename=" + packageName;
        infoUrl += "&platformid=" + mChannelId;
        infoUrl += "&version=" + D9AppUtil.getVersionName(mContext);

        Log.d(TAG, "requesting update info:" + infoUrl);

        String result = D9AppHttpUtil.get(infoUrl);
        if(D9App.D9APP_DEBUG) {
            result = DBG_UPDATE_INFO;
        }
        Log.d(TAG, "got update info:" + result);

        try {
            parseUpdateInfo(result);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Requires code, newversion, url, updateinfo and size; a missing one makes JSONObject throw,
     * which doCheckUpdate logs. The diff fields are optional and stay null when absent. Code 0
     * means no update; any other code reaches the callback and showUpdate, where 2 marks a forced
     * update.
     */
    private void parseUpdateInfo(String result) throws JSONException {
        if (result != null) {
            mUpdateInfo = new UpdateInfo();
            JSONObject obj = new JSONObject(result);

            int code = obj.getInt("code");
            mUpdateInfo.newversion = obj.getString("newversion");
            mUpdateInfo.url = obj.getString("url");
            final String updateInfoToDecode = obj.getString("updateinfo");
            mUpdateInfo.size = obj.getString("size");

            mUpdateInfo.diffurl = getStrFromObj(obj, "diffurl", null);
            mUpdateInfo.diffsize = getStrFromObj(obj, "diffsize", null);
            mUpdateInfo.diffoldversion = getStrFromObj(obj, "diffoldversion", null);

            if (code == 0 || mUpdateInfo.url == null) {
                return;
            }

            // A diff is used only when diffurl has more than one character; otherwise the full APK
            // url is downloaded.
            if (mUpdateInfo.diffurl != null && mUpdateInfo.diffurl.length() > 1) {
                mUpdateInfo.diffvalid = true;
            }

            // Called on the checking thread, not the main thread.
            if (mUpdateCallback != null) {
                mUpdateCallback.onUpdateAvailable(code);
            }

            // updateinfo arrives URL-encoded and is decoded as UTF-8 on the main thread just
            // before the dialog is built.
            mUiHandler.post(new Runnable() {
                public void run() {
                    try {
                        mUpdateInfo.updateinfo = URLDecoder.decode(updateInfoToDecode, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    if (!destroyed) {
                        showUpdate(code);
                    }
                }
            });
        }
    }

    /**
     * Returns def when the key is absent or the lookup throws for any other reason.
     */
    private String getStrFromObj(JSONObject obj, String key, String def) {
        String ret = def;
        try {
            ret = obj.getString(key);
        } catch (Exception ex) {

        }
        return ret;
    }

    /**
     * The dialog currently shown, or null; it also guards against a second dialog and makes each
     * close path report only once.
     */
    AlertDialog mDialog;

    void showUpdate(final int code) {
        String curVersion = D9AppUtil.getVersionName(mContext);

        mUpdateInfo.curversion = curVersion;

        Log.d(TAG, "Update info got: code=" + code + " url:" + mUpdateInfo.url + " newVersion:"
                + mUpdateInfo.newversion + " curVersion:" + curVersion);

        // No dialog when the reported version string equals the installed one; any other
        // difference, an older version included, counts as an update.
        if (mUpdateInfo.newversion == null || mUpdateInfo.newversion.contentEquals(curVersion)) {
            return;
        }

        // Also skips when the decoded notes are shorter than three characters or the url is
        // shorter than two.
        if ( mUpdateInfo.updateinfo == null ||
                mUpdateInfo.updateinfo.length() < 3 ||
                mUpdateInfo.url == null ||
                mUpdateInfo.url.length() < 2 ) {
            return;
        }

        if( mDialog!=null ) {
            return;
        }

        mDialog = new AlertDialog.Builder(mContext).create();
        mDialog.show();
        mDialog.setCanceledOnTouchOutside(true);

        mDialog.setContentView(R.layout.d9app_update);

        WebView web = (WebView)mDialog.findViewById(R.id.webview1);
        web.getSettings().setDefaultTextEncodingName("UTF-8");
        // The decoded notes are rendered as HTML, and the WebView background is made transparent
        // so the layout shows through.
        web.loadData(mUpdateInfo.updateinfo, "text/html; charset=UTF-8", "UTF-8");

        web.setBackgroundColor(Color.TRANSPARENT);
        web.getBackground().setAlpha(0);

        try{
            // dimAmount 0 together with FLAG_DIM_BEHIND leaves the screen behind the dialog
            // undimmed; failures here only affect appearance and are ignored.
            WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
            lp.dimAmount = 0f;
            mDialog.getWindow().setAttributes(lp);
            mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }catch(Exception ex){

        }

        Button btnConfirm = (Button)mDialog.findViewById(R.id.d9app_update_confirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                if(mDialog==null) {
                    return;
                }
                mDialog.dismiss();
                mDialog = null;

                mTmpUpdateCallback.onUpdateStarted();

                // App name, package name and new version joined by underscores; this names the
                // downloaded file, so checkAndInstall finds the same version again later.
                mUpdateInfo.uniqueId = D9AppUtil.getApplicationName(mContext)+"_"+mContext.getPackageName()+"_"+mUpdateInfo.newversion;

                // Downloads the diff when the server supplied one, else the full APK.
                startDownload(mUpdateInfo.diffvalid?mUpdateInfo.diffurl:mUpdateInfo.url);
            }
        });
        // Fires on an outside touch or back key; dismiss() from the buttons does not trigger it,
        // which is why the cancel button reports the cancel itself.
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                if(mDialog==null) {
                    return;
                }
                mTmpUpdateCallback.onUpdateCanceled(code);
                mDialog = null;
            }
        });

        Button btnCancel = (Button)mDialog.findViewById(R.id.d9app_update_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(mDialog==null) {
                    return;
                }
                mDialog.dismiss();
                mTmpUpdateCallback.onUpdateCanceled(code);
                mDialog = null;
            }
        });
        TextView title = (TextView)mDialog.findViewById(R.id.d9app_update_title);
        // Uses the forced-update title for code 2 and fills in the diff size when supportDiff
        // holds, else the full size, then appends the diff-size note in the diff case.
        String sizeText = String.format(
            mContext.getString(code==2?R.string.d9app_string_update_force_title:R.string.d9app_string_update_title),
            supportDiff()?mUpdateInfo.diffsize:mUpdateInfo.size);
        title.setText(sizeText + (supportDiff()?mContext.getString(R.string.d9app_string_update_diffsize):""));
        if (code == 2) {
            btnCancel.setText(R.string.d9app_string_update_force_cancel);
        }
    }

    @SuppressLint("NewApi")
    private void startDownload(String apkUrl) {
        Log.d(TAG, "startDownload: "+mUpdateInfo.uniqueId+" "+apkUrl+" mUpdateInfo.diffvalid:"+mUpdateInfo.diffvalid);

        // Below API 9 or without a writable external download directory, the URL is opened with
        // ACTION_VIEW instead of DownloadManager.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD ||
                !checkDirectoryAvailable()) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(apkUrl));
            mContext.startActivity(intent);
        } else {
            // A file left by an earlier download for the same uniqueId is installed directly and
            // no new download starts.
            if (checkAndInstall()) {
                return;
            }
            Toast.makeText(mContext, mContext.getString(R.string.d9app_string_update_download_started),
                Toast.LENGTH_SHORT).show();

            mManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apkUrl));
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE |
                DownloadManager.Request.NETWORK_WIFI);

            // The target file is uniqueId plus .diff or .apk in the app's external Downloads
            // directory; exceptions from these two settings are ignored and the request is
            // enqueued anyway.
            try {
            request.setDestinationInExternalFilesDir(mContext, Environment.DIRECTORY_DOWNLOADS,
                mUpdateInfo.uniqueId+(mUpdateInfo.diffvalid? ".diff":".apk"));
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            }catch (Exception ex) {}
            // Kept so the receiver reacts only to this download.
            mDownloadId = mManager.enqueue(request);
        }
    }

    /**
     * True only when DownloadManager would fetch the diff: API 9 or later, a writable directory
     * and a valid diff url.
     */
    private boolean supportDiff() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && checkDirectoryAvailable() && mUpdateInfo.diffvalid;
    }

    DownloadManager mManager;
    private long mDownloadId = -1;

    @SuppressLint("NewApi")
    private boolean checkAndInstall() {
        boolean hasApk = false;
        Log.d(TAG, "checkAndInstall");
        File apkdir = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);

        File file = new File(apkdir.getAbsolutePath()+"/"+mUpdateInfo.uniqueId+".apk");
        File diff = new File(apkdir.getAbsolutePath()+"/"+mUpdateInfo.uniqueId+".diff");
        File newApkfile = new File(apkdir.getAbsolutePath()+"/"+mUpdateInfo.uniqueId+".diff.apk");

        if (diff.exists()) {
            combineDiff(diff.getAbsolutePath());
        }
        if (file.exists()) {
            hasApk = true;
            installApk(file.getAbsolutePath());
        } else if(newApkfile.exists()) {
            hasApk = true;
            installApk(newApkfile.getAbsolutePath());
        }
        return hasApk;
    }

    protected void installApk(String uri) {
        Log.d(TAG, "installAPK:" + uri);

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("file://" + uri), "application/vnd.android.package-archive");
        mContext.startActivity(intent);
    }

    class DownloadCompleteReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                // Ignores other downloads and the -1 default used when the extra is missing or
                // nothing was enqueued.
                if (mDownloadId == id && id != -1) {
                    Toast.makeText(context, "下载完成", Toast.LENGTH_SHORT).show();
                    Log.d(TAG, "DownloadCompleteReceiver onReceive");
                    checkAndInstall();
                }
            }
        }
    }

    DownloadCompleteReceiver receiver = new DownloadCompleteReceiver();
    static {
        System.loadLibrary("apkdiff");
    }

    @SuppressLint("NewApi")
    private boolean checkDirectoryAvailable() {
        boolean ret = true;
        File apkdir = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (apkdir == null) {
            return false;
        }
        apkdir.mkdirs();
        ret = apkdir.canWrite() && apkdir.exists();

        return ret;
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    private boolean combineDiff(String diffFile) {
        Log.d(TAG, "combine diff and install: " + diffFile);
        Context ctx = mContext.getApplicationContext();

        String old = ctx.getPackageCodePath();
        String newapk = diffFile + ".apk";
        int ret = patchApk(old, newapk, diffFile);
        boolean bSuccess = true;

        if (ret != 0) {
            UiUtil.showToast((Activity) mContext, R.string.d9app_string_update_diff_install_failed);
            bSuccess = false;
        }

        return bSuccess;
    }

    /**
     * Native patcher from the apkdiff library; combineDiff treats a return of 0 as success.
     */
    private static native int patchApk(String oldApkPath, String newApkPath,
            String diffFilePath);
}
