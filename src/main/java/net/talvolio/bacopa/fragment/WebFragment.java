/*
 * Shows the page whose URL arrives in the "content" argument inside a WebView, with zoom and
 * toolbar buttons for back, forward, reload and stop. onCreateView binds the views, configures the
 * WebView and starts loading the page. The button handlers use the webview field, which is set
 * only between inject and reset.
 */
package net.talvolio.bacopa.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import net.talvolio.bacopa.R;

public class WebFragment extends Fragment {
    @InjectView(R.id.webview)
    WebView webview;
    private String content;

    @OnClick(R.id.iv_back)
    public void webviewBack() {
        webview.goBack();
    }

    @OnClick(R.id.iv_forward)
    public void webviewAdvance() {
        webview.goForward();
    }

    @OnClick(R.id.iv_refresh)
    public void webviewRefresh() {
        webview.reload();
    }

    @OnClick(R.id.iv_stop)
    public void stop() {
        webview.stopLoading();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web, null);
        ButterKnife.inject(this, view);

        // Requires an arguments bundle. If the fragment was created without one, getArguments()
        // returns null and this line throws.
        content = getArguments().getString("content");

        WebSettings webViewSettings = webview.getSettings();
        webViewSettings.setSupportZoom(true);
        webViewSettings.setBuiltInZoomControls(true);
        // Pinch zoom stays enabled while the on-screen zoom buttons are hidden.
        webViewSettings.setDisplayZoomControls(false);

        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load clicked links itself instead of handing
                // them to another app.
                return false;
            }
        });
        webview.loadUrl(content);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }
}
