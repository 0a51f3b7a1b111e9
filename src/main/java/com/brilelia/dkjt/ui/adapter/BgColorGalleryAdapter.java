/*
 * Supplies rows of background colour swatches and marks one of them as chosen. The base adapter
 * asks getNewView for a fresh row and onCreateViewHolder wraps it. onBindViewHolder then stores
 * the item in the holder before bindViewHolder paints it. The chosen colour lives only in
 * selectedData, which every holder reads at bind time, so a change made through setSelectionData
 * shows on screen only after rows are bound again.
 */
package com.brilelia.dkjt.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.brilelia.dkjt.R;
import com.brilelia.dkjt.model.BackgroundColor;

import java.util.List;

public class BgColorGalleryAdapter extends BaseListVHAdapter<BackgroundColor, BgColorGalleryAdapter.ViewHolder> {

    /**
     * Null means no swatch shows the check mark.
     */
    BackgroundColor selectedData;

    public BgColorGalleryAdapter(Context context, List<BackgroundColor> datas) {
        super(context, datas);
    }

    @Override
    public View getNewView(int itemType) {
        return getLayoutInflater().inflate(R.layout.layout_item_choose_color, null);
    }

    @Override
    public ViewHolder onCreateViewHolder(int itemType, View newView) {
        return new ViewHolder(newView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        BackgroundColor item = getItem(position);
        viewHolder.data = item;
        viewHolder.bindViewHolder(item);
    }

    public void setSelectionData(BackgroundColor data) {
        selectedData = data;
    }

    public BackgroundColor getSeletecedData() {
        return selectedData;
    }

    public class ViewHolder extends BaseViewHolder<BackgroundColor> {
        public ViewHolder(View view) {
            super(view);
            ButterKnife.inject(this, view);
        }

        @Override
        public void bindViewHolder(BackgroundColor data) {
            // Transparent entries get a fixed drawable, and their colorString is never read.
            if (data.isTransparent) {
                bg_color_imgv.setImageResource(R.drawable.circle_transparent);
            } else {
                // Color.parseColor takes forms such as "#RRGGBB" and throws
                // IllegalArgumentException on text it cannot parse.
                bg_color_imgv.setImageDrawable(new ColorDrawable(Color.parseColor(data.colorString)));
            }
            if (selectedData != null && data.equals(selectedData)) {
                checked_imgv.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the mark's space, so the swatches don't shift.
                checked_imgv.setVisibility(View.INVISIBLE);
            }
        }

        @InjectView(R.id.bg_color_imgv)
        public ImageView bg_color_imgv;

        @InjectView(R.id.checked_imgv)
        public ImageView checked_imgv;
    }
}
