/*
 * Hosts a WebView page and exposes this fragment to the page's JavaScript under the name
 * "webplay". onCreateView sets up the WebView and routes link clicks: same-host http(s) links stay
 * in the view, while other web links and two app schemes go to an external activity. It also
 * drives the progress bar and the title callback. onViewCreated syncs cookies, reads the
 * WebViewItem and loads its URL. JavaScript callbacks arrive off the UI thread, so each one posts
 * its work through handler. The share fields set by share or updateShareInfo are shared by the
 * dialog and shareTo, and the list from loadImageList feeds showImageList.
 */
package com.pelrorex.club.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.pelrorex.club.common.base.BaseFragment;
import com.pelrorex.club.common.handler.IHandlerMessage;
import com.pelrorex.club.common.handler.WeakMessageHandler;
import com.pelrorex.club.common.utils.Logger;
import com.pelrorex.club.common.utils.NetworkUtils;
import com.pelrorex.club.common.utils.PrefUtil;
import com.pelrorex.club.common.utils.ToastUtils;
import com.pelrorex.club.ui.R;
import com.pelrorex.club.ui.activity.FeedBackActivity;
import com.pelrorex.club.ui.activity.ImageViewerActivity;
import com.pelrorex.club.ui.activity.WebActivity;
import com.pelrorex.club.ui.bean.GalleryItem;
import com.pelrorex.club.ui.bean.GifItem;
import com.pelrorex.club.ui.bean.WebViewItem;
import com.pelrorex.club.ui.dialog.TipsDialog;
import com.pelrorex.club.ui.error.WebBridge;
import com.pelrorex.club.ui.listener.OnWebInterface;
import com.pelrorex.club.ui.login.LoginActivity;
import com.pelrorex.club.ui.login.utils.LoginHelper;
import com.pelrorex.club.ui.share.ShareDialog;
import com.pelrorex.club.ui.share.ShareManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WebCommonFragment extends BaseFragment implements View.OnClickListener, IHandlerMessage, OnWebInterface.OnWebCommonInterface {

    protected static final String TAG = WebCommonFragment.class.getSimpleName();

    protected WebView webView;
    protected ProgressBar progressBar;
    protected LinearLayout contentLayout;
    /**
     * Created in onCreateView. Every JavaScript entry point checks it for null and returns early,
     * so calls that arrive before the view exists are dropped.
     */
    protected Handler handler;
    protected OnPageLoadFinishListener pageLoadFinishListener;
    /**
     * The highest rate the page has reported through onFinishRateChanged; it only ever grows.
     */
    protected float finishRate;

    private OnTeamPlayerRefreshListener teamPlayerRefreshListener;
    private ShareDialog shareDialog;
    /**
     * The raw comma-separated string from the page; imageList is its split form.
     */
    private String imageListString;
    private String shareTitle;
    private String shareUrl;
    private String shareContent;
    private String shareImages;
    /**
     * Null until a loadImageList post has run. The viewer paths of showImageList return without
     * opening anything while it is null or empty.
     */
    String[] imageList;

    /**
     * onViewCreated fills this from the arguments only when it is still null, so a value assigned
     * earlier wins.
     */
    protected WebViewItem webViewItem;
    /**
     * The page URL; isSameHostUrl compares link targets against it.
     */
    protected String url;
    private TipsDialog tipsDialog;


    /**
     * Stores the item under "webview_item", the key that onViewCreated reads when webViewItem is
     * still null.
     */
    public static WebCommonFragment getInstance(WebViewItem item){
        WebCommonFragment fm = new WebCommonFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("webview_item",item);
        fm.setArguments(bundle);
        return fm;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_web_common, container, false);
        webView = (WebView) rootView.findViewById(R.id.common_webview);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.ll_webview);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar_loading);
        // The handler gets this fragment as its IHandlerMessage. handlerCallback is empty, so the
        // handler is used here only through post.
        handler = new WeakMessageHandler<>(this);

        setErrorRootView(rootView.findViewById(R.id.web_root_layout));
        // setting
        webView.getSettings().setDomStorageEnabled(true);
        // JavaScript must be on for the "webplay" interface added in onViewCreated to reach the
        // page.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);

        webView.setWebViewClient(new WebViewClient(){

            // Always returns true, so the WebView never follows a link by itself. The two app
            // schemes and http(s) links to other hosts go to startBrowser, same-host http(s) links
            // are loaded explicitly, and any other scheme is dropped. For example, with url on
            // host A, a link to https on host A stays in the view, while one to host B opens
            // outside.
            @Override
            public final boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (url.startsWith("weixin://") || url.startsWith("alipays://")) {
                    // This is the same startBrowser the page can call, so the intent is still
                    // posted through handler.
                    startBrowser(url);
                } else if (isSameHostUrl(url)) {
                    view.loadUrl(url);
                } else if (url.startsWith("http://") || url.startsWith("https://")) {
                    startBrowser(url);
                }
                return true;
            }

            @Override
            public final void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (pageLoadFinishListener !=null){
                    // the listener declares no callback
                }
            }

            // Every WebViewClient error code is a negative ERROR_ constant, so any reported error
            // passes the check and replaces the page with the common error view.
            @Override
            public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Logger.debug(TAG, "jdoe onReceivedError() errorCode=" + errorCode);

                // 请求网络错误
                if (errorCode != 200){
                    showCommonErrorView(getString(R.string.no_net_error));
                }

            }

            @Override
            public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling makes the WebView stop loading any page whose certificate fails
                // validation.
                handler.cancel();
            }

        });


        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public final void onProgressChanged(WebView view, int progress) {
                // At 100 the bar hides. Any lower value shows it again if it was hidden, so a new
                // navigation after a finished load brings the bar back.
                if (progress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (View.GONE == progressBar.getVisibility()) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(progress);
                }
                super.onProgressChanged(view, progress);
            }

            @Override
            public final void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Set through setOnReceivedTitleListener; while it is null, titles are ignored.
                if (titleListener !=null){
                    titleListener.onReceivedTitle(title);
                }
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Methods marked @JavascriptInterface become callable from the page as window.webplay.
        webView.addJavascriptInterface(this, "webplay");
        // Cookies are synced with the current login state before loadPage, so the first request is
        // made after the sync.
        WebBridge.syncCookies(getActivity(),LoginHelper.isLoggedIn(getActivity()));

        // If no item was set earlier, the arguments must hold one, or the next line throws
        // NullPointerException.
        if (webViewItem == null)
            webViewItem = (WebViewItem) getArguments().getSerializable("webview_item");

        url = webViewItem.getUrl();
        loadPage();
    }

    private void loadPage(){

        // Clears any earlier error view first. With no network the error view is shown and nothing
        // loads, and onRetry can call this again later.
        dismissCommonErrorView();
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            showCommonErrorView(getString(R.string.net_status_not_avavible));
        }else {
            webView.loadUrl(url);
        }

    }

    private boolean isSameHostUrl(String target) {
        // Both tests must pass: WebBridge decides whether target shares url's host, and the scheme
        // must be http or https in any letter case.
        String scheme = Uri.parse(target).getScheme();
        return WebBridge.isSameHost(url, target)
                && ("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme));
    }


    @Override
    protected final void onRetry() {
        dismissCommonErrorView();
        loadPage();
    }

    
    @Override
    public void onDestroy() {
        // removeAllViews then destroy releases the WebView. webView is null only if onCreateView
        // never ran.
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Back steps through the WebView's history only on key down and only when there is a page
        // to return to. Returning false otherwise lets the caller handle back itself.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN) && webView.canGoBack()) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                webView.goBack();
                handled = true;
            }
        }
        return handled;
    }


    public void setOnPageLoadFinishListener(OnPageLoadFinishListener listener){
        this.pageLoadFinishListener = listener;
    }

    @Override
    public void handlerCallback(Message msg) {

    }


    public void setOnReceivedTitleListener(OnReceivedTitleListener listener){
        this.titleListener = listener;
    }

    public interface OnReceivedTitleListener {
        void onReceivedTitle(String title);
    }

    public void setOnRefreshTeamPlayerListener(OnTeamPlayerRefreshListener listener){
        this.teamPlayerRefreshListener = listener;
    }

    public interface OnPageLoadFinishListener{
    }

    public interface OnTeamPlayerRefreshListener{
    }


    /**
     * Stays null until setOnReceivedTitleListener is called; onReceivedTitle checks it before use.
     */
    OnReceivedTitleListener titleListener;

    protected final void reloadPage() {
        // Syncs with true without checking the login state, because login() reaches this only
        // after LoginHelper reports the user as logged in.
        WebBridge.syncCookies(getActivity(), true);
        webView.reload();
    }

    private void showShareDialog(){

        // The dialog is built once and reused. Its listener reads the share fields at click time,
        // so later share or updateShareInfo calls change what the same dialog sends.
        if (shareDialog == null){
            shareDialog = new ShareDialog(getActivity(), new ShareDialog.ShareListener() {
                @Override
                public void onShare(String platform) {
                    ShareManager.share(getActivity(),shareTitle,shareContent,shareUrl,shareImages,platform,null);
                }
            });
        }
        shareDialog.show();
    }

    public void share() {
        showShareDialog();
    }


    @Override
    @JavascriptInterface
    public void share(final String json) {
        // Runs on the JavaScript bridge thread, so only these checks happen here; the parsing and
        // the dialog are posted to the handler.
        if (TextUtils.isEmpty(json) || handler == null){
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jo = new JSONObject(json);
                    // getString throws on a missing key. A key missing partway through leaves the
                    // fields before it updated and the ones after it with their old values. The
                    // dialog is shown either way, even after a parse failure.
                    shareTitle = jo.getString("title");
                    shareContent = jo.getString("content");
                    shareImages = jo.getString("images");
                    shareUrl = jo.getString("url");

                    if (TextUtils.isEmpty(shareImages)){
                        // An empty images value falls back to a fixed default image address.
                        shareImages = "http://static.share-icons.example/stock/icons/logo.png";
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
                showShareDialog();
            }
        });

    }


    @Override
    @JavascriptInterface
    public void jumpTo(final String message){
        if (handler == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Exceptions from handleJsMessage are caught here, so a bad message from the
                    // page is only logged.
                    WebBridge.handleJsMessage(WebCommonFragment.this, message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    @JavascriptInterface
    public void startBrowser(final String url){
        if (handler == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // getActivity can be null once the fragment is detached. That exception is
                    // caught along with any failure to find an activity for the URI.
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    getActivity().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @JavascriptInterface
    public void jumpToPlayerPage(final String url,final String title){
        if (handler == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                WebViewItem item = new WebViewItem();
                item.setUrl(url);
                item.setTitle(title);
                // Opens the player page as a new WebActivity with its own WebViewItem instead of
                // loading it in this view.
                WebActivity.start(getActivity(),item);

            }
        });
    }

    @JavascriptInterface
    @Override
    public void login() {
        if (handler == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                // If the user is already logged in, cookies are synced again and the page reloads.
                // Otherwise the login screen opens and the page is left as it is.
                if (LoginHelper.isLoggedIn(getActivity()))
                    reloadPage();
                else
                    LoginActivity.start(getActivity());
            }
        });
    }


    @Override
    @JavascriptInterface
    public void toast(final String message){
        if (TextUtils.isEmpty(message) || handler == null){
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.show(getActivity(),message);
            }
        });
    }

    @Override
    @JavascriptInterface
    public void onFinishRateChanged(final String rate) {
        // Runs on the bridge thread with no handler post. Float.parseFloat throws
        // NumberFormatException on non-numeric text. For example, reports of 0.3, 0.8 and 0.5
        // leave finishRate at 0.8.
        float fRate = Float.parseFloat(rate);
        if (finishRate < fRate) {
            finishRate = fRate;
        }
    }


    @Override
    @JavascriptInterface
    public void loadImageList(final String list){
        if (handler == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {

                imageListString = list;
                // Splits on commas: "a.jpg,b.jpg" gives two entries. An empty string gives one
                // empty entry, so imageList is then non-empty.
                imageList = imageListString.split(",");
            }
        });
    }

    @Override
    @JavascriptInterface
    public void startFeed(){
        if (handler == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {

                 startActivity(new Intent(getContext(), FeedBackActivity.class));
            }
        });
    }

    @JavascriptInterface
    public void refreshTeamPlayer(final boolean isLoading,final String jumpType,final String jumpObj){
        if (handler == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (teamPlayerRefreshListener != null) {
                    // the listener declares no callback
                }
            }
        });
    }

    @JavascriptInterface
    @Override
    public void refreshTeamPlayerHead(float goal, String box, String behaviour, String segment) {
        if (handler == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (teamPlayerRefreshListener != null) {
                    // the listener declares no callback
                }
            }
        });
    }

    @JavascriptInterface
    @Override
    public void shareTo(final String screenShotOrWeiXin) {
        if (handler == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                // Sends the fields from the last share or updateShareInfo call straight to the
                // given platform with no dialog. The fields are null if neither has run.
                ShareManager.share(getActivity(),shareTitle,shareContent,shareUrl,shareImages,screenShotOrWeiXin,null);
            }
        });
    }


    /**
     * Opens the image viewer on the tapped image, choosing a path by network. With no network a
     * failure toast is shown. Wi-Fi, a one-image list or a saved ALLOW_NON_WIFI_HD preference
     * opens the viewer directly. Otherwise a dialog asks first, and on confirm it saves the
     * preference and opens the viewer.
     */
    @JavascriptInterface
    public void showImageList(final String imageUrl){

        if (TextUtils.isEmpty(imageUrl) || handler == null)
            return;

        handler.post(new Runnable() {
            @Override
            public void run() {

                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    ToastUtils.show(getActivity(), R.string.load_fail);
                } else if (NetworkUtils.isWifi(getActivity())) {

                    if (imageList == null || imageList.length == 0) {
                        return;
                    }

                    // selectIndex ends at the last index whose entry equals imageUrl, or 0 if none
                    // match. For example, the list [a, b, a] with imageUrl a gives 2.
                    int selectIndex = 0;

                    GalleryItem galleryItem = new GalleryItem();
                    List<GifItem> gifItemList = new ArrayList<>();

                    for (int i = 0; i < imageList.length; i++) {
                        GifItem gifItem = new GifItem();
                        gifItem.setImage(imageList[i]);
                        if (imageUrl.equals(imageList[i]))
                            selectIndex = i;
                        gifItemList.add(gifItem);
                    }

                    galleryItem.setImages(gifItemList);

                    ImageViewerActivity.start(getActivity(), galleryItem, selectIndex);
                } else if (imageList == null || imageList.length == 1 ) {
                    //非wifi网络下只有一张图片
                    if (imageList == null || imageList.length == 0) {
                        return;
                    }
                    // Reached off Wi-Fi when the list holds exactly one image, which opens without
                    // asking; a null list also enters this branch but returns just above.
                    int selectIndex = 0;
                    GalleryItem galleryItem = new GalleryItem();
                    List<GifItem> gifItemList = new ArrayList<>();
                    for (int i = 0; i < imageList.length; i++) {
                        GifItem gifItem = new GifItem();
                        gifItem.setImage(imageList[i]);
                        if (imageUrl.equals(imageList[i]))
                            selectIndex = i;
                        gifItemList.add(gifItem);
                    }
                    galleryItem.setImages(gifItemList);
                    ImageViewerActivity.start(getActivity(), galleryItem, selectIndex);

                } else if (PrefUtil.getBoolean(getContext(), "ALLOW_NON_WIFI_HD")) {

                    // Off Wi-Fi with several images, a saved ALLOW_NON_WIFI_HD preference opens
                    // the viewer without asking.
                    if (imageList == null || imageList.length == 0) {
                        return;
                    }

                    int selectIndex = 0;

                    GalleryItem galleryItem = new GalleryItem();
                    List<GifItem> gifItemList = new ArrayList<>();

                    for (int i = 0; i < imageList.length; i++) {
                        GifItem gifItem = new GifItem();
                        gifItem.setImage(imageList[i]);
                        if (imageUrl.equals(imageList[i]))
                            selectIndex = i;
                        gifItemList.add(gifItem);
                    }

                    galleryItem.setImages(gifItemList);

                    ImageViewerActivity.start(getActivity(), galleryItem, selectIndex);


                } else {
                    // Any dialog still showing is dismissed before a new one replaces tipsDialog.
                    dismissTipsDialog();
                    final TipsDialog.Builder dialogContent = new TipsDialog.Builder();
                    dialogContent.setTitle(getString(R.string.tips_title));
                    dialogContent.setContent(getString(R.string.non_wifi_hd_dialog_desc));
                    dialogContent.setCancelText(getString(R.string.dialog_cancel));
                    dialogContent.setConfirmText(getString(R.string.dialog_yes));
                    tipsDialog = new TipsDialog(getActivity(), R.style.CommonDialogStyle, dialogContent);
                    tipsDialog.setOnButtonClickListener(new TipsDialog.OnButtonClickListener() {
                        @Override
                        public void onCancel() {
                            dismissTipsDialog();
                        }

                        @Override
                        public void onConfirm() {
                            // Saving the preference means later taps on several images off Wi-Fi
                            // skip this dialog.
                            PrefUtil.putBoolean(getContext(), "ALLOW_NON_WIFI_HD", true);

                            // An empty list can reach this dialog, so the list is checked again
                            // before the viewer opens.
                            if (imageList != null && imageList.length != 0) {

                                int selectIndex = 0;

                                GalleryItem galleryItem = new GalleryItem();
                                List<GifItem> gifItemList = new ArrayList<>();

                                for (int i = 0; i < imageList.length; i++) {
                                    GifItem gifItem = new GifItem();
                                    gifItem.setImage(imageList[i]);
                                    if (imageUrl.equals(imageList[i]))
                                        selectIndex = i;
                                    gifItemList.add(gifItem);
                                }

                                galleryItem.setImages(gifItemList);

                                ImageViewerActivity.start(getActivity(), galleryItem, selectIndex);
                            }

                            dismissTipsDialog();
                        }
                    });
                    // The dialog closes only through its buttons, and both of them call
                    // dismissTipsDialog.
                    tipsDialog.setCancelable(false);
                    tipsDialog.setCanceledOnTouchOutside(false);
                    tipsDialog.show();
                }
            }
        });
    }


    /**
     * Dismisses and forgets the current dialog. A null tipsDialog makes this a no-op, so it can be
     * called before showing a new dialog and from both buttons.
     */
    final void dismissTipsDialog() {
        if (tipsDialog != null) {
            tipsDialog.dismiss();
            tipsDialog = null;
        }
    }


    /**
     * Sets all four share fields directly, with no default image as share(json) applies. The next
     * dialog click or shareTo call sends these values.
     */
    public void updateShareInfo(String title,String content,String url,String images){
        shareTitle = title;
        shareContent = content;
        shareUrl = url;
        shareImages = images;
    }
}
