/*
 * Adds the view-holder pattern to BaseListAdapter: a new row gets its holder from
 * onCreateViewHolder and keeps it as its tag, a reused row's holder is read back from that tag,
 * and every row is then filled by onBindViewHolder. updateDataAndRefresh swaps the whole list and
 * asks the list view to redraw.
 */
package com.brilelia.dkjt.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * A list adapter with view holders: a new row gets its holder from onCreateViewHolder and carries
 * it as its tag, and every row is filled by onBindViewHolder.
 */
public abstract class BaseListVHAdapter<T, VH> extends BaseListAdapter<T> {

    private final LayoutInflater layoutInflater;

    public BaseListVHAdapter(Context context) {
        // Starts with no list, so it shows 0 rows until updateDataAndRefresh.
        this(context, null);
    }

    public BaseListVHAdapter(Context context, List<T> datas) {
        super(context, datas);
        this.layoutInflater = LayoutInflater.from(context);
    }

    public LayoutInflater getLayoutInflater() {
        return layoutInflater;
    }

    public void updateDataAndRefresh(List<T> datas) {
        // Keeps the given list itself, so later changes to it show after the next
        // notifyDataSetChanged.
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getItemView(int position, View convertView, ViewGroup parent) {
        VH viewHolder;
        if (convertView == null) {
            convertView = getNewView(position);
            viewHolder = onCreateViewHolder(position, convertView);
            convertView.setTag(viewHolder);
        } else {
            // Unchecked cast: a reused row must have been made by this adapter, or its tag is the
            // wrong type.
            viewHolder = (VH) convertView.getTag();
        }
        // Runs for new and reused rows alike, so onBindViewHolder must set every field or old
        // values remain.
        onBindViewHolder(viewHolder, position);
        return convertView;
    }

    public abstract View getNewView(int position);

    public abstract VH onCreateViewHolder(int position, View newView);

    public abstract void onBindViewHolder(VH viewHolder, int position);
}
