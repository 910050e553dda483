/*
 * Shows a suggestion's web page inside a WebView. onCreate reads the serialized suggestion from
 * the intent, configures the view with JavaScript on and zoom controls off, then loads the
 * suggestion's click action with the "WebView:::" prefix removed. The activity finishes as soon as
 * any page whose URL contains "TapsellSuggestionIsDone" starts loading.
 */
package ir.tapsell.tapselldevelopersdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import ir.tapsell.tapselldevelopersdk.developer.models.SuggestedCallToActionsItem;
import ir.tapsell.tapselldevelopersdk.utils.ResourceHelper;

public class WebViewActivity extends Activity {
    private WebView webView;
    private SuggestedCallToActionsItem suggestion;
    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(false);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The check runs when each page starts loading, so a link or redirect to a URL
                // containing the marker is enough to finish the activity.
                if (url.contains("TapsellSuggestionIsDone")) {
                    finish();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading every link in this same WebView and returning true keeps navigation
                // inside this activity rather than handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getResourceId(this, "layout", "web_view_layout"));
        suggestion = (SuggestedCallToActionsItem) getIntent().getSerializableExtra("suggestion");
        webView = (WebView) findViewById(ResourceHelper.getResourceId(this, "id", "web_view"));
        setupWebView();
        webView.loadUrl(suggestion.getActionOnClick().replace("WebView:::", ""));
        Toast.makeText(this, getString(ResourceHelper.getResourceId(this, "string", "loading_web_view")), Toast.LENGTH_LONG).show();
    }
}
