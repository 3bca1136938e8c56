/*
 * Keeps one view per state in stateViews, indexed by the state constants, and setViewState shows
 * the selected one while hiding every other view created so far. The content view is the layout's
 * first child; the error, empty and loading views are inflated on first request by stateView and
 * added as extra children. The error view's tap handler reads the listener field when it is
 * tapped, so setOnErrorTapListener may be called before or after that view exists.
 */
package com.pelrorex.club.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelrorex.club.ui.R;

/**
 * Shows one of four states over its content (its first child in the layout): 0 content, 1 error
 * (a tap retries through the OnErrorTapListener), 2 empty, 3 loading. The state views are inflated
 * when first shown.
 */
public class MultiStateView extends FrameLayout {

    public static final int VIEW_STATE_CONTENT = 0;
    public static final int VIEW_STATE_ERROR = 1;
    public static final int VIEW_STATE_EMPTY = 2;
    public static final int VIEW_STATE_LOADING = 3;

    /**
     * Slots stay null until their view exists; a null slot is skipped when visibilities change.
     */
    private final View[] stateViews = new View[4];
    private int viewState = VIEW_STATE_CONTENT;
    private OnErrorTapListener onErrorTapListener;

    public MultiStateView(Context context) {
        super(context);
    }

    public MultiStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            // Only the first child becomes the content view. If the layout has none, the content
            // slot stays null and showing content just hides the other states.
            stateViews[VIEW_STATE_CONTENT] = getChildAt(0);
        }
    }

    public int getViewState() {
        return viewState;
    }

    public void setViewState(int state) {
        // There is no range check: a state outside 0 to 3 is stored here and then ends in an
        // ArrayIndexOutOfBoundsException from stateView.
        viewState = state;
        // Content is never inflated, so it bypasses stateView; any other state creates its view
        // here on first use.
        View shown = state == VIEW_STATE_CONTENT ? stateViews[VIEW_STATE_CONTENT] : stateView(state);
        for (View v : stateViews) {
            if (v != null) {
                v.setVisibility(v == shown ? VISIBLE : GONE);
            }
        }
    }

    public void setOnErrorTapListener(OnErrorTapListener listener) {
        onErrorTapListener = listener;
    }

    /** The text of the empty state, with a picture above it (0 for none). */
    public void setEmptyViewText(String text, int drawableRes) {
        // This creates the empty view if needed but leaves it hidden; it appears only after
        // setViewState(VIEW_STATE_EMPTY).
        TextView empty = (TextView) stateView(VIEW_STATE_EMPTY).findViewById(R.id.multi_state_empty_text);
        empty.setText(text);
        empty.setCompoundDrawablesWithIntrinsicBounds(0, drawableRes, 0, 0);
    }

    private View stateView(int state) {
        if (stateViews[state] == null) {
            // Any state other than error and empty gets the loading layout.
            int layout = state == VIEW_STATE_ERROR ? R.layout.view_multi_state_error
                    : state == VIEW_STATE_EMPTY ? R.layout.view_multi_state_empty : R.layout.view_multi_state_loading;
            // Inflating with this as parent but not attached applies FrameLayout params from the
            // layout file; addView below attaches the view.
            View v = LayoutInflater.from(getContext()).inflate(layout, this, false);
            if (state == VIEW_STATE_ERROR) {
                v.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Without a listener a tap does nothing. With one, the loading state shows
                        // before onErrorLoad runs, so the listener can switch to content, empty or
                        // error when its load ends.
                        if (onErrorTapListener != null) {
                            setViewState(VIEW_STATE_LOADING);
                            onErrorTapListener.onErrorLoad();
                        }
                    }
                });
            }
            // New views start hidden; the caller decides visibility right after.
            v.setVisibility(GONE);
            addView(v);
            stateViews[state] = v;
        }
        return stateViews[state];
    }

    public interface OnErrorTapListener {
        void onErrorLoad();
    }
}
