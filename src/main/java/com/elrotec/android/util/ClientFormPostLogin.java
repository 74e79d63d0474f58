/*
 * Posts a nickname and password as UTF-8 form fields to the given URI, reads the whole response
 * body as text, and parses it as JSON holding RESULT and MSG. When RESULT is "Y", it logs the
 * names of the cookies the server set. Each call builds its own DefaultHttpClient and shuts its
 * connection manager down in finally, so no cookies or connections last beyond one call. The
 * request blocks the calling thread.
 */
package com.elrotec.android.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ClientFormPostLogin {
	public static boolean Login(Context mContext, String uri, String nickname, String passwd) {
		DefaultHttpClient httpclient = new DefaultHttpClient();
		try{
	        HttpPost httpost = new HttpPost(uri);  

	        List <NameValuePair> nvps = new ArrayList <NameValuePair>();
	        nvps.add(new BasicNameValuePair("nickName", nickname));
	        nvps.add(new BasicNameValuePair("passwd", passwd));
	        httpost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));

	        // Blocks until the server answers or an I/O error is thrown, which is caught below.
	        HttpResponse response = httpclient.execute(httpost);
	        HttpEntity entity = response.getEntity();
	        LogUtil.d("Login form get: " + response.getStatusLine());
	        
	        // 결과
	        InputStream im = entity.getContent();
	        // The reader decodes with the platform default charset.
	        BufferedReader in = new BufferedReader(new InputStreamReader(im));
	        StringBuffer sb = new StringBuffer();
		    String line = null;
	        // readLine strips line breaks, so a multi-line body is joined with no separators,
	        // which JSON parsing tolerates.
	        while ((line = in.readLine()) != null)
	        	sb.append(line);

	        if (entity != null) {
	        	entity.consumeContent();
	        }

	        LogUtil.d("받은 정보 : " + sb.toString());
	        
	        // A body that isn't JSON, or a missing RESULT or MSG key, throws JSONException and
	        // leads to false.
	        JSONObject json = new JSONObject(sb.toString());
	        String result = json.getString("RESULT");
	        String msg = json.getString("MSG");
	        
	        LogUtil.d("RESULT: " + result);
	        LogUtil.d("MSG: " + msg);
	        
	        if(result.equals("Y")){
	        	// 정상 로그인
		        LogUtil.d("Post logon cookies:");
		        // The cookie store belongs to this client alone and is discarded with it at
		        // shutdown.
		        List <Cookie> cookies = httpclient.getCookieStore().getCookies();
		        if (cookies.isEmpty()) {
		            LogUtil.d("None");
		            
		        } else {
		            for (int i = 0; i < cookies.size(); i++) {
		                // only the cookie name is logged, never its session value
		                LogUtil.d("- " + cookies.get(i).getName());
		            }
		        }
	        }
	        
	        
	        // Reached once both keys are read, whatever RESULT holds.
	        return true;
		}catch(Exception e){
			// Any failure, whether network, encoding or JSON, yields false.
			return false;
		}finally{
			// Runs on both return paths, releasing the client's connections.
			httpclient.getConnectionManager().shutdown();
		}
	}

}
