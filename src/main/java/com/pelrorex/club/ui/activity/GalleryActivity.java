/*
 * Opens a GalleryFragment for the GalleryItem passed in the intent. start puts the item in the
 * "gallery" extra, and onCreate copies it into the fragment's arguments under the same key. The
 * fragment is added only on a fresh start, because after recreation the fragment manager restores
 * it together with its arguments.
 */
package com.pelrorex.club.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelrorex.club.ui.R;
import com.pelrorex.club.ui.bean.GalleryItem;
import com.pelrorex.club.ui.fragment.GalleryFragment;

/**
 * 图集页: hosts GalleryFragment with the gallery it was started with (argument "gallery").
 */
public class GalleryActivity extends BaseActivity {

    private static final String EXTRA_GALLERY = "gallery";

    public static void start(Context context, GalleryItem item) {
        Intent i = new Intent(context, GalleryActivity.class);
        i.putExtra(EXTRA_GALLERY, item);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        // Horizontal drags turn the pages, so they must not close the page.
        setSwipeBackEnable(false);

        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putSerializable(EXTRA_GALLERY, getIntent().getSerializableExtra(EXTRA_GALLERY));
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.gallery_content, GalleryFragment.newInstance(args)).commit();
        }
    }
}
