/*
 * Requests one ad from the configured server and reports the outcome to the caller's AdListener,
 * either as ad HTML or as a numeric failure code. loadAd picks the request URL from adType, builds
 * form parameters, and derives a cache key from the URL plus its encoded query. Outcomes are
 * cached in the AdManager singleton. A fresh cached entry answers the listener at once without a
 * network call; otherwise HttpRequestTask posts the request, and the inner Handler parses the
 * reply and records any failure. The caller sets mediaKey, adListener, adType and houseAd between
 * construction and loadAd.
 */
package com.mocoplex.adlib.exad;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.mocoplex.adlib.http.HttpRequestTask;
import com.mocoplex.adlib.platform.NetworkConstants;
import com.mocoplex.adlib.platform.PlatformManager;
import com.mocoplex.adlib.util.LogUtil;

import java.util.Date;
import java.util.List;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdLoader {

	/**
	 * Must be non-null when loading. A null value leaves no "mediaKey" entry in the request JSON,
	 * so reading it back throws and the listener gets code 100.
	 */
	public String mediaKey = null;
	public AdListener adListener = null;
	/**
	 * 0 selects the primary ad URL and 1 the secondary. Any other value has no URL and fails with
	 * code 0.
	 */
	public int adType = 0;
	/**
	 * When true, the request carries house=Y.
	 */
	public boolean houseAd = false;

	/**
	 * Stores the context in the AdManager singleton, so the most recently constructed loader's
	 * context is the one passed to getDefaultParams. A null context is only logged and leaves the
	 * earlier context in place.
	 */
	private AdLoader(Context context, byte reserved) {
		if (context == null) {
			Log.e("ADLIB_SDK", "Context cannot be null.");
		} else {
			mediaKey = null;
			AdManager.getInstance().context = context;
		}

	}

	public AdLoader(Context context) {
		this(context, (byte) 0);
	}
	
	/**
	 * The Handler created inside binds to the calling thread's Looper, so this must be called on a
	 * Looper thread such as the main thread. Listener callbacks from the cache path fire before
	 * this method returns.
	 */
	public final void loadAd(int prod) {
		if (this.adListener == null) {
			Log.e("ADLIB_SDK", "You must set ad listener before loading an ad.");
		} else {
			try {
				String url = null;
				switch (this.adType) {
				case 0:
					url = PlatformManager.getInstance().urlConfig.getPrimaryAdUrl();
					break;
				case 1:
					url = PlatformManager.getInstance().urlConfig.getSecondaryAdUrl();
					break;
				default:
					break;
				}
				
				// An empty or missing URL reports failure code 0 without contacting the server.
				if (url != null && !url.equals("")) {
					// The request values are packed into this JSON object and read back below. The
					// Handler keeps it to reach the listener when the reply arrives.
					final JSONObject jsonObject = new JSONObject();
					jsonObject.put("adListener", this.adListener);
					jsonObject.put("url", url);
					jsonObject.put("mediaKey", this.mediaKey);
					jsonObject.put("type", 1);
					jsonObject.put("prod", prod);
					jsonObject.put("isHouseAd", this.houseAd);
					if (this.adType == 2) {
						jsonObject.put("dsp", "1");
					}

					LogUtil.getInstance().debug(getClass(),
							"isInitializedConfig() : " + PlatformManager.getInstance().configInitialized);

					// Until the platform configuration is loaded, the request fails with code 0.
					if (PlatformManager.getInstance().configInitialized && PlatformManager.getInstance().appConfig != null) {
						final AdManager manager = AdManager.getInstance();
						try {
							AdListener listener = (AdListener) jsonObject.get("adListener");
							String requestUrl = jsonObject.getString("url");
							String key = jsonObject.getString("mediaKey");
							int type = jsonObject.getInt("type");
							int prodValue = jsonObject.getInt("prod");

							if (requestUrl != null && key != null && listener != null) {
								List params = PlatformManager.getInstance().getDefaultParams(manager.context);

								params.add(new BasicNameValuePair("key", key));
								params.add(new BasicNameValuePair("type", String.valueOf(type)));
								params.add(new BasicNameValuePair("prod", String.valueOf(prodValue)));

								if (!jsonObject.isNull("dsp"))
									params.add(new BasicNameValuePair("dsp", jsonObject.getString("dsp")));

								if (!jsonObject.isNull("isHouseAd") && jsonObject.getBoolean("isHouseAd"))
									params.add(new BasicNameValuePair("house", "Y"));

								// The encoded form body also forms the query part of the cache
								// key, so requests with identical parameters, default ones
								// included, share one cache entry.
								UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(params, "UTF-8");
								String keyString = requestUrl + "?" + EntityUtils.toString(urlEncodedFormEntity);

								final String cacheKey = PlatformManager.createKey(keyString);

								Handler handler = new Handler() {

									@Override
									public final void handleMessage(Message message) {

										String adBg = null;
										boolean cacheYN = false;
										AdListener listener = null;

										try {
											listener = (AdListener) jsonObject.get("adListener");
										} catch (JSONException e1) {
										}

										// This handler treats what 1 as a connection error and 2
										// as a success carrying the response body as a String;
										// other codes are ignored.
										switch (message.what) {
										case 1:

											LogUtil.getInstance().debug(getClass(), "HTTP Connection : Error - "
													+ (message.obj != null ? message.obj.toString() : ""));

											// Network errors are cached with status 300, which
											// advances the retry index in putCacheEntry.
											manager.putCacheEntry(cacheKey, 300, -1);

											if (listener != null)
												listener.onFailedToReceiveAd(300);

											break;
										case 2:
											LogUtil.getInstance().debug(getClass(), "HTTP Connection : Success");

											String jsonStr = (String) message.obj;
											try {

												int interval;

												JSONObject data = new JSONObject(jsonStr);

												// A result of "0" with count 1 delivers an ad.
												// Result "0" with any other or absent count, or any
												// other result, is cached as status 200.
												if (data.getString("result").equals("0")) {

													JSONObject dataObj = data.getJSONObject("data");
													interval = dataObj.getInt("interval");

													if (!dataObj.isNull("count") && dataObj.getInt("count") == 1) {

														boolean isAdjusted;

														try {
															// Only the exact value "Y" marks the HTML as already
															// converted; a missing convert field counts as not
															// converted.
															if (dataObj.getString("convert").equals("Y")) {
																isAdjusted = true;
															} else {
																isAdjusted = false;
															}
														} catch (Exception e) {
															isAdjusted = false;
														}

														try {
															adBg = dataObj.getJSONObject("ad").getString("bgcolor");
														} catch (Exception e) {
														}

														// Unconverted HTML gets meta and style tags added by
														// adjustHtml before it reaches the listener.
														String adHtml = AdManager.adjustHtml(
																dataObj.getJSONObject("ad").getString("adm"), isAdjusted);

														if (listener != null)
															listener.onReceiveAd(adHtml, adBg);

													} else {
														cacheYN = true;
													}

												} else {
													// -1 makes putCacheEntry keep CacheEntry's own
													// interval instead of a server value.
													interval = -1;
													cacheYN = true;
												}

												// No ad returned: remember the empty result for the given interval
												if (cacheYN) {

													manager.putCacheEntry(cacheKey, 200, interval);

													if (listener != null)
														listener.onFailedToReceiveAd(200);

												}

											} catch (Exception e) {

												LogUtil.getInstance().error(getClass(),
														"[Receive Data Parsing Error] e:" + e.toString() + ", msg:" + e.getMessage());
												// Unparsable JSON or missing fields are cached as
												// status 400.
												manager.putCacheEntry(cacheKey, 400, -1);

												if (listener != null)
													listener.onFailedToReceiveAd(400);

											}

											break;
										default:
											break;
										}
									}
								};

								boolean isDataExist = false;

								// A still valid cached result answers the request without a network call
								if (manager.cache.containsKey(cacheKey)) {

									CacheEntry cacheEntry = manager.cache.get(cacheKey);
									Date currentTime = new Date();

									// An entry flagged hasData is removed whatever its age, and
									// the request goes to the network.
									if (cacheEntry.hasData) {
										if (cacheEntry.createdAt.getTime() < currentTime.getTime() - cacheEntry.dataInterval * 1000) {
											manager.cache.remove(cacheKey);
											isDataExist = false;
										} else {
											manager.cache.remove(cacheKey);
											isDataExist = false;
										}
									} else if (cacheEntry.status == 300) {
										// Network-error entries block requests for
										// NETWORK_INTERVAL[retryIndex] seconds. After that the
										// entry is kept rather than removed, so the next error
										// advances its retry index.
										if (cacheEntry.createdAt.getTime() >= currentTime.getTime()
												- NetworkConstants.NETWORK_INTERVAL[cacheEntry.retryIndex] * 1000) {
											isDataExist = true;
											if (listener != null)
												listener.onFailedToReceiveAd(cacheEntry.status);
										}
									} else if (cacheEntry.createdAt.getTime() < currentTime.getTime() - cacheEntry.interval * 1000) {
										// Other failures expire after interval seconds. With
										// interval 60 and an entry made at time t, a load at t+30s
										// is answered from the cache with the stored status, and
										// one at t+61s removes the entry and goes to the network.
										manager.cache.remove(cacheKey);
										isDataExist = false;
									} else {
										isDataExist = true;
										if (listener != null)
											listener.onFailedToReceiveAd(cacheEntry.status);
									}
								}

								if (!isDataExist) {
									// A request is sent only when no fresh cached entry has
									// already answered the listener.
									new HttpRequestTask(handler).post(requestUrl, urlEncodedFormEntity);
								}
							}
						} catch (Exception e) {
							// Any error while building or sending reports code 100 to the listener
							// read back from the JSON object.
							try {
								AdListener failedListener = (AdListener) jsonObject.get("adListener");
								if (failedListener != null)
									failedListener.onFailedToReceiveAd(100);
							} catch (Exception e1) {
							}
							LogUtil.getInstance().error(manager.getClass(),
									"[send] e:" + e.toString() + ", msg:" + e.getMessage());
						}
					} else {
						this.adListener.onFailedToReceiveAd(0);
					}
					
				} else {
					this.adListener.onFailedToReceiveAd(0);
				}
			} catch (Exception e) {
				// Earlier errors, such as a failing JSON put, also report code 100.
				this.adListener.onFailedToReceiveAd(100);
				LogUtil.getInstance().printException(getClass(), e);
			}
		}

	}

}
