/*
 * Shows a web page in a WebView, with the subclass supplying the layout, the URL and its own
 * setup. onCreate sets the layout, runs the subclass's initValues, then initViews configures the
 * WebView, shows the wait dialog through setCookie and loads the URL only when the device is
 * online. The WebViewClient shows the wait dialog at each page start and dismisses it at each
 * finish. It also intercepts certain URLs, either showing an error and returning to MainActivity
 * or finishing with a password-change result code. onResume and onPause forward the activity
 * lifecycle to the WebView.
 */
package ui.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telririo.R;

import ui.main.MainActivity;

import utils.AndroidHelper;
import utils.NesineTool;
import utils.Utility;

public abstract class BaseWebViewActivity extends BaseEmptyFragmentActivity {
    protected WebView webView;
    public ProgressDialog progressDialog;
    public Activity activity;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, or findViewById for the WebView finds nothing.
        setContentView(getLayoutResourceId());
        // initValues runs before initViews, so subclass fields that getWebViewUrl reads are set
        // before the URL is loaded.
        initValues();
        initViews();
    }

    protected abstract String getWebViewUrl();

    protected abstract void initValues();

    protected abstract int getLayoutResourceId();

    private void initViews() {
        NesineTool.changeStatusBarColor(this, R.color.ocean);
        // This single dialog is shown by setCookie and reused by the client callbacks, so it must
        // exist before setCookie runs.
        progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // setCookie runs before loadUrl, so the wait dialog is up and cookie acceptance is
        // configured before the first request.
        setCookie();

        if (Utility.isOnline(this)) {
            webView.loadUrl(getWebViewUrl());
        } else {
            // No page will load, so nothing else would close the wait dialog.
            progressDialog.dismiss();
        }

        // Returning true on a matched URL stops the WebView from loading it; returning false lets
        // every other URL, including an empty one, load normally.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!TextUtils.isEmpty(url)) {
                    // These are substring tests, so the constant appearing anywhere in the URL,
                    // even inside a query string, triggers the branch.
                    if (url.contains(AndroidHelper.Constants.LOGIN_REDIRECT_URL)) {
                        // The page is hidden so that only the error dialog is visible while the
                        // activity closes.
                        webView.setVisibility(View.INVISIBLE);
                        showMessageAndCloseActivity(getString(R.string.bir_hata_olustu));
                        return true;
                    } else if (url.contains(AndroidHelper.Constants.PASSWORD_CHANGE_REDIRECT_URL)) {
                        // The caller receives this result code and the screen closes without any
                        // error dialog.
                        setResult(AndroidHelper.Constants.PASSWORD_CHANGE_RESULT_CODE);
                        finish();
                        return true;
                    } else if (url.contains(AndroidHelper.Constants.SECURITY_URL)) {
                        webView.setVisibility(View.INVISIBLE);
                        showMessageAndCloseActivity(getString(R.string.bir_hata_olustu));
                        return true;
                    } else if ("https://stage.app.example".equals(url)) {
                        webView.setVisibility(View.INVISIBLE);
                        showMessageAndCloseActivity(getString(R.string.bir_hata_olustu));
                        return true;
                    }
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressDialog.dismiss();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The dialog is not cancelable, so the user cannot close it during a load;
                // onPageFinished is what closes it.
                progressDialog.setMessage("L\u00fctfen Bekleyiniz...");
                progressDialog.setIndeterminate(false);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        });
    }

    /**
     * The dialog cannot be cancelled, so OK is the only way out. OK starts MainActivity with
     * FLAG_ACTIVITY_CLEAR_TOP, which drops activities above an existing MainActivity in the task,
     * and then finishes this screen.
     */
    public void showMessageAndCloseActivity(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Base_Theme_AppCompat_Dialog_Alert);
        builder.setCancelable(false);
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                Intent intent = new Intent(BaseWebViewActivity.this, MainActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                            }
                        });
        AlertDialog alert = builder.show();
        alert.show();
    }

    private void setCookie() {
        progressDialog.setMessage("L\u00fctfen Bekleyiniz...");
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
        // On API 21 and later, third-party cookies are enabled for this WebView. Older versions
        // only have global acceptance, and there CookieSyncManager.createInstance must be called
        // before getInstance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        } else {
            CookieSyncManager.createInstance(this);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            CookieSyncManager.getInstance().sync();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // WebView.onResume and onPause exist from Honeycomb on. Pairing them with the activity
        // lifecycle stops page work such as animations while the screen is paused.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && webView != null)
            webView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && webView != null)
            webView.onPause();
    }
}
