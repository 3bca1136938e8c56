/*
 * Callback for holder clicks; view is null for a tap on the whole row.
 */
package com.pelrorex.club.common.holder;

import android.view.View;

/**
 * Click on a row (or a view in it) of a holder list.
 */
public interface OnHolderClickListener {

    void onHolderClick(BaseHolder holder, View view);
}
