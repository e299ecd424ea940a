/*
 * Opens the URL of the first item of the Enrichment from the "enrichment" extra in an embedded
 * WebView with back, forward and reload buttons. onCreate binds the views. loadUrl then starts
 * loading with the WebView hidden and installs a WebViewClient whose page callbacks show the
 * progress bar, reveal the page and call reloadButtons. reloadButtons keeps each arrow's look and
 * listener in step with the WebView history. The close button and the back key both end the
 * activity through chiudiMaschera.
 */
package it.taldalor.flipper.enrichments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import it.taldalor.flipper.R;
import it.taldalor.flipper.models.enrichments.Enrichment;
import it.taldalor.utility.FullScreenActivity;
import it.taldalor.utility.Utility;

import timber.log.Timber;

public class ELink extends FullScreenActivity
{
    private static final String TAG = "ELink";

    // UI references.
    private ImageView btn_close;
    private WebView webChild;
    private ProgressBar progress_webchild;
    private ImageView btn_forw;
    private ImageView btn_prev;
    private ImageView btn_reload;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);

        //recupero l'intent e tutti i suoi oggetti
        Intent intent = getIntent();
        Enrichment enrichment = (Enrichment) intent.getSerializableExtra("enrichment");
        setContentView(R.layout.activity_elink);

        // An empty Enrichment has no URL to show, so the activity finishes and returns before any
        // view is looked up.
        if (enrichment.getItemCount() == 0)
        {
            finish();
            return;
        }

        //prendiamo solo il primo elemento dell'Enrichment
        String url = enrichment.getItem(0).getUrl();

        // UI references.
        progress_webchild = (ProgressBar) findViewById(R.id.progress_webchild);
        webChild = (WebView) findViewById(R.id.webchild);
        btn_forw = (ImageView) findViewById(R.id.btn_forw);
        btn_prev = (ImageView) findViewById(R.id.btn_prev);
        btn_reload = (ImageView) findViewById(R.id.btn_reload);
        btn_close = (ImageView) findViewById(R.id.btn_close);
        btn_forw = (ImageView) findViewById(R.id.btn_forw);
        btn_prev = (ImageView) findViewById(R.id.btn_prev);
        btn_reload = (ImageView) findViewById(R.id.btn_reload);

        // A null or empty URL skips loadUrl, so no page loads and the reload and arrow buttons get
        // no listeners. Only close still acts.
        if (url != null && !url.equals(""))
        {
            loadUrl(url);
            Timber.e("URL: " + url);
        }

        //chiudiamo l'activity in caso la maschera sia clicccata sul bottone.
        btn_close.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in));

                chiudiMaschera();
            }
        });

        hide();
    }

    private void loadUrl(String url)
    {
        // loadUrl needs these views from the layout, and if any lookup came back null it returns
        // without loading anything.
        if (webChild == null || btn_reload == null || progress_webchild == null)
            return;

        // javascript must be enabled
        webChild.getSettings().setJavaScriptEnabled(true);

        webChild.loadUrl(url);
        // The WebView stays GONE until onPageFinished makes it VISIBLE, so during a load the
        // progress bar shows instead of the page.
        webChild.setVisibility(View.GONE);

        // No page has finished yet, so the history is empty and both arrows start dimmed with no
        // listener.
        reloadButtons(webChild);

        webChild.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                super.onPageStarted(view, url, favicon);

                view.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            progress_webchild.setVisibility(View.VISIBLE);
                        }
                        catch (NullPointerException e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                view.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            // Each finished load re-checks history so the arrows match the new
                            // position, including loads reached by back, forward or a link.
                            view.setVisibility(View.VISIBLE);
                            reloadButtons(view);
                            progress_webchild.setVisibility(View.INVISIBLE);
                        }
                        catch (NullPointerException e)
                        {
                            e.printStackTrace();
                        }
                    }
                });

                super.onPageFinished(view, url);
            }
        });

        btn_reload.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Reload re-requests the current page. This again fires onPageStarted and
                // onPageFinished, which show the progress bar and refresh the arrows.
                view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_out));

                webChild.reload();
            }
        });
    }

    private void reloadButtons(WebView w)
    {
        // An arrow is active, with alpha 1.0 and its listener, only when the WebView can move that
        // way. Otherwise it is dimmed to 0.5 and its listener is removed, so taps do nothing. For
        // example, after following one link from the first page, canGoBack is true and
        // canGoForward is false, so only btn_prev becomes active. After goBack the two swap.
        if (w.canGoBack())
        {
            Utility.setAlpha(btn_prev, 1.0f);

            btn_prev.setOnClickListener(click_prev);
        }
        else
        {
            btn_prev.setOnClickListener(null);

            Utility.setAlpha(btn_prev, 0.5f);
        }
        if (w.canGoForward())
        {
            Utility.setAlpha(btn_forw, 1.0f);

            btn_forw.setOnClickListener(click_forw);
        }
        else
        {
            Utility.setAlpha(btn_forw, 0.5f);

            btn_forw.setOnClickListener(null);
        }
    }

    /**
     * These shared listeners are attached and detached by reloadButtons, and each moves the
     * WebView one step through its history.
     */
    private View.OnClickListener click_prev = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_out));

            webChild.goBack();
        }
    };

    private View.OnClickListener click_forw = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_out));

            webChild.goForward();
        }
    };

    @Override
    public void onBackPressed()
    {

        chiudiMaschera();
    }

    private void chiudiMaschera()
    {
        finish();
    }

}
