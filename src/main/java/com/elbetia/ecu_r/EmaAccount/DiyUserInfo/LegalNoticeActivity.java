/*
 * Shows a fixed PDF legal notice in a WebView, loaded through a web document viewer page. onCreate
 * sets up the toolbar and then calls setupWebView. That method configures the WebView, keeps link
 * navigation inside it, cancels loading on SSL errors and hides the progress bar when loading
 * reaches 100.
 */
package com.elbetia.ecu_r.EmaAccount.DiyUserInfo;

import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.elbetia.ecu_r.BasePackage.BaseActivity;
import com.elbetia.ecu_r.R;

public class LegalNoticeActivity extends BaseActivity {

    private WebView webView;
    private ProgressBar progressBar;
    private TextView titleView;

    /**
     * JavaScript and DOM storage are enabled for the viewer page; the wide viewport with overview
     * mode fits the page to the screen width, and zoom controls are available.
     */
    private void setupWebView() {
        webView = findViewTyped(R.id.webview);
        progressBar = findViewTyped(R.id.progressBar);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(true);
        webView.requestFocus();
        webSettings.setLoadWithOverviewMode(true);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling stops that load rather than proceeding despite the certificate error.
                if (handler != null) handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded in this same WebView, and returning true marks the
                // navigation as handled here.
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Activity.setProgress expects 0 to 10000 while the WebView reports 0 to 100, so
                // 50 becomes 5000; the progress bar takes the raw value.
                setProgress(newProgress * 100);
                progressBar.setProgress(newProgress);
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
        String url = "https://docs.google.com/gview?embedded=true&url=https://www.vendor.example/docs/download/police_flag_downloadfile.pdf";

        webView.loadUrl(url);
    }

    /**
     * The toolbar title is cleared in favour of the title TextView, and back navigation finishes
     * the activity; the WebView is set up after the content view exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_legal_notice);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        titleView = (TextView) findViewById(androidx.core.R.id.title);
        titleView.setText(R.string.title_legal_notice);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        applyStatusBarColor(R.color.main_status_bar);
        setupWebView();
    }
}
