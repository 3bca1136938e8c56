/*
 * A custom LinearLayout that looks up its children after inflation, builds the emoji buttons in
 * code and routes every click through one onClick. Its own state is the emoji row's visibility and
 * whether a picture preview is showing. The owner drives text, row and picture through setText,
 * showEmojiRow and setPicture. Actions the view cannot finish by itself, such as sending or
 * picking and deleting a picture, go to the listener. With no listener set, every click is
 * ignored.
 */
package com.pelrorex.club.ui.emoticon;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrorex.club.ui.R;
import com.pelrorex.club.ui.keyboard.SoftInputUtils;

/**
 * The comment composer (layout_emoticon_panel): the text, a row of emoji put in as plain text, a
 * picture from the album or the camera with its preview, and send. What the user does goes to the
 * EmojiKeyboardListener.
 */
public class EmojiPicKeyboard extends LinearLayout implements View.OnClickListener {

    /** The emoji offered, as Unicode code points. */
    private static final int[] EMOJI = {0x1F600, 0x1F602, 0x1F60D, 0x1F622, 0x1F621, 0x1F44D, 0x1F44F, 0x1F4AA, 0x26BD, 0x1F3C6, 0x1F525, 0x2764};

    /** What the screen under the composer does with the user's actions. */
    public interface EmojiKeyboardListener {
        void onEmojiTextMsgSend(String msg);

        void onPicSelectAlbum();

        void onPicSelectCamera();

        void onPicDel();

        /** The text left in the composer when it closes (the draft). */
        void updateTextInFragment(String text);

        void onEmojiSelectDTCount();
    }

    private EditText inputEdit;
    private View emojiRow;
    private View picLayout;
    private ImageView picPreview;
    private TextView switchButton;
    private EmojiKeyboardListener listener;
    private boolean hasPicture;

    /**
     * This is the only constructor, so the view can be inflated from XML but not created with new
     * EmojiPicKeyboard(context).
     */
    public EmojiPicKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Children exist only once inflation has finished, so lookups happen here. A layout missing
     * any of these ids makes the following setOnClickListener calls throw.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        inputEdit = (EditText) findViewById(R.id.emoji_input_edit);
        emojiRow = findViewById(R.id.emoji_grid_scroll);
        picLayout = findViewById(R.id.emoji_pic_layout);
        picPreview = (ImageView) findViewById(R.id.emoji_pic_preview);
        switchButton = (TextView) findViewById(R.id.emoji_switch_btn);
        switchButton.setOnClickListener(this);
        findViewById(R.id.emoji_send_btn).setOnClickListener(this);
        findViewById(R.id.emoji_album_btn).setOnClickListener(this);
        findViewById(R.id.emoji_camera_btn).setOnClickListener(this);
        findViewById(R.id.emoji_pic_del).setOnClickListener(this);

        // Each emoji becomes a TextView built in code. Its text is stored as a tag under the
        // R.id.emoji_grid key, which is how onClick tells an emoji tap apart from the buttons.
        LinearLayout grid = (LinearLayout) findViewById(R.id.emoji_grid);
        for (int codePoint : EMOJI) {
            TextView emoji = new TextView(getContext());
            // Character.toChars returns a surrogate pair for code points above 0xFFFF, so one
            // emoji can be a String of length 2.
            emoji.setText(new String(Character.toChars(codePoint)));
            emoji.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            emoji.setGravity(Gravity.CENTER);
            // Padding is given in pixels, while the text size is in sp.
            emoji.setPadding(16, 8, 16, 8);
            emoji.setOnClickListener(this);
            emoji.setTag(R.id.emoji_grid, emoji.getText());
            grid.addView(emoji);
        }
    }

    public void setListener(EmojiKeyboardListener listener) {
        this.listener = listener;
    }

    public EditText getInputEdit() {
        return inputEdit;
    }

    public String getText() {
        return inputEdit.getText().toString();
    }

    public void setText(String text) {
        inputEdit.setText(text);
        // Moves the cursor to the end, so typing continues after restored text.
        inputEdit.setSelection(inputEdit.length());
    }

    public boolean isEmojiRowShowing() {
        return emojiRow.getVisibility() == VISIBLE;
    }

    /** Shows the emoji row, or hides it; the switch then offers the other. */
    public void showEmojiRow(boolean show) {
        // GONE rather than INVISIBLE, so a hidden row gives back its height.
        emojiRow.setVisibility(show ? VISIBLE : GONE);
        switchButton.setText(show ? R.string.emoji_keyboard : R.string.emoji_emoticon);
    }

    /**
     * The edit is focused before the soft keyboard is requested, because the input method attaches
     * to the focused view.
     */
    public void switchToKeyboard() {
        showEmojiRow(false);
        inputEdit.requestFocus();
        SoftInputUtils.showSoftInput(getContext(), inputEdit);
    }

    public boolean hasPicture() {
        return hasPicture;
    }

    /** Previews the picture at path; an empty path removes it. */
    public void setPicture(String path) {
        Bitmap thumb = null;
        if (!TextUtils.isEmpty(path)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes every fourth pixel in each direction. For example, a 4000x3000 photo
            // previews at 1000x750 and uses about a sixteenth of the memory.
            options.inSampleSize = 4;
            thumb = BitmapFactory.decodeFile(path, options);
        }
        // A file that fails to decode counts as no picture, so hasPicture follows the preview
        // rather than the path.
        hasPicture = thumb != null;
        // Passing null clears any earlier preview when the path is empty or unreadable.
        picPreview.setImageBitmap(thumb);
        picLayout.setVisibility(hasPicture ? VISIBLE : GONE);
    }

    @Override
    public void onClick(View v) {
        // Without a listener, even switching the row or inserting an emoji does nothing.
        if (listener == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.emoji_send_btn) {
            // Sends the trimmed text, so spaces alone count as empty. With a picture attached, an
            // empty string can still be sent.
            String text = getText().trim();
            // Nothing to send without text or a picture.
            if (!TextUtils.isEmpty(text) || hasPicture) {
                listener.onEmojiTextMsgSend(text);
            }
        } else if (id == R.id.emoji_switch_btn) {
            // Toggles between the emoji row and the soft keyboard. The cast in the else branch
            // requires this view's context to be an Activity.
            if (isEmojiRowShowing()) {
                switchToKeyboard();
            } else {
                // The row takes the keyboard's place.
                SoftInputUtils.hideSoftInput((Activity) getContext());
                showEmojiRow(true);
            }
        } else if (id == R.id.emoji_album_btn) {
            listener.onPicSelectAlbum();
        } else if (id == R.id.emoji_camera_btn) {
            listener.onPicSelectCamera();
        } else if (id == R.id.emoji_pic_del) {
            listener.onPicDel();
        } else if (v.getTag(R.id.emoji_grid) != null) {
            // Inserts at the cursor. getSelectionStart returns -1 when there is no selection, and
            // Math.max then falls back to position 0.
            inputEdit.getText().insert(Math.max(inputEdit.getSelectionStart(), 0), (CharSequence) v.getTag(R.id.emoji_grid));
            // Fires once per inserted emoji.
            listener.onEmojiSelectDTCount();
        }
    }
}
