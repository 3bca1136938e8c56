/*
 * Adds nothing to RelativeLayout; both constructors pass straight through, and the two-argument
 * one is the constructor that layout inflation uses.
 */
package com.pelrorex.club.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The plain title bar of a screen: its back button and title are laid out by the layout that holds
 * it.
 */
public class CommonTitleBar extends RelativeLayout {

    public CommonTitleBar(Context context) {
        super(context);
    }

    public CommonTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
