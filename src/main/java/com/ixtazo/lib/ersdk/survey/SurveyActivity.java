/*
 * Hosts a WebView that shows a survey page from a local index file and passes the page's actions
 * back to ErSDK. onCreate reads the survey data, id and cancel flag from the intent, configures
 * the WebView, registers a SurveyActionBridge as SurveyNative, and loads the index file. When the
 * page finishes loading, the survey data is handed to the page's Survey.newSurvey. Submitting or
 * cancelling reports to ErSDK and finishes the activity, while rate and email requests open other
 * apps.
 */
package com.ixtazo.lib.ersdk.survey;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ixtazo.lib.ersdk.ErSDK;
import com.ixtazo.lib.ersdk.R;
import com.ixtazo.lib.ersdk.bridge.SurveyActionBridge;
import com.ixtazo.lib.ersdk.bridge.SurveyActionListener;
import com.ixtazo.lib.ersdk.common.EmailPayload;
import com.ixtazo.lib.ersdk.common.Logger;
import com.ixtazo.lib.ersdk.common.SdkFiles;
import com.ixtazo.lib.ersdk.common.Utils2;

import java.io.File;

/**
 * The container activity for SdkWebview
 */
public class SurveyActivity extends Activity implements SurveyActionListener {
    private WebView webView;
    private String surveyData;
	private long surveyId;
	/**
	 * Stays false, Java's default, when the intent has no survey data; in that case the back
	 * button never closes the activity.
	 */
	private boolean cancelable;

    private void showSurvey(String data) {
		Logger.debug("ErSDK.SurveyActivity", "surveyJavascriptShowSurvey()");
		// The data is inserted into the script unquoted, so it must already be a JavaScript
		// expression such as a JSON object; a null surveyData becomes the literal null.
		runJavascript("javascript:Survey.newSurvey(" + data + ")");
	}

	@Override
	public void onRateApp() {
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				// Builds a market URI from this app's package name so a store app can open its
				// page.
				final Intent goToMarket = new Intent(Intent.ACTION_VIEW)
						.setData(Uri.parse("market://details?id=" + SurveyActivity.this.getPackageName()));
				startActivity(goToMarket);
			}
		});
	}

	@Override
	public void onCancelSurvey(long surveyId) {
		// The cancel is reported to ErSDK before finish, so the SDK records it even though the
		// activity then closes.
		ErSDK.getInstance(getApplicationContext()).cancelSurvey(surveyId);

		finish();
	}

	@Override
	public void onCancelSurveyWithReason(long surveyId, String reason) {

		ErSDK.getInstance(getApplicationContext()).cancelSurvey(surveyId, reason);

		finish();
	}

	protected void readSurveyExtras(Intent intent) {
        if (intent != null) {
            if(intent.hasExtra("BUNDLE_SURVEY_DATA")) {
                surveyData = intent.getStringExtra("BUNDLE_SURVEY_DATA");
				// The id falls back to -1 and the cancel flag to true only when the data extra
				// exists; without that extra all three fields keep their Java defaults.
				surveyId = intent.getLongExtra("BUNDLE_SURVEY_ID", -1);
				cancelable = intent.getBooleanExtra("BUNDLE_SURVEY_CANCELABLE", true);
            }
            else {
                Logger.warn("ErSDK.SurveyActivity", "No survey data in the intent, nothing to show!");
            }
        }
    }

	@Override
	public void onSubmitSurvey(String data) {
		ErSDK.getInstance(getApplicationContext()).submitSurvey(data);

		finish();
	}

	@SuppressLint("AddJavascriptInterface")
    protected void initWebView() {
        Logger.debug("ErSDK.SurveyActivity", "initSdkWebview()");

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        //noinspection deprecation
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccess(true);

        // Content access here, and file-URL access below, are turned on only when the matching
        // Utils2 check returns true.
        if(Utils2.isEnabled()) {
			webView.getSettings().setAllowContentAccess(true);
		}

        webView.getSettings().setBlockNetworkLoads(false);

        if(Utils2.isSupported()) {
            webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
            webView.getSettings().setAllowFileAccessFromFileURLs(true);
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                Logger.debug("ErSDK.SurveyActivity", "onLoadResource: "+ url);
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Logger.debug("ErSDK.SurveyActivity", "page finished " + url);
                // Each finished page load pushes the survey data into the page, which is what
                // starts the survey once the index file has loaded.
                showSurvey(surveyData);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Logger.debug("ErSDK.SurveyActivity", "page started " + url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Logger.error("ErSDK.SurveyActivity", "error code:" + errorCode);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.debug("ErSDK.SurveyActivity", "shouldOverrideUrlLoading " + url);
                // Returning false lets the WebView load every navigation itself instead of handing
                // it to another app.
                return false;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Logger.debug("ErSDK.SurveyActivity", "onConsoleMessage " + consoleMessage.message());
                return true;
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                Logger.debug("ErSDK.SurveyActivity", "onJsAlert " + message);
                // Confirming at once closes alerts without showing a dialog, so page scripts
                // waiting on an alert continue.
                result.confirm();
                return true;
            }
        });

		// Page scripts reach this activity's listener methods through the object registered under
		// the name SurveyNative.
		webView.addJavascriptInterface(new SurveyActionBridge(this), "SurveyNative");
    }

	@Override
	public void onEmail(final String json) {
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				try {
					// The JSON supplies the recipient and subject; the chooser lets the user pick
					// a mail app, and only a missing app is turned into a toast.
					EmailPayload.EmailMessage message = new Gson().fromJson(json, EmailPayload.EmailMessage.class);

					final Intent emailIntent = new Intent(Intent.ACTION_SEND);
					emailIntent.setType("message/rfc822");
					emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{message.recipient});
					emailIntent.putExtra(Intent.EXTRA_SUBJECT, message.subject);
					startActivity(Intent.createChooser(emailIntent, "Send mail..."));
				} catch (ActivityNotFoundException ex) {
					Toast.makeText(SurveyActivity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	protected void loadSurveyIndex() {
		File indexFile = SdkFiles.getIndexFile(getApplicationContext());

        // Without the index file nothing loads, so onPageFinished never fires and the survey is
        // never shown; only a warning is logged.
        if(indexFile.exists()) {
            webView.loadUrl("file:///" + indexFile.getAbsolutePath());
        }
        else {
            Logger.warn("ErSDK.SurveyActivity", "Survey index is not avilable!");
        }

    }

    /**
     * Runs the javascript function inside the web view
     * @param javascriptFunction the function which will be run in the web view
     */
    protected void runJavascript(String javascriptFunction) {
        Logger.debug("ErSDK.SurveyActivity", "runJavascript: "+ javascriptFunction);

        if(webView != null) {
            // Loading a javascript: URL runs the script in the current page; calls made before
            // webView is set are silently skipped.
            webView.loadUrl(javascriptFunction);
        }
    }

    @Override
    public void onBackPressed() {
    	// When the survey is not cancelable, the back press is consumed and only logged, so the
    	// activity stays open.
    	if(cancelable) {
			ErSDK.getInstance(getApplicationContext()).cancelSurvey(surveyId);

			super.onBackPressed();
		}
    	else {
			Logger.error("ErSDK.SurveyActivity", "Native cancelation is not enabled on the survey!");
		}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	Logger.debug("ErSDK.SurveyActivity", "onCreate");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_survey);

        webView = (WebView) findViewById(R.id.webViewSurvey);

        // Extras must be read before the index loads, because onPageFinished uses surveyData.
        readSurveyExtras(getIntent());
        initWebView();

        loadSurveyIndex();
	}
}
