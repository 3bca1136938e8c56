/*
 * Shows a match-details web page inside a NestedScrollWebView. onCreateView configures the page
 * settings (DOM storage, JavaScript, zoom without controls, wide viewport in overview mode). It
 * installs one client that keeps navigation in the view and shows the common error view on load
 * errors, and another that drives the progress bar. onViewCreated syncs cookies with the login
 * state, reads the WebViewItem argument, and loadPage loads its URL or shows an offline message.
 * refreshComments reloads the page, and the back key steps through web history first.
 */
package com.pelrorex.club.ui.fragment;

import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.pelrorex.club.common.base.BaseFragment;
import com.pelrorex.club.common.handler.IHandlerMessage;
import com.pelrorex.club.common.handler.WeakMessageHandler;
import com.pelrorex.club.common.utils.Logger;
import com.pelrorex.club.common.utils.NetworkUtils;
import com.pelrorex.club.ui.R;
import com.pelrorex.club.ui.bean.WebViewItem;
import com.pelrorex.club.ui.error.WebBridge;
import com.pelrorex.club.ui.login.utils.LoginHelper;
import com.pelrorex.club.ui.view.NestedScrollWebView;

/**
 *         创建描述：比赛详情
 */
public class MatchDataFragment extends BaseFragment implements View.OnClickListener, IHandlerMessage {

    protected static final String TAG = MatchDataFragment.class.getSimpleName();

    protected NestedScrollWebView webView;
    protected ProgressBar progressBar;

    protected MatchDataFragment.Callback callback;

    protected Handler handler;

    /**
     * Taken from webItem in onViewCreated; loadPage and refreshComments reload this same address.
     */
    protected String url;
    protected WebViewItem webItem;

    /**
     * The WebViewItem travels as a Serializable under "webview_item" and is read back in
     * onViewCreated.
     */
    public static MatchDataFragment newInstance(WebViewItem webViewItem){
        MatchDataFragment fragment = new MatchDataFragment();
        Bundle bundle  = new Bundle();
        bundle.putSerializable("webview_item",webViewItem);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public interface Callback {


    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_match_data, container, false);
        webView = (NestedScrollWebView) view.findViewById(R.id.common_webview);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar_loading);
        // Weak handler bound to this fragment; handlerCallback handles no messages.
        handler = new WeakMessageHandler<>(this);
        setErrorRootView(view.findViewById(R.id.web_root_layout));
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);

        webView.setWebViewClient(new WebViewClient() {
            // Every link loads in this same WebView, and returning true stops the system from
            // opening another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if(callback != null){
                    MatchDataFragment.Callback pageCallback = callback;
                }
            }

            // Any reported error code other than 200 replaces the page with the common no-network
            // error view.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Logger.error("WebCommonFragment", "jdx onReceivedError() errorCode=" + errorCode);
                if (errorCode != 200) {
                    showCommonErrorView(getString(R.string.no_net_error));
                }
            }

            // On a certificate error the request is cancelled, so that page does not load.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            // Hides the bar at 100%. Below that it makes the bar visible again if hidden and shows
            // the progress, so a new navigation brings it back.
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (View.GONE == progressBar.getVisibility()) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        WebBridge.syncCookies(getActivity(), LoginHelper.isLoggedIn(getActivity()));
        // The item is read from the arguments only once; a recreated view reuses the stored
        // webItem.
        if(webItem == null){
            WebViewItem webViewItem = (WebViewItem)getArguments().getSerializable("webview_item");
            webItem = webViewItem;
        }
        url = webItem.getUrl();
        loadPage();
    }

    /**
     * Clears any earlier error first, so a successful retry does not leave the error view over the
     * page.
     */
    private void loadPage(){
        dismissCommonErrorView();
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            webView.loadUrl(url);
        } else {
            showCommonErrorView(getString(R.string.net_status_not_avavible));
        }
    }

    @Override
    protected final void refreshComments() {
        dismissCommonErrorView();
        loadPage();
    }

    @Override
    public void onDestroy() {
        // Removes child views and destroys the WebView before the fragment's own teardown.
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
        }
        super.onDestroy();
    }


    /**
     * Returns true only when the back press was used to go back in web history. Otherwise it
     * returns false and the host handles the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isBack = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (webView.canGoBack()) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    webView.goBack();
                    isBack = true;
                }
            }
        }
        return isBack;
    }


    @Override
    public void handlerCallback(Message msg) {

    }

}
