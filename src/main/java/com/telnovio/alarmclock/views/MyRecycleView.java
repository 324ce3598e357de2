/*
 * A RecyclerView subclass that adds no behavior of its own.
 */
package com.telnovio.alarmclock.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The sounds carousel of the fall-asleep screen. The fragment snaps the items itself, so this
 * is a plain RecyclerView.
 */
public class MyRecycleView extends RecyclerView {

    public MyRecycleView(Context context) {
        super(context);
    }

    /**
     * The layout inflater uses this two-argument constructor when the view is declared in XML.
     */
    public MyRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
