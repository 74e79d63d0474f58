/*
 * Holds state shared by every AdLoader: the context, a cache of recent request outcomes, and ad
 * HTML preparation. putCacheEntry records each failure with its status and time, which AdLoader
 * reads to decide whether to skip a network call. adjustHtml prepares server HTML for display.
 */
package com.mocoplex.adlib.exad;

import android.content.Context;
import android.util.Log;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;
import com.mocoplex.adlib.platform.NetworkConstants;
import com.mocoplex.adlib.util.LogUtil;

import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Queue;

import org.json.JSONObject;

public final class AdManager {

	public static AdManager instance = null;

	Context context = null;
	/**
	 * Keys come from PlatformManager.createKey over the full request URL, and each key holds only
	 * the latest outcome.
	 */
	public Hashtable<String, CacheEntry> cache = new Hashtable<String, CacheEntry>();
	public Queue<JSONObject> requestQueue = new LinkedList<JSONObject>();

	public static AdManager getInstance() {
		// Created on the first call and reused afterwards.
		if (instance == null) {
			instance = new AdManager();
		}
		return instance;
	}
	
	/**
	 * Every entry stored here has hasData false, so AdLoader treats it as a cached failure.
	 */
	final void putCacheEntry(String key, int status, int interval) {
		try {
			
			CacheEntry cacheEntry = new CacheEntry();
			cacheEntry.hasData = false;
			cacheEntry.status = status;
			cacheEntry.data = null;
			cacheEntry.createdAt = new Date();
			// Zero or negative intervals, such as the -1 passed for errors, leave CacheEntry's own
			// interval unchanged.
			if (interval > 0){
				cacheEntry.interval = interval;
			}
			
			// Network errors step through the retry intervals
			if (status == 300) {
				
				// The index advances from the previous entry under the same key and wraps to 0
				// after the last slot. With a three-slot table, an old index of 1 becomes 2 and
				// then 0.
				CacheEntry oldEntry = this.cache.get(key);
						
				if (oldEntry != null) {
					
					if (oldEntry.retryIndex < NetworkConstants.NETWORK_INTERVAL.length - 1){
						cacheEntry.retryIndex = oldEntry.retryIndex + 1;
					}else{
						cacheEntry.retryIndex = 0;
					}
					
				} 
			} 
			 // Replaces any earlier entry for the key.
			 this.cache.put(key, cacheEntry);
		} catch (Exception e) {
			LogUtil.getInstance().printException(getClass(), e);
		}
	}

	public static String adjustHtml(String html, boolean converted) {

		// Converted HTML is returned untouched. Otherwise the result is Jsoup's re-serialized full
		// document, not the original string.
		if(!converted) {
		
			Document document = Jsoup.parse(html);
	
			String headTags = "";
			Elements contentType = document.head().select("meta[http-equiv=Content-Type]");
			Elements charSet = document.head().select("meta[charset]");
			if (contentType.isEmpty() && charSet.isEmpty()) {
				// Charset and cache tags are added only when missing, so ones sent by the server
				// are kept. The viewport and reset style are always appended.
				headTags = headTags + "<meta http-equiv='Content-Type' content='text/html; charset=utf-8' />";
			}
	
			if (document.head().select("meta[http-equiv=Cache-Control]").isEmpty()) {
				headTags = headTags
						+ "<meta http-equiv='Cache-Control' content='no-cache, no-store, must-revalidate'>";
			}
	
			if (document.head().select("meta[http-equiv=Pragma]").isEmpty()) {
				headTags = headTags + "<meta http-equiv='Pragma' content='no-cache'>";
			}
	
			if (document.head().select("meta[http-equiv=Expires]").isEmpty()) {
				headTags = headTags + "<meta http-equiv='Expires' content='-1'>";
			}
	
			headTags = headTags + "<meta name='viewport' content='width=100%, initial-scale=0.1, maximum-scale=1.0'>";
			headTags = headTags
					+ "<style> *,body{margin:0;padding:0;} body{text-align:center;overflow-x:hidden; overflow-y:hidden;} </style>";
			document.head().append(headTags);
			Log.i("adlib", "html:" + document.html());
	
			return document.html();
		}
		
		return html;
	}

}
