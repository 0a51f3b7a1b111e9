/*
 * Builds the rows of a share dialog, one icon and title per ShareItem. getItemView inflates a new
 * row on every call without reusing convertView. It tags the row with its item, so code that
 * handles a click can read the item back with getTag.
 */
package com.brilelia.dkjt.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brilelia.dkjt.R;
import com.brilelia.dkjt.model.ShareItem;

import java.util.List;

public class ShareItemAdapter extends BaseListAdapter<ShareItem> {

    public ShareItemAdapter(Context context, List<ShareItem> datas) {
        super(context, datas);
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        View mView = LayoutInflater.from(getContext()).inflate(R.layout.layout_dialog_share_item, null);
        ImageView mImgv = ButterKnife.findById(mView, R.id.imgv);
        TextView mTxtv = ButterKnife.findById(mView, R.id.txtv);

        ShareItem data = getItem(position);
        // imgResId is applied as the background, not as the image content.
        mImgv.setBackgroundResource(data.imgResId);
        mTxtv.setText(data.title);

        mView.setTag(data);
        return mView;
    }

}
