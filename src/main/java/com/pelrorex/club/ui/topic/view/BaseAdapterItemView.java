/*
 * Base for list row views. When constructed it caches the screen size and density and makes the
 * row span its parent's width. Once inflated it binds annotated view fields. It also offers
 * unchecked view lookups and a dp-to-pixel helper for subclasses laying out their rows.
 */
package com.pelrorex.club.ui.topic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import io.nlopez.smartadapters.views.BindableFrameLayout;

public abstract class BaseAdapterItemView<T> extends BindableFrameLayout<T> {
    // 屏幕宽度
    protected int mScreenWidth;
    /**
     * Screen height and density come only from the display metrics read in init, so later changes
     * such as rotation are not reflected.
     */
    protected int mScreenHeight;

    protected float mDensity;

    public BaseAdapterItemView(Context context) {
        super(context);
        init();
    }

    public BaseAdapterItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BaseAdapterItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public BaseAdapterItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void init() {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        mScreenWidth = displayMetrics.widthPixels;
        mScreenHeight = displayMetrics.heightPixels;
        mDensity = displayMetrics.density;
        // The adapters make rows without layout params: a row spans its list.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onViewInflated() {
        super.onViewInflated();
        ButterKnife.bind(this);
    }

    /**
     * Casts the found view to whatever type the caller assigns it to; a wrong type fails with
     * ClassCastException at the call site, and an id that is not found gives null.
     */
    public <T extends View> T $(View root, int id) {
        return (T) root.findViewById(id);
    }


    public <T extends View> T $(int id) {
        return (T) findViewById(id);
    }


    /**
     * Rounds dp times density to the nearest pixel for positive values: at density 3, 4.2 dp gives
     * 12.6 + 0.5 = 13.1, cast to 13.
     */
    public int dp2px(float dp) {
        int px = (int) (mDensity * dp + 0.5f);
        return px;
    }
}
