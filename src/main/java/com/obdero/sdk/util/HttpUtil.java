/*
 * Two blocking HTTP helpers: get uses HttpURLConnection, and post sends form fields with the
 * Apache DefaultHttpClient. Each call holds the calling thread until a response arrives, a timeout
 * fires, or an exception is thrown. They report failure differently: get returns null, while post
 * returns an empty string. Exceptions are caught inside both methods and never reach the caller.
 */
package com.obdero.sdk.util;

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

public class HttpUtil
{
	private static final String TAG = "D9SDK.Http";

	/**
	 * 方法说明: get请求
	 * @param getUrl
	 * @return
	 */
	public static String get( String getUrl )
	{
		StringBuilder buff = new StringBuilder(); 
		try 
		{ 
			URL url = new URL(getUrl); 
			// 打开一个HttpURLConnection连接 
			HttpURLConnection httpConn = (HttpURLConnection)url.openConnection(); 
			httpConn.setDoOutput(false); 
			httpConn.setRequestMethod("GET"); 
			httpConn.setRequestProperty("Content-Type","application/octet-stream"); 
			httpConn.setRequestProperty("Charset","utf-8"); 
			// 设置连接15000毫秒超时 
			httpConn.setConnectTimeout(15000); 
			// 设置从主机读取数据超时 
			httpConn.setReadTimeout(15000); 
			// 连接主机的HTTP服务器 
			httpConn.connect(); 
			// Any status other than 200 returns null without reading the body.
			if(httpConn.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				return null;
			}
			// 取得输入流，并使用缓冲 
			BufferedReader br = new BufferedReader(new InputStreamReader(httpConn.getInputStream())); 
			try 
			{ 
				// 循环读取流 
				String s = ""; 
				// readLine strips line terminators, so a multi-line body is joined with no
				// separators. For example, "a\nb" becomes "ab".
				while((s = br.readLine())!= null) 
				{ 
					buff.append(s); 
				} 
				Log.d( "get response:", buff.toString() );
				return buff.toString();
			}
			catch(Exception e)
			{
				e.printStackTrace();
				return null;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 方法说明: post 方式提交数据
	 * @param url
	 * @param params
	 * @return
	 */
	public static String post( String url, List<NameValuePair> params )
	{
		// Connect and socket timeouts here are 5 seconds each, against 15 seconds in get.
		HttpPost httpRequest = new HttpPost(url); 
	    HttpParams httpParameters = new BasicHttpParams();
	    HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
	    HttpConnectionParams.setSoTimeout(httpParameters, 5000);
		
		 try{ 
	            //添加请求参数到请求对象 
	            HttpEntity httpentity = new UrlEncodedFormEntity(params, "utf-8");   
	            httpRequest.setEntity(httpentity); 
	            
	            DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);

	            HttpResponse httpResponse = httpclient.execute(httpRequest); 
	            if( httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){ 
	                //取得返回的字符串 
	                String strResult = EntityUtils.toString(httpResponse.getEntity()); 
	                Log.d( TAG, "strResult: " + strResult );
	                if( strResult == null ){
	                	strResult = "";
	                }
	                return strResult;
	            }

	        }catch(Exception e){ 
	        	Log.d( TAG, "failed: " + e.toString() );
	        }
		 // Both non-200 responses and exceptions end here with "". Callers therefore cannot tell a
		 // failure from a 200 response with an empty body.
		 return "";
	}
}
