package com.brilelia.dkjt.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.daimajia.swipe.SwipeLayout;

/**
 * An adapter of swipeable rows: generateView makes a new row, fillValues fills every row. A reused
 * row's SwipeLayout is closed first, so it never shows another row's open actions.
 */
public abstract class BaseSwipeAdapter extends BaseAdapter {

    public abstract int getSwipeLayoutResourceId(int position);

    public abstract View generateView(int position, ViewGroup parent);

    public abstract void fillValues(int position, View convertView);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = generateView(position, parent);
        } else {
            SwipeLayout swipeLayout = (SwipeLayout) view.findViewById(getSwipeLayoutResourceId(position));
            if (swipeLayout != null) {
                swipeLayout.close(false);
            }
        }
        fillValues(position, view);
        return view;
    }
}
