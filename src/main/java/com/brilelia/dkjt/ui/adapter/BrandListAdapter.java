/*
 * Supplies rows that each show one brand logo loaded from a URL. No item list is passed to the
 * constructor. Each bind stores the brand in the holder before starting the image load.
 */
package com.brilelia.dkjt.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.squareup.picasso.Picasso;
import com.brilelia.dkjt.R;
import com.brilelia.dkjt.model.DeviceBrand;

public class BrandListAdapter extends BaseListVHAdapter<DeviceBrand, BrandListAdapter.ViewHolder> {

    public BrandListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getNewView(int itemType) {
        return getLayoutInflater().inflate(R.layout.layout_item_brand, null);
    }

    @Override
    public ViewHolder onCreateViewHolder(int itemType, View newView) {
        return new ViewHolder(newView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        DeviceBrand item = getItem(position);
        viewHolder.data = item;
        viewHolder.bindViewHolder(item);
    }

    public class ViewHolder extends BaseViewHolder<DeviceBrand> {
        public ViewHolder(View view) {
            super(view);
            ButterKnife.inject(this, view);
        }

        @Override
        public void bindViewHolder(DeviceBrand data) {
            // Picasso shows default_brand until the image arrives and replaces any earlier request
            // aimed at the same ImageView, so a reused row does not keep loading the previous
            // brand's logo.
            Picasso.with(getContext()).load(data.brandImgUrl)
                    .placeholder(R.drawable.default_brand)
                    .into(brand_imgv);
        }

        @InjectView(R.id.brand_imgv)
        ImageView brand_imgv;
    }
}
