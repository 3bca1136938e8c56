/*
 * Shows short, centred toasts through one reused Toast per helper instance.
 */
package com.pelrorex.club.ui.login.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public final class ToastHelper {
    private Toast toast;
    private TextView textView;

    public final void showToast(Context context, CharSequence text, View view, int viewId) {
        // The first call sets up the toast from view and looks up the TextView by viewId, so view
        // must contain that id. Later calls ignore context, view and viewId and only replace the
        // text.
        if (toast == null) {
            toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(view);
            textView = view.findViewById(viewId);
            textView.setText(text);
        } else {
            toast.setDuration(Toast.LENGTH_SHORT);

            textView.setText(text);
        }
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
