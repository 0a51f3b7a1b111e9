package com.brilelia.dkjt.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter with view holders: a new row gets its holder from onCreateViewHolder and carries
 * it as its tag, and every row is filled by onBindViewHolder.
 */
public abstract class BaseListVHAdapter<T, VH> extends BaseAdapter {

    private final Context context;
    private final LayoutInflater layoutInflater;
    private List<T> datas;

    public BaseListVHAdapter(Context context) {
        this(context, null);
    }

    public BaseListVHAdapter(Context context, List<T> datas) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        this.datas = datas;
    }

    public Context getContext() {
        return context;
    }

    public LayoutInflater getLayoutInflater() {
        return layoutInflater;
    }

    public void updateDataAndRefresh(List<T> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public T getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        VH viewHolder;
        if (convertView == null) {
            convertView = getNewView(position);
            viewHolder = onCreateViewHolder(position, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (VH) convertView.getTag();
        }
        onBindViewHolder(viewHolder, position);
        return convertView;
    }

    public abstract View getNewView(int position);

    public abstract VH onCreateViewHolder(int position, View newView);

    public abstract void onBindViewHolder(VH viewHolder, int position);
}
