/*
 * Shows the terms page in a full-screen WebView. The URL comes from the AppInfo website, with a
 * fixed fallback when it is empty. The close icon reopens MainView, and the hardware back key is
 * ignored. onDestroy detaches and destroys the WebView.
 */
package com.norvovex.sdk.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.norvovex.sdk.R;
import com.norvovex.sdk.manager.SdkManager;

import app.support.StringUtils;

public class PolicyView extends Activity
{
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.hf_layout_webview);
        // MainView finished itself when it opened this page, so closing starts a fresh MainView
        // instead of returning to one.
        findViewById(R.id.close_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PolicyView.this, MainView.class);
                PolicyView.this.startActivity(intent);
                PolicyView.this.finish();
            }
        });

        webView = findViewById(R.id.webview_center);
        ((TextView) findViewById(R.id.title_txt)).setText(getString(R.string.hf_txt_term_tip));

        WebSettings webSettings = webView.getSettings();
        // Content and file access, DOM storage and the database are enabled. Wide viewport with
        // overview mode fits the page to the screen, and zoom is off.
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); //关闭webview中缓存
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true); //将第三方cookies设置成可接受的

        String toURL = SdkManager.getInstance().getAppInfo().getWebsite();
        // A null or empty website falls back to the built-in terms page.
        if (StringUtils.isEmpty(toURL)) {
            toURL = "https://sdk-api.example/terms.html";
        }

        webView.loadUrl(toURL);
    }

    @Override
    protected void onDestroy() {
        // The WebView is removed from its parent before destroy. Setting it to null makes a
        // repeated call skip this block.
        if (webView != null) {
            ViewGroup parent = (ViewGroup) webView.getParent();
            parent.removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed, so only the close icon leaves this page.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

}
