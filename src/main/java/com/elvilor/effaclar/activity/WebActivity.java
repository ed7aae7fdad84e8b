/*
 * Full-screen web view that loads the page passed in the URI extra, or a fixed legal page when it
 * is launched with one of two custom actions. A progress bar tracks loading and slides out of view
 * when loading reaches 100. start is the helper that opens it with a URI.
 */
package com.elvilor.effaclar.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.elvilor.effaclar.EBaseActivity;
import com.elvilor.effaclar.R;

public class WebActivity extends EBaseActivity {

    public static final String URI_KEY = "URI";

    private WebView webView;
    private ProgressBar prog;

    /**
     * Puts the URI under URI_KEY, which onCreate reads back.
     */
    public static void start(Context context, String uri) {
        context.startActivity(new Intent(context, WebActivity.class)
                .putExtra(URI_KEY, uri));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String uri = getIntent().getStringExtra(URI_KEY);
        // A matching action replaces any URI extra; with any other action the extra is kept, and
        // it is null if none was passed.
        if(getIntent().getAction() != null){
            if(getIntent().getAction().equals("com.elvilor.effaclar.LAUNCH_CONDITIONS")){
                uri = "http://legal.example/privacypolicy.html";
            } else if(getIntent().getAction().equals("com.elvilor.effaclar.LAUNCH_TERMS")){
                uri = "http://legal.example/legalmentions.html";
            }
        }
        setContentView(R.layout.web);

        prog = (ProgressBar) findViewById(R.id.prog);
        prog.setMax(100);

        webView = (WebView) findViewById(R.id.web);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        //par default on est en mode zoom graphique
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                prog.setProgress(progress);

                // At 100 the bar slides up by its own height over 750 ms, and it is set GONE only
                // when that slide ends.
                if (progress == 100) {
                    prog.animate().translationY(-prog.getHeight()).setDuration(750).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            prog.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });
        // The client is installed before loading, so the first page already goes through it; a
        // plain WebViewClient keeps link navigation inside this view.
        setupWebViewClient(webView);
        loadUrl(webView, uri);
    }

    /**
     * Public and non-final, so a subclass can install its own client, whereas loadUrl below is
     * final.
     */
    public void setupWebViewClient(WebView webView) {
        webView.setWebViewClient(new WebViewClient());
    }

    public final void loadUrl(WebView webView, String url) {
        webView.loadUrl(url);
    }
}
