/*
 * Two blocking HTTP helpers that return the response body as a string, or null when the status is
 * not 200 or any exception occurs. get uses HttpURLConnection with 15-second connect and read
 * timeouts. post sends UTF-8 form-encoded pairs through the Apache client with 5-second connect
 * and socket timeouts. Both log the URL and the body. Callers must run them off the main thread,
 * because Android rejects network calls made there.
 */
package com.obdero.d9app;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class D9AppHttpUtil {

    private static final String TAG = "D9SDK.Http";

    public static String get(final String getUrl) {
        String result = null;
        Log.d(TAG, "Http get " + getUrl);
        StringBuilder buff = new StringBuilder();
        try {
            URL url = new URL(getUrl);
            HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
            httpConn.setDoOutput(false);
            httpConn.setRequestMethod("GET");
            httpConn.setRequestProperty("Content-Type", "application/octet-stream");
            httpConn.setRequestProperty("Charset", "utf-8");
            /* 设置连接超时时间和读写超时时间 */
            httpConn.setConnectTimeout(15000);
            httpConn.setReadTimeout(15000);
            httpConn.connect();
            
            // Any status other than 200 returns null at once, without reading the body.
            if (httpConn.getResponseCode() != HttpURLConnection.HTTP_OK)
                return null;

            // Lines are joined with no separator, so line breaks are lost: a body of "a\nb" comes
            // back as "ab".
            BufferedReader br = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
            String line;
            while ((line = br.readLine()) != null)
                buff.append(line);
            Log.d(TAG, "Http get result:" + buff.toString());
            result = buff.toString();
        } catch (Exception e) {
            // Exceptions are only printed, and result stays null.
            e.printStackTrace();
        }
        return result;
    }

    public static String post(final String url, final List<NameValuePair> params) {
        Log.d(TAG, "Http post " + url);
        HttpPost httpRequest = new HttpPost(url);
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
        HttpConnectionParams.setSoTimeout(httpParameters, 5000);

        try {
            // The pairs are form-encoded as UTF-8; for example, name "a b" is sent as name=a+b.
            HttpEntity httpentity = new UrlEncodedFormEntity(params, "utf-8");
            httpRequest.setEntity(httpentity);
            // Each call builds a new client carrying the timeout parameters set above.
            DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
            HttpResponse httpResponse = httpclient.execute(httpRequest);
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String s = EntityUtils.toString(httpResponse.getEntity());
                Log.d(TAG, "Http post " + s);
                return s;
            }
        } catch (Exception e) {
            Log.d(TAG, "failed: " + e.toString());
        }

        // This is reached on a non-200 status or after any caught exception.
        return null;

    }
}
