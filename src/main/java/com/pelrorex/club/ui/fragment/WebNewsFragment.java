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
import android.widget.RelativeLayout;

import cn.sharesdk.sina.weibo.SinaWeibo;

import com.pelrorex.club.common.handler.IHandlerMessage;
import com.pelrorex.club.common.handler.WeakMessageHandler;
import com.pelrorex.club.common.utils.AppUtil;
import com.pelrorex.club.common.utils.Logger;
import com.pelrorex.club.common.utils.NetworkUtils;
import com.pelrorex.club.common.utils.PrefUtil;
import com.pelrorex.club.common.utils.ToastUtils;
import com.pelrorex.club.statistics.BaofengStatistics;
import com.pelrorex.club.ui.R;
import com.pelrorex.club.ui.activity.FeedBackActivity;
import com.pelrorex.club.ui.activity.ImageViewerActivity;
import com.pelrorex.club.ui.activity.WebActivity;
import com.pelrorex.club.ui.bean.GalleryItem;
import com.pelrorex.club.ui.bean.GifItem;
import com.pelrorex.club.ui.bean.NewsItem;
import com.pelrorex.club.ui.bean.WebViewItem;
import com.pelrorex.club.ui.cache.CollectionStore;
import com.pelrorex.club.ui.store.LikeStore;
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

/**
 * Implements IHandlerMessage only so WeakMessageHandler can hold this fragment; handlerCallback is
 * empty because the handler is used just to post runnables.
 */
public class WebNewsFragment extends BaseCommentFragment implements View.OnClickListener, IHandlerMessage, OnWebInterface.OnWebCommonInterface {

    protected static final String TAG = WebNewsFragment.class.getSimpleName();

    /**
     * Created in onCreateView and destroyed in onDestroy; every bridge method that touches it runs
     * on the main thread through uiHandler.
     */
    protected WebView webView;

    protected LinearLayout webContainer;

    /**
     * Read from the "webview_item" argument only while null, so a value already set before
     * initData is kept.
     */
    protected WebViewItem webViewItem;

    /**
     * May be null; the collect state and collect toggling are skipped in that case.
     */
    protected NewsItem newsItem;

    protected ProgressBar progressBar;

    /**
     * Null until onCreateView runs, so bridge methods that check it drop calls made before the
     * view exists.
     */
    protected Handler uiHandler;

    OnReceivedTitleListener titleListener;

    protected OnPageLoadFinishListener pageLoadListener;

    /**
     * Highest page completion rate reported through onFinishRateChanged; it only grows, e.g.
     * reports 0.4, 0.9, 0.6 leave 0.9.
     */
    protected float maxFinishRate;

    private OnRefreshTeamPlayerListener refreshTeamPlayerListener;

    private ShareDialog shareDialog;
    /**
     * The four share fields are written by share(json) and updateShareInfo; for platforms other
     * than SinaWeibo the share paths overwrite content and image with fixed values before sharing.
     */
    private String shareTitle;
    private String shareContent;
    private String shareUrl;
    private String shareImage;
    private String imageListText;
    /**
     * Comma split of imageListText from loadImageList; showImageList does nothing while it is null
     * or empty.
     */
    String[] imageUrls;

    /** 非WiFi网络下查看高清图的提示弹框. */
    private TipsDialog tipsDialog2;
    /**
     * The value "activity" hides the comment input and lets the page use the full height.
     */
    private String newsType;

    /**
     * The keys "webview_item" and "news_item" must match the ones onCreate and initData read back.
     */
    public static WebNewsFragment getInstance(WebViewItem webViewItem, NewsItem newsItem) {
        WebNewsFragment webFragment = new WebNewsFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("webview_item", webViewItem);
        bundle.putSerializable("news_item", newsItem);
        webFragment.setArguments(bundle);
        return webFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BCF.initViews restores the draft of refId before initData runs, so refId is set here.
        refId = ((WebViewItem) getArguments().getSerializable("webview_item")).getTopicSourceId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_new, container,false);
        webView = (WebView) view.findViewById(R.id.common_webview);
        webContainer = (LinearLayout) view.findViewById(R.id.ll_webview);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar_loading);
        // The handler holds this fragment through WeakMessageHandler; bridge methods post their
        // runnables to it.
        uiHandler = new WeakMessageHandler<>(this);
        // Error views shown by showCommonErrorView attach to web_root_layout.
        setErrorRootView(view.findViewById(R.id.web_root_layout));
        webView.getSettings().setDomStorageEnabled(true);
        // JavaScript must be on for the webplay bridge and the javascript: calls into the page to
        // work.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(false);
        // Wide viewport with overview mode fits the page to the screen width; zoom stays on but
        // without the built-in controls.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient() {

            /** {@inheritDoc} */
            @Override
            public final boolean shouldOverrideUrlLoading(WebView view, String url) {
                // These app schemes cannot load in a WebView, so they go to the system through
                // startBrowser.
                if(url.startsWith("weixin://") || url.startsWith("alipays://")){
                    startBrowser(url);
                }else if(!WebBridge.isSameHost(refOrigUrl, url)){
                    startBrowser(url);
                }else{
                    view.loadUrl(url);
                }
                // Returning true keeps the WebView from navigating by itself; same-host pages load
                // only through the explicit loadUrl above.
                return true;
            }

            @Override
            public final void onPageFinished(final WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs after every finished page, including same-host navigations and reloads, so
                // the comment count is fetched again each time.
                loadCommentCount();
                if (pageLoadListener != null) {
                }
            };

            /**
             * {@inheritDoc}
             */
            @Override
            public final void onReceivedError(WebView view, int errorCode, String description,
                                              String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Logger.error("WebCommonFragment", "dev onReceivedError() errorCode=" + errorCode);
                // WebViewClient passes its ERROR_ constants here, none of which equals 200, so any
                // reported load error replaces the page with the no-network view.
                if (errorCode != 200) {
                    showCommonErrorView(getString(R.string.no_net_error));
                }
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public final void onReceivedSslError(WebView view, SslErrorHandler handler,
                                                 SslError error) {
                // Cancelling aborts the load on any SSL error instead of proceeding.
                handler.cancel();
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            /**
             * {@inheritDoc}
             */
            @Override
            public final void onProgressChanged(WebView view, int newProgress) {
                // The bar hides at 100 and reappears when a new load reports less, e.g. GONE at
                // 100, then 30 on the next load makes it visible at 30.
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

            /**
             * {@inheritDoc}
             */
            @Override
            public final void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The page title goes to the listener set through setOnReceivedTitleListener, if
                // any.
                if (titleListener != null) {
                    titleListener.onTitleReceived(title);
                }
            }

        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered before initData loads the first page, so that page already sees
        // window.webplay; only methods marked @JavascriptInterface are callable from it.
        webView.addJavascriptInterface(this, "webplay");
        // Cookies follow the current login state before the first load, so the page sees the same
        // session as the app.
        WebBridge.syncCookies(getActivity(), LoginHelper.isLoggedIn(getActivity()));
        initData();
    }

    /**
     * 初始化数据
     */
    @Override
    protected final void initData() {
        if(webViewItem == null) {
            webViewItem = (WebViewItem)getArguments().getSerializable("webview_item");
        }
        if(newsItem == null) {
            newsItem = (NewsItem) getArguments().getSerializable("news_item");
        }
        // refOrigUrl is both the page loaded by loadWebPage and the reference host for
        // shouldOverrideUrlLoading.
        refOrigUrl = webViewItem.getUrl();
        refId = webViewItem.getTopicSourceId();
        newsType = webViewItem.getType();
        // For "activity" pages the input bar is hidden and the bottom margin set to 0; for others
        // a 50dp margin keeps the page clear of the input bar.
        if("activity".equals(newsType)){
            inputLayout.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) webContainer.getLayoutParams();
            layoutParams.bottomMargin = 0;
        }else{
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) webContainer.getLayoutParams();
            layoutParams.bottomMargin = AppUtil.dip2px(getActivity(),50);
            inputLayout.setVisibility(View.VISIBLE);
        }
        if(null != newsItem) {
            //初始化收藏状态
            updateCollectState(CollectionStore.getInstance(getActivity()).isCollected(newsItem.getType(), newsItem.getId()));
        }
        loadWebPage();
    }

    /**
     * 加载网页
     */
    private void loadWebPage() {
        dismissCommonErrorView();
        // When offline the error view is shown and nothing loads; refreshPage runs this again.
        if(!NetworkUtils.isNetworkAvailable(getContext())){
            showCommonErrorView(getString(R.string.net_status_not_avavible));
        }else {
            webView.loadUrl(refOrigUrl);
        }
    }

    /** {@inheritDoc} */
    @Override
    protected final void refreshPage() {
        // loadWebPage also dismisses the error view, so the page reloads from refOrigUrl with a
        // clean state.
        dismissCommonErrorView();
        loadWebPage();
    }

    @Override
    public void onDestroy() {
        // 注意销毁Webview逻辑的顺序性
        if (webView != null) {
            // Child views are removed and the WebView destroyed before super.onDestroy runs.
            webView.removeAllViews();
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true only for a back key-down while the WebView has history, after stepping back
        // one page; false otherwise.
        boolean isNotched = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (webView.canGoBack()) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    webView.goBack(); // goBack()表示返回webView的上一页面
                    isNotched = true;
                }
            }
        }
        return isNotched;
    }

    public void setOnPageLoadFinishListener(OnPageLoadFinishListener listener) {
        pageLoadListener = listener;
    }

    @Override
    public void handlerCallback(Message msg) {

    }

    public interface OnReceivedTitleListener {
        void onTitleReceived(String title);
    }

    public void setOnReceivedTitleListener(OnReceivedTitleListener listener) {
        titleListener = listener;
    }

    public void setOnRefreshTeamPlayerListener(OnRefreshTeamPlayerListener listener) {
        refreshTeamPlayerListener = listener;
    }

    /**
     * Two listener types with no methods; the setters store them.
     */
    public interface OnPageLoadFinishListener {}

    public interface OnRefreshTeamPlayerListener {}

    /** 同步登录状态并重新加载网页 */
    protected final void showSoftInput() {
        // Marks the cookies as logged in and reloads the page; login() calls this when the user is
        // already logged in.
        WebBridge.syncCookies(getActivity(),true);
        webView.reload();
    }

    /** {@inheritDoc} */
    @Override
    protected final void onShareClick() {
        share();
    }

    /** {@inheritDoc} */
    @Override
    protected final void onCollectClick() {
        // Toggles on the icon's selected state: removes from or adds to CollectionStore, shows the
        // matching toast and flips the icon.
        if (null != newsItem) {
            if(collectIcon.isSelected()){
                ToastUtils.show(getActivity(), R.string.collect_cancel);
                CollectionStore.getInstance(getActivity().getApplicationContext()).removeCollection(newsItem.getType(), newsItem.getId());
                collectIcon.setSelected(false);
            }else{
                ToastUtils.show(getActivity(), R.string.collect_succss);
                CollectionStore.getInstance(getActivity()).addCollection(newsItem);
                collectIcon.setSelected(true);
            }
        }
    }

    private void showShareDialog() {
        // The dialog is built once and reused; its listener reads the share fields at share time,
        // so values updated later still apply.
        if (this.shareDialog == null) {
            this.shareDialog = new ShareDialog(this.getActivity(), new ShareDialog.ShareListener() {
                @Override
                public final void onShare(String share) {
                    String shareTitles = "";
                    // SinaWeibo shares with an empty title and the page's content and image; every
                    // other platform gets the rebuilt title, the fixed share_content text and the
                    // default image.
                    if (!SinaWeibo.NAME.equals(share)) {
                        // A title T lacking the suffix becomes T plus share_title_suffix; an empty
                        // title or one equal to club_name becomes club_name alone.
                        if(!TextUtils.isEmpty(shareTitle) && !getString(R.string.club_name).equals(shareTitle)){
                            shareTitles = shareTitle;
                            if (!shareTitles.contains(getString(R.string.share_title_suffix))) {
                                shareTitles += getActivity().getString(R.string.share_title_suffix);
                            }
                        }else{
                            shareTitles = getActivity().getString(R.string.club_name);
                        }
                        shareContent = getActivity().getString(R.string.share_content);
                        shareImage = "http://static.example/icons/share_logo.png";
                    }
                    ShareManager.share(getActivity(),shareTitles, shareContent, shareUrl, shareImage, share, null);
                }
            });
        }
        shareDialog.show();
    }

    public void share() {
        showShareDialog();
    }

    @JavascriptInterface
    public void updateCommentLikeState(final String commentId){
        if(!TextUtils.isEmpty(commentId)) {
            //添加 回复点赞  id到本地
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A non-numeric id throws NumberFormatException from Long.valueOf, so
                        // neither the like nor the statistics event is recorded.
                        LikeStore.getInstance(getActivity()).addLike(Long.valueOf(commentId), LoginHelper.isLoggedIn(getActivity()) ? LoginHelper.getValue(getActivity(), "user_id") : "unknown");
                        BaofengStatistics.onUmengEvent(getActivity(),"likesuss","news");
                        Logger.debug("umeng", "likesuss  计数一次 news");
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @JavascriptInterface
    public void getCommentLikeState(final String commentId){
        if(!TextUtils.isEmpty(commentId)){
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The runnable may run after the fragment is detached, so it checks isAdded
                    // and the WebView first.
                    if(WebNewsFragment.this.isAdded() && webView != null){
                        boolean likeState = LikeStore.getInstance(getActivity()).isLiked(commentId);
                        // Answers the page by calling window.setCommentLikeState; JSONObject.quote
                        // turns the id into a quoted string literal, e.g. 12 becomes "12", then
                        // true or false follows.
                        webView.loadUrl("javascript:window.setCommentLikeState("+JSONObject.quote(commentId)+","+likeState+")");
                    }
                }
            });
        }
    }

    @Override
    protected final void onRefreshData() {
        // Asks the page script to reload its comments through window.getCommentData.
        webView.loadUrl("javascript:window.getCommentData()");
    }
    @Override
    protected final void onCommentCountClick() {
        // window.scrollToPosition in the page handles the scroll to the comments.
        webView.loadUrl("javascript:window.scrollToPosition()");
    }

    @Override
    @JavascriptInterface
    public void share(String json) {
        if(!TextUtils.isEmpty(json) && uiHandler != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // getString throws JSONException on a missing key; fields read before it
                        // keep their new values, later ones keep the old, and the dialog still
                        // opens.
                        shareTitle = jsonObject.getString("title");
                        shareContent = jsonObject.getString("content");
                        shareImage = jsonObject.getString("images");
                        shareUrl = jsonObject.getString("url");
                        // An empty images value falls back to the default share image.
                        if (TextUtils.isEmpty(shareImage)) {
                            shareImage = "http://static.example/icons/share_logo.png";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    showShareDialog();
                }
            });
        }
    }

    @Override
    @JavascriptInterface
    public void jumpTo(final String url) {
        if(uiHandler != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // WebBridge.handleJsMessage interprets the page's url; any exception it
                        // throws is caught and logged.
                        WebBridge.handleJsMessage(WebNewsFragment.this,url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    @JavascriptInterface
    public void startBrowser(final String url){
        if(uiHandler != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        // ACTION_VIEW lets the system pick an app; when none matches, the
                        // ActivityNotFoundException is caught here.
                        getActivity().startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @JavascriptInterface
    public void jumpToPlayerPage(final String url, final String title) {
        if (uiHandler != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The new WebViewItem carries only url and title, so the opened WebActivity
                    // gets no topic id or type.
                    WebViewItem webViewItem = new WebViewItem();
                    webViewItem.setUrl(url);
                    webViewItem.setTitle(title);
                    WebActivity.start(WebNewsFragment.this.getActivity(), webViewItem);
                }
            });
        }
    }

    @Override
    @JavascriptInterface
    public void login() {
        if (uiHandler != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Logged-in users get synced cookies and a reload; others are sent to
                    // LoginActivity.
                    if(LoginHelper.isLoggedIn(WebNewsFragment.this.getActivity())) {
                        showSoftInput();
                    }else{
                        LoginActivity.start(WebNewsFragment.this.getActivity());
                    }
                }
            });
        }

    }

    @Override
    @JavascriptInterface
    public void toast(final String message) {
        // Empty messages are ignored.
        if(!TextUtils.isEmpty(message) && uiHandler != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.show(WebNewsFragment.this.getActivity(), message);
                }
            });
        }
    }

    @Override
    @JavascriptInterface
    public void onFinishRateChanged(String finishRate) {
        // Runs on the bridge thread without posting and touches only maxFinishRate.
        float parseFloat = Float.parseFloat(finishRate);
        if (maxFinishRate < parseFloat) {
            maxFinishRate = parseFloat;
        }

    }

    @Override
    @JavascriptInterface
    public void loadImageList(final String imageList) {
        if(uiHandler != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    imageListText = imageList;
                    // Split on commas, e.g. "a.jpg,b.jpg" gives two entries; a later call replaces
                    // the array.
                    imageUrls = imageListText.split(",");
                }
            });
        }

    }

    @Override
    @JavascriptInterface
    public void startFeed() {
        if(uiHandler != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Opens FeedBackActivity on the page's request.
                    startActivity(new Intent(getContext(), FeedBackActivity.class));
                }
            });
        }

    }

    @JavascriptInterface
    public void refreshTeamPlayer(boolean exist, final String teamId, final String playerId) {
        if(uiHandler != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (refreshTeamPlayerListener != null) {
                    }
                }
            });
        }
    }

    @Override
    @JavascriptInterface
    public void refreshTeamPlayerHead(final float percent, final String teamId, final String playerId, final String headUrl) {
        if(uiHandler != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (refreshTeamPlayerListener != null) {
                    }
                }
            });
        }
    }

    @Override
    @JavascriptInterface
    public void shareTo(final String platform) {
        if(uiHandler != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Same title rules as the share dialog's listener, but for a platform named by
                    // the page and without showing the dialog.
                    String shareTitles = "";
                    if (!SinaWeibo.NAME.equals(platform)) {
                        if(!TextUtils.isEmpty(shareTitle) && !getString(R.string.club_name).equals(shareTitle)){
                            shareTitles = shareTitle;
                            if (!shareTitles.contains(getString(R.string.share_title_suffix))) {
                                shareTitles += getActivity().getString(R.string.share_title_suffix);
                            }
                        }else{
                            shareTitles = getActivity().getString(R.string.club_name);
                        }

                        shareContent = getActivity().getString(R.string.share_content);
                        shareImage = "http://static.example/icons/share_logo.png";
                    }
                    ShareManager.share(getActivity(),shareTitles, shareContent, shareUrl, shareImage, platform, null);
                }
            });
        }
    }


    @JavascriptInterface
    public void showImageList(final String imageUrl) {
        if(!TextUtils.isEmpty(imageUrl) && uiHandler != null){
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Offline shows load_fail; Wi-Fi opens the gallery at once; off Wi-Fi one
                    // image opens at once, while several need the ALLOW_NON_WIFI_HD preference or
                    // a confirmation.
                    if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                        ToastUtils.show(getActivity(), R.string.load_fail);
                    } else {
                        if (NetworkUtils.isWifi(getActivity())) {
                            // Nothing happens until loadImageList has supplied the list.
                            if (imageUrls == null || imageUrls.length == 0) {
                                return;
                            }
                            GalleryItem galleryItem = new GalleryItem();
                            List<GifItem> list = new ArrayList<GifItem>();
                            int currentIndex = 0;
                            for (int i = 0; i < imageUrls.length; i++) {
                                GifItem item = new GifItem();
                                item.setImage(imageUrls[i]);
                                if (imageUrl.equals(imageUrls[i])) {
                                    currentIndex = i;
                                }
                                list.add(item);
                            }
                            galleryItem.setImages(list);
                            ImageViewerActivity.start(getActivity(), galleryItem, currentIndex);
                        } else {
                            if (imageUrls == null || imageUrls.length == 0) {
                                return;
                            }
                            if (imageUrls.length == 1) {
                                GalleryItem galleryItem = new GalleryItem();
                                List<GifItem> list = new ArrayList<GifItem>();
                                int currentIndex = 0;
                                for (int i = 0; i < imageUrls.length; i++) {
                                    GifItem item = new GifItem();
                                    item.setImage(imageUrls[i]);
                                    if (imageUrl.equals(imageUrls[i])) {
                                        currentIndex = i;
                                    }
                                    list.add(item);
                                }
                                galleryItem.setImages(list);
                                ImageViewerActivity.start(getActivity(), galleryItem, currentIndex);
                            } else {
                                // Once the user confirms the dialog this preference stays true, so
                                // later taps off Wi-Fi open directly.
                                if (PrefUtil.getBoolean(getContext(), "ALLOW_NON_WIFI_HD")) {
                                    GalleryItem galleryItem = new GalleryItem();
                                    List<GifItem> list = new ArrayList<GifItem>();
                                    int currentIndex = 0;
                                    for (int i = 0; i < imageUrls.length; i++) {
                                        GifItem item = new GifItem();
                                        item.setImage(imageUrls[i]);
                                        if (imageUrl.equals(imageUrls[i])) {
                                            currentIndex = i;
                                        }
                                        list.add(item);

                                    }
                                    galleryItem.setImages(list);
                                    ImageViewerActivity.start(getActivity(), galleryItem, currentIndex);
                                } else {
                                    // Any earlier dialog is closed first so tipsDialog2 tracks
                                    // only one.
                                    dismissTipsDialog();
                                    TipsDialog.Builder tipsDialogBuilder = new TipsDialog.Builder();
                                    tipsDialogBuilder.setTitle(getString(R.string.tips_title));
                                    tipsDialogBuilder.setContent(getString(R.string.non_wifi_hd_dialog_desc));
                                    tipsDialogBuilder.setCancelText(getString(R.string.dialog_cancel));
                                    tipsDialogBuilder.setConfirmText(getString(R.string.dialog_yes));
                                    tipsDialog2 = new TipsDialog(getActivity(), R.style.CommonDialogStyle, tipsDialogBuilder);
                                    tipsDialog2.setOnButtonClickListener(new TipsDialog.OnButtonClickListener() {

                                        @Override
                                        public final void onCancel() {
                                            dismissTipsDialog();
                                        }

                                        @Override
                                        public final void onConfirm() {
                                            PrefUtil.putBoolean(getContext(), "ALLOW_NON_WIFI_HD", true);
                                            // imageUrls is checked again because loadImageList may
                                            // have replaced it while the dialog was open.
                                            if (imageUrls != null && imageUrls.length != 0) {
                                                GalleryItem galleryItem = new GalleryItem();
                                                List<GifItem> list = new ArrayList<>();
                                                int currentIndex = 0;
                                                for (int i = 0; i < imageUrls.length; i++) {
                                                    GifItem item = new GifItem();
                                                    item.setImage(imageUrls[i]);
                                                    if (imageUrl.equals(imageUrls[i])) {
                                                        currentIndex = i;
                                                    }
                                                    list.add(item);

                                                }
                                                galleryItem.setImages(list);
                                                ImageViewerActivity.start(getActivity(), galleryItem, currentIndex);
                                            }
                                            dismissTipsDialog();
                                        }
                                    });
                                    // Back press and outside taps are blocked, so only the two
                                    // buttons close the dialog.
                                    tipsDialog2.setCancelable(false);
                                    tipsDialog2.setCanceledOnTouchOutside(false);
                                    tipsDialog2.show();
                                }
                            }
                        }
                    }
                }
            });
        }

    }

    /**
     * Nulling the field makes a second call do nothing.
     */
    final void dismissTipsDialog() {
        if (tipsDialog2 != null) {
            tipsDialog2.dismiss();
            tipsDialog2 = null;
        }
    }
    /**
     * Sets all four share fields at once without opening the dialog; an empty cover falls back to
     * the default share image.
     */
    public void updateShareInfo(String title, String content, String url, String cover) {
        this.shareTitle = title;
        this.shareContent = content;
        this.shareUrl = url;
        this.shareImage = cover;
        if (TextUtils.isEmpty(shareImage)) {
            shareImage = "http://static.example/icons/share_logo.png";
        }
    }
}
