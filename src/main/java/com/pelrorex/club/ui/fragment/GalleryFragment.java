/*
 * Shows the images of one gallery in a swipeable pager, with a title, a brief and a position
 * counter, and can save the current image to external storage. onActivityCreated reads a
 * GalleryItem from the arguments, and loadImages requests its image list by id. onLoadFinish turns
 * the JSON into GifItem objects, and the callbacks post the result to handlerCallback, which fills
 * the ImageAdapter and the text for the first page. Tapping the description area switches between
 * the description panel and the save panel. Saving downloads the image on a worker thread and
 * reports the outcome through the same handler.
 */
package com.pelrorex.club.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelrorex.club.common.base.BaseFragment;
import com.pelrorex.club.common.bean.BaseNet;
import com.pelrorex.club.common.bean.NetError;
import com.pelrorex.club.common.handler.IHandlerMessage;
import com.pelrorex.club.common.handler.WeakMessageHandler;
import com.pelrorex.club.common.net.HttpClient;
import com.pelrorex.club.common.net.NetCallback;
import com.pelrorex.club.common.utils.JsonUtils;
import com.pelrorex.club.common.utils.NetworkUtils;
import com.pelrorex.club.common.utils.ThreadUtils;
import com.pelrorex.club.common.utils.ToastUtils;
import com.pelrorex.club.common.utils.imageloader.ImageLoaderManager;
import com.pelrorex.club.common.utils.imageloader.DownloadCallback;
import com.pelrorex.club.ui.R;
import com.pelrorex.club.ui.adapter.ImageAdapter;
import com.pelrorex.club.ui.bean.GalleryItem;
import com.pelrorex.club.ui.bean.GifItem;
import com.pelrorex.club.ui.home.ItemParser;
import com.pelrorex.club.ui.view.gallery.MyViewPager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 图集页面
 */
public class GalleryFragment extends BaseFragment implements DialogInterface.OnDismissListener,
        DialogInterface.OnShowListener, ViewPager.OnPageChangeListener, View.OnClickListener, IHandlerMessage,
        ImageAdapter.ImageClickListener {

    /**
     * Message codes for handlerCallback: gallery load failure and success, and the two save
     * outcomes posted by the download callback.
     */
    protected static final int MSG_GALLERY_FAIL = 21;
    protected static final int MSG_GALLERY_SUCC = 22;
    private static final int MSG_SROGRESS_HIDE = 24;
    private static final int MSG_SROGRESS_FAIL = 25;

    /**
     * Image list endpoint. loadImages adds the gallery id as the id query parameter, so id 42
     * becomes ...image/list?id=42.
     */
    private static final String GALLERY_IMAGE_LIST_URL = "https://api.gallery.example/base/gallery/image/list";

    /**
     * Argument key under which a serializable GalleryItem is expected.
     */
    private static final String GALLERY = "gallery";

    private MyViewPager viewPager;
    // views
    private TextView numberText, descText, titleText, positionText;

    private View saveLayout, descLayout, saveButton;

    private View rootView;

    /**
     * Starts as false. onPhotoTap uses the current value to pick which panel to show and then
     * flips it.
     */
    private boolean descVisible;

    private GalleryItem galleryItem;

    private long galleryId;

    /**
     * Null until a successful load. onPageSelected and the save button index into this list using
     * the pager position.
     */
    private List<GifItem> gifs;

    private ImageAdapter adapter;

    WeakMessageHandler<GalleryFragment> handler;

    public static GalleryFragment newInstance(@Nullable Bundle arguments) {
        GalleryFragment fragment = new GalleryFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is built once per view lifetime. onDestroyView clears rootView, so the next
        // onCreateView rebuilds it.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.fragment_gallery, container, false);
            View root = this.rootView;
            // Error, loading and empty views are attached to the root_view child, not to the whole
            // inflated layout.
            setErrorRootView(root.findViewById(R.id.root_view));
            // The handler is created here, before onActivityCreated starts the request, because
            // the callbacks post to it.
            handler = new WeakMessageHandler<>(this);
            positionText = (TextView) root.findViewById(R.id.gallery_curr_pos);
            saveButton = root.findViewById(R.id.gallery_save_btn);
            saveLayout = root.findViewById(R.id.gallery_save_layout);
            viewPager = (MyViewPager) root.findViewById(R.id.fvp_gallery);
            descText = (TextView) root.findViewById(R.id.tv_desc);
            titleText = (TextView) root.findViewById(R.id.tv_desc_title);
            numberText = (TextView) root.findViewById(R.id.tv_desc_number);
            descLayout = root.findViewById(R.id.gallery_desc_layout);
            descLayout.setOnClickListener(this);
            saveButton.setOnClickListener(this);

            viewPager.addOnPageChangeListener(this);
            viewPager.setCurrentItem(0);
            // Keeps up to three pages on each side of the current one alive while swiping.
            viewPager.setOffscreenPageLimit(3);

            adapter = new ImageAdapter(getContext(), this);
            viewPager.setAdapter(adapter);
        }
        return this.rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The retained instance keeps galleryItem, galleryId and gifs when the activity is
        // recreated.
        setRetainInstance(true);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Precondition: any arguments bundle must hold a GalleryItem under GALLERY, because
            // getId is called on it right away.
            galleryItem = (GalleryItem) bundle.getSerializable(GALLERY);
            galleryId = galleryItem.getId();

            // Without a network connection nothing is requested and no loading view is shown.
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                showCommonLoadingView();
                loadImages();
            }
        }
    }


    /**
     * 拉取服务器图集
     */
    private void loadImages() {

        HttpUrl.Builder builder = HttpUrl.parse(GALLERY_IMAGE_LIST_URL).newBuilder();
        builder.addQueryParameter("id", String.valueOf(galleryId));

        HttpClient.request(new Request.Builder().url(builder.build()).get().build(), new NetCallback() {
            @Override
            public void onTaskError(NetError error) {
                Message msg = Message.obtain();
                msg.what = MSG_GALLERY_FAIL;
                msg.obj = error;
                handler.sendMessage(msg);
            }

            @Override
            public void onTaskSucc(Object cookie) {
                Message msg = Message.obtain();
                msg.what = MSG_GALLERY_SUCC;
                msg.obj = cookie;
                handler.sendMessage(msg);
            }

            @Override
            public BaseNet onLoadFinish(String str) throws Exception {
                BaseNet baseItem = null;
                if (!TextUtils.isEmpty(str)) {
                    JSONObject jobjData = JsonUtils.optJsonObject(new JSONObject(str), "data");
                    if (jobjData != null) {
                        baseItem = new BaseNet();
                        baseItem.setData(JsonUtils.optInt(jobjData, "status"));
                        baseItem.setErrno(10000);

                        JSONArray imageArray = jobjData.optJSONArray("images");
                        // An empty or missing images array gives an empty list, which
                        // handlerCallback shows as the empty view through the size check.
                        List<GifItem> images = new ArrayList<>();
                        // The loop condition also covers a null array. Each entry is parsed by
                        // ItemParser.parseGif, and null results are dropped, so three entries with
                        // one unparseable entry give two images.
                        for (int i = 0; imageArray != null && i < imageArray.length(); i++) {
                            GifItem gif = ItemParser.parseGif(imageArray.optString(i));
                            if (gif != null) {
                                images.add(gif);
                            }
                        }
                        baseItem.setData(images);
                    }
                }
                // Returns null when the body is empty or has no data object.
                return baseItem;
            }
        });
    }

    @Override
    public void handlerCallback(Message msg) {
        // The error view is dismissed for every message, including the save toasts, before the
        // matching case runs.
        dismissCommonErrorView();
        switch (msg.what) {
            case MSG_GALLERY_FAIL:
                showCommonErrorView();
                break;
            case MSG_GALLERY_SUCC:
                // The cast assumes the success cookie is the List<GifItem> built in onLoadFinish.
                gifs = (List<GifItem>) msg.obj;
                if (gifs != null && gifs.size() > 0) {
                    adapter.setImages(gifs);
                    // The pager does not report its starting page to the listener, so the text for
                    // page 0 is set by calling onPageSelected directly.
                    onPageSelected(0); // 显示第1页的内容
                } else {
                    showCommonEmptyView();
                }
                break;
            case MSG_SROGRESS_HIDE:
                ToastUtils.show(getActivity(), R.string.save_image_succ);
                break;
            case MSG_SROGRESS_FAIL:
                ToastUtils.show(getActivity(), R.string.save_image_fail);
                break;
            default:
                break;
        }
    }

    @Override
    protected final void onRetry() {
        // The retry does nothing while there is no network, and the error view stays up.
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            showCommonLoadingView();
            loadImages();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.rootView = null;
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onPageSelected(int i) {
        // i must be a valid index into gifs. Both counters are 1-based, so i = 0 with 5 images
        // shows "1/5". positionText is updated only while it is visible.
        titleText.setText(gifs.get(i).getTitle());
        descText.setText(gifs.get(i).getBrief());
        numberText.setText(i + 1 + "/" + gifs.size());
        if (positionText.getVisibility() == View.VISIBLE) {
            positionText.setText(i + 1 + "/" + gifs.size());
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.gallery_desc_layout) {
            onPhotoTap();
        } else if (id == R.id.gallery_save_btn) {
            // Saving before any successful load only shows the failure toast.
            if (gifs == null) {
                ToastUtils.show(getActivity(), R.string.save_image_fail);
            } else {
                // The URL is read on the UI thread before the work moves to the worker thread, so
                // it stays tied to the page that was on screen when the user tapped.
                final String picUrl = gifs.get(viewPager.getCurrentItem()).getImage();
                ThreadUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The file goes into a leopard directory at the external storage root,
                        // named leopard plus the current time in milliseconds so each save gets a
                        // new name. The outcome returns to handlerCallback as a message.
                        ImageLoaderManager.getInstance().downloadImage(getActivity(), picUrl, Environment.getExternalStorageDirectory().getAbsolutePath() + "/leopard", "leopard" + System.currentTimeMillis(), new DownloadCallback() {
                            @Override
                            public void onSuccess() {
                                handler.obtainMessage(MSG_SROGRESS_HIDE).sendToTarget();
                            }

                            @Override
                            public void onFailure() {
                                handler.obtainMessage(MSG_SROGRESS_FAIL).sendToTarget();
                            }
                        });
                    }
                });
            }
        }
    }

    @Override
    public final void onPhotoTap() {
        // When the description is showing, the save panel is hidden and the description is shown
        // again. Otherwise the save panel appears with an updated position counter and the
        // description is hidden.
        if (descVisible) {
            saveLayout.setVisibility(View.GONE);
            descLayout.setVisibility(View.VISIBLE);
            if (listener != null) {
            }

        } else {
            saveLayout.setVisibility(View.VISIBLE);
            if (viewPager != null && gifs != null) {
                // The null checks keep a tap before loading finishes from indexing into missing
                // data.
                positionText.setText(viewPager.getCurrentItem() + 1 + "/" + gifs.size());
            }
            descLayout.setVisibility(View.GONE);
        }
        descVisible = !descVisible;
    }

    @Override
    public final void onViewTap() {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {

    }

    @Override
    public void onShow(DialogInterface dialogInterface) {

    }


    // region 页面间的回调
    // 所有回调的监听
    private DescriptionListener listener;

    /**
     * Declares no methods. It only serves as the parameter type of setDescriptionListener.
     */
    public interface DescriptionListener {
    }

    public final void setDescriptionListener(DescriptionListener listener) {
        this.listener = listener;
    }
    //endregion
}
