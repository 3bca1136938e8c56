/*
 * Opens ImageViewerActivity on a four-image gallery at index 2, as the web pages' image list
 * would, then checks the starting position, that every page's image loaded, and that a tap on an
 * image closes the viewer. The gallery is built in the test rather than fetched, but LocalBackend
 * still serves the image addresses.
 */
package com.pelrorex.club.ui.gallery;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.pelrorex.club.test.LocalBackend;
import com.pelrorex.club.test.Screens;
import com.pelrorex.club.ui.R;
import com.pelrorex.club.ui.activity.ImageViewerActivity;
import com.pelrorex.club.ui.bean.GalleryItem;
import com.pelrorex.club.ui.bean.GifItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import static com.pelrorex.club.test.PlayerEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The web pages' image list opens ImageViewerActivity at the tapped image; a tap closes it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageViewerActivityTest {

    @Test
    public void opensAtTheTappedImageAndATapCloses() throws Exception {
        // Started here so that the image addresses below can be loaded.
        LocalBackend.start();
        // As WebCommonFragment.showImageList builds it: one GifItem per image URL of the page.
        GalleryItem gallery = new GalleryItem();
        List<GifItem> images = new ArrayList<>();
        // Four images, n = 0 to 3, whose addresses differ only in n.
        for (int n = 0; n < 4; n++) {
            GifItem gif = new GifItem();
            gif.setImage("https://img.gallery.example/base/gallery/image/file?id=301&n=" + n);
            images.add(gif);
        }
        gallery.setImages(images);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Starting at index 2 means the third image, hence "3/4" below.
        ImageViewerActivity.start(from, gallery, 2);
        Activity activity = Robolectric.buildActivity(ImageViewerActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();

        ViewPager pager = activity.findViewById(R.id.fvp_gallery);
        waitFor("opened at index 2", () -> pager.getCurrentItem() == 2);
        assertEquals("3/4", ((TextView) activity.findViewById(R.id.gallery_curr_pos)).getText().toString());
        // Passes only when the pager has four children and each one shows a GlideBitmapDrawable;
        // any page still loading returns false at once, and the wait polls again.
        waitFor("images loaded", () -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (!(((ImageView) pager.getChildAt(i).findViewById(R.id.iv_gallery_image)).getDrawable() instanceof GlideBitmapDrawable)) {
                    return false;
                }
            }
            return pager.getChildCount() == 4;
        });
        Screens.save(activity, "image-viewer");

        assertFalse(activity.isFinishing());
        // A tap on any page's image, here child 0, must finish the viewer.
        pager.getChildAt(0).findViewById(R.id.iv_gallery_image).performClick();
        assertTrue(activity.isFinishing());
    }
}
