/*
 * A web view that loads a page with JavaScript and zoom controls enabled and shows a progress bar
 * while each page loads. initWebView must run before the first page starts, because the client
 * callbacks use the progress bar it stores. A static field keeps the most recently constructed or
 * initialised instance.
 */
package com.obdero.browser;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

public class D9WebView extends WebView{

    private ProgressBar mProgressBar;
    private static D9WebView mWebView;
    
    public D9WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mWebView = this;
    }
    
    public void initWebView(ProgressBar mpb, String url) {
        mProgressBar = mpb;
        mWebView = this;
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        // The inner client keeps link navigation inside this view and drives the progress bar.
        this.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(url);
    }

    private class WebViewClient extends android.webkit.WebViewClient {
        
        @Override
        public void onPageFinished(WebView view, String url) {
            // The bar is hidden when a page finishes and shown again when the next page starts, so
            // it stays visible only while a page is loading.
            if (mProgressBar.getVisibility() != View.GONE) {
                mProgressBar.setVisibility(View.GONE);
            }
        }
        /*
         * 网页开始加载
         * @see android.webkit.WebViewClient#onPageStarted(android.webkit.WebView, java.lang.String, android.graphics.Bitmap)
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
        
        /*
         * 网页加载异常
         * @see android.webkit.WebViewClient#onReceivedError(android.webkit.WebView, int, java.lang.String, java.lang.String)
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
        
        /**
         * Every link is loaded into this same view; returning true tells the system the host has
         * handled it, so no outside browser is opened.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
    
}
