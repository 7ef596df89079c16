/*
 * Payment Activity that loads the server's order page in an embedded android.webkit.WebView,
 * written out in full because this class has the same simple name. The page URL is ServerApi's
 * order URL with the "data" extra appended as the query string. The close button reports payClose
 * to BillingManager's pay listener, and onDestroy releases the web view.
 */
package com.norvovex.sdk.view;

import account.ServerApi;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.norvovex.sdk.HFSdkListener;
import com.norvovex.sdk.R;
import com.norvovex.sdk.manager.BillingManager;

import app.support.StringUtils;

/**
 * Web payment screen: shows the server's order page for the query in the "data" extra and tells
 * the pay listener when the player closes it.
 */
public class WebView extends Activity {
    private android.webkit.WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.hf_layout_webview);
        ((TextView) findViewById(R.id.title_txt)).setText(R.string.hf_txt_pay_title);
        findViewById(R.id.close_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HFSdkListener.IPayListener listener = BillingManager.getInstance().getPayListener();
                if (listener != null) {
                    // Reported with an empty message. With no listener set, the screen still
                    // closes.
                    listener.payClose("");
                }
                finish();
            }
        });

        webView = findViewById(R.id.webview_center);
        // JavaScript and DOM storage are switched on for the loaded page.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        String url = ServerApi.getRequestServerOrderUrl();
        String data = getIntent().getStringExtra("data");
        if (!StringUtils.isEmpty(data)) {
            // The extra is appended as given, so it must already be an encoded query such as
            // "a=1&b=2". A missing or empty extra loads the bare URL.
            url = url + "?" + data;
        }
        webView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // destroy releases the web view, and clearing the field stops any later use of it.
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
