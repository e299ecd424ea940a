package com.ixtazo.lib.ersdk;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.util.Log;

import com.ixtazo.lib.ersdk.download.DownloadListener;
import com.ixtazo.lib.ersdk.download.SdkDownloader;
import com.ixtazo.lib.ersdk.common.AppInfo;
import com.ixtazo.lib.ersdk.common.Logger;
import com.ixtazo.lib.ersdk.common.Utils2;
import com.ixtazo.lib.ersdk.network.ConnectionChangeListener;
import com.ixtazo.lib.ersdk.network.NetworkChangeBroadcastReceiver;
import com.ixtazo.lib.ersdk.elements.EventData;
import com.ixtazo.lib.ersdk.elements.EventType;
import com.ixtazo.lib.ersdk.elements.devicecontext.App;
import com.ixtazo.lib.ersdk.elements.devicecontext.Device;
import com.ixtazo.lib.ersdk.elements.devicecontext.DeviceContext;
import com.ixtazo.lib.ersdk.elements.userdata.UserData;
import com.ixtazo.lib.ersdk.survey.SurveyActivity;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

/**
 * Main class of the SDK, singleton.
 */
public class ErSDK implements ConnectionChangeListener {

	private final static String TAG = "ErSDK";
	private static ErSDK instance = null;

	private Context context;
	private SdkWebView sdk;
	private Handler handler;
	private String erTag;
	private boolean sdkLoaded = false;
	private static boolean internetAccess = false;
	private static String debugUrl = null;
	private NetworkChangeBroadcastReceiver connectivityReceiver;

	//******************************************************************************************************************************************
	// Constructor
	//******************************************************************************************************************************************
	private ErSDK(Context context) {
		Logger.debug(TAG, "new ErSDK()");
		// The application context is stored, so the singleton never holds on to an Activity that
		// was passed in.
		this.context = context.getApplicationContext();

		// We absolutely need the SurveyActivity declared in the manifest, so check it here
		Intent surveyIntent = new Intent(this.context, SurveyActivity.class);
		// Construction fails with ErSdkRuntimeException before any WebView or receiver is created
		// if SurveyActivity cannot be resolved.
		boolean resolvable = Utils2.isIntentResolvable(context, surveyIntent);
		if (!resolvable) {
			throw new ErSdkRuntimeException("SurveyActivity (com.ixtazo.lib.ersdk.survey.SurveyActivity) needs to be registered in the manifest!");
		}

		// All WebView work is posted to this main-looper handler.
		handler = new Handler(this.context.getMainLooper());

		sdk = new SdkWebView(this.context);
		sdk.initWebView();
		connectivityReceiver = new NetworkChangeBroadcastReceiver(this);
		// This registration is paired with unregisterReceiver in release(). Both must stay in
		// step, or release() will throw or the receiver will leak.
		this.context.registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/**
	 * Reloads only an SDK that has already loaded. Before the first successful load this only
	 * logs, and the listener is never called. During a reload, sdkLoaded is false from
	 * onLoadStarted until onLoadFinished, so track calls made in that window are dropped.
	 */
	private void reloadSdk(final ErSdkLoadingListener listener) {
		Logger.debug(TAG, "reloadSdk()");
		if (sdkLoaded) {
			if (sdk != null && handler != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							sdk.loadJavascriptSdk(erTag, new ErSdkLoadingListener() {
								@Override
								public void onLoadStarted() {
									Logger.debug(TAG, "onConnectionChanged(): loadJavascriptSDK onLoadStarted ");
									sdkLoaded = false;
									if (listener != null) {
										listener.onLoadStarted();
									}
								}

								@Override
								public void onLoadFinished() {
									Logger.debug(TAG, "onConnectionChanged(): loadJavascriptSDK onLoadFinished ");
									sdkLoaded = true;
									if (listener != null) {
										listener.onLoadFinished();
									}
								}
							});
						}
						catch (IOException e) {
							e.printStackTrace();
						}
					}
				});
			}
		}
		else {
			Logger.debug(TAG, "SDK was not yet loaded...");
		}
	}

	//******************************************************************************************************************************************
	// Public static methods
	//******************************************************************************************************************************************

	/**
	 * Turn on or off logging, while developing, set true to enable logging
	 */
	public static void enableDebug(boolean debugEnabled) {
		Logger.setEnabled(debugEnabled);
		// This overload also clears any URL set earlier, so streaming stops at the next load.
		debugUrl = null;
	}

	/**
	 * Turn on or off logging, while developing, set true to enable logging and logs will be streamed to the specified URL.
	 */
	public static void enableDebug(boolean debugEnabled, String url) {
		Logger.setEnabled(debugEnabled);
		// The URL is read only when the page finishes loading, so a change takes effect on the
		// next SDK load.
		debugUrl = url;
	}

	public static String getDebugUrl() {
		return debugUrl;
	}

	/**
	 * Singleton getter
	 */
	public final synchronized static ErSDK getInstance(Context context) {
		// Only the first caller's context is used. Later calls return the existing instance and
		// ignore their argument.
		if (instance == null) {
			instance = new ErSDK(context);
		}
		return instance;
	}

	public static boolean hasInternetAccess() {
		// Shared across instances. It stays false until a connectivity broadcast reports both a
		// connection and internet access.
		return internetAccess;
	}

	public static boolean isDebugEnabled() {
		return Logger.isEnabled();
	}

	//******************************************************************************************************************************************
	// Public methods
	//******************************************************************************************************************************************

	/**
	 * Cancels a survey
	 *
	 * @param surveyId id of the survey
	 **/
	public void cancelSurvey(final long surveyId) {
		Logger.debug(TAG, "cancelSurvey()");
		// Once release() has nulled sdk, the call is dropped without notice.
		if (sdk != null && handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (sdk != null) {
						sdk.cancelSurvey2(surveyId);
					}
				}
			});
		}
	}

	/**
	 * Cancels a survey
	 *
	 * @param surveyId id of the survey
	 * @param reason   of the cancellation
	 **/
	public void cancelSurvey(final long surveyId, final String reason) {
		Logger.debug(TAG, "cancelSurvey()");
		if (sdk != null && handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (sdk != null) {
						sdk.cancelSurveyWithReason(surveyId, reason);
					}
				}
			});
		}
	}

	/**
	 * Interface call that erases E/R SDK's localStorage.
	 */
	public void eraseStoredData() {
		Logger.debug(TAG, "eraseStoredData()");
		if (sdk != null) {
			// This is not posted through the handler, so it runs on the caller's thread.
			sdk.resetStorage2();
		}
	}

	/**
	 * This method loads the E/R SDK with the specified tag
	 *
	 * @param erTag           the specified tag
	 * @param loadingListener callback that reports the start and the end of the loading
	 */
	public void init(final String erTag, final ErSdkLoadingListener loadingListener) throws IOException {
		Logger.debug(TAG, "init()");
		// Cleared before validation, so a rejected init leaves the SDK marked as unloaded and
		// track() refuses events.
		sdkLoaded = false;
		// A null, empty or whitespace-only tag is rejected, and the listener is never called.
		if (erTag == null || erTag.trim().equals("")) {
			Log.e(TAG, "init() failed, erTag can not be null or empty!");
			return;
		}
		this.erTag = erTag;
		final ErSDK masterErSdk = ErSDK.this;
		final ErSdkLoadingListener wrappedListener = new ErSdkLoadingListener() {
			@Override
			public void onLoadFinished() {
				if (loadingListener != null) {
					loadingListener.onLoadFinished();
				}
				// This is set after the caller's callback, so isLoaded() still returns false
				// inside onLoadFinished.
				masterErSdk.sdkLoaded = true;
			}

			@Override
			public void onLoadStarted() {
				if (loadingListener != null) {
					loadingListener.onLoadStarted();
				}
			}
		};
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// The WebView load always follows the download attempt, whether it succeeded
					// or failed.
					SdkDownloader.getInstance(context).downloadSdk(new DownloadListener() {
						@Override
						public void onSuccess() {
							Logger.debug(TAG, "onSuccess()");
							continueInit();
						}

						@Override
						public void onFailure(int statusCode, Throwable error, File responseFile) {
							// loading continues even if the download failed
							Logger.error(TAG, "onFailure: " + (responseFile != null ? responseFile.getAbsolutePath() : "no file") +
									", errorCode: " + statusCode +
									", error: " + (error != null ? error.getMessage() : "no error message"));
							continueInit();
						}

						protected void continueInit() {
							Logger.debug(TAG, "continueInit()");
							// Re-posted so the WebView load runs on the main looper.
							handler.post(new Runnable() {
								@Override
								public void run() {
									try {
										// The tag is read when this runs, so a later init() call's
										// tag wins.
										sdk.loadJavascriptSdk(masterErSdk.erTag, wrappedListener);
									}
									catch (IOException e) {
										e.printStackTrace();
									}
								}
							});
						}
					});
				}
			});
		}
	}

	/**
	 * Returns true if the E/R SDK has been successfully loaded (init() was called and successful)
	 *
	 * @return true if the E/R SDK is loaded, false otherwise
	 */
	public boolean isLoaded() {
		return sdkLoaded;
	}

	/**
	 * Called by the network change receiver when the connectivity changes.
	 *
	 * @param networkType       type of the network
	 * @param isConnected       whether a connection is available
	 * @param hasInternetAccess whether the connection has internet access
	 */
	@Override
	public void onConnectionChanged(int networkType, boolean isConnected, boolean hasInternetAccess) {
		Logger.debug(TAG, "onConnectionChanged(): networkType: " + networkType + ", connected: " + isConnected + ", hasInternet: " + hasInternetAccess);
		// Reloads only when both flags are true. Losing the connection leaves the loaded page as
		// it is.
		if (isConnected && hasInternetAccess) {
			// we have internet access
			ErSDK.internetAccess = true;
			reloadSdkSilently();
		}
		else {
			// we do not have internet at the moment
			ErSDK.internetAccess = false;
		}
	}

	/**
	 * Submits survey answers.
	 *
	 * @param surveyData to be submitted
	 */
	public void submitSurvey(final String surveyData) {
		Logger.debug(TAG, "submitSurvey()");
		if (sdk != null && handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (sdk != null) {
						sdk.submitSurvey2(surveyData);
					}
				}
			});
		}
	}

	/**
	 * Call this method whenever an event occurs.
	 *
	 * @param eventType   type of the event
	 * @param eventData   data of the event
	 * @param categoryTag category tag of the event
	 * @param eventTag    tag of the event
	 * @param userData    data of the user
	 */
	public void track(EventType eventType, EventData eventData, String categoryTag, String eventTag, UserData userData) {
		trackEvent(eventType, eventData, categoryTag, eventTag, userData, createDeviceContext());
	}

	/**
	 * Downloads the latest version of the JavaScript SDK and reloads it on success
	 *
	 * @param listener is called at certain phases of the update
	 */
	public void update(final DownloadListener listener) {
		// onSuccess reaches the caller as soon as the reload is posted, before the page has
		// finished loading.
		SdkDownloader.getInstance(context).downloadSdk(new DownloadListener() {
			@Override
			public void onSuccess() {
				reloadSdkSilently();
				if (listener != null) {
					listener.onSuccess();
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable error, File responseFile) {
				Logger.error(TAG, "onFailure: " + (responseFile != null ? responseFile.getAbsolutePath() : "no file") +
						", errorCode: " + statusCode +
						", error: " + (error != null ? error.getMessage() : "no error message"));
				if (listener != null) {
					listener.onFailure(statusCode, error, responseFile);
				}
			}
		});
	}

	//******************************************************************************************************************************************
	// Private methods
	//******************************************************************************************************************************************
	private void trackEvent(final EventType eventType, final EventData eventData, final String firstString, final String secondString, final UserData userData,
							final DeviceContext deviceContext) {
		Logger.debug(TAG, "track()");
		// Events sent before loading finishes are dropped, not queued.
		if (!sdkLoaded) {
			Log.e(TAG, "SDK need to be initialized!");
			return;
		}
		// Only eventType is required. Null eventData or userData is serialized as JSON null.
		if (eventType == null) {
			Logger.error(TAG, "eventType and eventData can not be null!");
			return;
		}
		// A page older than one day is reloaded first, and the event is sent from onLoadFinished.
		// For example, with a load at 10:00 Monday, the first track after 10:00 Tuesday triggers a
		// reload.
		if (isSdkExpired()) {
			reloadSdk(new ErSdkLoadingListener() {
				@Override
				public void onLoadStarted() {}

				@Override
				public void onLoadFinished() {
					if (sdk != null && handler != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								sdk.track(eventType, eventData, firstString, secondString, userData, deviceContext);
							}
						});
					}
				}
			});
		}
		else {
			handler.post(new Runnable() {
				@Override
				public void run() {
					sdk.track(eventType, eventData, firstString, secondString, userData, deviceContext);
				}
			});
		}
	}

	private boolean isSdkExpired() {
		// With no load date recorded, the SDK never counts as expired.
		if (sdk == null || sdk.getLoadedDate() == null) {
			return false;
		}
		Calendar loaded = Calendar.getInstance();
		loaded.setTime(sdk.getLoadedDate());
		// This adds one calendar day in local time, which is not always exactly 24 hours across a
		// DST change.
		loaded.add(Calendar.DATE, 1);
		return loaded.getTime().before(new Date());
	}

	/**
	 * Built on the caller's thread at call time, then captured by the posted runnable.
	 */
	private DeviceContext createDeviceContext() {
		DeviceContext deviceContext = new DeviceContext();
		deviceContext.app = new App();
		deviceContext.app.appInstanceReference = AppInfo.getAppInstanceReference(context);
		deviceContext.app.appName = AppInfo.getAppName(context);
		deviceContext.app.appVersion = AppInfo.getAppVersion(context);
		deviceContext.device = new Device();
		deviceContext.device.deviceType = AppInfo.getDeviceType(context);
		return deviceContext;
	}

	private void reloadSdkSilently() {
		reloadSdk(null);
	}

	//******************************************************************************************************************************************
	// Static methods
	//******************************************************************************************************************************************
	public static final void clearInstance() {
		// After this, the next getInstance() builds a new instance with a fresh WebView and
		// receiver.
		if (instance != null) {
			instance.release();
			ErSDK.instance = null;
		}
	}

	//******************************************************************************************************************************************
	// Finalize
	//******************************************************************************************************************************************
	private void release() {
		// Drops queued runnables so none of them run after sdk is nulled below.
		handler.removeCallbacksAndMessages(null);
		context.unregisterReceiver(connectivityReceiver);
		sdk = null;
		context = null;
	}
}
