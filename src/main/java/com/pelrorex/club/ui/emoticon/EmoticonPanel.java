/*
 * Adds the inflated composer to the Activity's content view on show and removes it on dismiss.
 * panelView being non-null is what isShowing means, and most methods do nothing while it is null.
 * The owner forwards soft-keyboard events: the composer closes when the keyboard goes down with
 * nothing in its place, unless prepareForPicSelect has marked a picture pick in progress.
 * Dismissing reads the text, hides the keyboard, detaches the view, then reports the text and
 * finally the closing, in that order.
 */
package com.pelrorex.club.ui.emoticon;

import android.app.Activity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelrorex.club.ui.R;
import com.pelrorex.club.ui.helper.DraftStore;
import com.pelrorex.club.ui.keyboard.SoftInputUtils;

/**
 * The comment composer laid over the bottom of a screen (an EmojiPicKeyboard on a dimmed mask).
 * Tapping the mask or the back key closes it; closing hands its text to updateTextInFragment as
 * the draft. A picture set here is kept as the draft picture of its ref id.
 */
public class EmoticonPanel {

    /** Told when the composer has closed. */
    public interface EmoticonPanelListener {
        void onDismissed();
    }

    private final Activity activity;
    private final EmoticonPanelListener panelListener;
    private EmojiPicKeyboard.EmojiKeyboardListener listener;
    private View panelView;
    private EmojiPicKeyboard keyboard;
    /** Between prepareForPicSelect and the picture: the keyboard goes, the composer stays. */
    private boolean selectingPicture;

    public EmoticonPanel(Activity activity, EmoticonPanelListener panelListener) {
        this.activity = activity;
        this.panelListener = panelListener;
    }

    /**
     * Opens the composer: mode "emoji" starts with the emoji row, any other with the keyboard; an
     * empty hint gives the usual one.
     */
    public void show(String mode, String hint, String text, EmojiPicKeyboard.EmojiKeyboardListener listener) {
        // A second show while the composer is open is ignored, so the first listener and text are
        // kept.
        if (isShowing()) {
            return;
        }
        this.listener = listener;
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // Inflated against the content view so its layout params resolve there, but not attached
        // yet; the view is added only after setup.
        panelView = LayoutInflater.from(activity).inflate(R.layout.layout_emoticon_panel, content, false);
        keyboard = (EmojiPicKeyboard) panelView.findViewById(R.id.emoji_pic_keyboard);
        keyboard.setListener(listener);
        // TextUtils.isEmpty also catches a null hint.
        keyboard.getInputEdit().setHint(TextUtils.isEmpty(hint) ? activity.getString(R.string.chat_edittext_hint) : hint);
        keyboard.setText(text == null ? "" : text);
        panelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        keyboard.getInputEdit().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Other keys fall through to the edit. Back is consumed on both down and up, but
                // only the up closes, so one press closes the composer once.
                if (keyCode != KeyEvent.KEYCODE_BACK) {
                    return false;
                }
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    dismiss();
                }
                return true;
            }
        });
        // Attached only after the listeners and text are in place.
        content.addView(panelView);
        if ("emoji".equals(mode)) {
            // Focuses the edit without raising the soft keyboard, so the emoji row shows in its
            // place.
            keyboard.getInputEdit().requestFocus();
            keyboard.showEmojiRow(true);
        } else {
            keyboard.switchToKeyboard();
        }
    }

    public void setDraftText(String text) {
        // Before the first show keyboard is null, and the call does nothing.
        if (keyboard != null) {
            keyboard.setText(text == null ? "" : text);
        }
    }

    /** Shows the picture (an empty path removes it) and keeps it as the draft picture of refId. */
    public void setPicture(String path, String refId) {
        // Clearing the flag ends the pick, so a later keyboard-down with no picture can close the
        // composer again.
        selectingPicture = false;
        if (keyboard != null) {
            keyboard.setPicture(path);
        }
        // The draft is written even when no keyboard exists, and a null path is stored as an empty
        // one. The ref id goes under its own key beside it.
        DraftStore.getInstance(activity).saveDraftImagePath(path == null ? "" : path);
        DraftStore.getInstance(activity).putString("comment_temp_send_img_refid", refId);
    }

    public void dismiss() {
        if (panelView == null) {
            return;
        }
        // Read first, while the view still holds the text.
        String text = keyboard.getText();
        SoftInputUtils.hideSoftInput(activity);
        ((ViewGroup) panelView.getParent()).removeView(panelView);
        // Marks the composer closed before the callbacks run, so a callback that calls show again
        // opens a fresh composer.
        panelView = null;
        selectingPicture = false;
        if (listener != null) {
            listener.updateTextInFragment(text);
        }
        if (panelListener != null) {
            panelListener.onDismissed();
        }
    }

    public boolean isShowing() {
        return panelView != null;
    }

    public boolean isEmojiPanelShowing() {
        // keyboard is dereferenced only behind isShowing, since it is null before the first show.
        return isShowing() && keyboard.isEmojiRowShowing();
    }

    /** A picture is shown, or one is being picked. */
    public boolean isPicPanelShowing() {
        // selectingPicture keeps this true while the album or camera is open, before any picture
        // arrives.
        return isShowing() && (keyboard.hasPicture() || selectingPicture);
    }

    /** Called before the album or camera opens: the composer waits for the picture. */
    public void prepareForPicSelect() {
        // Set before hiding the keyboard, so the keyboard-down event that follows finds a pick in
        // progress and keeps the composer open.
        selectingPicture = true;
        SoftInputUtils.hideSoftInput(activity);
    }

    /**
     * The keyboard went down: with neither the emoji row nor a picture in its place (and no
     * picture being picked) the composer closes, keeping the draft.
     */
    public void onSoftKeyboardClosed() {
        if (isShowing() && !isEmojiPanelShowing() && !isPicPanelShowing()) {
            dismiss();
        }
    }

    /** The keyboard came up in the emoji row's place. */
    public void onSoftKeyboardOpen() {
        if (isShowing()) {
            // The keyboard is already up, so only the row is hidden and the switch is relabelled.
            keyboard.showEmojiRow(false);
        }
    }

    public void switchToKeyboard() {
        if (isShowing()) {
            keyboard.switchToKeyboard();
        }
    }

    /** Folds the composer down to its text row (no emoji row, no keyboard). */
    public void collapse() {
        // Unlike dismiss, the view stays attached and no draft text is reported.
        if (isShowing()) {
            keyboard.showEmojiRow(false);
            SoftInputUtils.hideSoftInput(activity);
        }
    }
}
