package it.taldalor.flipper.article;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.text.Html;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import it.taldalor.flipper.R;
import it.taldalor.flipper.models.Favorite;
import it.taldalor.utility.Utility;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;

import timber.log.Timber;

/**
 * Helper class for the article webview
 */
public class ArticleWebview {

    private static final String TAG = "ArticleWebview";
    private WebView webView;
    /**
     * Bound to the main looper of the WebView's context, so posted runnables touch the WebView on
     * the UI thread; it is released in onDestroy.
     */
    private Handler handler;
    /**
     * Stays empty when the plain constructor is used, so startLoading is only meaningful for the
     * article constructor.
     */
    private String articleTemplateUrl = "";
    private Favorite currentFavorite;
    private boolean isArticle = true;
    private ArticleWebviewEvents events;
    /**
     * Last value given to setSpeaking; it is sent to the page again whenever the article content
     * is reloaded.
     */
    private boolean isSpeaking;

    /**
     * Configures the WebView, then immediately starts loading the article template.
     */
    public ArticleWebview(WebView webView, Favorite currentFavorite, String articleUrl) {
        this.currentFavorite = currentFavorite;
        this.webView = webView;
        this.articleTemplateUrl = articleUrl;
        init();
        startLoading();
    }

    /**
     * Configures the WebView but loads nothing and keeps no favorite, leaving loading to the
     * caller.
     */
    public ArticleWebview(WebView webView) {
        this.webView = webView;
        isArticle = false;
        init();
    }

    public void startLoading() {
        webView.loadUrl(articleTemplateUrl);
    }

    private void init() {
        handler = new Handler(webView.getContext().getMainLooper());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Every load bypasses the HTTP cache, so the template is fetched fresh each time.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                Timber.d("onConsoleMessage " + cm.message());
                // Only messages with this prefix are treated as the page's answer to the settings
                // request. Returning false keeps the default console handling.
                if (cm.message().startsWith("settings ")) {
                    openSettings(cm.message());
                }
                super.onConsoleMessage(cm);
                return false;
            }

        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                events.startLoading();
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                Timber.d("shouldOverrideUrlLoading " + url);
                // Returning true for every dsh URL, including unknown ones, stops the WebView from
                // trying to navigate to the custom scheme.
                if (url.startsWith("dsh://")) {

                    // The page reports that it is ready. Content is injected first, then favorite
                    // state. The speaking state is posted to the handler, so it runs after this
                    // callback returns.
                    if (url.startsWith("dsh://article.load")) {
                        String webContents = ArticleBuilder.getLoadArticle(currentFavorite, 0);
                        setSpeaking(isSpeaking);
                        view.loadUrl(webContents);
                        view.loadUrl(ArticleBuilder.setFavorite(currentFavorite));
                        events.completedLoading();
                    } else if (url.startsWith("dsh://article.audio")) {
                        events.speak();
                    } else if (url.startsWith("dsh://article.settings")) {
                        // The answer comes back asynchronously as a console message that
                        // onConsoleMessage hands to openSettings.
                        view.loadUrl("javascript:console.log('settings ' + dsh.getButtonSettingsPreferitiPosition());");
                    } else if (url.startsWith("dsh://article.fullscreen")) {
                        events.fullscreen();
                    } else if (url.startsWith("dsh://article.share.email")) {
                        events.shareEmail();
                    } else if (url.startsWith("dsh://article.favorite")) {
                        if (events != null) events.saveFavorite(currentFavorite);
                        view.loadUrl(ArticleBuilder.setFavorite(currentFavorite));
                    } else if (url.startsWith("dsh://article.trash")) {
                        // The page shows its trash state first. After 50 ms the listener deletes
                        // and the page state is reset.
                        view.loadUrl(ArticleBuilder.setTrash(true));
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (events != null) events.delete();
                                view.loadUrl(ArticleBuilder.setTrash(false));
                            }
                        }, 50);
                    }

                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                events.completedLoading();
            }
        });
    }

    /**
     * Tags are stripped from the headline with Jsoup, and the text is cut to its first 200
     * characters; a 350-character text sends 200. The mailto URI has an empty address, so the user
     * fills in the recipient. Any exception ends the method without sharing.
     */
    public static void shareEmail(Favorite currentFavorite, Context context) {
        try {
            String headline = currentFavorite.getHeadline() == null ? "" : currentFavorite.getHeadline();
            headline = Jsoup.parse(headline).text();

            String text = (currentFavorite.getText().length() > 200 ? currentFavorite.getText().substring(0, 200) : currentFavorite.getText());

            String subject = String.format(context.getString(R.string.share_object), currentFavorite.getHeadline());
            String body = String.format(context.getString(R.string.share_text), headline, headline, text);

            Intent shareIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "", null));
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, Jsoup.parse(subject).text());
            shareIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));

            context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share_title)));
        } catch (Exception e) {
        }
    }

    private void openSettings(String message) {
        try {

            // Drops the prefix, parses the remaining JSON and reads "y" as a string. That value is
            // then converted from dp through Utility.convertDpToPixel before the listener gets it.
            JSONObject object = new JSONObject(message.replace("settings ", ""));
            int y = (int) Utility.convertDpToPixel(Float.parseFloat(object.getString("y")));
            if (events != null) events.openSettings(y);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Get the current scrollY of the webview
     */
    public int getCurrentScrollY() {
        return webView.getScrollY();
    }

    /**
     * The flag is stored at once, but the JavaScript is posted to the main looper, so the method
     * may be called off the UI thread.
     */
    public void setSpeaking(final boolean value) {
        this.isSpeaking = value;
        handler.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(ArticleBuilder.setSpeaking(isSpeaking));
            }
        });
    }

    public void setEvents(ArticleWebviewEvents events) {
        this.events = events;
    }

    public void onResume() {
        if (webView != null) webView.onResume();
    }

    public void onPause() {
        if (webView != null) webView.onPause();
    }

    public void onDestroy() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        // Drops a pending trash reset so it cannot run against the destroyed WebView.
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }

    public void setCurrentFavorite(Favorite currentFavorite) {
        this.currentFavorite = currentFavorite;
    }

    public void setDefaultFontSize(int defaultFontSize) {
        // Shifts the size down by 5 before applying it; for example, 7 becomes 2.
        setFontSize(defaultFontSize - 5);

    }

    public void setFontSize(int defaultFontSize) {
        webView.loadUrl(ArticleBuilder.getChangeFontSize(defaultFontSize));
    }

    public void setSettings(boolean value) {
        webView.loadUrl(ArticleBuilder.setSettings(value));
    }

    public void setFullScreen(boolean value) {
        webView.loadUrl(ArticleBuilder.setFullScreen(value));
    }

    public void setEmail(boolean value) {
        webView.loadUrl(ArticleBuilder.setEmail(value));
    }

    /**
     * Swaps the page's favorite button for the trash button.
     */
    public void setFavorite() {
        webView.loadUrl(ArticleBuilder.hideFavouriteButton());
        webView.loadUrl(ArticleBuilder.showTrashButton());
    }
}
