/*
 * Opens an ImageViewerFragment over a GalleryItem's images, starting at a chosen index. start
 * stores the item and the index as extras, and onCreate copies both into the fragment's arguments
 * under the same keys. The fragment is added only on a fresh start; a recreated activity gets it
 * back from the fragment manager.
 */
package com.pelrorex.club.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelrorex.club.ui.R;
import com.pelrorex.club.ui.bean.GalleryItem;
import com.pelrorex.club.ui.fragment.ImageViewerFragment;

/**
 * 图片查看页: hosts ImageViewerFragment over the images of a GalleryItem, opened at selectIndex
 * (arguments "gallery" and "seq").
 */
public class ImageViewerActivity extends BaseActivity {

    private static final String EXTRA_GALLERY = "gallery";
    private static final String EXTRA_SEQ = "seq";

    public static void start(Context context, GalleryItem item, int selectIndex) {
        Intent i = new Intent(context, ImageViewerActivity.class);
        i.putExtra(EXTRA_GALLERY, item);
        i.putExtra(EXTRA_SEQ, selectIndex);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);
        // Horizontal drags turn the pages, so they must not close the page.
        setSwipeBackEnable(false);

        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putSerializable(EXTRA_GALLERY, getIntent().getSerializableExtra(EXTRA_GALLERY));
            // If the index extra is missing, it falls back to 0, the first image.
            args.putInt(EXTRA_SEQ, getIntent().getIntExtra(EXTRA_SEQ, 0));
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.image_viewer_content, ImageViewerFragment.newInstance(args)).commit();
        }
    }
}
