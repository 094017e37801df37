/*
 * Wraps one inflated list item so an adapter can reach its children by id. The package-visible
 * position records which row the view shows now, because a recycled view moves between rows.
 */
package com.dalrevex.sdk.base.adapter;

import android.view.View;
import android.widget.TextView;

/**
 * Holds one list item's view and gives its child views by id.
 */
public class BaseViewHolder {
    private final View itemView;
    int position;

    public BaseViewHolder(View itemView) {
        this.itemView = itemView;
    }

    public View getView(int viewId) {
        return itemView.findViewById(viewId);
    }

    public void setText(int viewId, CharSequence text) {
        ((TextView) getView(viewId)).setText(text);
    }

    public void setVisible(int viewId, boolean visible) {
        // GONE rather than INVISIBLE, so a hidden child also gives up its layout space.
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setOnClick(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
    }
}
