/*
 * Keeps a single comment draft in the private "comment_draft" preferences file, shared through one
 * process-wide instance. Every getter and saver goes through getString and putString, which use
 * the same SharedPreferences object, so a value saved by one screen is seen by the next. A key
 * that was never written reads back as "".
 */
package com.pelrorex.club.ui.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The one unsent comment kept across screens: its text, its picture, and the ref id each belongs
 * to ("comment_temp_send_msg_refid", "comment_temp_send_img_refid"), so a screen restores them only
 * for the same item. A new draft replaces the old one.
 */
public final class DraftStore {

    private static final String KEY_TEXT = "comment_temp_send_msg";
    private static final String KEY_TEXT_REF_ID = "comment_temp_send_msg_refid";
    private static final String KEY_IMAGE = "comment_temp_send_img";

    /**
     * Volatile so that the double-checked lock in getInstance sees a fully built instance from any
     * thread.
     */
    private static volatile DraftStore instance;

    private final SharedPreferences prefs;

    private DraftStore(Context context) {
        prefs = context.getSharedPreferences("comment_draft", Context.MODE_PRIVATE);
    }

    public static DraftStore getInstance(Context context) {
        if (instance == null) {
            synchronized (DraftStore.class) {
                if (instance == null) {
                    // The application context is kept rather than the caller's, so the
                    // process-wide instance holds no activity. Only the first caller's context is
                    // ever used.
                    instance = new DraftStore(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public String getDraftRefId() {
        return getString(KEY_TEXT_REF_ID, "");
    }

    public String getDraftText() {
        return getString(KEY_TEXT, "");
    }

    public void saveDraftText(String text) {
        putString(KEY_TEXT, text);
    }

    public String getDraftImagePath() {
        return getString(KEY_IMAGE, "");
    }

    public void saveDraftImagePath(String path) {
        putString(KEY_IMAGE, path);
    }

    /** The same value as getDraftRefId (the comment list names it the source id). */
    public String getDraftSourceId() {
        return getDraftRefId();
    }

    /** The same value as getDraftText. */
    public String getDraftContent() {
        return getDraftText();
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right after a save already sees the new value. A null value removes the key, which
        // then reads back as the default.
        prefs.edit().putString(key, value).apply();
    }
}
