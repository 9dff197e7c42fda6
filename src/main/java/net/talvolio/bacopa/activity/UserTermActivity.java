/*
 * Fetches the agreement page with an HTTP GET and shows the text in a WebView; the back button
 * closes the screen. The response is loaded as utf-8 HTML with the API constant as base URL, so
 * relative links in the page resolve against it. A failed request leaves the WebView empty and
 * shows a toast.
 */
package net.talvolio.bacopa.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.loopj.android.http.TextHttpResponseHandler;

import net.talvolio.bacopa.R;
import net.talvolio.bacopa.constant.Api;
import net.talvolio.bacopa.utils.HttpUtils;

import org.apache.http.Header;

/**
 * 用户协议: the agreement page, fetched through HttpUtils and shown in a WebView.
 */
public class UserTermActivity extends Activity {
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_term);
        mWebView = (WebView) findViewById(R.id.webview);
        findViewById(R.id.ib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        HttpUtils.get(Api.USER_TERM, null, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                mWebView.loadDataWithBaseURL(Api.USER_TERM, responseString, "text/html", "utf-8", null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(UserTermActivity.this, getResources().getString(R.string.load_failed), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
