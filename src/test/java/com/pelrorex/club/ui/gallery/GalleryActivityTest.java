/*
 * Opens GalleryActivity from a gallery card parsed the way the feed parses one, then checks the
 * pager, the description texts, saving, and the empty and error views. The id in the card decides
 * what LocalBackend serves: 301 has four images, 302 has none and 399 is unknown to the server.
 * Each test first waits for a text the page sets only after its load, so later assertions see the
 * loaded state.
 */
package com.pelrorex.club.ui.gallery;

import android.app.Activity;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.pelrorex.club.common.holder.HolderItem;
import com.pelrorex.club.test.LocalBackend;
import com.pelrorex.club.test.Screens;
import com.pelrorex.club.ui.R;
import com.pelrorex.club.ui.activity.GalleryActivity;
import com.pelrorex.club.ui.bean.GalleryItem;
import com.pelrorex.club.ui.home.ItemParser;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static com.pelrorex.club.test.PlayerEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A gallery card of the feed opens GalleryActivity, which loads the gallery's images from the
 * server into the pager; paging moves the "n/N" text, and Save writes the current image to storage.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryActivityTest {

    /**
     * Started once, before any gallery is requested.
     */
    @BeforeClass
    public static void backend() throws Exception {
        LocalBackend.start();
    }

    /** The feed's gallery card, parsed as the home list parses it, started as ItemNavigator does. */
    private static Activity open(long id) throws Exception {
        // Builds the card from JSON with the given id; ItemParser must choose the big gallery
        // layout, kept in card.position, for the card to be one that opens this page.
        HolderItem card = ItemParser.parseItem(new JSONObject("{\"type\":\"gallery\",\"id\":" + id + ",\"title\":\"Derby\"}"));
        assertEquals(R.layout.item_gallery_big, card.position);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        GalleryActivity.start(from, (GalleryItem) card.getData());
        // The page is built from the intent GalleryActivity.start recorded on the host.
        return Robolectric.buildActivity(GalleryActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    private static String text(Activity a, int id) {
        TextView view = a.findViewById(id);
        // Returns null when the view is absent, so waits can poll for views that appear only
        // later, such as the error message.
        return view == null ? null : view.getText().toString();
    }

    @Test
    public void galleryLoadsAndPages() throws Exception {
        Activity activity = open(301);
        // "1/4" is the first of four images, shown once the images have loaded.
        waitFor("images loaded", () -> "1/4".equals(text(activity, R.id.tv_desc_number)));
        assertEquals("Kick-off", text(activity, R.id.tv_desc_title));
        ViewPager pager = activity.findViewById(R.id.fvp_gallery);
        // The first image counts as shown once Glide has set a GlideBitmapDrawable on it.
        waitFor("first image shown", () -> ((ImageView) pager.getChildAt(0).findViewById(R.id.iv_gallery_image))
                .getDrawable() instanceof GlideBitmapDrawable);
        Screens.save(activity, "gallery");

        // Index 2 is the third page, so the counter reads "3/4" straight away.
        pager.setCurrentItem(2);
        assertEquals("3/4", text(activity, R.id.tv_desc_number));
        assertEquals("The keeper tips a long shot over the bar.", text(activity, R.id.tv_desc));
        // Tapping the description shows the save bar, whose own counter must agree with the pager.
        activity.findViewById(R.id.gallery_desc_layout).performClick();   // shows the save bar
        assertEquals("3/4", text(activity, R.id.gallery_curr_pos));
    }

    /** Save copies the current image to the leopard folder. */
    @Test
    public void saveWritesTheCurrentImage() throws Exception {
        Activity activity = open(301);
        waitFor("images loaded", () -> "1/4".equals(text(activity, R.id.tv_desc_number)));
        // The folder the saved image must land in, under external storage.
        File dir = new File(Environment.getExternalStorageDirectory(), "leopard");
        activity.findViewById(R.id.gallery_desc_layout).performClick();   // shows the save bar
        activity.findViewById(R.id.gallery_save_btn).performClick();
        waitFor("saved toast", () -> "Image saved".equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one file must be in the folder after a single save.
        File[] saved = dir.listFiles();
        assertEquals(1, saved.length);
        // The name must be leopard, then digits, a dot and an extension, for example
        // leopard123.png.
        assertTrue(saved[0].getName(), saved[0].getName().matches("leopard\\d+\\.\\w+"));
        // The file's first byte must be 0x89; an empty file fails here too, since reading index 0
        // of no bytes throws.
        assertEquals((byte) 0x89, Files.readAllBytes(saved[0].toPath())[0]);
    }

    /** A gallery without pictures shows the empty view; one the server does not know, the error view. */
    @Test
    public void emptyAndUnknownGalleries() throws Exception {
        Activity empty = open(302);
        // The empty view appears only when loading ends, so the wait polls until the message view
        // exists.
        waitFor("empty view", () -> text(empty, R.id.tv_error_msg) != null);
        assertEquals("Nothing here yet", text(empty, R.id.tv_error_msg));

        Activity unknown = open(399);
        waitFor("error view", () -> text(unknown, R.id.tv_error_msg) != null);
        // An id the server does not know gives the retry message instead of the empty one.
        assertEquals("Loading failed, tap to retry", text(unknown, R.id.tv_error_msg));
    }
}
