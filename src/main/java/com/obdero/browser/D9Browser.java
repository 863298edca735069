/*
 * Shows a URL full-screen in an embedded web view under a title bar. start packs the URL and title
 * into intent extras, which onCreate reads back. onCreate inflates the layout, wires two close
 * controls to finish the activity, and hands the progress bar and URL to the web view, which
 * handles page loading from then on. The back key steps back through the web view's history and
 * closes the screen only when there is no page to go back to.
 */
package com.obdero.browser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdero.sdk.R;

public class D9Browser extends Activity {
    
    private static String mUrl = null;
    private D9WebView mWebView;
    private D9Browser mActivity;
    private ImageView mImageView;
    private TextView mTextView;

    /**
     * Any context can launch the screen; the extra keys "TITLE" and "URL" must match the ones
     * onCreate reads.
     */
    public static void start(Context context, String url, String title) {
        Intent intent = new Intent(context, D9Browser.class);
        intent.putExtra("TITLE", title);
        intent.putExtra("URL", url);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature and the fullscreen flag are set before setContentView, because a
        // window feature can't be requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);  
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);  
        // mUrl is static, so every instance shares it and the most recently created screen
        // overwrites it.
        mUrl = getIntent().getStringExtra("URL");
        String title=getIntent().getStringExtra("TITLE");
        mActivity = this;
        LayoutInflater factory = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View contentView = factory.inflate(R.layout.d9_browser, null);
        setContentView(contentView);
        mImageView = (ImageView)findViewById(R.id.guides_title_exit);
        mImageView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                mActivity.finish();
            }
        });
        ProgressBar progressBar = (ProgressBar)findViewById(R.id.d9_browser_loading);
        mWebView = (D9WebView)findViewById(R.id.d9_browser_webview);
        mWebView.initWebView(progressBar, mUrl);
        TextView tv = (TextView)findViewById(R.id.d9_header_inc_title);
        tv.setText(title);
        
        // The listener closes the screen only when the clicked view's tag contains
        // "d9_header_close"; a view with no tag or a different tag is ignored, so the close view
        // needs that tag to work.
        OnClickListener mOnClickListener = new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                String tag=(String)v.getTag();
                if (tag != null && tag.contains("d9_header_close")) {
                    finish();
                }
            }
        };
        
        View closeBtn = findViewById(R.id.d9_header_close);
        closeBtn.setOnClickListener(mOnClickListener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every back press returns true and is consumed, whether it went back a page or finished
        // the activity; other keys fall through to the default handling.
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
        }else if (keyCode == KeyEvent.KEYCODE_BACK) {
            mActivity.finish();
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
    
        return flag;
    }
    
    private long exitTime = 0;

}
