/*
 * Resizes the text of one EditText as its content changes and passes the new content to an
 * optional listener. The constructor fixes the field to watch, setListener may be called at any
 * time, and only onTextChanged does any work; the before and after callbacks are left empty.
 */
package com.pelrorex.club.ui.login.utils;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.widget.EditText;

public final class EditTextWatcher implements TextWatcher {
    private TextChangeListener listener;
    private EditText editText;

    public EditTextWatcher(EditText editText) {
        this.editText = editText;
    }

    public final void setListener(TextChangeListener textChangeListener) {
        this.listener = textChangeListener;
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public final void onTextChanged(CharSequence charSeq, int start, int before, int count) {
        // With a null EditText nothing happens and the listener is never called.
        if (editText != null) {
            // Reads the whole current text from the field rather than the changed slice in
            // charSeq, so the listener always gets the full content.
            String content = editText.getText().toString();
            if (TextUtils.isEmpty(content)) {
                // Empty text shows at 18sp and any other text at 30sp. Changing the size does not
                // change the text, so this does not fire the watcher again.
                editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            } else {
                editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
            }
            if (listener != null) {
                listener.onChanged(content);
            }
        }
    }

    @Override
    public final void afterTextChanged(Editable editable) {

    }

    public interface TextChangeListener {
        void onChanged(String text);
    }
}
