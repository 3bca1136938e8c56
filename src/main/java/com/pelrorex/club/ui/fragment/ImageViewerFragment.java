/*
 * Shows images that are already held in a GalleryItem argument in a swipeable pager, starting at a
 * given index, with a position counter and a save button. No network request is made:
 * onActivityCreated posts the image list to its own handler, and handlerCallback fills the
 * adapter, jumps to the start page and sets the counter. Saving downloads the current image on a
 * worker thread and reports the result as a toast. Tapping a photo or the view finishes the host
 * activity.
 */
package com.pelrorex.club.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelrorex.club.common.handler.IHandlerMessage;
import com.pelrorex.club.common.handler.WeakMessageHandler;
import com.pelrorex.club.common.utils.ThreadUtils;
import com.pelrorex.club.common.utils.ToastUtils;
import com.pelrorex.club.common.utils.imageloader.ImageLoaderManager;
import com.pelrorex.club.common.utils.imageloader.DownloadCallback;
import com.pelrorex.club.ui.R;
import com.pelrorex.club.ui.adapter.ImageAdapter;
import com.pelrorex.club.ui.bean.GalleryItem;
import com.pelrorex.club.ui.bean.GifItem;
import com.pelrorex.club.ui.view.gallery.MyViewPager;

import java.util.List;

/**
 * 图片查看页面
 */
public class ImageViewerFragment extends Fragment implements DialogInterface.OnDismissListener,
        DialogInterface.OnShowListener, ViewPager.OnPageChangeListener, View.OnClickListener, IHandlerMessage,
        ImageAdapter.ImageClickListener {

    /**
     * Carries the GalleryItem's image list from onActivityCreated to handlerCallback.
     */
    protected static final int MSG_END_LOAD = 22;
    private MyViewPager viewPager;
    // views
    private TextView positionText;

    private View saveLayout, saveButton;

    private View rootView;

    private List<GifItem> images;

    private GalleryItem galleryItem;

    private ImageAdapter adapter;

    private int startIndex;

    WeakMessageHandler<ImageViewerFragment> handler;

    private static final String GALLERY = "gallery";
    /**
     * Argument key for the start page index. If the key is absent, Bundle.getInt gives 0.
     */
    private static final String KEY_START_SEQ = "seq";

    private static final int MSG_SROGRESS_HIDE = 24;
    private static final int MSG_SROGRESS_FAIL = 25;

    public static ImageViewerFragment newInstance(@Nullable Bundle arguments) {
        ImageViewerFragment fragment = new ImageViewerFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (this.rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_image_view, container, false);
            View root = rootView;
            // The handler must exist before onActivityCreated posts MSG_END_LOAD to it.
            handler = new WeakMessageHandler<>(this);

            positionText = (TextView) root.findViewById(R.id.gallery_curr_pos);
            saveButton = root.findViewById(R.id.gallery_save_btn);
            saveLayout = root.findViewById(R.id.gallery_save_layout);
            // The save panel is visible from the start, so onPageSelected always updates the
            // counter.
            saveLayout.setVisibility(View.VISIBLE);
            viewPager = (MyViewPager) root.findViewById(R.id.fvp_gallery);
            saveButton.setOnClickListener(this);

            viewPager.addOnPageChangeListener(this);
            viewPager.setOffscreenPageLimit(3);


            adapter = new ImageAdapter(getContext(), this);
            viewPager.setAdapter(adapter);
        }
        return this.rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The retained instance keeps images, galleryItem and startIndex when the activity is
        // recreated.
        setRetainInstance(true);

        Bundle bundle = getArguments();
        if (bundle != null) {
            galleryItem = (GalleryItem) bundle.getSerializable(GALLERY);
            startIndex = bundle.getInt(KEY_START_SEQ);

            // Precondition: the bundle must hold a GalleryItem under GALLERY. The list is applied
            // when the message is handled, after this method has returned.
            handler.obtainMessage(MSG_END_LOAD, galleryItem.getImages()).sendToTarget();

        }
    }

    @Override
    public void handlerCallback(Message msg) {
        switch (msg.what) {
            case MSG_END_LOAD:
                images = (List<GifItem>) msg.obj;
                // A null or empty list leaves the pager empty, and the save button then only shows
                // the failure toast.
                if (images != null && images.size() > 0) {
                    adapter.setImages(images);
                    // Jumps to the start page without animation, then sets the counter by hand,
                    // because the pager does not report the page it is set to here. startIndex 2
                    // of 5 images shows "3/5".
                    viewPager.setCurrentItem(startIndex, false);
                    onPageSelected(startIndex);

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
    public void onDestroyView() {
        super.onDestroyView();
        this.rootView = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onPageSelected(int i) {
        if (positionText.getVisibility() == View.VISIBLE) {
            positionText.setText(i + 1 + "/" + images.size());
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.gallery_save_btn) {
            if (images == null || images.isEmpty()) {
                ToastUtils.show(getActivity(), R.string.save_image_fail);
                return;
            }
            // The URL is read on the UI thread from the current pager position before the download
            // is handed to a worker thread.
            final String picUrl = images.get(viewPager.getCurrentItem()).getImage();
            ThreadUtils.execute(new Runnable() {
                @Override
                public void run() {
                    // Files are saved into the leopard directory at the external storage root,
                    // named pic plus the current time in milliseconds. The outcome comes back to
                    // handlerCallback as a toast message.
                    ImageLoaderManager.getInstance().downloadImage(getActivity(), picUrl, Environment.getExternalStorageDirectory().getAbsolutePath() + "/leopard", "pic" + System.currentTimeMillis(), new DownloadCallback() {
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

    @Override
    public final void onPhotoTap() {
        // A tap on the image closes the whole viewer screen.
        getActivity()
                .finish();
    }

    @Override
    public final void onViewTap() {
        getActivity()
                .finish();
    }


    @Override
    public void onDismiss(DialogInterface dialogInterface) {

    }

    @Override
    public void onShow(DialogInterface dialogInterface) {

    }
}
